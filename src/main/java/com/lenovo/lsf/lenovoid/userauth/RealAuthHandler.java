/*
 * Runs the main-thread half of the real-name check, with all of its inputs read from the
 * popRealAuth_* fields of the owning UserAuthManager. Those fields must be set before a message is
 * sent. Message 1 checks the user id and either reports failure to popRealAuth_callback or moves
 * on to ChechShowRealAuth. Message 0 opens the real-name screen through registRealAuth and reports
 * the outcome together with the stored ticket.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread steps of the real-name check after a sign-in: 1 once the user id is known, 0 to
 * open the real-name screen (arg1 = 1 when the user may not close it).
 */
class RealAuthHandler extends Handler {
    private static final int MESSAGE_SHOW_REALAUTH = 0;
    private static final int MESSAGE_SHOW_GETUSERID = 1;

    private final UserAuthManager owner;

    RealAuthHandler(UserAuthManager owner) {
        // Bound to the main looper, so both steps run on the UI thread whatever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_SHOW_GETUSERID:
                String userId = owner.popRealAuth_userId;
                // A null id, or one beginning with "USS" (the prefix of the error codes used in
                // this package), ends the check as failed. The callback gets that id, or an empty
                // string for null.
                if (userId == null || userId.startsWith("USS")) {
                    if (owner.popRealAuth_callback != null) {
                        owner.popRealAuth_callback.onFinished(false, userId == null ? "" : userId);
                    }
                    return;
                }
                owner.ChechShowRealAuth();
                break;
            case MESSAGE_SHOW_REALAUTH:
                // arg1 is 1 only when the user may not close the screen.
                final boolean force = msg.arg1 == 1;
                owner.registRealAuth(owner.popRealAuth_context, owner.popRealAuth_st,
                        owner.popRealAuth_realmid, Boolean.valueOf(force),
                        new com.lenovo.lsf.lenovoid.OnAuthenListener() {
                            @Override
                            public void onFinished(boolean ret, String data) {
                                if (owner.popRealAuth_callback != null) {
                                    // Without force the sign-in counts as a success even if the
                                    // user closes the screen unverified. With force it succeeds
                                    // only when registRealAuth reports success.
                                    owner.popRealAuth_callback.onFinished(ret || !force,
                                            owner.popRealAuth_st);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }
}
