/*
 * Computes a file's MD5 as a hex string, reading 8 KB at a time so that the whole file is never
 * held in memory.
 */
package com.obravan.updater;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class SignUtils {
    private static final String TAG = "Landlord";

    /** Lower-case hex MD5 of the file's bytes, or "" when the file can't be read. */
    public static String getMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }

            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking turns a negative byte into 0 to 255, so each byte prints as two digits:
                // byte -1 becomes 255 and prints as ff, and 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();

        } catch (Exception e) {
            Log.e(TAG, "MD5 Error => " + file + " : " + e.getMessage());
            // An empty string never equals a 32-digit digest, so comparing it with an expected
            // hash treats an unreadable file as a mismatch.
            return "";

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
