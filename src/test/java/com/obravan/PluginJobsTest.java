/*
 * Drives the game's plugin entry points on GameActivity the way Lua calls them, against an
 * AppActivity built from the launcher intent under Robolectric. It checks what lands in the
 * activity's frame layout, dialogs, started intents, files and preferences. Before each activity
 * is built, setUp resets the WebViewManager singleton and PaymentManager's init flag by
 * reflection, because static state outlives a single test. Work posted to the main looper runs
 * only when idle() is called, so every assertion on views or Lua calls comes after an idle().
 * idle() also moves the Lua bridge's recorded calls into lua, and the tests compare that list
 * whole and in call order.
 */
package com.obravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obravan.app.AppActivity;
import com.obravan.app.GameActivity;
import com.obravan.console.WebPage;
import com.obravan.gamesdk.R;
import com.obravan.payment.PaymentManager;
import com.obravan.standin.StandInAnalyticsProvider;
import com.obravan.standin.StandInPushProvider;
import com.obravan.web.GameWebView;
import com.obravan.web.WebViewManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The game's plugins (web view, share, ads, analytics, feedback, push), from the launcher Activity, called as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class PluginJobsTest {

    /**
     * The activity built in setUp; web views and banners are checked as children of its frame
     * layout.
     */
    private AppActivity game;
    /**
     * Lua calls gathered by idle(), in order. Only offlineConfigUpdateCallback calls are left out,
     * so a list like the two webViewCallBack entries must match exactly.
     */
    private final List<String> lua = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Neither keeps a way to start over: a new process starts with no web views and payments not set up.
        set(WebViewManager.class, null, "_instance", null);
        set(PaymentManager.class, PaymentManager.getInstance(), "PAYMENTMANAGER_INITED", false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.obravan.gamesdk");
        // setup() takes the activity through create, start, resume and visible before the test
        // gets it.
        game = Robolectric.buildActivity(AppActivity.class, main).setup().get();
        // Runs what the start posted and drops its offline config call, so lua starts empty in
        // every test.
        idle();
    }

    @Test
    public void webViewsOverTheGameServeTheirPages() throws Exception {
        // The 1 here is only confirmed through isGameWebViewEnabled after idle(), once the posted
        // setup has run.
        assertEquals(1, GameActivity.initGameWebView());
        idle();
        assertEquals(1, GameActivity.isGameWebViewEnabled());
        // Ids count from 1 in launch order: the event page gets 1 and the rank page gets 2.
        assertEquals(1, GameActivity.launchWebView("https://act.example.com/event.html", 0));
        // The rank page is launched with 1 as its second argument, and it is the one checked below
        // for WRAP_CONTENT width.
        assertEquals(2, GameActivity.launchWebView("https://act.example.com/rank.html", 1));
        idle();
        GameWebView event = WebViewManager.getInstance().getGameWebView(1);
        GameWebView rank = WebViewManager.getInstance().getGameWebView(2);
        assertTrue(event.getParent() == game.getFrameLayout() && "https://act.example.com/event.html".equals(event.getUrl()));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, rank.getLayoutParams().width);

        // WebPage.call plays a page's call on the web view with the given id. clearCache answers
        // the string 1 at once, while startPay answers null and reports back later to the named
        // callback.
        assertEquals("1", WebPage.call(2, "clearCache", "{}", ""));
        assertNull(WebPage.call(2, "startPay", "{\"order_id\":\"W1\",\"uid\":\"10001\",\"username\":\"张三\","
                + "\"product_name\":\"金币\",\"product_id\":\"coin60\",\"amount\":6,\"token\":\"t1\"}", "onPay"));
        idle();
        // After idle the rank page's answer holds the order id W1 with code 3. The answer doubles
        // as the failure message, so a mismatch shows it.
        assertTrue(WebPage.answer(2), WebPage.answer(2).contains("f(\"{\\\"order_id\\\":\\\"W1\\\",\\\"code\\\":3}\")"));
        // Back on the rank view opens the exit dialog. Choosing item 0 closes that view, and Lua
        // sees webViewCallBack with event 3 for id 2.
        rank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出？", shadowOf(exit).getTitle());
        shadowOf(exit).clickOnItem(0);
        idle();
        assertEquals("1", WebPage.call(1, "exitGame", "{}", ""));
        idle();
        // Removing an id with no web view produces no Lua call, as the exact list below shows.
        GameActivity.removeWebView(99);
        idle();
        assertEquals("[webViewCallBack({\"id\":2,\"event\":3}), webViewCallBack({\"id\":1,\"event\":3})]", lua.toString());
        assertTrue(event.getParent() == null && rank.getParent() == null);

        // Ids keep counting after closes: the next launch gets 3 and does not reuse 1.
        assertEquals(3, GameActivity.launchWebView("https://act.example.com/shop.html", 0));
        idle();
        // With 0 as the id the shop page also goes, leaving one child in the frame layout.
        GameActivity.removeWebView(0);
        idle();
        assertEquals(1, game.getFrameLayout().getChildCount());
    }

    @Test
    public void shareGoesToTheShareSheet() throws Exception {
        assertEquals(1, GameActivity.isShareEnabled());
        assertEquals(1, GameActivity.launchShare("斗地主", "快来一起玩", "https://game.example.com", ""));
        // launchShare starts a chooser whose EXTRA_INTENT carries the send intent. Its text is the
        // content and the link joined by one space.
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("快来一起玩 https://game.example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        // An image path to a file that does not exist returns 0 and starts no activity.
        assertEquals(0, GameActivity.launchShare("斗地主", "看我的战绩", "", "/sdcard/no-shot.png"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void adsAnalyticsFeedbackAndPushReachTheirProviders() throws Exception {
        // Slot 1 reports its size as width x height, and the banner shown below is 640 wide to
        // match.
        assertEquals("640x100", GameActivity.getBannerAdSize(1));
        // The fourth argument, 620, becomes the banner's top margin, as checked below.
        assertEquals(1, GameActivity.showBannerAd(1, 7, 0, 620, 0, 0, 3, 30));
        assertEquals(1, GameActivity.showRewardAd(2));
        idle();
        // Index 1 is the banner, the view added after the layout's own child.
        View banner = game.getFrameLayout().getChildAt(1);
        assertEquals("横幅广告 1", ((TextView) banner).getText().toString());
        assertEquals(640, banner.getLayoutParams().width);
        assertEquals(620, ((FrameLayout.LayoutParams) banner.getLayoutParams()).topMargin);
        assertEquals(1, GameActivity.isAdVisible(1, 7, 3));
        assertEquals(1, GameActivity.closeBannerAd(1, 7));
        assertEquals(1, GameActivity.hideRewardAd(2));
        idle();
        // After the banner is closed and the reward ad hidden, only the layout's own child is
        // left.
        assertEquals(1, game.getFrameLayout().getChildCount());
        // For slot 9 each ad call answers 0, and its native size is the empty string.
        assertEquals(0, GameActivity.isAdAvailable(9, 7));
        assertEquals(0, GameActivity.showBannerAd(9, 7, 0, 0, 0, 0, 1, 30));
        assertEquals("", GameActivity.getNativeAdSize(9));

        GameActivity.logEvent("open_shop");
        GameActivity.logItemBuy("coin100", 1, 6f);
        GameActivity.callExtendInfoSubmit("10001", "500", "3", "张三", "2", "s1");
        // The \A delimiter reads the whole analytics file in one token, so each check can look for
        // its line with the quoted values.
        String events = new Scanner(new FileInputStream(game.getFileStreamPath(StandInAnalyticsProvider.FILE)), "UTF-8").useDelimiter("\\A").next();
        assertTrue(events, events.contains(" event \"open_shop\"\n") && events.contains(" buy \"coin100\" \"1\" \"6.0\"\n")
                && events.contains(" sign_in \"10001\" \"张三\"\n"));
        SharedPreferences push = game.getSharedPreferences(StandInPushProvider.PREFS, 0);
        // The user id passed to callExtendInfoSubmit shows up in the push preferences beside a
        // 32-character registration id.
        assertTrue(push.getString("reg_id", "").length() == 32 && "10001".equals(push.getString("user_id", null)));

        assertEquals(1, GameActivity.isFeedbackEnabled());
        // Sending a message from the feedback screen leaves one unread. Opening feedback again
        // brings the count to 0, and each count also goes to Lua.
        GameActivity.launchFeedback("20001", "斗地主", "2", "");
        Dialog screen = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.standin_feedback_input)).setText("充值后金币没到账");
        screen.findViewById(R.id.standin_feedback_send).performClick();
        idle();
        assertEquals(1, GameActivity.getFeedbackUnreadCount());
        GameActivity.launchFeedback("20001", "斗地主", "2", "");
        idle();
        assertEquals(0, GameActivity.getFeedbackUnreadCount());
        assertEquals("[updateFeedbackUnreadCount(1), updateFeedbackUnreadCount(0)]", lua.toString());
    }

    /** Plays the main looper (the GL queue too) and keeps what Lua was given, but the start's offline config. */
    private void idle() {
        // Runs every task queued on the main looper until none is left.
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : Cocos2dxLuaJavaBridge.takeCalls()) {
            // Skipping these keeps lua to the calls the test itself caused.
            if (!call.startsWith("offlineConfigUpdateCallback(")) {
                lua.add(call);
            }
        }
    }

    /**
     * Sets a declared field by reflection so private statics can be reset; a null instance targets
     * a static field.
     */
    private static void set(Class<?> owner, Object instance, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(instance, value);
    }
}
