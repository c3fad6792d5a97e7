// Stand-in for the Moxie SDK (not rebuilt): the data-authorisation service is out of reach. A task
// missing its user id, API key or task type gets an SDK_LACK_PARAMETERS error; any other task is
// answered "not done" (code MoxieCallBackData.CODE_NOT_DONE). Answers come on the main thread.
package com.moxie.client.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.moxie.client.exception.ExceptionType;
import com.moxie.client.exception.MoxieException;
import com.moxie.client.model.MxParam;

public class MoxieSDK {

    private static final MoxieSDK INSTANCE = new MoxieSDK();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;

    private MoxieSDK() {
    }

    public static void init(Context context) {
        INSTANCE.appContext = context == null ? null : context.getApplicationContext();
    }

    public static MoxieSDK getInstance() {
        return INSTANCE;
    }

    public void start(Activity activity, MxParam param, final MoxieCallBack callBack) {
        if (callBack == null) {
            return;
        }
        final MoxieContext context = new MoxieContext();
        final String missing = missingParameter(param);
        mainHandler.post(() -> {
            if (missing != null) {
                callBack.onError(context, new MoxieException(ExceptionType.SDK_LACK_PARAMETERS,
                        "missing parameter: " + missing));
                return;
            }
            callBack.callback(context, new MoxieCallBackData(MoxieCallBackData.CODE_NOT_DONE,
                    param.getTaskType(), false, "service unavailable"));
        });
    }

    private static String missingParameter(MxParam param) {
        if (param == null) {
            return "param";
        }
        if (TextUtils.isEmpty(param.getUserId())) {
            return "userId";
        }
        if (TextUtils.isEmpty(param.getApiKey())) {
            return "apiKey";
        }
        if (TextUtils.isEmpty(param.getTaskType())) {
            return "taskType";
        }
        return null;
    }
}
