// Stand-in for Alipay's PayTask (library not served here): only the members the app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * A payment with no payment service behind it: every order ends unpaid, answered as cancelled
 * by the user (resultStatus "6001"). Only a test may set another answer, through
 * {@link #setAnswerForTests(Map)}.
 */
public class PayTask {
    private static volatile Map<String, String> answerForTests;

    public PayTask(Activity activity) {
    }

    /**
     * Answers the order at once with "resultStatus", "memo" and "result"; nothing is paid.
     * The loading flag is not used: there is no payment page to show.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> forTests = answerForTests;
        if (forTests != null) {
            return new HashMap<>(forTests);
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("memo", "Alipay is not available here: the payment was cancelled and nothing was paid.");
        answer.put("result", "");
        return answer;
    }

    /**
     * For tests only: makes every later payV2 call answer with a copy of this map (e.g.
     * {"resultStatus": "9000"}); null restores the unpaid "6001" answer. App code must never
     * call this.
     */
    public static void setAnswerForTests(Map<String, String> answer) {
        answerForTests = answer == null ? null : new HashMap<>(answer);
    }
}
