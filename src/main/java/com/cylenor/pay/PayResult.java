/*
 * Parses an Alipay reply into its resultStatus and result values; memo and any other key are
 * ignored, and a null reply leaves both null.
 */
package com.cylenor.pay;

/** An Alipay reply: resultStatus={..};memo={..};result={..}. */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Example: "resultStatus={9000};memo={};result={ok}" splits into "resultStatus={9000",
        // "memo={" and "result={ok}"; only the last part still ends in "}", which is trimmed.
        for (String part : rawResult.split("\\};")) {
            int eq = part.indexOf("={");
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq);
            String value = part.substring(eq + 2);
            if (value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    /** "9000" paid, "8000" being confirmed, anything else failed. */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
