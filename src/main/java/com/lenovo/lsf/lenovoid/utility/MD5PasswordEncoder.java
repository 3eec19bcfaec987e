/*
 * A single shared instance, made on first request, turns text into the 32-character lower-case hex
 * form of its MD5 digest.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.security.MessageDigest;

public class MD5PasswordEncoder {
    private static MD5PasswordEncoder instance;

    private MD5PasswordEncoder() {
    }

    public static synchronized MD5PasswordEncoder instance() {
        if (instance == null) {
            instance = new MD5PasswordEncoder();
        }
        return instance;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public String encode(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // The mask maps each signed byte to 0..255 and %02x pads to two digits, so -1
                // prints "ff" and 10 prints "0a".
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure here, including a null text throwing from getBytes, gives null rather
            // than an exception.
            return null;
        }
    }
}
