package com.evvivio.bus.bus.present;

/**
 * The Alipay SDK's result string, "resultStatus={9000};memo={...};result={...}".
 * resultStatus "9000" means paid, "8000" that the payment is still being confirmed.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            }
        }
    }

    /**
     * The text between the braces of "key={...}".
     */
    private String valueOf(String part, String key) {
        String prefix = key + "={";
        int end = part.lastIndexOf("}");
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        return part.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
