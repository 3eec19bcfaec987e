/*
 * Pulls resultStatus out of the ';'-separated result: a part "resultStatus={9000}" gives "9000".
 * With null input or no such part, it stays null.
 */
package com.lenovo.lsf.pay.plugin.alipay;

/**
 * The Alipay SDK's pay result, "resultStatus={9000};memo={...};result={...}".
 */
public class Result {
    public String resultStatus;

    public Result(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }
}
