/*
 * Robolectric tests for the camera bridge calls a web page inside SingleActivity makes. The tests
 * call the page's bridge with JSON options and check the fragment pushed, the cached photo and the
 * page opened next. They also check the screen flash across pause and resume, the error toast for
 * a picture that cannot be read, a refused permission explanation, and the system camera's round
 * trip through a file. Camera permission is granted before each test, and the decline test takes
 * it back.
 */
package im.fenqi.qumanfen.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.cameraview.CameraView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

import im.fenqi.common.utils.DiskCacheUtils;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.CameraFragment;
import im.fenqi.qumanfen.fragment.CardCameraFragment;
import im.fenqi.qumanfen.fragment.SalesPageFragment;

@RunWith(RobolectricTestRunner.class)
public class CameraWidgetsTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @Before
    public void allowCamera() {
        // Runs before each test, so the camera fragments open without a permission dialog unless a
        // test denies the permission again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // the in-app camera (portrait and card) caches the photo for the page and opens the pushTo page with it
    @Test
    public void inAppCameraCachesThePhotoAndOpensThePushToPage() throws Exception {
        SingleActivity activity = PageDriver.single("/h5/views/auth.html");
        // Each pair holds the camera type sent to the bridge and the fragment class expected to
        // appear for it.
        String[][] cameras = {{"self", CameraFragment.class.getName()}, {"card", CardCameraFragment.class.getName()}};
        for (String[] camera : cameras) {
            // The title carries the type, so each camera's toolbar text can be told apart; pushTo
            // names the page to open with the photo.
            H5Pages.bridge(H5Pages.top(activity)).camera("{\"type\":\"" + camera[0] + "\",\"title\":\"拍摄" + camera[0]
                    + "\",\"pushTo\":\"" + PageDriver.url("/h5/views/upload.html") + "\",\"action\":\"onCamera\"}");
            AppDriver.idle(300);
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // The last fragment in the manager is taken as the one on top.
            Fragment shown = fragments.get(fragments.size() - 1);
            assertEquals(camera[1], shown.getClass().getName());
            assertTrue(AppDriver.texts(shown.getView()).contains("拍摄" + camera[0]));

            shown.getView().findViewById(R.id.capture).performClick();
            // 1.5 s allows the capture, the save and the page push to finish.
            AppDriver.idle(1500);
            SalesPageFragment next = H5Pages.top(activity);
            // The pushTo address gets image=<type> added, and that type is also the cache key read
            // next.
            assertEquals(PageDriver.url("/h5/views/upload.html?image=" + camera[0]), next.getStackInfo().getUrl());
            String cached = H5Pages.bridge(next).getCache(camera[0]);
            // The cached value is JSON whose data field is a base64 JPEG data URI.
            assertTrue(new JSONObject(cached).getString("data").startsWith("data:image/jpeg;base64,/9j/"));
        }
    }

    // the front camera's screen flash is undone while the screen is paused and back on resume; an unreadable picture is told to the user
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenFlashFollowsTheScreenAndAnUnreadablePictureIsTold() throws Exception {
        // A system brightness of 100 out of 255 gives the value the window must return to on
        // pause.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // Without the flash feature on the device, the front camera's flash action would not be
        // there to test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        StackInfo info = new StackInfo();
        info.setUrl(PageDriver.url("/h5/views/auth.html"));
        // Built by hand, so the test holds the controller and can pause and resume the activity.
        ActivityController<SingleActivity> controller = Robolectric.buildActivity(SingleActivity.class,
                SingleActivity.getNewIntent(info)).setup();
        AppDriver.idle(300);
        SingleActivity activity = controller.get();
        H5Pages.bridge(H5Pages.top(activity)).camera("{\"type\":\"self\",\"facing\":\"front\",\"flashLight\":true,\"action\":\"onCamera\"}");
        AppDriver.idle(300);
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        CameraFragment camera = (CameraFragment) fragments.get(fragments.size() - 1);
        ((Toolbar) camera.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        controller.pause();
        // On pause the window goes back to the system value: 100 / 255 ≈ 0.392.
        assertEquals(100 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        controller.resume();
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // The callback field is private, so reflection is used to feed bytes straight into it as
        // if the camera had taken them.
        Field callback = CameraFragment.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((CameraView.Callback) callback.get(camera)).onPictureTaken(null, "not a picture".getBytes("UTF-8"));
        AppDriver.idle(500);
        assertEquals("拍照失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    // declining the camera explanation opens no camera and no settings dialog
    @Test
    public void decliningTheExplanationAsksNothingMore() throws Exception {
        // Takes back the permission granted in the @Before method, so the explanation dialog
        // appears.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SingleActivity activity = PageDriver.single("/h5/views/auth.html");
        SalesPageFragment page = H5Pages.top(activity);
        H5Pages.bridge(page).camera("{\"type\":\"self\",\"action\":\"onCamera\"}");
        AppDriver.idle(300);
        DialogFragment explanation = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PermissionDialog");
        explanation.getView().findViewById(R.id.iv_close).performClick();
        AppDriver.idle(300);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PermissionDialog_go_setting"));
        // The page is still on top, so no camera fragment was pushed.
        assertEquals(page, H5Pages.top(activity));
    }

    // the system camera writes the photo into the widget's file; the page gets the file's content
    @Test
    public void systemCameraSendsThePhotoFileToThePage() throws Exception {
        SingleActivity activity = PageDriver.single("/h5/views/auth.html");
        SalesPageFragment page = H5Pages.top(activity);
        H5Pages.bridge(page).systemCamera("{\"action\":\"onPhoto\"}");
        AppDriver.idle(300);

        // The widget starts the system camera for a result, and the test takes that request from
        // the shadow.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = "camera photo bytes".getBytes("UTF-8");
        // The camera app writes the photo into the file shared through the app's FileProvider.
        File file = new File(DiskCacheUtils.getDiskCacheDir(), output.getLastPathSegment());
        // The file already exists before the camera writes to it.
        assertTrue(file.exists());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        // The result returns with no data intent, because the photo is in the file and not in the
        // result.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppDriver.idle(300);

        // The page gets the file's bytes as base64 without line breaks, passed as a string to the
        // function named by action.
        assertEquals("onPhoto('" + Base64.encodeToString(photo, Base64.NO_WRAP) + "')", PageDriver.lastJs(page));
    }
}
