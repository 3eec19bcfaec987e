package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import org.json.JSONObject;

/**
 * Reads the real-name settings for the user, {"resultCode":"0","needVerify":"1","force":"0",
 * "isVerified":"0"}: an unverified user who must verify gets the real-name screen, anyone else
 * has the sign-in reported at once.
 */
class RealAuthCheckListener implements OnAuthenListener {
    private final UserAuthManager owner;

    RealAuthCheckListener(UserAuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(boolean ret, String data) {
        boolean needVerify = false;
        boolean force = false;
        if (ret) {
            try {
                JSONObject json = new JSONObject(data);
                needVerify = "1".equals(json.optString("needVerify"))
                        && !"1".equals(json.optString("isVerified"));
                force = "1".equals(json.optString("force"));
            } catch (Exception e) {
                LogUtil.e("RealAuthCheckListener", "bad real-name settings", e);
            }
        }
        if (needVerify) {
            owner.newHandler.obtainMessage(0, force ? 1 : 0, 0).sendToTarget();
        } else if (owner.popRealAuth_callback != null) {
            owner.popRealAuth_callback.onFinished(true, owner.popRealAuth_st);
        }
    }
}
