/*
 * Tests the push pop-up and the system-message store. In register, before each test, the game is
 * registered with PushSDK, and the test sleeps until the sid key is stored. Each message is handed
 * to PushService.deliver with a pop_config text and a list of picture names. The test then builds
 * the DisplayActivity from the intent that delivery started. The pop-up itself is found among the
 * window roots by its push_popup_img view, and every lookup first runs the main looper.
 */
package com.lenovo.lsf.push.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.push.PushSDK;
import com.lenovo.lsf.support.SettingsUtil;
import com.obravan.TestGameApplication;
import com.obravan.app.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import pushservice.PushService;

/**
 * A pushed message as the stand-in push service hands it to the app registered by PushSDK (as
 * LenovoGameApi registers it): the pop-up, its buttons and countdown, and the system-message store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TestGameApplication.class)
public class PushPopupTest {

    /**
     * The game Activity, which is used as the Context for PushSDK, the DAO and resource lookups.
     */
    private Activity game;

    @Before
    public void register() throws InterruptedException {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("sid", "obravan.app");
        intent.putExtra("receiver_name", "com.lenovo.lsf.gamesdk.receiver.GameSdkReceiver");
        PushSDK.register(game, intent);
        // Registration stores the sid in another thread, so the test sleeps rather than idling the
        // looper. It tries 250 times at 20 ms each, about five seconds, and then goes on even if
        // nothing was stored.
        for (int i = 0; i < 250 && SettingsUtil.getString(game, PushSDK.sidKey(game.getPackageName()), null) == null; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void showsTheMessageWithItsButtonAndCountdownAndClosesIt() throws Exception {
        // The config gives the button text, a three-second duration and a visible countdown. The
        // images string names the pictures that are present.
        Activity display = deliver("m1", "{\"btn_text\":\"领取\",\"duration\":3,\"show_countdown\":true}",
                "pop_bg,pop_btn_ok,pop_btn_close");
        View popup = popup();
        assertEquals("领取", text(popup, "push_popup_btn_txt"));
        // With pop_btn_ok present, the single OK button is used and the right-hand button stays
        // hidden.
        assertEquals(View.GONE, view(popup, "push_popup_btn_right").getVisibility());
        // A three-second countdown reads 2s about one second in. waitFor gives false if that text
        // has not appeared within about five seconds.
        assertTrue(waitFor(popup, "2s"));
        view(popup, "push_popup_btn").performClick();
        // Tapping OK finishes the display Activity and takes the pop-up window away.
        assertTrue(display.isFinishing());
        assertNull(popup());

        // No OK picture and a broken pop_config.txt: the default look, no OK button, no countdown.
        display = deliver("m2", "{\"btn_text\":", "pop_bg,pop_btn_close");
        popup = popup();
        assertEquals(View.GONE, view(popup, "push_popup_btn").getVisibility());
        // An empty close text means that no countdown is shown.
        assertEquals("", text(popup, "push_popup_close_txt"));
        view(popup, "push_popup_close").performClick();
        assertTrue(display.isFinishing());

        // The duration is 1 and there is no countdown flag, so the pop-up has to close itself.
        display = deliver("m3", "{\"duration\":1}", "pop_bg");
        popup = popup();
        // Polls for about five seconds, running the looper each round so that the timed close can
        // fire.
        for (int i = 0; i < 250 && popup() != null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNull(popup());
        assertTrue(display.isFinishing());
    }

    @Test
    public void keepsEverySystemMessageUnderItsOwnId() {
        // Each new DAO reads the same store, so ids go on from 1 to 2 across instances.
        assertEquals(1, new SysMsgShareDaoImpl(game).insert("维护通知"));
        assertEquals(2, new SysMsgShareDaoImpl(game).insert("新版本"));
        SysMsgShareDaoImpl dao = new SysMsgShareDaoImpl(game);
        assertEquals("{1=维护通知, 2=新版本}", dao.getAll().toString());
        assertEquals(1, dao.delete(1));
        assertEquals(1, dao.delete(7));
        assertEquals("{2=新版本}", dao.getAll().toString());
        // The deleted id 1 is not used again: the next insert gets 3.
        assertEquals(3, dao.insert("活动"));
    }

    /**
     * Hands one message to the push service and builds the DisplayActivity from the next intent
     * the application started. It idles once so that the pop-up can attach its window before the
     * caller looks for it.
     */
    private Activity deliver(String id, String config, String images) throws Exception {
        PushService.deliver(game, id, config, images);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity display = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        idle();
        return display;
    }

    /**
     * Polls up to 250 times, about five seconds, for the close text to equal the countdown. It
     * idles before each read so that posted countdown ticks have run.
     */
    private boolean waitFor(View popup, String countdown) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            if (countdown.equals(text(popup, "push_popup_close_txt"))) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The pop-up's window, or null when none is up. */
    private View popup() {
        // WindowManagerGlobal is a hidden platform class, so it is loaded and called through
        // ReflectionHelpers. Its getWindowViews lists the root view of each window.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        // Runs posted work first, so that a window just added or removed is reflected in the scan.
        idle();
        for (View root : ReflectionHelpers.<List<View>>callInstanceMethod(global, "getWindowViews")) {
            // A root counts as the pop-up only if it is attached and contains push_popup_img.
            if (root.isAttachedToWindow() && view(root, "push_popup_img") != null) {
                return root;
            }
        }
        return null;
    }

    private View view(View root, String name) {
        // Resolves the id name through the game's resources. findViewById gives null when the root
        // has no such view.
        return root.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    private String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
