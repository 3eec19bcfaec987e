/*
 * Signs a user in through StFetcher, opens the SDK web page with Utility.startMineWebView, builds
 * the started HomeHtmlActivity and finds its HomeWebView in the view tree. The script interface
 * the view registered as "HomeJsInterface" is then called by reflection, as page script would call
 * it, and each method must carry @JavascriptInterface. Finally the test waits until
 * requestLenovoIdToken makes the view load a javascript: URL that passes the current ticket to the
 * page.
 */
package com.lenovo.lsf.lenovoid.ui.minewebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.storage.UserDataManager;
import com.lenovo.lsf.lenovoid.userauth.StFetcher;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.obravan.TestGameApplication;
import com.obravan.app.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * The SDK's web page as a toolbar item opens it (Utility.startMineWebView), and its script
 * interface called the way a page calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class HomePageTest {

    @Test
    public void thePageGetsItsScriptInterfaceAndTheUsersTicket() throws Exception {
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        String appId = Utility.getLenovoMetaData("lenovo.open.appid", game);
        LenovoIDApi.init(game, appId, null);
        // Signs the user in, which the ticket checked at the end depends on.
        StFetcher.loginUser(game, "13800138000", "abc12345", true, false, appId);
        // With the stored user name deleted, getLenovoIdUserName must return an empty string
        // below.
        UserDataManager.getInstance().deleteSecret(game, "login_in_new_username", "13800138000");

        Utility.startMineWebView(game, "http://127.0.0.1/gamecenter/form.html");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(HomeHtmlActivity.class, intent).setup().get();
        HomeWebView web = find(page.getWindow().getDecorView());
        // The object the WebView exposes to scripts under that name.
        Object bridge = shadowOf(web).getJavascriptInterface("HomeJsInterface");

        // A limit of -1 keeps trailing empty fields, so the count of 6 holds even when the last
        // fields are empty.
        String[] info = ((String) call(bridge, "getDeviceInfo")).split("%", -1);
        assertEquals(6, info.length);
        assertEquals(Build.VERSION.RELEASE, info[0]);
        assertEquals(true, call(bridge, "isGameWorldClient"));
        assertEquals(1, call(bridge, "getScreenWidth"));
        assertEquals("", call(bridge, "getLenovoIdUserName"));
        // An unknown screen type falls back to the home screen; a detail screen needs its data.
        call(bridge, "getGameWorldNativeUI", 9, "x");
        // A detail screen type with null data.
        call(bridge, "getGameWorldNativeUI", 1, null);
        call(bridge, "requestLenovoIdToken");

        // Polls up to 250 rounds of about 20 ms until the view has loaded a javascript: URL.
        for (int i = 0; i < 250 && !String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String st = LenovoIDApi.getStData(game, appId);
        // The ticket must arrive quoted as the single argument of onReceiveLenovoIdToken.
        assertEquals("javascript:onReceiveLenovoIdToken(\"" + st + "\")", shadowOf(web).getLastLoadedUrl());
        // Clears the signed-in user so later tests start signed out.
        UserAuthManager.getInstance().clean(game);
    }

    /** Calls a method the page can see: only those marked for scripts are. */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        // Matches by name and argument count only, not by types, and invokes the first match.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                // Fails with the method's name if a page could not see it.
                assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no " + name);
    }

    private static HomeWebView find(View v) {
        // Depth-first; null when no HomeWebView is in the tree.
        if (v instanceof HomeWebView) {
            return (HomeWebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            HomeWebView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
