// Stand-in for the JD Pay SDK (not rebuilt): billing. author() opens JDPayStandInActivity for a
// result, which answers unpaid at once through the caller's onActivityResult (result code 1024,
// extra "jdpay_Result"). Only a test's own call (setAnswerForTest) can set another answer.
package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;

public class JDPayAuthor {

    /** Result code the pay screen returns with. */
    static final int RESULT_CODE = 1024;
    static final int REQUEST_CODE = 1024;
    static final String EXTRA_RESULT = "jdpay_Result";
    /** The stand-in's answer: the payment was not made. */
    static final String UNPAID = "{\"payStatus\":\"UNPAID\"}";

    private static String answerForTest;

    /**
     * The JD Pay SDK sends the order arguments to its pay screen; this stub passes none of them
     * on.
     */
    public void author(Activity activity, String orderId, String merchant, String appId,
                       String signData, String extraInfo) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, JDPayStandInActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    static String answer() {
        String answer = answerForTest;
        return answer != null ? answer : UNPAID;
    }

    /** FOR TESTS ONLY: the answer every later payment gives; null restores the unpaid answer. */
    static void setAnswerForTest(String answer) {
        answerForTest = answer;
    }
}
