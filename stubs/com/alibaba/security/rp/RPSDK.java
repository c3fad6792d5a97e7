// Stand-in for the Alibaba real-person verification SDK (not rebuilt): the verification service is
// out of reach, so every verification answers AUDIT_NOT (no verification took place), on the main
// thread.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {

    public enum AUDIT {
        AUDIT_PASS,
        AUDIT_FAIL,
        AUDIT_NOT,
        AUDIT_EXCEPTION,
        AUDIT_IN_AUDIT
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit);
    }

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * verifyToken and context are ignored in this stub, unlike the SDK, which starts verification
     * for that token.
     */
    public static void start(String verifyToken, Context context, final RPCompletedListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuditResult(AUDIT.AUDIT_NOT));
    }
}
