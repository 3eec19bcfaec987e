package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.api.TgtResponse;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * TGT and st requests of the one-key flow, where the TGT is handed over directly.
 */
public class TokenRequestHelper {

    /**
     * On success the account, its TGT and user id are stored under the account name given.
     */
    public static TgtResponse requestTgt(Context context, String account, String password,
            boolean isFastLogin, boolean isRegister, String rid) {
        LogUtil.d("TokenRequestHelper", "requestTgt register=" + isRegister + " rid=" + rid);
        String result = LenovoIdServerApi.getTgtData(context, account, password, isFastLogin);
        if (result == null) {
            result = "USS-0x0200";
        }
        if (Utility.isFailed(result)) {
            return new TgtResponse(result, null);
        }
        String[] parts = result.split(":", 3);
        StFetcher.saveLogin(context, account, parts[0], parts[2]);
        return new TgtResponse(parts[0].length() >= 3 ? parts[0] : account, parts[2]);
    }

    public static String requestSt(Context context, String rid, String tgt, String appName,
            String clientId, String extra) {
        String st = LenovoIdServerApi.getStCredentialByServer(context, rid, null, tgt, clientId,
                extra, appName);
        return st == null ? "USS-0x0200" : st;
    }
}
