/*
 * Maps a code string from parseSendCodeResult to an outcome.
 */
package com.lenovo.lsf.lenovoid.api;

/**
 * Outcome of asking the server to text a registration code.
 */
public enum VerifyCodeResult {
    SUCCESS("0"),
    ACCOUNT_EXIST("USS-0104"),
    DEFAULT("");

    private final String code;

    VerifyCodeResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The match ignores case. DEFAULT is skipped in the loop, so it comes back only for unmatched
     * codes, "" and null included; "uss-0104" gives ACCOUNT_EXIST.
     */
    public static VerifyCodeResult fromCode(String code) {
        VerifyCodeResult[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != DEFAULT && values[i].code.equalsIgnoreCase(code)) {
                return values[i];
            }
        }
        return DEFAULT;
    }
}
