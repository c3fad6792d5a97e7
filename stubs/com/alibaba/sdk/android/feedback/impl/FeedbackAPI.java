// Stand-in for the Alibaba feedback SDK (not rebuilt): the feedback service is out of reach, so
// openFeedbackActivity opens no screen: it tells the error callbacks (ErrorCode.SERVICE_UNAVAILABLE)
// and then the leave callbacks, as if the user had left at once. Settings are kept but not used.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.feedback.util.ErrorCode;
import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FeedbackAPI {

    private static final List<FeedbackErrorCallback> errorCallbacks = new ArrayList<>();
    private static final List<Callable<?>> leaveCallbacks = new ArrayList<>();
    private static Context appContext;
    private static IActivityCallback activityCallback;
    private static String defaultUserContactInfo;
    private static JSONObject appExtInfo;

    /**
     * appKey and appSecret are ignored in this stub, unlike the Alibaba SDK, which uses them to
     * register the app.
     */
    public static void init(Application application, String appKey, String appSecret) {
        appContext = application;
    }

    public static void addErrorCallback(FeedbackErrorCallback callback) {
        if (callback != null) {
            errorCallbacks.add(callback);
        }
    }

    public static void addLeaveCallback(Callable<?> callback) {
        if (callback != null) {
            leaveCallbacks.add(callback);
        }
    }

    public static void setActivityCallback(IActivityCallback callback) {
        activityCallback = callback;
    }

    /**
     * Does nothing in this stub, unlike the SDK, which applies this to its feedback screen.
     */
    public static void setTranslucent(boolean translucent) {
    }

    public static void setBackIcon(int resId) {
    }

    public static void setTitleBarHeight(int height) {
    }

    public static void setDefaultUserContactInfo(String contactInfo) {
        defaultUserContactInfo = contactInfo;
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    public static void openFeedbackActivity() {
        for (FeedbackErrorCallback callback : new ArrayList<>(errorCallbacks)) {
            callback.onError(appContext, "feedback service unavailable", ErrorCode.SERVICE_UNAVAILABLE);
        }
        for (Callable<?> callback : new ArrayList<>(leaveCallbacks)) {
            try {
                callback.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
