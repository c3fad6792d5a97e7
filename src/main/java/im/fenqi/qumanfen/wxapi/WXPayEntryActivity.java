/*
 * Receives WeChat payment results. Each intent is passed to WechatShareHelper.handleIntent, and
 * the error code of a pay response is sent to a static emitter registered beforehand through
 * setEmitter. Every response, including null, closes the activity with a fade.
 */
package im.fenqi.qumanfen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.wechat.WechatShareHelper;

import io.reactivex.ObservableEmitter;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Unlike the share path, this stays set after completion until setEmitter replaces it.
     */
    private static ObservableEmitter<Integer> emitter;

    private WechatShareHelper payHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so dispatchIntent does not reread the original one.
        setIntent(intent);
        dispatchIntent();
    }

    private void dispatchIntent() {
        if (payHandler == null) {
            payHandler = new WechatShareHelper(this);
        }
        payHandler.handleIntent(getIntent());
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp == null) {
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return;
        }
        int code = baseResp.errCode;
        AppLogger.i("WXPayEntryActivity", "onPayFinish, errCode = " + code);
        // Only responses of the pay command type reach the emitter; others are logged and closed.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (emitter != null) {
                emitter.onNext(code);
                emitter.onComplete();
            }
        }
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public static void setEmitter(ObservableEmitter<Integer> emitter) {
        WXPayEntryActivity.emitter = emitter;
    }
}
