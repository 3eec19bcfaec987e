/*
 * Drives the sign-in API the way the game calls it and follows the screens it opens with
 * Robolectric. next builds the Activity started last, after waits for the progress screen to
 * finish and builds whatever it started, and submit fills and presses a form by child position.
 * Each API call reports to result, which adds one ret-and-data string to results; only takes that
 * single entry and checks it succeeded. init and clean wipe stored sign-in data around each test.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.obravan.TestGameApplication;
import com.obravan.app.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The sign-in jobs as the SDK's caller runs them (LenovoIDApi on the game Activity), against the
 * stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class SignInTest {

    private Activity game;
    private String appId;
    /**
     * Synchronized so results added by the delivering thread and read by waitFor on the test
     * thread stay consistent.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final IAuthResult result = new IAuthResult() {
        @Override
        public void onFinished(boolean ret, String data) {
            results.add(ret + " " + data);
        }
    };

    @Before
    public void init() {
        // The app id comes from the game's manifest meta-data, and clean runs before the API's
        // init so nothing stored by an earlier test is found.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        appId = Utility.getLenovoMetaData("lenovo.open.appid", game);
        clean();
        LenovoIDApi.init(game, appId, null);
    }

    @After
    public void clean() {
        UserAuthManager.getInstance().clean(game);
    }

    @Test
    public void initListensForSignOutAndFindsNobodySignedIn() {
        // Init must have registered a receiver for the user-status broadcast; with nobody signed
        // in, the status is offline and the account id is a fixed value.
        boolean listening = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            listening |= w.getIntentFilter().hasAction("android.intent.action.LENOVOUSER_STATUS");
        }
        assertTrue(listening);
        assertEquals(LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(game));
        assertEquals("USS-0x0202", LenovoIDApi.getAccountId(game));
    }

    @Test
    public void passwordSignInShowsTheServersErrorThenSignsIn() {
        LenovoIDApi.lenovoGuestLogin(game, appId, result);
        Activity login = next();
        // An empty password is rejected on the form itself, which shows its message in child 3.
        submit(login, "13800138000", "");
        assertEquals("请输入密码", text(login, 3));

        submit(login, "13800138000", "wrong-pass");
        // A wrong password passes through the progress screen to a fresh login form carrying the
        // server's message, and the stored failure count becomes 1.
        Activity again = after(next());
        assertTrue(again instanceof PsLoginCommonActivity);
        assertEquals("密码错误，请重新输入", text(again, 3));
        assertEquals(1, failures());

        submit(again, "13800138000", "abc12345");
        assertTrue(after(next()) instanceof KeyLoginActivity);
        // The result data is the sign-in ticket, which resolves back to the user name; success
        // resets the failure count to 0.
        String st = only();
        assertEquals("13800138000", LenovoIDApi.getUserId(game, st, appId).getUsername());
        assertEquals(LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(game));
        assertEquals(0, failures());
    }

    @Test
    public void guestSignInUsesTheStoredTicketTheSecondTime() {
        signIn("player@example.com", "play2024");
        LenovoIDApi.lenovoGuestLogin(game, appId, result);
        // With a ticket stored by signIn, the second guest sign-in goes straight to the progress
        // screen, shows no form and returns that ticket.
        assertTrue(after(next()) instanceof KeyLoginActivity);
        String st = only();
        assertEquals(st, LenovoIDApi.getStData(game, appId));
        assertEquals("player@example.com", LenovoIDApi.getUserName(game));
    }

    @Test
    public void realNameIsCheckedThenRegistered() {
        String st = signIn("15800158000", "abc67890");
        LenovoIDApi.doCheckRealAuth(game, st, appId, result);
        waitFor(null);
        // Before registering the check answers 0-0; after a successful registration it answers
        // 0-1.
        assertEquals("0-0", only());

        LenovoIDApi.doRegistRealAuth(game, st, appId, false, result);
        final Activity form = next();
        // This number differs from the accepted one only in its last character; the rejection
        // shows only as form text, so the test waits for that text instead of a result.
        submit(form, "张三", "110105199003071230");
        waitFor(new Done() {
            public boolean done() {
                return text(form, 3).length() > 0;
            }
        });
        assertEquals("认证失败：2", text(form, 3));
        submit(form, "张三", "110105199003071239");
        waitFor(null);
        assertEquals("0-19900307-1", only());

        LenovoIDApi.doCheckRealAuth(game, st, appId, result);
        waitFor(null);
        assertEquals("0-1", only());
    }

    @Test
    public void switchedAccountsStayStoredForTheNextStart() {
        signIn("13900139000", "qwe98765");
        LenovoIDApi.showLoginDlg(game, result);
        Activity page = next();
        assertEquals("13900139000", text(page, 1));
        submit(page, "player@example.com", "play2024");
        // Switching accounts from the dialog shows the progress screen, which starts nothing
        // afterwards.
        assertNull(after(next()));
        only();

        // Clearing sign-in and running init again mimics a restart: the last account is current
        // and both accounts stay stored in sign-in order.
        clean();
        LenovoIDApi.init(game, appId, null);
        assertEquals("player@example.com", LenovoIDApi.getUserName(game));
        assertArrayEquals(new String[] {"13900139000", "player@example.com"},
                UserDataManager.getInstance().getAccountNames(game));
        assertEquals(Arrays.asList("13900139000", "player@example.com"),
                Arrays.asList(UserDataManager.getInstance().getLoginNames(game)));
    }

    @Test
    public void anAccountThatCouldNotBeStoredIsNotReportedAdded() {
        // A directory at the database file's path keeps the store from opening its file;
        // containsKey must then answer false without throwing.
        game.getDatabasePath("lenovoid.db").mkdirs();
        assertFalse(UserDataManager.getInstance().containsKey(game, "13700137000"));
    }

    private String signIn(String account, String password) {
        LenovoIDApi.lenovoGuestLogin(game, appId, result);
        submit(next(), account, password);
        assertTrue(after(next()) instanceof KeyLoginActivity);
        return only();
    }

    private int failures() {
        // Failed sign-ins are counted in a preferences file named after the app id, 0 when nothing
        // is stored.
        return game.getSharedPreferences(appId + "_share_preference_for_notice", 0).getInt("failTime", 0);
    }

    private String only() {
        assertEquals(1, results.size());
        // Removing the entry lets the next only call see just the next result; the split limit of
        // 2 keeps spaces inside the data.
        String[] parts = results.remove(0).split(" ", 2);
        assertEquals("true", parts[0]);
        return parts[1];
    }

    private interface Done {
        boolean done();
    }

    /** Waits, at most ten seconds, for the condition, or for a result when it is null. */
    private void waitFor(Done condition) {
        // 500 turns of 20 ms give about ten seconds, and each turn runs the main looper so posted
        // work can finish; a timeout or interrupt returns quietly and leaves the failure to the
        // caller's asserts.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition == null ? !results.isEmpty() : condition.done()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The Activity started last, created and shown. */
    private Activity next() {
        idle();
        // getNextStartedActivity removes the intent from the recorded starts, so each call sees
        // the next one; idling first lets pending starts be recorded.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the progress screen to finish, then gives what it started. */
    private Activity after(final Activity progress) {
        waitFor(new Done() {
            public boolean done() {
                return progress.isFinishing();
            }
        });
        assertTrue(progress instanceof StartLoginingGameActivity && progress.isFinishing());
        // peek leaves the intent in place for next to take; null means the progress screen started
        // nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent == null ? null : next();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the form's two fields and presses its button. */
    private static void submit(Activity form, String first, String second) {
        ((EditText) view(form, 1)).setText(first);
        ((EditText) view(form, 2)).setText(second);
        view(form, 4).performClick();
    }

    private static String text(Activity activity, int index) {
        return ((TextView) view(activity, index)).getText().toString();
    }

    private static View view(Activity activity, int index) {
        // Positions count from the first child of the content view: 1 and 2 are the fields, 3 the
        // message text and 4 the button.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(index);
    }
}
