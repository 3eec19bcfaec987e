/*
 * Drives the SDK's sign-in screens under Robolectric. Each flow starts from the game Activity or
 * from a screen built out of an Intent, and next() then follows every started Activity while views
 * are filled and clicked by resource id or by their shown text. Texts move between phone and
 * AccountServer by hand: deliverText puts the server's next outgoing text into the SmsInbox
 * provider, and carry hands the last text the shadow SmsManager recorded to the server. Each flow
 * ends in waitForResult, which reads the one line the callback stored, and userOf, which turns its
 * ticket into a user name. init runs before each test and quit clears the signed-in user after it.
 */
package com.lenovo.lsf.lenovoid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.ui.FlexibleActivity;
import com.obravan.TestGameApplication;
import com.obravan.app.AppActivity;
import com.obravan.app.BaseGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.AccountServer;

/**
 * The sign-in screens as the flows reach them (LenovoIDApi on the game Activity, or Android
 * starting a declared screen), with the phone's texts passed between the device and the stand-in
 * account server as a carrier would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class SignInScreensTest {

    /**
     * The game Activity every flow starts from; its context and content resolver also serve SMS
     * delivery and ticket lookups.
     */
    private Activity game;
    private String appId;
    /**
     * Synchronized so an add from another thread and the polling and removing in waitForResult do
     * not race on the list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The callback handed to every flow; it only records the outcome.
     */
    private final IAuthResult result = new IAuthResult() {
        @Override
        public void onFinished(boolean ret, String data) {
            // Stored as, for example, "true <ticket>", which waitForResult splits at the first
            // space.
            results.add(ret + " " + data);
        }
    };

    @Before
    public void init() {
        // setup() takes AppActivity through create, start and resume, so screens can be started
        // from it.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The app id from the manifest meta-data, passed to init and to every later call that
        // needs it.
        appId = Utility.getLenovoMetaData("lenovo.open.appid", game);
        LenovoIDApi.init(game, appId, null);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
    }

    @After
    public void quit() {
        // Clears the signed-in user so the next test's flow starts signed out.
        UserAuthManager.getInstance().clean(game);
    }

    @Test
    public void phoneRegistersWithTheTextedCodeAndSignsIn() {
        // The guest login opens the login screen as the next started Activity.
        LenovoIDApi.lenovoGuestLogin(game, appId, result);
        Activity login = next();
        // Ten digits: the form shows its invalid-number message and starts no screen, so
        // registerFrom returns null without waiting.
        registerFrom(login, "1360013600");
        assertTrue(shown(login, "请输入正确的手机号"));
        // Eleven digits moves on to the confirm screen.
        Activity confirm = registerFrom(login, "13600136000");
        // The confirm screen shows the number grouped 3-4-4.
        assertEquals("136 0013 6000", text(confirm, "phone_send"));
        // Committing with the code field empty shows the error and keeps the screen.
        click(confirm, "commit_btn");
        assertEquals("请输入验证码", text(confirm, "error_msg"));

        // The server's text lands in the inbox, and the screen fills the code field from it, so
        // the field must equal the text's digits.
        String code = deliverText("13600136000");
        assertEquals(code, text(confirm, "verify_code_etext"));
        click(confirm, "commit_btn");
        // The progress screen is what signs in; the result arrives through the callback.
        Activity progress = next();
        assertTrue(progress instanceof StartLoginingGameActivity);
        assertEquals("13600136000", userOf(waitForResult()));
        // Both registration screens finish once the sign-in succeeds.
        assertTrue(confirm.isFinishing() && login.isFinishing());
    }

    @Test
    public void aWrongCodeShowsTheServersErrorAndTheResentCodeSignsIn() {
        LenovoIDApi.lenovoGuestLogin(game, appId, result);
        Activity login = next();
        Activity confirm = registerFrom(login, "13600136001");
        deliverText("13600136001");
        ((EditText) confirm.findViewById(id(confirm, "verify_code_etext"))).setText("000000");
        click(confirm, "commit_btn");
        // Polls up to 250 rounds of about 20 ms, roughly 5 s, until the server's error reaches the
        // message view.
        for (int i = 0; i < 250 && text(confirm, "error_msg").length() == 0; i++) {
            pause();
        }
        assertEquals("校验码错误或失效，针对手机账号对账号校验时可能产生", text(confirm, "error_msg"));
        // After the error the commit button works again and the screen stays open.
        assertTrue(confirm.findViewById(id(confirm, "commit_btn")).isEnabled() && !confirm.isFinishing());

        // The resend button is disabled during its countdown; 60 s of main-looper time runs the
        // countdown out and the button shows its resend label again.
        assertTrue(!confirm.findViewById(id(confirm, "resend_btn")).isEnabled());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新发送", text(confirm, "resend_btn"));
        click(confirm, "resend_btn");
        // Waits until the click disables the button again before collecting the new text.
        for (int i = 0; i < 250 && confirm.findViewById(id(confirm, "resend_btn")).isEnabled(); i++) {
            pause();
        }
        // The newest text carries the resent code, which becomes the field's value.
        String code = deliverText("13600136001");
        assertEquals(code, text(confirm, "verify_code_etext"));
        click(confirm, "commit_btn");
        // Consumes the progress screen; the result comes through the callback.
        next();
        assertEquals("13600136001", userOf(waitForResult()));
    }

    @Test
    public void oneKeySignInTextsTheServiceThenSignsTheNumberIn() {
        // Grants SEND_SMS so the one-key flow can send its text through SmsManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        StartGameErrorActivity.setCallback(result);
        // Type 6: retry finishes the error screen, the next screen sends the sign-in text, and
        // carry delivers it as from 13500135000, which the server then signs in.
        Activity error = start(StartGameErrorActivity.class, 6, null, null);
        click(error, "tv_startgame_error_retry");
        assertTrue(error.isFinishing());
        next();
        carry("13500135000");
        assertEquals("13500135000", userOf(waitForResult()));

        StartGameErrorActivity.setCallback(result);
        // Type 0: back leads to PsLoginActivity, whose one-key button, found by its text, runs the
        // same text exchange.
        error = start(StartGameErrorActivity.class, 0, null, null);
        error.onBackPressed();
        Activity choice = next();
        assertTrue(choice instanceof PsLoginActivity);
        click(choice, "一键登录");
        next();
        carry("13500135000");
        assertEquals("13500135000", userOf(waitForResult()));
    }

    @Test
    public void errorScreenRetriesTheSignInOrGoesBackToTheForm() {
        StartGameErrorActivity.setCallback(result);
        // Type 1 with credentials: back opens the common form with the user name already shown.
        Activity error = start(StartGameErrorActivity.class, 1, "13800138000", "abc12345");
        error.onBackPressed();
        Activity form = next();
        assertTrue(form instanceof PsLoginCommonActivity && error.isFinishing());
        assertTrue(shown(form, "13800138000"));

        // A fresh error screen; retry signs in with the credentials from its Intent and opens no
        // form.
        error = start(StartGameErrorActivity.class, 1, "13800138000", "abc12345");
        click(error, "tv_startgame_error_retry");
        next();
        assertEquals("13800138000", userOf(waitForResult()));
    }

    @Test
    public void luaSignInBringsTheWelcomeThatSwitchesTheAccountThenPopUpsAndToolbar() {
        // Drains earlier bridge calls so the count at the end sees only this test's calls.
        Cocos2dxLuaJavaBridge.takeCalls();
        // The last argument, 7, is the handle the answers go to, counted below as calls starting
        // "function#7({".
        BaseGame.login("20001", "hero", "pw1", 1, 7);
        signInOn(next(), "13800138000", "abc12345");
        Activity welcome = next();
        assertEquals("13800138000", text(welcome, "keylogin_name"));
        // account_manager opens the common form and finishes the welcome screen.
        click(welcome, "account_manager");
        Activity page = next();
        assertTrue(page instanceof PsLoginCommonActivity && welcome.isFinishing());
        signInOn(page, "player@example.com", "play2024");
        welcome = next();
        assertEquals("player@example.com", text(welcome, "keylogin_name"));
        // Three seconds of main-looper time lets the welcome screen close and the three pop-ups
        // start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<String> popUps = new ArrayList<String>();
        // Two pop-ups are told apart by their advid extra and the FlexibleActivity by its close
        // button's text; sorting makes the check independent of start order.
        for (int i = 0; i < 3; i++) {
            Activity popUp = next();
            popUps.add(popUp instanceof FlexibleActivity ? text(popUp, "btn_close") : popUp.getIntent().getStringExtra("advid"));
        }
        Collections.sort(popUps);
        assertEquals("[1001, 1002, 领取激活码]", popUps.toString());
        assertTrue(welcome.isFinishing());
        // The toolbar service must have been started with show=true.
        Intent toolbar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(toolbar.getBooleanExtra("show", false));
        // Each sign-in answers Lua once, so the two sign-ins give two calls to handle 7.
        int answers = 0;
        for (String call : Cocos2dxLuaJavaBridge.takeCalls()) {
            answers += call.startsWith("function#7({") ? 1 : 0;
        }
        assertEquals(2, answers);
    }

    /** Fills the sign-in form, presses its button and lets the progress screen sign in. */
    private void signInOn(Activity page, String user, String password) {
        // The fields are found by position, not id: children 1 (user) and 2 (password) of the
        // content root's first child.
        ViewGroup form = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(user);
        ((EditText) form.getChildAt(2)).setText(password);
        // "登录" matches no id name, so click finds the button by its text in the view tree.
        click(page, "登录");
        assertTrue(next() instanceof StartLoginingGameActivity);
    }

    /** The phone's SMS store: every text it got, unread, in its inbox. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Bodies in arrival order; query returns them reversed.
         */
        private final List<String> bodies = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"body"});
            // Newest first, so a reader taking the first row gets the latest text.
            for (int i = bodies.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[] {bodies.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            bodies.add(values.getAsString("body"));
            // Lets observers registered on this uri see the new text.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The service's next text reaches the phone's inbox; gives the code in it. */
    private String deliverText(String phone) {
        // nextSms gives the number and the body; the number must be the one being registered.
        String[] sms = AccountServer.nextSms();
        assertEquals(phone, sms[0]);
        ContentValues values = new ContentValues();
        values.put("body", sms[1]);
        game.getContentResolver().insert(Uri.parse("content://sms/"), values);
        // pause runs posted work, and a further second of looper time lets delayed reads of the
        // inbox run.
        pause();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Keeps only digits, so a body whose only digits are the code yields the code: "Code:
        // 482913." gives "482913".
        return sms[1].replaceAll("\\D+", "");
    }

    /** Waits for the text the phone sends and passes it to the service, from the phone's number. */
    private void carry(String phone) {
        TextSmsParams sent = null;
        // Polls up to 250 rounds of about 20 ms for the text the flow sends.
        for (int i = 0; i < 250 && sent == null; i++) {
            pause();
            sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        }
        assertNotNull(sent);
        // Cleared so a later carry waits for a new text rather than finding this one again.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // The server receives the sender as +86 plus the number, the address the phone texted, and
        // the body.
        AccountServer.receiveSms("+86" + phone, sent.getDestinationAddress(), sent.getText());
    }

    /** Types the phone number on the sign-in form and asks to register it. */
    private Activity registerFrom(Activity login, String phone) {
        ((EditText) ((ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(1)).setText(phone);
        // Clicked by its text, since it matches no id name.
        click(login, "手机号注册");
        // Only an 11-digit number is expected to start a screen; any other length returns null at
        // once instead of making next wait and fail.
        return phone.length() == 11 ? next() : null;
    }

    /**
     * Builds the screen straight from an explicit Intent; startgametype picks its variant (0, 1
     * and 6 here), and username and password may be null.
     */
    private Activity start(Class<? extends Activity> screen, int type, String user, String password) {
        Intent intent = new Intent(game, screen).putExtra("rid", appId).putExtra("startgametype", type)
                .putExtra("username", user).putExtra("password", password);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String waitForResult() {
        // Polls up to 500 rounds of about 20 ms, roughly 10 s.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            pause();
        }
        // Exactly one outcome must arrive; a second callback fails the test.
        assertEquals(1, results.size());
        // The split limit of 2 keeps any spaces in the data: "true ST abc" gives "true" and "ST
        // abc".
        String[] parts = results.remove(0).split(" ", 2);
        assertEquals("true", parts[0]);
        return parts[1];
    }

    private String userOf(String st) {
        // Resolves the ticket through LenovoIDApi to the account's user name.
        return LenovoIDApi.getUserId(game, st, appId).getUsername();
    }

    /** The Activity started next, created and shown; waits up to ten seconds for it. */
    private Activity next() {
        Intent intent = null;
        // getNextStartedActivity consumes the Intent it returns, so each started screen is handed
        // out once.
        for (int i = 0; i < 500 && intent == null; i++) {
            pause();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        try {
            // The class named in the Intent's component is built with that same Intent, so its
            // extras reach the screen.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void pause() {
        // idle runs the main-looper tasks that are due; the sleep gives background threads time to
        // post more.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static int id(Activity screen, String name) {
        // Returns 0 when no id resource has this name, which click uses to switch to a text
        // search.
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private static void click(Activity screen, String idOrText) {
        int id = id(screen, idOrText);
        // "commit_btn" resolves to an id and is found directly; a label such as "手机号注册" resolves
        // to 0, and the decor view tree is searched for it.
        View v = id != 0 ? screen.findViewById(id) : find(screen.getWindow().getDecorView(), idOrText);
        v.performClick();
        // Runs the click's posted work before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, String id) {
        return ((TextView) screen.findViewById(id(screen, id))).getText().toString();
    }

    private static boolean shown(Activity screen, String text) {
        // Pauses first so pending layout and messages show before searching.
        pause();
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    /**
     * Depth-first; returns the first TextView, buttons included, whose text equals the given text
     * exactly, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
