package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.api.LoginResult;
import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * Password login to a TGT and service tickets (st) for a realm with the stored TGT. Results are
 * never null: a failure is a "USS-..." code.
 */
public class StFetcher {
    private static final String TAG = "StFetcher";
    private static final long ST_TTL_SECONDS = 30 * 60;
    private static final String INVALID_TGT = "USS-0120";

    private static volatile boolean firstLogin = true;

    /**
     * Logs in with the password. On success the result data is the user id and the user name is
     * the one the server knows the account by; with saveAccount the account, its TGT and user id
     * are stored for later tickets.
     */
    public static LoginResult loginUser(Context context, String userName, String password,
            boolean saveAccount, boolean isFastLogin, String rid) {
        LogUtil.d(TAG, "loginUser rid=" + rid);
        String result = LenovoIdServerApi.getTgtData(context, userName, password, isFastLogin);
        if (result == null) {
            result = "USS-0x0200";
        }
        if (Utility.isFailed(result)) {
            return new LoginResult(true, result, userName);
        }
        String[] parts = result.split(":", 3);
        String userId = parts[0];
        String name = parts[1].length() > 0 ? parts[1] : userName;
        if (saveAccount) {
            saveLogin(context, name, userId, parts[2]);
        }
        return new LoginResult(false, userId.length() >= 3 ? userId : name, name);
    }

    public static void saveLogin(Context context, String userName, String userId, String tgt) {
        UserDataManager data = UserDataManager.getInstance();
        data.containsKey(context, userName);
        data.storeSecret(context, "TgtData", tgt, userName);
        data.storeSecret(context, "Userid", userId, userName);
    }

    /**
     * A fresh st for the realm from the server, with the user's stored TGT. A TGT the server no
     * longer accepts is renewed once.
     */
    public static String fetchStSync(Context context, String rid, String userName, String appName,
            String pkgName, String pkgSign) {
        return fetchStData(context, rid, userName, appName, pkgName, pkgSign);
    }

    /**
     * The cached st for the realm while it is fresh, else a new one from the server.
     */
    public static String fetchSt(Context context, String rid, String userName, String appName,
            String pkgName, String pkgSign) {
        UserDataManager data = UserDataManager.getInstance();
        try {
            String st = data.getEntry(context, userName, rid, "authtoken");
            String time = data.getEntry(context, userName, rid, "authtokenTime");
            String ttl = data.getEntry(context, userName, rid, "authtokenTtl");
            if (st != null && time != null && ttl != null) {
                long now = System.currentTimeMillis() / 1000;
                if (now < Long.parseLong(time) + Long.parseLong(ttl)) {
                    return st;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "cached st", e);
        }
        return fetchStData(context, rid, userName, appName, pkgName, pkgSign);
    }

    public static String fetchStData(Context context, String rid, String userName, String appName,
            String pkgName, String pkgSign) {
        UserDataManager data = UserDataManager.getInstance();
        String tgt = data.getSecret(context, "TgtData", userName);
        String st = LenovoIdServerApi.getStCredentialByServer(context, rid, userName, tgt,
                pkgName, pkgSign, appName);
        if (st != null && st.startsWith(INVALID_TGT)) {
            String newTgt = LenovoIdServerApi.getNewTgtData(context, userName);
            if (newTgt != null && !Utility.isFailed(newTgt)) {
                data.storeSecret(context, "TgtData", newTgt, userName);
                st = LenovoIdServerApi.getStCredentialByServer(context, rid, userName, newTgt,
                        pkgName, pkgSign, appName);
            }
        }
        if (st == null) {
            return "USS-0x0200";
        }
        if (!Utility.isFailed(st)) {
            data.saveEntry(context, userName, rid, st, String.valueOf(ST_TTL_SECONDS),
                    String.valueOf(System.currentTimeMillis() / 1000));
        }
        return st;
    }

    /**
     * Notes whether the user now signed in had never signed in on this device before.
     */
    public static void recordLoggedUser(Context context, String userName) {
        boolean first = true;
        String[] names = UserDataManager.getInstance().getLoginNames(context);
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && names[i].equals(userName)) {
                    first = false;
                    break;
                }
            }
        }
        firstLogin = first;
    }

    public static boolean isFirstLogin() {
        return firstLogin;
    }
}
