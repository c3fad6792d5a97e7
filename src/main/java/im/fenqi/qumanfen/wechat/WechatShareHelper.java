/*
 * Wraps one WeChat API object, registered under the app id from PrefsManager, and turns the app's
 * requests into WeChat request objects. Each send first checks that WeChat is installed and
 * reports failure through its return value, not an exception. Authorisation also resets the stored
 * result, so a later read can tell whether an answer arrived. Share thumbnails are scaled and
 * recompressed before sending.
 */
package im.fenqi.qumanfen.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.model.Share;
import im.fenqi.qumanfen.model.WxPayInfo;

import java.io.ByteArrayOutputStream;

/**
 * The app's calls into WeChat: log-in authorisation, sharing a web page, paying, and handing
 * WeChat's answers (in the callback activities' intents) to those activities.
 * The authorisation result is kept in PrefsManager under this class (keys "data" and "wx_code"),
 * written by WXEntryActivity.
 */
public class WechatShareHelper {

    private static final String TAG = "WechatShareHelper";
    /** The state sent with an authorisation; WXEntryActivity accepts only answers carrying it. */
    private static final String OAUTH_STATE = "wxauth.example";
    /**
     * The longest thumbnail side, in pixels. Smaller images are never enlarged.
     */
    private static final int THUMB_SIZE = 150;
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    private final Context context;
    private final IWXAPI api;

    public WechatShareHelper(Context context) {
        this.context = context;
        String appId = PrefsManager.getInstance().getBuildConfigValue("wx_id");
        // The API object is created and registered once per helper. The context is kept for
        // handleIntent.
        this.api = WXAPIFactory.createWXAPI(context, appId, true);
        this.api.registerApp(appId);
    }

    /**
     * Asks WeChat to authorise the user.
     *
     * @return 0 when the request went to WeChat, 1 when WeChat is not installed, 2 when WeChat
     * did not take the request.
     */
    public int requestOAuth() {
        // This check comes first, so when WeChat is missing the stored result is left unchanged.
        if (!api.isWXAppInstalled()) {
            return 1;
        }
        // No answer yet for this request.
        PrefsManager.getInstance().setIntValue(WechatShareHelper.class, "data", -1);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = OAUTH_STATE;
        // The stored -1 stays even when sendReq fails, so a result of 2 also leaves no answer
        // recorded.
        return api.sendReq(req) ? 0 : 2;
    }

    /**
     * Shares the page at the share's webUrl to a WeChat chat (type 0) or to Moments (type 1), with
     * the bitmap as its thumbnail.
     *
     * @return false when WeChat is not installed or did not take the request.
     */
    public boolean shareToWechat(Share share, Bitmap bitmap) {
        if (!api.isWXAppInstalled()) {
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.getWebUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = share.getTitle();
        message.description = share.getDesc();
        // Without a bitmap, the message is sent with no thumbnail.
        if (bitmap != null) {
            message.thumbData = toThumbData(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each share a distinct transaction, except for two shares made
        // in the same millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only type 1 selects Moments. Every other value, not just 0, goes to a chat.
        req.scene = share.getType() == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    /**
     * Starts a WeChat payment; WXPayEntryActivity gets the result.
     *
     * @return false when WeChat is not installed or did not take the request.
     */
    public boolean pay(WxPayInfo info) {
        if (!api.isWXAppInstalled()) {
            AppLogger.e(TAG, "pay: WeChat not installed");
            return false;
        }
        PayReq req = new PayReq();
        // Uses the same build-config key as the constructor's registration, so the payment carries
        // the registered app id.
        req.appId = PrefsManager.getInstance().getBuildConfigValue("wx_id");
        req.partnerId = info.partnerId;
        req.prepayId = info.prepayId;
        req.packageValue = info.packageValue;
        req.nonceStr = info.nonceStr;
        req.timeStamp = info.timeStamp;
        req.sign = info.sign;
        return api.sendReq(req);
    }

    /**
     * Hands WeChat's answer in the intent to the helper's context, which must be the callback
     * activity (an IWXAPIEventHandler).
     *
     * @return false when the intent carries no WeChat answer.
     */
    public boolean handleIntent(Intent intent) {
        // Checked before calling into the API, so a wrong context logs and returns false without
        // the intent being parsed.
        if (!(context instanceof IWXAPIEventHandler)) {
            AppLogger.e(TAG, "handleIntent: " + context + " is not a WeChat event handler");
            return false;
        }
        return api.handleIntent(intent, (IWXAPIEventHandler) context);
    }

    /**
     * A JPEG thumbnail of at most 150 px a side and 32 KB, as WeChat takes it.
     */
    private static byte[] toThumbData(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The scale only ever shrinks. For example, 600 x 400 gives a scale of 0.25 and a 150 x
        // 100 thumbnail, while 120 x 80 keeps a scale of 1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(width, height));
        // max(1, ...) keeps very thin images valid. For example, 3000 x 5 scales the height to
        // 0.25, which rounds to 0 and is raised to 1.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        byte[] data;
        int quality = 90;
        // Tries qualities 90, 80 and so on down to 20, stopping at the first result within 32 KB.
        // The quality-20 bytes are returned whatever their size.
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 10;
        } while (data.length > THUMB_MAX_BYTES && quality > 10);
        // When no scaling is needed, createScaledBitmap can return the caller's own bitmap, which
        // must not be recycled here.
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return data;
    }
}
