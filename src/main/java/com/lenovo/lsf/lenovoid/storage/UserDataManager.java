/*
 * Provides a single access point for account and user data, stored across DBDataStorage,
 * AccountStorage, SecureStorage and the Android AccountManager. Most methods forward one-to-one to
 * a storage call whose name differs from the wrapper's, so behaviour is set by the target method.
 * The methods with logic choose a backend by caller type (Utility.isCalledByAPK) or by the
 * "LenovoUser" key. getInstance is the only way to obtain the object.
 */
package com.lenovo.lsf.lenovoid.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.userauth.AccountStorage;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.List;

public class UserDataManager {
    private static UserDataManager instance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static UserDataManager getInstance() {
        if (instance == null) {
            instance = new UserDataManager();
        }
        return instance;
    }

    public void saveValue(Context context, String value, String filed) {
        DBDataStorage.cacheUserId(context, value, filed);
    }

    public String getValue(Context context, String value) {
        return DBDataStorage.getUserId(context, value);
    }

    /**
     * The key and value go to DBDataStorage.cacheLocation; this method itself removes nothing.
     */
    public void removeValue(Context context, String key, String value) {
        DBDataStorage.cacheLocation(context, key, value);
    }

    public boolean containsKey(Context context, String key) {
        // The result is whatever DBDataStorage.addAccount returns.
        return DBDataStorage.addAccount(context, key);
    }

    /**
     * 写入ticket
     */
    public boolean saveEntry(Context context, String type, String key, String fileType, String field1, String field2) {
        return DBDataStorage.setAuthToken(context, type, key, fileType, field1, field2);
    }

    /**
     * 获取ticket
     */
    public String getEntry(Context context, String key, String fileType, String filed) {
        return DBDataStorage.getAuthToken(context, key, fileType, filed);
    }

    /**
     * 获取ticket
     */
    public String readEntry(Context context, String key, String fileType, String filed) {
        // Same arguments as getEntry, but read through getSsoAuthToken instead of getAuthToken.
        return DBDataStorage.getSsoAuthToken(context, key, fileType, filed);
    }


    public void saveFlag(Context context, String authToken, boolean isErr) {
        DBDataStorage.deleteAuthToken2(context, authToken, isErr);
    }

    /**
     *获取账户列表
     */

    public String[] getAccountNames(Context context) {
        // Callers for which isCalledByAPK holds get names from the system accounts of type
        // "com.lenovo.lsf.account"; others read DBDataStorage.getAccounts.
        if (Utility.isCalledByAPK(context)) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.lenovo.lsf.account");
            if (accounts != null && accounts.length > 0) {
                String[] accountNames = new String[accounts.length];
                int i = 0;
                for (Account account : accounts) {
                    accountNames[i] = account.name;
                    i++;
                }
                return accountNames;
            }
            // When there are no system accounts, the result is null, not an empty array.
            return null;
        } else {
            return DBDataStorage.getAccounts(context);
        }
    }

    public void storeSecret(Context context, String key, String fileType, String secret) {
        DBDataStorage.setUserData(context, key, fileType, secret);
    }

    public String getSecret(Context context, String fileType, String key) {
        // Note the argument order (fileType, key), which differs from storeSecret. An APK caller
        // first tries the "LenovoUser" entry under the encoded key, and a non-empty result wins
        // over the DBDataStorage.getUserData fallback.
        if (Utility.isCalledByAPK(context)) {
            String authToken = getEntry(context, "LenovoUser", fileType, AccountStorage.getEncoded(context, key));
            if (!TextUtils.isEmpty(authToken)) {
                return authToken;
            }
        }
        return DBDataStorage.getUserData(context, fileType, key);
    }

    public void deleteSecret(Context context, String name, String filed) {
        DBDataStorage.cacheData(context, name, filed);
    }

    public String readSecret(Context context, String value) {
        return DBDataStorage.getCommonData(context, value);
    }

    public String getUserValue(Context context, String key, String filed, Account account) {
        try {
            // "LenovoUser" values are kept in AccountStorage under "LenovoUser#" plus the field
            // name; other keys are read from SecureStorage with the account's name, or null.
            if ("LenovoUser".equals(key)) {
                // Any field whose name contains "st" keeps only the text before the first '#',
                // e.g. a stored "abc#123" returns "abc". A null field throws here and ends as
                // null.
                if (filed.indexOf("st") >= 0) {
                    String str = AccountStorage.getValue(context, key + "#" + filed, account);
                    if (str != null) {
                        String[] strArray = str.split("#");
                        return strArray[0];
                    }
                }

                return AccountStorage.getValue(context, key + "#" + filed, account);
            } else {
                return SecureStorage.getValue(context, key, account != null ? account.name : null, account);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a null argument or from storage, is reported as null.
            return null;
        }
    }

    public boolean putUserValue(Context context, String key, String filed, String value, Account account) {
        try {
            if ("LenovoUser".equals(key)) {
                // The AccountStorage write happens first for every "LenovoUser" field. If a later
                // SecureStorage call throws, the method returns false even though this write
                // already took place.
                AccountStorage.putValue(context, key + "#" + filed, value, account);
                // The "st" test comes before the "Userid" test. Other fields return true after the
                // AccountStorage write alone.
                if (filed.indexOf("st") >= 0) {
                    return SecureStorage.putSecret(context, key, filed, value, account);
                } else if ("Userid".equals(filed)) {
                    return SecureStorage.putUserId(context, key, filed, value, account);
                } else
                    return true;
            } else {
                return SecureStorage.putValue(context, key, filed, value, account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void clearValue(Context context, String value) {
        // A null context or an empty value is ignored without writing anything.
        if (context == null || TextUtils.isEmpty(value)) {
            return;
        } else {
            DBDataStorage.recordHistory(context, value);
        }
    }

    public String[] getLoginNames(Context context) {
        if (context == null) {
            return null;
        } else {
            // The saved history comes first, and matching system accounts are added to that same
            // list.
            List<String> nameList = DBDataStorage.getHistory(context);
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccounts();
            if (accounts != null && accounts.length > 0) {
                for (Account account : accounts) {
                    // Accounts of the "com.lenovo.lsf.account" type are excluded. Others are added
                    // only if their name is a valid email or phone number per PatternUtil and is
                    // not already in the list.
                    if (!"com.lenovo.lsf.account".equals(account.type)) {
                        String userID = account.name;
                        if (!TextUtils.isEmpty(userID) && !nameList.contains(userID)) {
                            if (PatternUtil.checkEmail(userID)) {
                                nameList.add(userID);
                            } else if (PatternUtil.checkPhoneNum(userID)) {
                                nameList.add(userID);
                            }
                        }
                    }
                }
            }
            // Sizing the array to the list lets toArray fill and return it directly.
            String[] names = new String[nameList.size()];
            return nameList.toArray(names);
        }
    }

    public boolean verifyValue(Context context, String key, String value) {
        return SecureStorage.verify(context, key, value);
    }

    public void clearCachedValue(Context context, String key) {
        SecureStorage.clearValue(context, key);
    }

    public String readCachedValue(Context context, String key) {
        return SecureStorage.readValue(context, key);
    }

    public String getSessionId(Context context) {
        return SecureStorage.getSessionId(context);
    }

    public boolean hasSession(Context context) {
        return SecureStorage.hasSession(context);
    }

    public String readStoredValue(Context context, String value) {
        // Uses getCommonDataLike where readSecret uses getCommonData; the lookup rule is defined
        // there.
        return DBDataStorage.getCommonDataLike(context, value);
    }

    /**
     * Private so that getInstance stays the only way to create the instance.
     */
    private UserDataManager() {
    }

}
