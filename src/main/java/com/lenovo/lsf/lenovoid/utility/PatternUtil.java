/*
 * Three precompiled patterns check a whole string as an email address, an 11-digit number starting
 * with 1, or a code of 4 to 6 digits.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.util.regex.Pattern;

public class PatternUtil {
    private static final Pattern EMAIL = Pattern
            .compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    /**
     * matches() needs the whole text to fit, so 12345678901 passes while 1234567890 and
     * 22345678901 fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
    private static final Pattern CODE = Pattern.compile("^[0-9]{4,6}$");

    public static boolean checkEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean checkPhoneNum(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean checkCode(String text) {
        return text != null && CODE.matcher(text).matches();
    }
}
