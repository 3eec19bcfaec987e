/*
 * Runs the game Activity's server jobs through the static entry points Lua calls, and reads the
 * answers Lua would get from the calls recorded on the Cocos2d-x Lua bridge. setUp saves the
 * shared config as text, clears recorded bridge and gateway calls and sets payments up again.
 * tearDown copies each saved top-level key back and resets the static payment and location fields.
 * payments() rewrites the PAYMENT section with ScriptedGateway entries, each carrying an id and a
 * result in its CONFIG, so tests can assert the order of gateway calls from ScriptedGateway.CALLS.
 * All waiting goes through waitFor, which plays the main looper until a condition holds or 5 s
 * pass.
 */
package com.obravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.obravan.account.RealNameDialog;
import com.obravan.account.provider.LenovoAccountProvider;
import com.obravan.app.AppActivity;
import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.config.ExConfigUpdater;
import com.obravan.gamesdk.R;
import com.obravan.payment.IPaymentGateway;
import com.obravan.payment.PaymentManager;
import com.obravan.sdk.common.utils.GEOUtils;
import com.obravan.sdk.common.utils.Utils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The game's own server jobs on the game Activity, called as Lua calls them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class GameServerJobsTest {

    /**
     * Every bridge call seen so far, in order; luaCall appends to it, so a call found once can
     * still be found later.
     */
    private final List<String> lua = new ArrayList<String>();
    private GameApplication app;
    /**
     * Config as JSON text at setUp, so tearDown can undo changes that tests make to the live
     * object in place.
     */
    private String savedConfig;

    @Before
    public void setUp() throws Exception {
        app = (GameApplication) RuntimeEnvironment.getApplication();
        savedConfig = ConfigManager.getConfig(app).toString();
        // Discards bridge calls left over from earlier tests before any new ones are recorded.
        Cocos2dxLuaJavaBridge.takeCalls();
        ScriptedGateway.CALLS.clear();
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        JSONObject config = ConfigManager.getConfig(app);
        JSONObject saved = new JSONObject(savedConfig);
        // Each saved top-level key is put back with its whole saved value, so nested edits such as
        // those inside PAYMENT are undone with it.
        for (Iterator<String> keys = saved.keys(); keys.hasNext();) {
            String key = keys.next();
            config.put(key, saved.get(key));
        }
        // Resets the static payment and location state so the next test starts from a fresh
        // process.
        forgetProcess();
    }

    @Test
    public void loginValidatesTheGameAccount() throws Exception {
        start();
        BaseGame.login("20001", "张三", "pw1", 3, 7);
        // Lua callbacks are named function#<id>, so login 7's answer is found by that prefix and
        // must carry member 20001.
        String answer = luaCall("function#7(");
        assertTrue(answer, answer.contains("\"member_id\":20001"));
        assertEquals(20001, Utils.loadUserInfo(app).getMemberId());
        assertEquals("obravan.app_20001", BaseGame.s_thirdUid);
        // the SDK's sign-in answers login 9 with a ticket that the account service never issued
        set(BaseGame.class, "s_loginCallback", 9);
        set(LenovoAccountProvider.class, "mAccessToken", "ST-0123456789abcdef");
        // Validating with that unissued ticket must answer login 9 with -1; a later password login
        // 8 with pw2 is answered -1 as well.
        GameActivity.startValidate();
        assertEquals("function#9(-1)", luaCall("function#9("));
        BaseGame.login("20001", "张三", "pw2", 3, 8);
        assertEquals("function#8(-1)", luaCall("function#8("));
    }

    @Test
    public void exitClosesConnectionsAndFinishes() throws Exception {
        GameActivity game = start();
        GameActivity.gameExit(5);
        // After 300 ms of main-looper time, Lua must have been asked to close connections with 1
        // and to release callback 5, and the Activity must be finishing.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        luaCall("closeConnections(1)");
        assertTrue(lua.toString(), lua.contains("release#5") && game.isFinishing());
    }

    @Test
    public void exitLetsGateway8ShowItsExitFirst() throws Exception {
        // Gateway 8 is asked for its exit UI and gateway 11 only for a plain exit, in the listed
        // order.
        payments(gateway(8, 3) + "," + gateway(11, 3), "8,11", "");
        GameActivity game = start();
        GameActivity.gameExit(0);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("exitWithUI 8", "exit 11"), ScriptedGateway.CALLS);
        assertTrue(game.isFinishing());
    }

    @Test
    public void payWithoutGatewayFails() throws Exception {
        start();
        // Both a normal and a fast payment are answered -1, each at its own callback, 9 and 10.
        BaseGame.pay("A100", 6, "20003", "张三", "金币", "6", "coin60", 0, 9);
        BaseGame.fastPay("A101", 6, "20003", "张三", "金币", "6", "coin60", 0, 10);
        assertEquals("function#9(-1)", luaCall("function#9("));
        assertEquals("function#10(-1)", luaCall("function#10("));
    }

    @Test
    public void threeFailedGatewaysEndTheOrder() throws Exception {
        // Four gateways are listed, each scripted with result 3, but only the first three are
        // tried before the order is answered -1.
        payments(gateway(11, 3) + "," + gateway(12, 3) + "," + gateway(13, 3) + "," + gateway(14, 3), "11,12,13,14", "");
        start();
        BaseGame.pay("A102", 6, "20003", "张三", "金币", "6", "coin60", 0, 11);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("pay 11", "pay 12", "pay 13"), ScriptedGateway.CALLS);
        assertEquals("function#11(-1)", luaCall("function#11("));
    }

    @Test
    public void aFailedFallbackGatewayGoesOnToTheListedOnes() throws Exception {
        payments(gateway(11, 3) + "," + gateway(12, 3), "11,12", "");
        // DEFAULT gets fb 12 and fbamt 0, and newProcess reads it again. So gateway 12 is tried
        // first, then the list 11 and 12 in order, and the order still ends with -1.
        ConfigManager.getConfig(app).getJSONObject("PAYMENT").getJSONObject("DEFAULT").put("fb", 12).put("fbamt", 0);
        newProcess();
        start();
        BaseGame.pay("A104", 6, "20003", "张三", "金币", "6", "coin60", 0, 12);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("pay 12", "pay 11", "pay 12"), ScriptedGateway.CALLS);
        assertEquals("function#12(-1)", luaCall("function#12("));
    }

    @Test
    public void paymentConfigComesFromTheServerAndIsCached() throws Exception {
        // Only 11 is bundled; the config fetched from the saved URL must make 12 available too,
        // and the fetched answer is cached as exactly {"default":"11,12"}.
        payments(gateway(11, 3) + "," + gateway(12, 3), "11", configuredUrl());
        start();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(gatewayAvailable(12));
        assertEquals(1, GameActivity.isPaymentGatewayAvailable(11));
        assertEquals("{\"default\":\"11,12\"}", Utils.loadLocalConfig(app, "gateway_config_v1"));
    }

    @Test
    public void paymentConfigFallsBackToTheCacheThenTheDefault() throws Exception {
        // The fetch URL is changed to /payment/none, and with the cached list holding only 12, 12
        // becomes available and the bundled 11 does not.
        payments(gateway(11, 3) + "," + gateway(12, 3), "11", configuredUrl().replace("/payment/config", "/payment/none"));
        Utils.saveLocalConfig(app, "gateway_config_v1", "{\"default\":\"12\"}");
        start();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(gatewayAvailable(12));
        assertEquals(0, GameActivity.isPaymentGatewayAvailable(11));

        // With the cache deleted as well, a new process is left with the bundled list, so 11 is
        // available and 12 is not.
        app.deleteFile("gateway_config_v1");
        newProcess();
        start();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(gatewayAvailable(11));
        assertEquals(0, GameActivity.isPaymentGatewayAvailable(12));
    }

    @Test
    public void orderQueryAnswersLua() throws Exception {
        start();
        GameActivity.queryOrder("A103");
        String call = luaCall("QueryOrderCallback(");
        // The query's answer reaches Lua's QueryOrderCallback as JSON naming order A103 with
        // status 0.
        assertTrue(call, call.contains("\"gameorderid\":\"A103\"") && call.contains("\"status\":0"));
    }

    @Test
    public void realNameIsCheckedThenAskedBeforePay() throws Exception {
        GameActivity game = start();
        // Checking member 20004 brings up the real-name dialog, which is then closed without
        // binding.
        GameActivity.checkRealNameBindingStatus("20004", 1);
        waitFor(realNameDialogShown());
        RealNameDialog dialog = (RealNameDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wonder_realname_close).performClick();

        // Paying while unbound shows the dialog again. The first ID number is rejected with a
        // toast and the same dialog stays up; the second succeeds, sets status 1, and the pay
        // callback 12 is answered -1.
        BaseGame.pay("A104", 6, "20004", "张三", "金币", "6", "coin60", 0, 12);
        dialog = (RealNameDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        submit(dialog, "张三", "110105194912310021");
        assertEquals("姓名或身份证号非法，请检查", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        submit(dialog, "张三", "11010519491231002X");
        assertEquals("function#12(-1)", luaCall("function#12("));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, game.getRealNameManager().getRealNameBindingStatus());
    }

    @Test
    public void exConfigIsFetchedAtStartAndCached() throws Exception {
        start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ExConfigUpdater.getLocalConfig(app) != null;
            }
        });
        // The cached ex-config is handed to Lua verbatim inside offlineConfigUpdateCallback, and
        // its cpid is checked.
        String call = luaCall("offlineConfigUpdateCallback(" + ExConfigUpdater.getLocalConfig(app) + ")");
        assertTrue(call, call.contains("\"cpid\":\"obravan\""));

        // After checkForUpdate gets a malformed tag, a restarted Activity must hand Lua exactly
        // the same cached call as before.
        GameActivity.checkForUpdate("not a tag!");
        lua.clear();
        start();
        assertEquals(call, luaCall("offlineConfigUpdateCallback("));
    }

    @Test
    public void locationIsLookedUpFromTheFix() throws Exception {
        GameActivity game = start();
        // With no fix yet the location is empty. After a shadowed GPS fix it must resolve to a
        // city, and city code 131 is stored in the geo_info preferences.
        assertEquals("", GameActivity.getUserLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.41);
        shadowOf(game.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameActivity.getUserLocation().contains("\"city\":\"北京市\"");
            }
        });
        assertEquals("131", app.getSharedPreferences("geo_info", 0).getString("citycode", ""));
    }

    @Test
    public void carrierAndCustomerService() throws Exception {
        start();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        // SIM operator 46001 maps to carrier 2, and 310260 maps to 0.
        assertEquals(2, GameActivity.getCurrentCarrier());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("310260");
        assertEquals(0, GameActivity.getCurrentCarrier());
        assertEquals("800800800", BaseGame.getServiceQQ());
        // With SERVICE_TEL removed from the config, the phone number reads as empty; tearDown puts
        // the key back.
        ConfigManager.getConfig(app).remove("SERVICE_TEL");
        assertEquals("", BaseGame.getServiceTel());
    }

    /**
     * Each call builds, sets up and returns a new AppActivity, typed as the GameActivity it
     * extends.
     */
    private GameActivity start() throws Exception {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** What a new process starts from: payments set up by the application from the config, no location in memory. */
    private void newProcess() throws Exception {
        // Clears the static state first, so onApplicationCreate sets payments up from the config
        // as it is now.
        forgetProcess();
        PaymentManager.getInstance().onApplicationCreate(app);
    }

    /**
     * Uses reflection to reset the payment singleton's init and config-updated flags and its
     * active gateway map, plus GEOUtils' static listener and last fix.
     */
    private static void forgetProcess() throws Exception {
        set(PaymentManager.getInstance(), "PAYMENTMANAGER_INITED", false);
        set(PaymentManager.getInstance(), "IS_CONFIG_UPDATED", false);
        set(PaymentManager.getInstance(), "_active_gateway_map", new HashMap<Integer, IPaymentGateway>());
        set(GEOUtils.class, "locationListener", null);
        set(GEOUtils.class, "_latestGEOInfo", null);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // A Class owner means a static field set with a null receiver; for any other owner only
        // fields declared on its own class are found, not inherited ones.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }

    /** Test gateways (all of them enabled), the bundled gateway list and the remote config URL. */
    private void payments(String gateways, String defaultList, String url) throws Exception {
        // Enabled ids are the gateways' IDs joined with commas; gateway(11, 3) and gateway(12, 3)
        // give "11,12".
        JSONArray list = new JSONArray("[" + gateways + "]");
        String enabled = "";
        for (int i = 0; i < list.length(); i++) {
            enabled += (i > 0 ? "," : "") + list.getJSONObject(i).getInt("ID");
        }
        // DEFAULT is replaced whole, so a fallback must be added after this call, and newProcess
        // then applies the new section.
        ConfigManager.getConfig(app).getJSONObject("PAYMENT").put("GATEWAY", list).put("ENABLED", enabled)
                .put("DEFAULT", new JSONObject().put("default", defaultList)).put("URL", url);
        newProcess();
    }

    private static String gateway(int id, int result) {
        // Names ScriptedGateway as the class, with TYPE 2, and repeats the id inside CONFIG next
        // to the scripted result.
        return "{\"ID\":" + id + ",\"TYPE\":2,\"CLASS\":\"com.obravan.ScriptedGateway\",\"CONFIG\":{\"id\":" + id
                + ",\"result\":" + result + "}}";
    }

    private String configuredUrl() throws Exception {
        // Read from the saved copy, since payments() overwrites URL in the live config.
        return new JSONObject(savedConfig).getJSONObject("PAYMENT").getString("URL");
    }

    private static Callable<Boolean> gatewayAvailable(final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameActivity.isPaymentGatewayAvailable(id) == 1;
            }
        };
    }

    private static Callable<Boolean> realNameDialogShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof RealNameDialog;
            }
        };
    }

    private static void submit(Dialog dialog, String name, String idNo) {
        ((EditText) dialog.findViewById(R.id.wonder_realname_name_edit)).setText(name);
        ((EditText) dialog.findViewById(R.id.wonder_realname_idno_edit)).setText(idNo);
        dialog.findViewById(R.id.wonder_realname_confirm_button).performClick();
    }

    /** Plays the main looper, where the GL queue runs too, until Lua got a call starting with prefix (5 s at most). */
    private String luaCall(final String prefix) throws Exception {
        // A one-element array lets the anonymous Callable store the match; the loop doesn't stop
        // early, so the last matching call wins.
        final String[] found = new String[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // takeCalls drains the bridge, so everything taken is kept in lua for later
                // searches.
                lua.addAll(Cocos2dxLuaJavaBridge.takeCalls());
                for (String call : lua) {
                    if (call.startsWith(prefix)) {
                        found[0] = call;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // 250 rounds of 20 ms give the 5 s limit; each round first runs the tasks queued on the
        // main looper, then checks.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("not done in 5 s");
    }
}
