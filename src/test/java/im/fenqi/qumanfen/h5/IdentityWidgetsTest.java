/*
 * Drives the identity-check bridge calls of a page opened in SingleActivity, with the backend
 * started once for the class. Each test calls the bridge, lets the main looper run, then reads the
 * last script the app evaluated and, where one is shown, the latest toast. Both tests share the
 * expectation that each bridge call answers through the JS function named by its "action" field.
 */
package im.fenqi.qumanfen.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;

@RunWith(RobolectricTestRunner.class)
public class IdentityWidgetsTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @Before
    public void allowCamera() {
        // Camera permission is granted before each test, so the refusals asserted below cannot
        // come from a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // the licence stand-in refuses the ID-card check and the liveness check: the user is told, no scanner opens, the page gets {"success":false}
    @Test
    public void refusedLicenceAnswersThePageWithFailure() throws Exception {
        SingleActivity activity = PageDriver.single("/h5/views/identity.html");
        SalesPageFragment page = H5Pages.top(activity);

        // The bridge is called straight from the test thread here, not through H5Pages.call, and
        // the answer is posted back to the page.
        H5Pages.bridge(page).faceppIDCardIdentify("{\"action\":\"onIdCard\",\"frontSide\":true}");
        // The idle lets the posted work and the evaluateJavascript call run before the last script
        // is read.
        AppDriver.idle(500);
        // The answer reaches the page as the action name called with the JSON result in single
        // quotes.
        assertEquals("onIdCard('{\"success\":false}')", PageDriver.lastJs(page));
        assertEquals("身份证识别授权失败", ShadowToast.getTextOfLatestToast());

        H5Pages.bridge(page).faceppFaceIdentify("{\"action\":\"onFace\",\"actions\":[1,2],\"timeout\":10}");
        AppDriver.idle(500);
        assertEquals("onFace('{\"success\":false}')", PageDriver.lastJs(page));
        assertEquals("活体检测授权失败", ShadowToast.getTextOfLatestToast());
        // No activity was started for a result, so neither check opened a scanner screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    // Aliyun liveness and Moxie authorisation hand the stand-ins' answers (not verified, not done) to the page
    @Test
    public void aliyunLivenessAndMoxieAnswerThePage() throws Exception {
        SingleActivity activity = PageDriver.single("/h5/views/identity.html");
        SalesPageFragment page = H5Pages.top(activity);

        H5Pages.bridge(page).callAliyunLiveness("{\"action\":\"onAliyun\",\"token\":\"tk1\",\"ticket\":\"tc1\"}");
        AppDriver.idle(500);
        // The ticket from the request is echoed back beside a result of -1.
        assertEquals("onAliyun('{\"ticket\":\"tc1\",\"result\":-1}')", PageDriver.lastJs(page));

        H5Pages.bridge(page).moxie("{\"action\":\"onMoxie\",\"shared\":{\"taskType\":\"carrier\",\"userId\":\"100009\"}}");
        AppDriver.idle(500);
        // taskType is copied from the "shared" object into the answer, together with code -1 and
        // loginDone false.
        assertEquals("onMoxie('{\"code\":-1,\"taskType\":\"carrier\",\"loginDone\":false,\"message\":\"service unavailable\"}')",
                PageDriver.lastJs(page));
    }
}
