/*
 * Drives the ad pop-up API from a started game Activity and checks which screens it starts, what
 * it saves and what it reports. next() collects Activities in start order, idling the main looper
 * and polling for up to 10 s because ads arrive from another thread. open() then builds the
 * started Activity from its Intent so its views can be clicked. Listener answers land in heard as
 * "ret data" strings, and await() waits for a given count of them. launch() runs before each test:
 * it clears the user, drains the game's own start-up Activities and initialises the pop-up layer
 * for the game SDK.
 */
package com.lenovo.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cloudplay.messagesdk.MessageSDK;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.ui.AdvertisementActivity;
import com.lenovo.pop.advertise.AdvertiseCache;
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.pop.ui.FlexibleActivity;
import com.lenovo.pop.ui.QuiteActivity;
import com.lenovo.pop.user.UserInfoManager;
import com.obravan.TestGameApplication;
import com.obravan.app.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.AdServer;

/**
 * The ad pop-ups as their callers reach them (the game SDK's init, KeyLoginActivity after
 * sign-in, the game's quit, WelcomeActivity's splash), against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class PopWindowTest {

    private Activity game;
    /**
     * Intents already taken from the shadow but not yet handed out by next(), oldest first.
     */
    private final List<Intent> started = new ArrayList<Intent>();
    /**
     * Synchronized because the listener can be called from the ad thread while await() reads the
     * size.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final OnAuthenListener listener = new OnAuthenListener() {
        @Override
        public void onFinished(boolean ret, String data) {
            heard.add(ret + " " + data);
        }
    };

    @Before
    public void launch() {
        // Clears any user left over from an earlier test, since UserInfoManager is reached through
        // a shared instance.
        UserInfoManager.getInstance().setUserID(null);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Drains the Activities the game started while setting up, so next() only sees the ones
        // the tests cause.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        PopWindowApi.initForGameSDK(game, null);
    }

    @Test
    public void initForSingleRemovesOldImagesAndFetchesItsAds() throws Exception {
        // A leftover image in the package's folder on external storage; initForSingle must delete
        // it and write 6.png there instead.
        File dir = new File(Environment.getExternalStorageDirectory(), game.getPackageName());
        dir.mkdirs();
        File old = new File(dir, "7_3.png");
        new FileOutputStream(old).close();
        PopWindowApi.initForSingle(game, listener);
        await(1);
        // The first answer is checked together with its effects on disk and in the cache: 7_3.png
        // gone, 6.png written and ad 7 listed.
        assertEquals("true 6-7", heard.get(0));
        assertFalse(old.exists());
        assertTrue(new File(dir, "6.png").length() > 0);
        assertNotNull(AdvertiseCache.loadAdvertiseList(game).getAdvertiseInfo("7"));
    }

    @Test
    public void afterSignInNoticesThenImagePopUpUpToTheDailyQuota() throws Exception {
        // Sign-in starts three Activities in order: a notice with its button shown, the notice
        // with advid 1002, then the image pop-up for ad 2.
        PopWindowApi.popWindowForGameSDK(game, "10001011", "player", "ST-10001011", null, false);
        AdvertisementActivity link = open(AdvertisementActivity.class);
        AdvertisementActivity maintenance = open(AdvertisementActivity.class);
        assertTrue(link.getIntent().getBooleanExtra("isshowbutton", false));
        assertEquals("1002", maintenance.getIntent().getStringExtra("advid"));
        assertEquals("2", open(FlexibleActivity.class).getIntent().getStringExtra("adId"));
        // Ticking never-show before closing marks notice 1002 as shown, which the last assertion
        // reads back from the rich-text cache.
        click(maintenance, "cb_nervershow");
        click(maintenance, "btn_adv_close");
        assertTrue(maintenance.isFinishing());
        // Two more requests for ad 1 each start notice 1001 and then an image pop-up whose close
        // button is visible.
        for (int shown = 1; shown < 3; shown++) {
            PopWindowApi.popWindow(game, "1", listener, false);
            assertEquals("1001", next().getStringExtra("advid"));
            assertEquals(View.VISIBLE, view(open(FlexibleActivity.class), "btn_close").getVisibility());
        }
        // The next request still starts notice 1001, but the listener's latest answer is false
        // with the message that it shows only 3 times a day.
        PopWindowApi.popWindow(game, "1", listener, false);
        assertEquals("1001", next().getStringExtra("advid"));
        assertEquals("false 同一天只显示3次", heard.get(heard.size() - 1));
        // A second sign-in again starts with notice 1001, and the never-show flag on 1002 persists
        // in the cache.
        PopWindowApi.popWindowForGameSDK(game, "10001011", "player", "ST-10001011", null, false);
        assertEquals("1001", next().getStringExtra("advid"));
        assertTrue(AdvertiseCache.loadRichTextAdvertiseList(game).getAdvertiseInfo("1002").isShown());
    }

    @Test
    public void imagePopUpClaimsVcoinOnceAndCopiesAnActivationCode() throws Exception {
        // Closing ad 2's pop-up claims its reward, answered with 50 and a toast. Each pop-up adds
        // two answers to heard, one from popWindow and one from the close, so each await count is
        // two more than the last.
        signIn("10001021");
        click(popUp("2"), "btn_close");
        await(2);
        assertEquals("true 50", heard.get(1));
        assertEquals("领取成功，获得50 V币", ShadowToast.getTextOfLatestToast());
        // A second claim by the same user is refused with RESULT_CODE_REPEAT and a toast saying it
        // was already claimed.
        click(popUp("2"), "btn_close");
        await(4);
        assertEquals("false RESULT_CODE_REPEAT", heard.get(3));
        assertEquals("您已领取过该奖励", ShadowToast.getTextOfLatestToast());
        // For another user, ad 2 gives an activation code instead: it is put on the clipboard, and
        // the answer carries the same text, starting with AW22-.
        signIn("10001022");
        click(popUp("2"), "btn_close");
        await(6);
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("true " + clip.getText(), heard.get(5));
        assertTrue(heard.get(5).startsWith("true AW22-"));
    }

    @Test
    public void quitPopUpOffersAppsOrTheDefaultPicture() throws Exception {
        signIn("10001031");
        PopWindowApi.quit(game, listener, false);
        QuiteActivity quit = open(QuiteActivity.class);
        GridView apps = (GridView) view(quit, "applist");
        // Clicking the first app in the quit screen's list must start a view Intent for its APK
        // and finish the screen.
        apps.getAdapter().getView(0, null, apps).performClick();
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/ad/app/StarRacer.apk"));
        assertTrue(quit.isFinishing());
        PopWindowApi.quit(game, listener, false);
        quit = open(QuiteActivity.class);
        click(quit, "btn_close");
        assertTrue(quit.isFinishing());
        // Once initForSingle has cached its ads (two answers), quitForSingle opens the quit screen
        // for ad 7, showing its picture and hiding the app list.
        PopWindowApi.initForSingle(game, listener);
        await(2);
        PopWindowApi.quitForSingle(game, listener, false);
        quit = open(QuiteActivity.class);
        assertEquals("7", quit.getIntent().getStringExtra("adId"));
        assertEquals(View.VISIBLE, view(quit, "iv_advertise").getVisibility());
        assertEquals(View.GONE, view(quit, "applist").getVisibility());
    }

    @Test
    public void splashShowsAdOneOnlyInsideItsWindow() throws Exception {
        signIn("10001041");
        ImageView splash = new ImageView(game);
        // A user signed in within ad 1's window gets its image set on the view.
        PopWindowApi.showImage(game, splash, "1");
        assertNotNull(splash.getDrawable());
        long started = AdServer.started;
        // AdServer.started is static and shared with other tests; moving it back three hours puts
        // the next sign-in outside the window, and finally puts it back.
        AdServer.started -= 3 * 3600 * 1000L;
        try {
            signIn("10001042");
        } finally {
            AdServer.started = started;
        }
        splash = new ImageView(game);
        PopWindowApi.showImage(game, splash, "1");
        assertNull(splash.getDrawable());
    }

    @Test
    public void linkGoesToTheCloudSessionElseToTheBrowser() throws Exception {
        PopWindowApi.initForSingle(game, listener);
        await(1);
        PopWindowApi.popWindow(game, "6", listener, false);
        // A plain, unforced request for ad 6 is answered false with the image-download failure
        // message.
        assertEquals("false 图片下载失败", heard.get(heard.size() - 1));
        // With the session property set, clicking the link starts no Activity and instead queues a
        // message through the message SDK carrying the page path, JSON-escaped. finally clears the
        // property so the next click goes to the browser.
        System.setProperty("cloudplay.session", "S-1");
        try {
            click(popUp("6", true), "btn_close");
        } finally {
            System.clearProperty("cloudplay.session");
        }
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(MessageSDK.takeMessages().get(0).contains("\\/ad\\/page\\/NewSeason\""));
        click(popUp("6", true), "btn_close");
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/ad/page/NewSeason"));
    }

    /** Signs in as KeyLoginActivity does; the ads come with the two notices and the login pop-up. */
    private void signIn(String userId) throws Exception {
        PopWindowApi.popWindowForGameSDK(game, userId, "player", "ST-" + userId, null, false);
        next();
        next();
        next();
    }

    /**
     * Skips the two Activities started ahead of this ad's pop-up, then builds the pop-up.
     */
    private FlexibleActivity popUp(String adId) throws Exception {
        PopWindowApi.popWindow(game, adId, listener, false);
        next();
        next();
        return open(FlexibleActivity.class);
    }

    /**
     * With forceShow nothing is skipped: the first Activity started must be the pop-up itself.
     */
    private FlexibleActivity popUp(String adId, boolean forceShow) throws Exception {
        PopWindowApi.popWindow(game, adId, listener, forceShow);
        return open(FlexibleActivity.class);
    }

    /**
     * Fails unless the next started Intent targets type, then creates and sets up that Activity
     * from the Intent.
     */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next Activity started, in the order started, waiting for the ad thread up to 10 s. */
    private Intent next() throws Exception {
        // 200 rounds of 50 ms give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each Intent the shadow returns is inserted at this same index, ahead of the ones
            // returned before it in this round. A batch therefore comes out in reverse of the
            // shadow's order, which is start order when the shadow returns the newest first, and
            // behind anything kept from earlier rounds.
            int newest = started.size();
            for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
                started.add(newest, intent);
            }
            if (!started.isEmpty()) {
                return started.remove(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was started");
    }

    private void await(int count) throws Exception {
        // Stops as soon as count answers are in; if they never arrive, the assertion message lists
        // all answers heard.
        for (int i = 0; i < 200 && heard.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(heard.toString(), heard.size() >= count);
    }

    private static View view(Activity activity, String id) {
        // Resolves the view id by its resource name in the Activity's package at run time.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** A user's click; the notice screen drops clicks less than 500 ms apart. */
    private static void click(Activity activity, String id) throws Exception {
        // 510 ms keeps a margin over the 500 ms that the notice screen needs between clicks.
        Thread.sleep(510);
        view(activity, id).performClick();
    }
}
