/*
 * Plays WeChat's side of the exchange. PageDriver catches the requests that the invite page's
 * bridge sends, and delivers answers by building WXEntryActivity from an intent it makes for a
 * given response. A share answer must come back to the page as an onShare call. An auth answer
 * must be stored in PrefsManager under WechatShareHelper: the int result under data and the code
 * under wx_code. The second test builds no page, so it relies only on WXEntryActivity writing
 * those preferences.
 */
package im.fenqi.qumanfen.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.h5.H5Pages;
import im.fenqi.qumanfen.h5.PageDriver;
import im.fenqi.qumanfen.wechat.WechatShareHelper;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /**
     * The built activity is returned so a test can check that it finishes after passing the answer
     * on.
     */
    private static WXEntryActivity answer(BaseResp resp) {
        return Robolectric.buildActivity(WXEntryActivity.class,
                PageDriver.answerFromWechat(WXEntryActivity.class, resp)).setup().get();
    }

    /**
     * Builds an auth answer. code may be null, as in a refusal, and state is compared with the
     * state sent in the request.
     */
    private static SendAuth.Resp auth(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        return resp;
    }

    private static int authResult() {
        // -9 is the value read when nothing is stored, so it differs from every result the tests
        // expect (-1, 0, 2, 5).
        return PrefsManager.getInstance().getIntValue(WechatShareHelper.class, "data", -9);
    }

    // WeChat's answers reach the app through WXEntryActivity: a share result goes to the page, an auth code is kept
    @Test
    public void wechatAnswersReachThePageAndTheAuthStore() throws Exception {
        PageDriver.installWechat();
        SingleActivity activity = PageDriver.single("/h5/views/invite.html");
        SalesPageFragment page = H5Pages.top(activity);

        H5Pages.bridge(page).share("{\"type\":0,\"action\":\"onShare\",\"webUrl\":\"" + PageDriver.url("/h5/a.html")
                + "\",\"title\":\"邀请好友\",\"desc\":\"领红包\"}");
        AppDriver.idle(500);
        Intent shareRequest = PageDriver.sentToWechat();
        assertNotNull(shareRequest);
        // In the WeChat SDK, command type 2 marks a message being sent to WeChat, such as this
        // share. Type 1, checked below, marks an auth request.
        assertEquals(2, shareRequest.getIntExtra("_wxapi_command_type", 0));
        // The page receives nothing until WeChat answers.
        assertNull(PageDriver.lastJs(page));
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer(cancelled).isFinishing());
        AppDriver.idle(300);
        // The cancel becomes a JS call to the action named in the share JSON, onShare, with the
        // status cancel.
        assertEquals("onShare('{\"status\":\"cancel\"}')", PageDriver.lastJs(page));

        H5Pages.bridge(page).requestSocialAccount("{\"type\":\"wechat\"}");
        AppDriver.idle(300);
        Intent authRequest = PageDriver.sentToWechat();
        assertEquals(1, authRequest.getIntExtra("_wxapi_command_type", 0));
        // The request carries the state wxauth.example, which the answer must echo to be accepted.
        assertEquals("wxauth.example", authRequest.getStringExtra("_wxapi_sendauth_req_state"));
        // Before any answer the stored result is -1, not the -9 default, so sending the request is
        // what stored it.
        assertEquals(-1, authResult());
        answer(auth(BaseResp.ErrCode.ERR_OK, "wx-code-1", "wxauth.example"));
        // An OK answer with the matching state stores 0 and keeps the code.
        assertEquals(0, authResult());
        assertEquals("wx-code-1", PrefsManager.getInstance().getStringValue(WechatShareHelper.class, "wx_code"));
    }

    // an auth answer with another state keeps no code; a refusal is kept as refused
    @Test
    public void foreignOrRefusedAuthAnswerKeepsNoCode() {
        // The state forged does not match the request, so the result stored is 5 and no code is
        // kept.
        answer(auth(BaseResp.ErrCode.ERR_OK, "wx-code-2", "forged"));
        assertEquals(5, authResult());
        // A denial with the right state stores 2, and no code is stored after either answer.
        answer(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null, "wxauth.example"));
        assertEquals(2, authResult());
        assertNull(PrefsManager.getInstance().getStringValue(WechatShareHelper.class, "wx_code"));
    }
}
