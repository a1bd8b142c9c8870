// Stand-in for the Alipay SDK's PayTask (not served by any registry): there is no Alipay here, so pay() answers "cancelled by the user" unless a test sets another answer (standInAnswer).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";
    private static String memo = "用户取消";

    public PayTask(Activity activity) {
    }

    /**
     * Ignores both arguments; the real pay() blocks while Alipay handles orderInfo.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
    }

    /** Test hook: the resultStatus and memo that pay() answers from now on ("6001", "用户取消" by default). */
    public static void standInAnswer(String resultStatus, String memo) {
        PayTask.resultStatus = resultStatus;
        PayTask.memo = memo;
    }
}
