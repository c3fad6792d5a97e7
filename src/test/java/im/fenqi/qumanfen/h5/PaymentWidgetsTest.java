/*
 * Checks the payment bridge calls of a repayment page, each ending in an unpaid answer delivered
 * to the JS function named by "action". Alipay answers directly, while JD Pay needs the screen it
 * started for a result run and fed back. WeChat Pay needs the WeChat package installed, the
 * request intent caught, and a cancel reply sent to WXPayEntryActivity. A second test shows that a
 * request without the sign field never reaches WeChat and only raises a toast.
 */
package im.fenqi.qumanfen.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentWidgetsTest {

    /**
     * The request carries every field the WeChat pay call reads; "action" names the page callback
     * for the answer.
     */
    private static final String WX_PAY = "{\"partnerId\":\"p1\",\"prepayId\":\"wx201\",\"package\":\"Sign=WXPay\","
            + "\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\",\"sign\":\"s1\",\"action\":\"onWxPay\"}";

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @After
    public void logOut() {
        // The signed-in user is held in a static field, which outlives the test.
        if (AccountManager.isLogin()) {
            AccountManager.logout();
        }
    }

    // a page in the main stack pays by Alipay, JD Pay and WeChat Pay; each answers the page unpaid
    @Test
    public void pagePaymentsAnswerThePageUnpaid() throws Exception {
        SessionSteps.logIn("13800138020");
        // WeChat must be installed before the page opens so that the SDK finds it when the pay
        // call comes.
        PageDriver.installWechat();
        MainActivity main = PageDriver.mainStack("/h5/views/repay.html");
        SalesPageFragment page = H5Pages.top(main);
        XJsInterface android = H5Pages.bridge(page);

        android.callAlipay("{\"action\":\"onAlipay\",\"orderString\":\"app_id=1&biz_content=x\"}");
        AppDriver.idle(500);
        // The full script is passed as the assert message; 6001 is the status expected from Alipay
        // here.
        assertTrue(PageDriver.lastJs(page), PageDriver.lastJs(page).startsWith("onAlipay('{\"sdk_result\":{"));
        assertTrue(PageDriver.lastJs(page).contains("\"resultStatus\":\"6001\""));

        android.jdPay("{\"orderId\":\"o1\",\"merchant\":\"m1\",\"signData\":\"sd\",\"action\":\"onJdPay\"}");
        AppDriver.idle(300);
        // The JD Pay screen started for a result is built and its result handed back, which
        // triggers the answer to the page.
        PageDriver.runForResult(main);
        assertEquals("onJdPay('{\"sdk_result\":{\"payStatus\":\"UNPAID\"}}')", PageDriver.lastJs(page));

        android.callWXPay(WX_PAY);
        AppDriver.idle(300);
        Intent request = PageDriver.sentToWechat();
        assertNotNull(request);
        // Command type 5 and the prepay id extra show that the intent is the pay request built
        // from WX_PAY.
        assertEquals(5, request.getIntExtra("_wxapi_command_type", 0));
        assertEquals("wx201", request.getStringExtra("_wxapi_payreq_prepayid"));
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Building the entry activity with WeChat's reply delivers the cancelled PayResp to the
        // app.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                PageDriver.answerFromWechat(WXPayEntryActivity.class, cancelled)).setup();
        AppDriver.idle(300);
        // -2 is the value of ERR_USER_CANCEL, passed through unchanged.
        assertEquals("onWxPay('{\"sdk_result\":{\"errCode\":-2}}')", PageDriver.lastJs(page));
    }

    // a WeChat Pay call missing a field starts no payment and tells the user
    @Test
    public void wechatPayMissingAFieldStartsNoPayment() throws Exception {
        PageDriver.installWechat();
        SingleActivity activity = PageDriver.single("/h5/views/repay.html");
        // Renaming the "sign" key removes a required field; "Sign=WXPay" does not match because of
        // case and quoting.
        H5Pages.bridge(H5Pages.top(activity)).callWXPay(WX_PAY.replace("\"sign\"", "\"signature\""));
        AppDriver.idle(300);

        assertNull(PageDriver.sentToWechat());
        // The toast starts with the method name followed by the exception class raised while
        // reading the request.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("callWXPay:org.json.JSONException"));
    }
}
