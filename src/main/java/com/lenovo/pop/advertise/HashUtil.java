package com.lenovo.pop.advertise;

import com.lenovo.lsf.lenovoid.utility.MD5PasswordEncoder;

/**
 * The digest used to sign ad server requests: MD5 of the UTF-8 text, as lower-case hex.
 */
class HashUtil {

    static String hash(String text) {
        return MD5PasswordEncoder.instance().encode(text);
    }
}
