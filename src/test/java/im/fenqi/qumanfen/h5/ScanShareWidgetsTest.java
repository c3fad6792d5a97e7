/*
 * Exercises the share and QR-scan bridge calls of an H5 page end to end. The first test shares a
 * link as a QR code and builds the started QR activity from its intent. It reads the bitmap out of
 * that activity's image view, backs out, and forwards the activity's result to the page. It then
 * feeds that same bitmap to the scanner's capture fragment, so the scanned text must round-trip to
 * the original link. The second test checks that share types 0 and 1 answer the page with failure
 * on this device.
 */
package im.fenqi.qumanfen.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.CreateQRActivity;
import im.fenqi.qumanfen.activity.ScanCodeActivity;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;

@RunWith(RobolectricTestRunner.class)
public class ScanShareWidgetsTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    // the share QR page shows the link as a QR code (closing it answers success); scanning that code gives the page the link
    @Test
    public void sharedQrCodeScansBackToTheLink() throws Exception {
        // The scanner activity is set up for real below, so the camera permission is granted
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SingleActivity activity = PageDriver.single("/h5/views/invite.html");
        SalesPageFragment page = H5Pages.top(activity);
        // The link contains an apostrophe, so the final assertion also proves that the quote is
        // escaped inside the JavaScript string literal.
        String link = PageDriver.url("/h5/views/register.html?inviter=100001&from=it's");

        // Type 2 is the kind of share that starts the QR activity caught below.
        H5Pages.bridge(page).share("{\"type\":2,\"action\":\"onShare\",\"webUrl\":\"" + link + "\"}");
        AppDriver.idle(300);
        ShadowActivity.IntentForResult qr = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric records started activities but does not launch them, so the QR activity is
        // built from the captured intent.
        Activity qrPage = Robolectric.buildActivity(CreateQRActivity.class, qr.intent).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) qrPage.findViewById(R.id.image_qr)).getDrawable()).getBitmap();
        // Pressing back is what sets the success result; the result code and intent are read from
        // the shadow and forwarded to the page's activity.
        qrPage.onBackPressed();
        assertTrue(qrPage.isFinishing());
        shadowOf(activity).receiveResult(qr.intent, shadowOf(qrPage).getResultCode(), shadowOf(qrPage).getResultIntent());
        AppDriver.idle(300);
        assertEquals("onShare('{\"status\":\"success\"}')", PageDriver.lastJs(page));

        // The title and tips from the call are expected in the scanner's title and top info views.
        H5Pages.bridge(page).scanQRCode("{\"title\":\"扫邀请码\",\"tips\":\"对准邀请码\",\"action\":\"onScan\"}");
        AppDriver.idle(300);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, scan.intent).setup().get();
        assertEquals("扫邀请码", ((TextView) scanner.findViewById(R.id.title)).getText().toString());
        assertEquals("对准邀请码", ((TextView) scanner.findViewById(R.id.info_top)).getText().toString());
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container)).decodeFrame(code);
        // decodeFrame on the generated bitmap should yield the link and finish the scanner within
        // this short wait.
        AppDriver.idle(100);
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppDriver.idle(300);
        // Single quotes in the scanned link are expected to arrive backslash-escaped inside the
        // callback's quoted argument.
        assertEquals("onScan('" + link.replace("'", "\\'") + "')", PageDriver.lastJs(page));
    }

    // without WeChat on the device a WeChat share answers the page with failure
    @Test
    public void wechatShareWithoutWechatAnswersFailure() throws Exception {
        SingleActivity activity = PageDriver.single("/h5/views/invite.html");
        SalesPageFragment page = H5Pages.top(activity);
        // a picture that can't be loaded answers failure too
        H5Pages.bridge(page).share("{\"type\":0,\"action\":\"onPicture\",\"webUrl\":\"" + PageDriver.url("/h5/a.html")
                + "\",\"picUrl\":\"" + PageDriver.url("/none.png") + "\"}");
        // The longer wait gives the request for a picture the backend cannot serve time to fail
        // before the page is answered.
        AppDriver.idle(1500);
        assertEquals("onPicture('{\"status\":\"failure\"}')", PageDriver.lastJs(page));

        // This second share carries no picture, so its failure comes from the share target alone.
        H5Pages.bridge(page).share("{\"type\":1,\"action\":\"onShare\",\"webUrl\":\"" + PageDriver.url("/h5/a.html")
                + "\",\"title\":\"邀请好友\"}");
        AppDriver.idle(500);

        assertEquals("onShare('{\"status\":\"failure\"}')", PageDriver.lastJs(page));
    }
}
