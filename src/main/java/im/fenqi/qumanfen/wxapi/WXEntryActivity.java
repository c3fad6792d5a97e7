/*
 * Receives WeChat SDK callbacks for login authorization and message sharing. Each launching or
 * reused intent is passed to WechatShareHelper.handleIntent, and onReq and onResp are the handler
 * callbacks. Auth outcomes are stored as a status number under "data" in PrefsManager, with the
 * code under "wx_code" on success. Share outcomes go to a static emitter that callers must
 * register through setEmitter beforehand. Every path through onResp finishes the activity with a
 * fade.
 */
package im.fenqi.qumanfen.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.activity.BaseActivity;
import im.fenqi.qumanfen.wechat.WechatShareHelper;

import io.reactivex.ObservableEmitter;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String logTag = WXEntryActivity.class.getSimpleName();
    /**
     * Static so a caller can register it before this activity exists; it is cleared after one
     * delivery.
     */
    private static ObservableEmitter<Integer> emitter;
    private WechatShareHelper wxHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, dispatchIntent would reread the intent that first started the
        // activity.
        setIntent(intent);
        dispatchIntent();
    }

    private void dispatchIntent() {
        // Created once and reused when onNewIntent delivers later intents.
        if (wxHandler == null) {
            wxHandler = new WechatShareHelper(this);
        }
        wxHandler.handleIntent(getIntent());
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    @SuppressLint("PrivateResource")
    public void onResp(BaseResp resp) {
        if (resp == null) {
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return;
        }
        AppLogger.i(logTag, "onResp, errCode: " + resp.errCode + " " + resp.errStr);
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if (resp.errCode == 0) {
                String code = authResp.code;
                String state = authResp.state;
                // Only the expected state counts as success and stores the code; any other state
                // stores 5 and drops the code.
                if (state != null && state.equals("wxauth.example")) {
                    PrefsManager.getInstance().setIntValue(WechatShareHelper.class, "data", 0);
                    PrefsManager.getInstance().setValue(WechatShareHelper.class, "wx_code", code);
                } else {
                    PrefsManager.getInstance().setIntValue(WechatShareHelper.class, "data", 5);
                }
            } else {
                // Denied, cancelled or unsupported maps to 2, send failure or a common error to 3,
                // and any other code to 5; success above stores 0.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        PrefsManager.getInstance().setIntValue(WechatShareHelper.class, "data", 2);
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                    case BaseResp.ErrCode.ERR_COMM:
                        PrefsManager.getInstance().setIntValue(WechatShareHelper.class, "data", 3);
                        break;
                    default:
                        PrefsManager.getInstance().setIntValue(WechatShareHelper.class, "data", 5);
                        break;
                }
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            // Delivered at most once: after nulling, a later share response is dropped unless
            // setEmitter is called again.
            if (emitter != null) {
                emitter.onNext(resp.errCode);
                emitter.onComplete();
                emitter = null;
            }
        }
        // Reached for every response type, so responses of other types are only logged before
        // closing.
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public static void setEmitter(ObservableEmitter<Integer> emitter) {
        WXEntryActivity.emitter = emitter;
    }
}
