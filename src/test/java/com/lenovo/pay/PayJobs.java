/*
 * Base class for the pay tests: a Robolectric device that keeps its own Activity stack. startGame
 * resets the SDK's process-wide statics, launches the launcher Activity and waits for the game's
 * pay gateway. Each waitFor round advances the main looper by 20 ms and then runs follow, which
 * opens the Activities that were started and closes those that finished, handing back results. It
 * also drains Lua calls into lua. Tests find views by text, hint or id name on the showing dialog
 * or, when none is showing, on the top Activity.
 */
package com.lenovo.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.CloudAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.mobile.activity.CashierView;
import com.lenovo.pay.mobile.plugin.PluginInfo;
import com.lenovo.pay.mobile.upgrade.ApkInstallChecker;
import com.lenovo.pay.service.PayInitService;
import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pop.ui.FlexibleActivity;
import com.obravan.TestGameApplication;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.payment.IPaymentGateway;
import com.obravan.payment.PaymentManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.PayServerMoney;

/**
 * The pay jobs' device: the game started from the launcher, the Activities it starts opened and
 * closed with their results as Android would, the stand-in servers behind, and a user signed in
 * through the sign-in screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public abstract class PayJobs {
    /**
     * The test Application, through which every start is made and recorded.
     */
    protected Application app;
    protected Activity game;
    protected String appId;
    /**
     * Lua calls made by the Java side, collected over the whole test and matched whole by luaGot.
     */
    protected final List<String> lua = new ArrayList<String>();
    /**
     * Every intent that open was given, except permission requests, in start order, including ones
     * that nothing resolved. nextStart and opened index into this list.
     */
    private final List<Intent> started = new ArrayList<Intent>();
    /**
     * The Activity controllers from bottom to top. top() is the last one.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * The request codes, kept in step with stack at the same index. A plain start has -1.
     */
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    /**
     * Static, so the one-second spacing between taps holds across test instances in the same run.
     */
    private static long lastTap;
    /**
     * Decides how permission requests are answered in open.
     */
    protected boolean permissionsAllowed = true;

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The reset has to come before the launch, so that the game's creation sees a fresh SDK
        // state.
        newProcess();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher Activity of this package. get(0) throws if the manifest declares
        // none.
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        // -1 marks the launch as not started for a result.
        open(main.setClassName(launcher.packageName, launcher.name), -1);
        waitFor("the game with its pay gateway", new Callable<Boolean>() {
            public Boolean call() {
                return top() instanceof GameActivity && GameActivity.isPaymentGatewayAvailable(1) == 1;
            }
        });
        game = top();
        // appId comes from the manifest's meta-data, not from the code.
        appId = Utility.getLenovoMetaData("lenovo.open.appid", game);
    }

    @After
    public void quit() {
        // Clears the money held for the account before clean runs, because the account id is read
        // from the sign-in state that clean resets.
        PayServerMoney.hold(LenovoIDApi.getAccountId(game), 0, 0);
        UserAuthManager.getInstance().clean(game);
        CloudAuth.isCloud = false;
    }

    /** The pay SDK's process-wide state as a new process has it; the SDK has no cleanup of its own. */
    private void newProcess() throws Exception {
        // The fields are reset by reflection to the values a fresh process would have: the flags
        // to false, empty maps, and new or null singletons.
        PaymentManager payments = PaymentManager.getInstance();
        set(payments, "PAYMENTMANAGER_INITED", false);
        set(payments, "IS_CONFIG_UPDATED", false);
        set(payments, "_active_gateway_map", new HashMap<Integer, IPaymentGateway>());
        // Runs again after the flags are cleared, so the gateways are set up anew for this test.
        payments.onApplicationCreate((GameApplication) app);
        set(PluginInfo.class, "instance", new PluginInfo());
        set(PayServiceManager.class, "pluginInfo", null);
        set(PayInitService.class, "cachedResponse", null);
        set(ApkInstallChecker.class, "instance", null);
        set(CashierView.class, "lastClickTime", 0L);
        set(MessageParams.class, "instance", new MessageParams());
        LenovoPayApi.m_iAppCallbackListener = null;
        // Drains Lua calls left from an earlier test, so that lua starts empty.
        Cocos2dxLuaJavaBridge.takeCalls();
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // The owner is a Class for a static field or an instance otherwise. getDeclaredField finds
        // only fields declared on that exact class, not inherited ones.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field.
        field.set(owner instanceof Class ? null : owner, value);
    }

    /** Signs the stand-in's account 13800138000 in through the sign-in screens, as its user would, and closes the pop-ups that follow. */
    protected void signIn() throws Exception {
        signIn("13800138000", "abc12345");
    }

    protected void signIn(String account, String password) throws Exception {
        // The number of starts so far, so that opened looks only at screens this sign-in opened.
        int from = started.size();
        LenovoIDApi.lenovoGuestLogin(game, appId, null);
        waitFor("the sign-in screen", shows("登录"));
        type("手机号/邮箱", account);
        type("密码", password);
        click("登录");
        // Both the welcome screen and its pop-ups must have been started before leaving. Otherwise
        // they could open on top of the game after leaveTo had returned.
        waitFor("the welcome", opened(KeyLoginActivity.class, from));
        waitFor("the welcome's pop-ups", opened(FlexibleActivity.class, from));
        leaveTo(GameActivity.class);
        waitFor("the sign-in", new Callable<Boolean>() {
            public Boolean call() {
                return top() == game && LenovoIDApi.getStatus(game) == LOGIN_STATUS.ONLINE;
            }
        });
    }

    /** Whether the screen was opened since the from-th start. */
    private Callable<Boolean> opened(final Class<? extends Activity> screen, final int from) {
        // Returns true once an intent naming the screen's class appears at or after index from.
        // Intents with no component are skipped.
        return new Callable<Boolean>() {
            public Boolean call() {
                for (Intent intent : started.subList(from, started.size())) {
                    if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** Runs the device, its clock keeping pace, until the condition holds: ten seconds at most. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms of device time each make ten device seconds. Each round also sleeps
        // 20 ms of wall time, so that background threads move on too.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            // Starts and finishes are followed before the condition is checked, so a newly opened
            // screen is already on top when the condition looks.
            follow();
            lua.addAll(Cocos2dxLuaJavaBridge.takeCalls());
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // On timeout, the error names what was awaited and the views on screen.
        throw new AssertionError("no " + what + "; on screen: " + views(top()));
    }

    /**
     * Matches a whole shown text exactly, not part of one.
     */
    protected Callable<Boolean> shows(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return texts().contains(text);
            }
        };
    }

    protected Callable<Boolean> luaGot(final String call) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return lua.contains(call);
            }
        };
    }

    /** Waits for the next start of an Activity, here or elsewhere, and gives its intent. */
    protected Intent nextStart(String what) throws Exception {
        // The count before waiting. The intent returned is the first one started after this point,
        // whether or not anything resolved it.
        final int seen = started.size();
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                return started.size() > seen;
            }
        });
        return started.get(seen);
    }

    /** Leaves the screens above the first one of the class, as the user would back out of them. */
    protected void leaveTo(final Class<? extends Activity> screen) throws Exception {
        waitFor("the way back", new Callable<Boolean>() {
            public Boolean call() {
                // Finishes the top screen each round, and follow in the next round closes it and
                // resumes the one below. If no instance of the class is on the stack, the stack
                // runs empty and top() throws.
                if (!screen.isInstance(top())) {
                    top().finish();
                }
                return screen.isInstance(top());
            }
        });
    }

    protected Activity top() {
        // Throws when the stack is empty.
        return stack.get(stack.size() - 1).get();
    }

    /** The texts on screen: the showing dialog's, or else the top Activity's. */
    protected List<String> texts() {
        List<String> out = new ArrayList<String>();
        // isShown leaves out views that are hidden or have a hidden parent.
        for (View v : views(top())) {
            if (v instanceof TextView && v.isShown()) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** Whether a dialog showing the text has been shown, closed since or not. */
    protected static boolean dialogShown(String text) {
        // getShownDialogs includes dialogs that were shown and later dismissed, which is why a
        // closed loading dialog still counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            for (View v : viewsOf(d.getWindow().getDecorView())) {
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void click(String textOrId) {
        // performClick gives false when the view has no click listener, and the assertion then
        // fails with the text or id as its message.
        assertTrue(textOrId, find(textOrId).performClick());
    }

    /** Taps the list row or grid cell that shows the text. */
    protected void pick(String text) {
        // Climbs from the matched view to the child of the nearest AdapterView above it. The text
        // must therefore sit inside a list row or grid cell.
        View row = find(text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Clicks the row the way the list itself would, with the adapter's id for that position.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A tap on the cashier's pay or charge button, which take no second tap within a second. */
    protected void tap(String id) throws Exception {
        // Sleeps until one second after the last tap, on the wall clock. For example, lastTap 5000
        // and now 5300 give a 700 ms sleep, and a time already past gives 0.
        Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
        click(id);
        lastTap = System.currentTimeMillis();
    }

    /** The back key, as the device sends it. */
    protected void back() {
        // Down and then up, both to the top Activity, as the back key arrives on a device.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    protected void type(String hintOrId, String text) {
        ((EditText) find(hintOrId)).setText(text);
    }

    private View find(String key) {
        // getIdentifier gives 0 for an unknown id name, and then only a matching text or hint can
        // match.
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View v : views(top())) {
            // && binds tighter than ||, so a view must be shown and then match by id or, as a
            // TextView, by its text or hint. The first match in parent-before-child order wins.
            if (v.isShown() && (id != 0 && v.getId() == id || v instanceof TextView
                    && (key.equals(((TextView) v).getText().toString()) || key.equals(((TextView) v).getHint())))) {
                return v;
            }
        }
        throw new AssertionError("no " + key + " in " + texts());
    }

    private static List<View> views(Activity activity) {
        Dialog dialog = null;
        // Of the dialogs ever shown, the last one still showing is used. With none showing, the
        // Activity's window is used.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            dialog = d.isShowing() ? d : dialog;
        }
        return viewsOf(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView());
    }

    private static List<View> viewsOf(View root) {
        List<View> out = new ArrayList<View>();
        walk(root, out);
        return out;
    }

    /**
     * Lists the view tree parent before children, depth first.
     */
    private static void walk(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            walk(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Opens what was started and closes what finished, handing results back. */
    private void follow() throws Exception {
        // Passes repeat until nothing changes. Within a pass, new starts are opened first, and
        // only then are finished screens closed, one per pass, from the top down.
        for (boolean changed = true; changed; ) {
            changed = false;
            for (IntentForResult s = shadowOf(app).getNextStartedActivityForResult(); s != null;
                    s = shadowOf(app).getNextStartedActivityForResult()) {
                // Drops the same start from the plain started list as well, so that the two lists
                // stay in step.
                shadowOf(app).getNextStartedActivity();
                open(s.intent, s.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
    }

    /**
     * Opens an Activity of this app. The user answers a permission request as permissionsAllowed
     * says; what no Activity here answers (the installer, other apps) stays a record, and one
     * started for a result comes back cancelled.
     */
    private void open(Intent intent, int requestCode) throws Exception {
        // A permission request is answered here and never goes on the stack. A granted answer
        // array keeps its zeros, which is PERMISSION_GRANTED. A denied one is filled with
        // PERMISSION_DENIED.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] answers = new int[asked.length];
            if (permissionsAllowed) {
                shadowOf(app).grantPermissions(asked);
            } else {
                Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
            }
            // The answer goes to whichever Activity is on top.
            top().onRequestPermissionsResult(requestCode, asked, answers);
            return;
        }
        // Recorded before resolving, so that starts nothing answers still show up in started.
        started.add(intent);
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // No Activity in this app resolves the intent, as with the installer or other apps. A
        // start made for a result is then answered at once as cancelled.
        if (found == null) {
            if (requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        if (!stack.isEmpty()) {
            // The current top is paused before the new Activity is set up, as on a device.
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(found.activityInfo.name).asSubclass(Activity.class), intent);
        stack.add(c);
        requestCodes.add(requestCode);
        // setup takes the new Activity through create, start and resume, and makes it visible.
        c.setup();
    }

    /**
     * Removes the controller and its request code at the same index. A result is handed to the
     * screen below it if one was asked for. The screen below is resumed only if the closed one was
     * on top, that is, if i equals the new size. The closed screen is then stopped and destroyed.
     */
    private void close(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        ActivityController<? extends Activity> below = i > 0 ? stack.get(i - 1) : null;
        c.pause();
        if (below != null && requestCode >= 0) {
            // The result reaches the screen below before that screen is resumed.
            shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(c.get()).getResultCode(),
                    shadowOf(c.get()).getResultIntent());
        }
        if (below != null && i == stack.size()) {
            below.resume();
        }
        c.stop();
        c.destroy();
    }
}
