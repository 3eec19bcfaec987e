package com.lenovo.lsf.pay.sign;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a pay-server request: HMAC-SHA256 of the content's bytes in the charset, keyed with the
 * app key, as lowercase hex. Empty when there is no key or signing fails.
 */
public class Tools {

    private Tools() {
    }

    public static String sign(String content, String key, String charset) {
        if (content == null || key == null || key.length() == 0) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(charset), "HmacSHA256"));
            byte[] digest = mac.doFinal(content.getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
