package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.text.TextUtils;

/**
 * Keeps the last sign-in error: its code (without the "USS-" prefix) and the text shown for it.
 */
public class ErrorManager {
    private static ErrorManager instance;

    private String errorCode = "";
    private String errorMessage = "";

    private ErrorManager() {
    }

    public static synchronized ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    /**
     * An empty code clears the last error; any other code gets its text from ErrorUtil.
     */
    public synchronized void addError(String code, Context context) {
        if (TextUtils.isEmpty(code)) {
            errorCode = "";
            errorMessage = "";
            return;
        }
        errorCode = code;
        int resId = ErrorUtil.getErrorMessage(context, "USS-" + code,
                ResourceProxy.getResource(context, "string", "com_lenovo_lsf_error_default"));
        errorMessage = resId != 0 ? context.getString(resId) : code;
    }

    public synchronized void addError(String code, String message) {
        errorCode = code == null ? "" : code;
        errorMessage = message == null ? "" : message;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    public synchronized String getErrorCode() {
        return errorCode;
    }
}
