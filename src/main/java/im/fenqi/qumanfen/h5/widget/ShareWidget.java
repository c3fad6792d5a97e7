/*
 * Shares content to WeChat or opens a QR screen, depending on the type in the parsed Share. Types
 * 0 and 1 share with an image: the launcher icon when no picUrl is given, otherwise a bitmap
 * loaded through Glide. shareToWechat wraps the send in an Observable whose emitter goes to
 * WXEntryActivity once the send has started. onShareResult maps a WeChat error code to success,
 * cancel or failure, and sendStatus posts it to the callback id. Type 2 opens CreateQRActivity
 * instead. Unlike the other widgets, no path here calls finish.
 */
package im.fenqi.qumanfen.h5.widget;

import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.CreateQRActivity;
import im.fenqi.qumanfen.fragment.BasePageFragment;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.model.Share;
import im.fenqi.qumanfen.wechat.WechatShareHelper;
import im.fenqi.qumanfen.util.GsonUtils;
import im.fenqi.qumanfen.wxapi.WXEntryActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class ShareWidget extends BaseWidget {

    public ShareWidget(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    public void parseResult(int resultCode, Intent data) {
        // Only RESULT_CANCELED from the QR screen is answered, and it is reported as success; any
        // other result code sends nothing.
        if (resultCode == Activity.RESULT_CANCELED) {
            sendStatus("success");
        }
    }

    @Override
    public void exec(String args) {
        final BasePageFragment fragment = getFragment();
        if (fragment == null) {
            return;
        }
        // Gson parses the arguments; a type other than 0, 1 or 2 falls to the default branch and
        // does nothing.
        Share share = GsonUtils.getDefault().fromJson(args, Share.class);
        setAction(share.getAction());
        switch (share.getType()) {
            case 0:
            case 1:
                if (TextUtils.isEmpty(share.getPicUrl())) {
                    // With no picture URL the launcher icon is decoded locally, so no network load
                    // or progress indicator is involved.
                    Bitmap bitmap = BitmapFactory.decodeResource(fragment.getResources(), R.mipmap.ic_launcher);
                    shareToWechat(share, bitmap);
                } else {
                    // The progress indicator is dismissed once the bitmap has arrived, or when it
                    // fails to load, which answers the page with failure.
                    fragment.showProgress();
                    Glide.with(fragment)
                            .asBitmap()
                            .load(share.getPicUrl())
                            .into(new CustomTarget<Bitmap>(){

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    shareToWechat(share, resource);
                                    fragment.dismissProgress();
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    fragment.dismissProgress();
                                    // A failed image load is reported through the same mapping as
                                    // a WeChat send failure, so the page receives "failure".
                                    onShareResult(BaseResp.ErrCode.ERR_SENT_FAILED);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                }
                break;
            case 2:
                startActivityForResult(CreateQRActivity.getNewIntent(share.getWebUrl()), requestCode());
                break;
            default:
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void shareToWechat(final Share share, final Bitmap bitmap) {
        Observable.create(emitter -> emitShare(share, bitmap, emitter))
                .subscribeOn(mainThread())
                .observeOn(mainThread())
                .subscribe(result -> onShareResult((Integer) result), Throwable::printStackTrace);
    }

    private void emitShare(Share share, Bitmap bitmap, ObservableEmitter emitter) {
        // When the helper returns false, the failure code is emitted and the stream completes at
        // once. When it returns true, the emitter is passed to WXEntryActivity, and the status is
        // sent only when a code is later emitted on it.
        if (!(new WechatShareHelper(getFragment().getContext()).shareToWechat(share, bitmap))) {
            emitter.onNext(BaseResp.ErrCode.ERR_SENT_FAILED);
            emitter.onComplete();
        } else {
            WXEntryActivity.setEmitter(emitter);
        }
    }

    private void onShareResult(Integer result) {
        String status = "failure";
        // Codes not listed keep the initial failure status. For example, ERR_OK maps to success,
        // ERR_UNSUPPORT to cancel and ERR_BAN to failure.
        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
                status = "success";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                status = "cancel";
                break;
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_BAN:
                status = "failure";
                break;
            default:
                break;
        }
        sendStatus(status);
    }

    private void sendStatus(String status) {
        if (TextUtils.isEmpty(getCallbackId())) {
            return;
        }
        // The status is placed between quotes without escaping; the three values used here contain
        // no quote characters.
        callJs(getCallbackId(), "{\"status\":\"" + status + "\"}");
    }

    @Override
    public int requestCode() {
        return 2040;
    }

}
