// Stand-in for the Alipay SDK (not rebuilt): billing. Every payment answers unpaid: a result whose
// resultStatus is not the success code. Only a test's own call (setAnswerForTest) can set another
// answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** resultStatus of the stand-in's answer: the payment was not made. */
    static final String STATUS_UNPAID = "6001";

    private static Map<String, String> answerForTest;

    public PayTask(Activity activity) {
    }

    /**
     * Alipay's payV2 pays orderInfo through its own screen; this stub ignores both arguments and
     * answers at once.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = answerForTest;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_UNPAID);
        result.put("result", "");
        result.put("memo", "unpaid");
        return result;
    }

    /** FOR TESTS ONLY: the answer every later payV2 gives; null restores the unpaid answer. */
    static void setAnswerForTest(Map<String, String> answer) {
        answerForTest = answer == null ? null : new HashMap<>(answer);
    }
}
