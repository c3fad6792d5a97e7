/*
 * Parses a WeChat Pay request that a web page sends as JSON, starts the payment through
 * WechatShareHelper, and reports WeChat's error code back to the page under the request's action
 * name. exec copies six payment fields into a WxPayInfo, then wraps the payment start in an
 * Observable whose emitter is handed to WXPayEntryActivity. Whatever that emitter later delivers
 * is passed to sendPayResult on the main thread. A parse failure goes to fail and no callback is
 * sent. requestCode returns 0 and parseResult does nothing, because the result arrives through the
 * emitter instead.
 */
package im.fenqi.qumanfen.h5.widget;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.model.WxPayInfo;
import im.fenqi.qumanfen.wechat.WechatShareHelper;
import im.fenqi.qumanfen.wxapi.WXPayEntryActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class WxPayJsHandler extends BaseJsWidget {
    public WxPayJsHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    public void exec(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            final WxPayInfo wxPayInfo = new WxPayInfo();
            // getString throws when a key is missing or null, so if any of the seven keys is
            // absent the request ends in the catch block and fail is called. The page's "package"
            // key fills packageValue.
            wxPayInfo.partnerId = jsonObject.getString("partnerId");
            wxPayInfo.prepayId = jsonObject.getString("prepayId");
            wxPayInfo.packageValue = jsonObject.getString("package");
            wxPayInfo.nonceStr = jsonObject.getString("nonceStr");
            wxPayInfo.timeStamp = jsonObject.getString("timeStamp");
            wxPayInfo.sign = jsonObject.getString("sign");
            final String action = jsonObject.getString("action");
            // create runs startWxPay only when subscribe is called; the emitter is then kept by
            // WXPayEntryActivity so that a later result can be emitted into this chain.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                    startWxPay(wxPayInfo, emitter);
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer errCode) {
                            sendPayResult(action, errCode);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // An error after the payment has started answers the page with
                            // WeChat's general error code -1.
                            throwable.printStackTrace();
                            sendPayResult(action, BaseResp.ErrCode.ERR_COMM);
                        }
                    });
        } catch (Exception ex) {
            fail("callWXPay:" + ex.toString());
        }
    }

    private void startWxPay(WxPayInfo wxPayInfo, ObservableEmitter<Integer> emitter) {
        // The emitter is registered before pay is called, so it is already in place when the
        // payment starts.
        WXPayEntryActivity.setEmitter(emitter);
        new WechatShareHelper(getFragment().getContext()).pay(wxPayInfo);
    }

    /**
     * Wraps the code as {"sdk_result":{"errCode":N}}. For example, errCode 0 gives
     * {"sdk_result":{"errCode":0}}, which is logged and then sent as a string to the page's
     * callback named by action.
     */
    private void sendPayResult(String action, Integer errCode) {
        JsonObject object = new JsonObject();
        object.addProperty("errCode", errCode);

        JsonObject result = new JsonObject();
        result.add("sdk_result", object);
        AppLogger.info("WxPayWidget", result.toString());
        callback(action, result.toString());
    }

    @Override
    public int requestCode() {
        return 0;
    }

    @Override
    public void parseResult(int resultCode, Intent data) {

    }
}
