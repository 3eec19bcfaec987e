/*
 * Gathers small static helpers for persistence and logging: reading asset text, writing and
 * reading whole app-private files, storing the member record and tag in the "member_info"
 * preferences, generic string preferences, and debug-only logging. The methods do not depend on
 * each other except for the tag and preference wrappers. Failures are printed and become null or a
 * no-op rather than being thrown.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.payment.UserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class Utils {
    /**
     * Reads a text asset line by line and joins the lines with no separator, so line breaks are
     * lost; returns null if the asset cannot be opened or read.
     */
    public static String getFromAssets(Context context, String fileName) {
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Replaces the contents of an app-private file with the JSON text; an empty name or empty text
     * is ignored, and errors are only printed.
     */
    public static void saveLocalConfig(Context context, String fileName, String json) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(json)) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, the same one loadLocalConfig decodes
            // with, so text written here reads back unchanged.
            outputStream.write(json.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole private file in 1024-byte chunks; a missing file or read error returns null.
     */
    public static String loadLocalConfig(Context context, String fileName) {
        String content = null;

        byte[] buffer = new byte[1024];

        int length;

        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            inputStream = context.openFileInput(fileName);
            outputStream = new ByteArrayOutputStream();

            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            content = outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Stores the member record in the "member_info" preferences, the same file that holds the user
     * tag; commit writes synchronously.
     */
    public static void saveUserInfo(Context context, UserInfo user) {
        if (user == null) {
            return;
        }

        try {
            SharedPreferences.Editor sp = context.getSharedPreferences("member_info", Context.MODE_PRIVATE).edit();
            sp.putInt("member_id", user.getMemberId());
            sp.putInt("member_exp", user.getExp());
            sp.putFloat("member_pay", user.getPayAmount());
            sp.putInt("member_reg_days", user.getRegisterDays());
            sp.putInt("member_login_days", user.getLoginDays());
            sp.putInt("member_rounds", user.getRounds());
            sp.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of saveUserInfo; returns null with no context, on error, or when the stored id is
     * 10000 or below, which includes the default 0 when nothing was saved.
     */
    public static UserInfo loadUserInfo(Context context) {
        UserInfo user = null;

        if (context == null) {
            return null;
        }

        try {
            SharedPreferences sp = context.getSharedPreferences("member_info", Context.MODE_PRIVATE);
            int memberId = sp.getInt("member_id", 0);

            if (memberId <= 10000) {
                return null;
            }

            user = new UserInfo(memberId,
                    sp.getInt("member_exp", 0),
                    sp.getFloat("member_pay", 0),
                    sp.getInt("member_reg_days", 0),
                    sp.getInt("member_login_days", 0),
                    sp.getInt("member_rounds", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * A null value is stored as "", so readPreference then returns "" rather than null; apply
     * writes asynchronously.
     */
    public static void savePreference(Context context, String name, String key, String value) {
        try {
            SharedPreferences.Editor sp = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            sp.putString(key, (value == null ? "" : value));
            sp.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After removal, readPreference returns null for the key again.
     */
    public static void removePreference(Context context, String name, String key) {
        try {
            SharedPreferences.Editor sp = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            sp.remove(key);
            sp.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing key or on error.
     */
    public static String readPreference(Context context, String name, String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sp.getString(key, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveUserTag(Context context, String userTag) {
        savePreference(context, "member_info", "member_tag", userTag);
    }

    public static String loadUserTag(Context context) {
        return readPreference(context, "member_info", "member_tag");
    }

    public static void debugLog(String msg) {
        debugLog("Landlord", msg);
    }

    /**
     * Logs only when GameActivity.IS_DEBUG_MODE is true.
     */
    public static void debugLog(String tag, String msg) {
        if (GameActivity.IS_DEBUG_MODE) {
            Log.d(tag, msg);
        }
    }
}
