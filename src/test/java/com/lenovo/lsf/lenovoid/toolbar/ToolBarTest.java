/*
 * Puts up the SDK's floating toolbar for a signed-in user and checks it through the windows the
 * app adds outside its Activities, which windows finds by reflection on the platform's window
 * list. signIn starts the game and signs in before each test, and quit hides the toolbar and
 * resets sign-in state after it. Gestures are played with touch, and the waits poll in 20 ms
 * steps, running the main looper each time, until the button appears or goes away.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.ui.minewebview.HomeHtmlActivity;
import com.lenovo.lsf.lenovoid.userauth.StFetcher;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.userauth.method.UserAuthManager2;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The floating toolbar as the SDK puts it up after sign-in (UserAuthManager2.showToolBar), with
 * the game-centre links of the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class, qualifiers = "w1280dp-h720dp-land")
public class ToolBarTest {

    private Activity game;

    @Before
    public void signIn() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        String appId = Utility.getLenovoMetaData("lenovo.open.appid", game);
        LenovoIDApi.init(game, appId, null);
        // Signs in directly through StFetcher instead of through the login screens.
        StFetcher.loginUser(game, "13800138000", "abc12345", true, false, appId);
        UserDataManager.getInstance().deleteSecret(game, "login_in_new_username", "13800138000");
    }

    @After
    public void quit() {
        // Hidden first so no toolbar window outlives the test, then the toolbar's and the
        // sign-in's state are reset for the next one.
        ToolBarManager.getInstance(game).hideToolBar();
        UserAuthManager2.getInstance().resetState();
        UserAuthManager.getInstance().clean(game);
    }

    @Test
    public void showsTheUsersItemsOpensAPageDocksRightAndCloses() {
        UserAuthManager2.getInstance().showToolBar(game);
        View button = await();
        // Showing the toolbar also starts a service with show set to true.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("show", false));
        assertEquals("com_lenovo_toolbar_main_btn_update", icon(button));

        // A gesture that ends where it started acts as a tap and opens the item menu.
        touch(button, 20, 20, 20, 20);
        List<String> items = new ArrayList<String>();
        for (View v : windows(TextView.class)) {
            items.add(((TextView) v).getText().toString());
        }
        // The account is not real-name verified: the game centre lists no VIP page for it.
        assertEquals("[礼包, 论坛, 攻略, 我的, 关闭]", items.toString());
        ((View) item("论坛").getParent()).performClick();
        // The click goes to the item's parent, where the handler sits, and must start the page
        // Activity with a URL holding that path.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeHtmlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("EXTRA_BBS_URL").contains("/gamecenter/form.html"));

        // A drag to x 1270 on the 1280-wide screen docks the button at the right edge, which
        // changes its icon; a tap at that spot then opens the menu again.
        touch(button, 20, 20, 1270, 300);
        assertEquals("com_lenovo_toolbar_right_hide_main_btn", icon(button));
        touch(button, 1270, 300, 1270, 300);
        View forum = ((ViewGroup) item("论坛").getParent()).getChildAt(0);
        assertEquals("com_lenovo_toolbar_icon_forum", icon(forum));
        ((View) item("关闭").getParent()).performClick();
        idle();
        // The close item removes all toolbar windows and starts the service again with show false.
        assertTrue(windows(RotatingToolBarView.class).isEmpty());
        assertEquals(false, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("show", true));
    }

    @Test
    public void appCheckServiceShowsItOnlyOverTheGamesOwnScreens() {
        UserAuthManager2.getInstance().showToolBar(game);
        await();
        // The check service looks at the top task: with the game on top the button stays, another
        // screen on top must take it down, and the game on top again brings it back.
        onTop(AppActivity.class.getName());
        ServiceController<AppCheckService> service = Robolectric.buildService(AppCheckService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        onTop("com.lenovo.lsf.pay.ui.VBCenterActivity");
        assertTrue(waitFor(false));
        onTop(AppActivity.class.getName());
        assertTrue(waitFor(true));
        // After the toolbar is hidden, the intent it started is delivered to the service, and the
        // button must stay down even with the game on top.
        ToolBarManager.getInstance(game).hideToolBar();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertTrue(waitFor(false));
    }

    @Test
    public void putsTheButtonUpAsAnOverlayOnEveryLevel() {
        FloatToolBar bar = new FloatToolBar(game);
        bar.sdkVersion = 25;
        // The window type follows sdkVersion; 2002, 2005 and 2038 are the platform's TYPE_PHONE,
        // TYPE_TOAST and TYPE_APPLICATION_OVERLAY constants.
        assertEquals(2002, bar.createLayoutParams().type);
        bar.sdkVersion = 23;
        assertEquals(2005, bar.createLayoutParams().type);
        bar.sdkVersion = 34;
        assertEquals(2038, bar.createLayoutParams().type);
    }

    private void onTop(String activity) {
        // Fakes a single running task with the game at its base and the given Activity on top, as
        // the ActivityManager shadow will report it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(game.getPackageName(), activity);
        task.baseActivity = new ComponentName(game.getPackageName(), AppActivity.class.getName());
        task.numActivities = 2;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
    }

    /** Whether the button came to be up (or down) within five seconds. */
    private static boolean waitFor(boolean up) {
        for (int i = 0; i < 250; i++) {
            idle();
            // Empty means no button is up, so the loop stops once presence equals up; 250 turns of
            // 20 ms make five seconds.
            if (windows(RotatingToolBarView.class).isEmpty() != up) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return false;
    }

    /** The floating button, once the sign-in's game-centre check has put it up (five seconds at most). */
    private static View await() {
        for (int i = 0; i < 250; i++) {
            idle();
            List<View> found = windows(RotatingToolBarView.class);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no toolbar");
    }

    private static void touch(View v, float fromX, float fromY, float toX, float toY) {
        // Down at the start point, then move and up at the end point 10 ms apart, then idle so
        // posted work runs.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private static String icon(View v) {
        // The shadow records the resource id the drawable came from, turned here into its entry
        // name.
        int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
        return v.getResources().getResourceEntryName(id);
    }

    private static TextView item(String text) {
        for (View v : windows(TextView.class)) {
            if (text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Views of the given class in the windows the app added outside its Activities. */
    private static List<View> windows(Class<?> cls) {
        // WindowManagerGlobal is hidden platform API reached by reflection; roots that are
        // Activity DecorViews or no longer attached are left out.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                ToolBarTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> found = new ArrayList<View>();
        for (View root : ReflectionHelpers.<List<View>>callInstanceMethod(global, "getWindowViews")) {
            if (root.isAttachedToWindow() && !root.getClass().getName().endsWith(".policy.DecorView")) {
                collect(root, cls, found);
            }
        }
        return found;
    }

    private static void collect(View v, Class<?> cls, List<View> found) {
        // Only shown views count, and children are searched in order at any depth.
        if (cls.isInstance(v) && v.isShown()) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), cls, found);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
