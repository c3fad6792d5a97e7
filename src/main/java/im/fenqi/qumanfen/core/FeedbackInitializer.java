/*
 * Configures the feedback SDK once, from LazyInitializer's background task: it registers a toast
 * for SDK errors, initializes with a key and secret read as meta values through PrefsManager, and
 * styles the feedback screens with a light status bar, a translucent bar, a back icon and the
 * app's action bar height.
 */
package im.fenqi.qumanfen.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.impl.IActivityCallback;
import com.alibaba.sdk.android.feedback.util.ErrorCode;
import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;

import im.fenqi.qumanfen.util.ToastUtils;
import im.fenqi.common.utils.statusbar.StatusBarUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.PrefsManager;

public class FeedbackInitializer {

    public static void init(final Application application) {
        FeedbackAPI.addErrorCallback(new FeedbackErrorCallback() {
            public void onError(Context context, String errorMessage, ErrorCode errorCode) {
                ToastUtils.show("ErrMsg is: " + errorMessage);
            }
        });

        FeedbackAPI.init(application,
                PrefsManager.getInstance().getMetaValue("aliyun_app_key"),
                PrefsManager.getInstance().getMetaValue("aliyun_app_secret"));

        FeedbackAPI.setActivityCallback(new IActivityCallback() {
            @Override
            public void onCreate(Activity activity) {
                StatusBarUtils.setLightStatusBar(activity, true);
            }
        });

        FeedbackAPI.setTranslucent(true);
        FeedbackAPI.setBackIcon(R.mipmap.ic_arrow_back);
        // getDimension returns pixels as a float and the cast truncates, so for example 56.7 px
        // becomes 56.
        FeedbackAPI.setTitleBarHeight((int) application.getResources().getDimension(R.dimen.action_bar_height));
    }

}
