/*
 * Runs the game's update check and Lua's download-and-install against UpdateServer under
 * Robolectric, where downloads and dialogs finish off the test thread. Each UpdateServer.release
 * call publishes a release and returns its APK's md5. Helpers then poll with
 * GameServerJobsTest.waitFor until an update dialog, a started activity, the retry state or an
 * expected Lua callback appears. installer() adds or clears a package-installer activity, which
 * decides whether an install intent can resolve. setUp clears FileProvider's cached roots and
 * earlier Lua calls before building the launcher activity.
 */
package com.obravan;

import static com.obravan.GameServerJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.obravan.app.AppActivity;
import com.obravan.app.GameActivity;
import com.obravan.updater.LocalUpgradeInfo;
import com.obravan.updater.UpdateDialog;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServers;
import stubserver.UpdateServer;

/** The game's update and Lua's download-and-install, from the launcher Activity, against the update server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class UpdateJobsTest {

    /**
     * The activity that installer() registers or clears as the handler for APK view intents.
     */
    private static final ComponentName INSTALLER = new ComponentName("com.android.packageinstaller", "InstallStart");

    private AppActivity game;
    private final List<String> lua = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static, and every test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Without clearing, content URIs would be built against the previous test's folders.
        cache.setAccessible(true);
        ((HashMap<?, ?>) cache.get(null)).clear();
        // The result is dropped so that waitForLua sees only this test's calls.
        Cocos2dxLuaJavaBridge.takeCalls();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.obravan.gamesdk");
        game = Robolectric.buildActivity(AppActivity.class, main).setup().get();
    }

    @Test
    public void updateIsOfferedDownloadedAndInstalled() throws Exception {
        // The first argument is the release number and the last is the note shown in the dialog.
        UpdateServer.release(2, 3, 1, 1, true, "修复若干问题");
        assertEquals(1, GameActivity.checkForUpdate("beta"));
        UpdateDialog dialog = waitForDialog(null);
        // Ticking ignore and then cancelling stores the release as ignored in the local upgrade
        // info.
        dialog.getIgnoreCheckbox().setChecked(true);
        dialog.getCancelButton().performClick();
        assertTrue(LocalUpgradeInfo.loadLatestUpgradeInfo(game).isIngored());

        UpdateServer.release(3, 3, 1, 1, true, "新玩法");
        GameActivity.checkForUpdate("beta");
        // Passing the old dialog makes the wait hold out for a new one.
        dialog = waitForDialog(dialog);
        dialog.getOkButton().performClick();
        Intent asked = waitForActivity();
        // Without permission to install unknown apps, OK sends the player to the settings screen.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.getAction());

        GameActivity.checkForUpdate("beta");
        dialog = waitForDialog(dialog);
        // By now the download has finished, so the next check shows the ready-to-install text.
        assertTrue(dialog.getUpdateContent().getText().toString().startsWith("安装包已经准备就绪"));
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        installer(true);
        dialog.getOkButton().performClick();
        Intent install = waitForActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through the app's FileProvider from the game_update folder in the
        // external cache.
        assertEquals("content://com.obravan.gamesdk.fileprovider/external_cache/game_update/game_update.apk", install.getDataString());

        RandomAccessFile apk = new RandomAccessFile(new File(game.getExternalCacheDir(), "game_update/game_update.apk"), "rw");
        int first = apk.read();
        apk.seek(0);
        // Flipping the lowest bit of the first byte changes the file's content (a byte 80 becomes
        // 81), so the next check must not offer the package as ready.
        apk.write(first ^ 1);
        apk.close();
        GameActivity.checkForUpdate("beta");
        dialog = waitForDialog(dialog);
        assertFalse(dialog.getUpdateContent().getText().toString().startsWith("安装包已经准备就绪"));
    }

    @Test
    public void failedOrCorruptDownloadLetsThePlayerRetry() throws Exception {
        UpdateServer.release(4, 1, 1, 1, false, "重要更新");
        GameActivity.checkForUpdate("beta");
        UpdateDialog dialog = waitForDialog(null);
        // The offer changes under the open dialog, and the download then ends in the retry state.
        UpdateServer.release(5, 1, 1, 1, false, "重要更新");
        dialog.getOkButton().performClick();
        waitForRetry(dialog);

        // After damage() the fresh download fails and the dialog again lets the player retry.
        UpdateServer.damage();
        GameActivity.checkForUpdate("beta");
        dialog = waitForDialog(dialog);
        dialog.getOkButton().performClick();
        waitForRetry(dialog);
    }

    @Test
    public void luaDownloadsChecksAndInstalls() throws Exception {
        String md5 = UpdateServer.release(6, 3, 1, 1, true, "推荐游戏");
        // Direct URL of release 6's APK on the started servers.
        String url = "http://" + StandInServers.start() + "/update/apk/game-6.apk";
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        installer(true);
        // Returns 1 at once; Lua then gets codes 1, 2 with 100, 3 and 4, in that order.
        assertEquals(1, GameActivity.downloadAndInstallApp(url, "g6.apk", md5, 1));
        waitForLua("downloadAndInstallAppCallback(g6.apk,4)");
        assertEquals("[downloadAndInstallAppCallback(g6.apk,1), downloadAndInstallAppCallback(g6.apk,2,100), "
                + "downloadAndInstallAppCallback(g6.apk,3), downloadAndInstallAppCallback(g6.apk,4)]", lua.toString());
        // The install intent points at g6.apk in an obravan folder.
        assertTrue(waitForActivity().getDataString().endsWith("/obravan/g6.apk"));

        installer(false);
        // With no installer, the call returns -3 at once and also reports -3 to Lua.
        assertEquals(-3, GameActivity.downloadAndInstallApp(url, "g6.apk", md5, 1));
        waitForLua("downloadAndInstallAppCallback(g6.apk,-3)");

        // A wrong md5 ends in -2, and game-7, which no test releases, ends in -1.
        GameActivity.downloadAndInstallApp(url, "g6.apk", "0123456789abcdef0123456789abcdef", 1);
        waitForLua("downloadAndInstallAppCallback(g6.apk,-2)");
        GameActivity.downloadAndInstallApp(url.replace("game-6", "game-7"), "g7.apk", "", 1);
        waitForLua("downloadAndInstallAppCallback(g7.apk,-1)");
    }

    /**
     * Adds INSTALLER with a VIEW filter for the APK MIME type when present; otherwise it clears
     * that activity's filters.
     */
    private void installer(boolean present) {
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        if (present) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("application/vnd.android.package-archive");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            pm.addActivityIfNotPresent(INSTALLER);
            pm.addIntentFilterForActivity(INSTALLER, filter);
        } else {
            pm.clearIntentFilterForActivity(INSTALLER);
        }
    }

    private UpdateDialog waitForDialog(final Dialog previous) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The latest dialog can be the one just closed, so it must be a different
                // UpdateDialog that is still showing.
                return d instanceof UpdateDialog && d != previous && d.isShowing();
            }
        });
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private void waitForRetry(final UpdateDialog dialog) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView ok = dialog.getOkButton();
                // OK enabled and labelled 火速更新 again means the player can retry.
                return ok.isEnabled() && "火速更新".equals(ok.getText().toString());
            }
        });
    }

    private Intent waitForActivity() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so it is kept in started to be
                // returned.
                started[0] = shadowOf(game).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private void waitForLua(final String call) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll appends only new download callbacks, so lua keeps the full order for
                // the exact-list check.
                for (String made : Cocos2dxLuaJavaBridge.takeCalls()) {
                    if (made.startsWith("downloadAndInstallAppCallback(")) {
                        lua.add(made);
                    }
                }
                return lua.contains(call);
            }
        });
    }
}
