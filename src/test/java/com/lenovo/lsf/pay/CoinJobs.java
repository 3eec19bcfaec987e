package com.lenovo.lsf.pay;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.lsf.pay.ui.VBCenterActivity;
import com.lenovo.lsf.pay.userdata.MyApplication;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.lsf.pay.utils.ChargePayActivity;
import com.lenovo.pay.PayJobs;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The coin centre's jobs: the game started and its user signed in (PayJobs), the coin screens'
 * session and cashier data and the cashier's over-limit answer as a new process has them, and the
 * pay id and secret given to PayManager as the SDK's caller gives them.
 */
public abstract class CoinJobs extends PayJobs {
    protected static final String ACCOUNT = "13800138000";
    protected static final String SECRET = "obravan-pay-key-2024";
    /** What the caller's OnPayCallback heard: "success code result". */
    protected final List<String> heard = new ArrayList<String>();
    protected final OnPayCallback callback = new OnPayCallback() {
        @Override
        public void onFinished(boolean success, int code, String result) {
            heard.add(success + " " + code + " " + result);
        }
    };

    @Before
    public void signInForCoins() throws Exception {
        new ChargePayActivity().loginOut(game, "");
        MyApplication.getInstance().setGetInitDataFinish(false);
        signIn();
        PayManager.getInstance().initAppIdAndSecret(game, appId, SECRET);
    }

    /** Opens the coin centre as an SDK caller does, without a st: the centre fetches one. */
    protected void openCentre() throws Exception {
        PayManager.getInstance().showVbCenter(game, ACCOUNT, "");
        waitFor("the coin centre's st", new Callable<Boolean>() {
            public Boolean call() {
                return top() instanceof VBCenterActivity && UserInfoManager.getInstance().getmSt() != null;
            }
        });
    }

    protected Callable<Boolean> onTop(final Class<?> screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(top());
            }
        };
    }

    protected Callable<Boolean> heard(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return heard.size() >= count;
            }
        };
    }

    /** The first text view showing the text: in the showing dialog, else on the top screen. */
    protected TextView text(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<View>();
        walk(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no " + text + " in " + texts());
    }

    private static void walk(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            walk(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
