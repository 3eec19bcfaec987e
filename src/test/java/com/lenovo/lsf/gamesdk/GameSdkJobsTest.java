/*
 * Runs the game from launch on the console through play, which feeds it a script of commands and
 * captures everything it prints; at then cuts out the output of a single command. Each test builds
 * one script of start-up waits, the shared SIGN_IN sequence where needed and the job under test,
 * then asserts on the Activity on top, toasts and the Lua callbacks printed after each command.
 * newProcess and forgetSignIn reset static sign-in and payment state by reflection around each
 * test, so scripts do not see one another's sign-in.
 */
package com.lenovo.lsf.gamesdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.pop.advertise.AdDownloader;
import com.obravan.TestGameApplication;
import com.obravan.account.provider.LenovoAccountProvider;
import com.obravan.app.GameApplication;
import com.obravan.console.Console;
import com.obravan.payment.IPaymentGateway;
import com.obravan.payment.PaymentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The game SDK in the running game, each job played on the README's console from the launcher:
 * the splash, then Lua's login, exit, real-name and pay through LenovoAccountProvider and
 * LenovoGameApi, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land", application = TestGameApplication.class)
public class GameSdkJobsTest {

    /**
     * The login command's last number names the Lua callback, printed as function#7; the script
     * then fills and submits the form, waits out the sign-in and closes the screens that follow
     * it.
     */
    private static final String SIGN_IN = "login 20001 张三 pw1 0 7\ntype 手机号/邮箱 13900139000\ntype 密码 qwe98765\n"
            + "click 登录\nwait 4000\nwait 4000\nwait 4000\nwait 4000\nclick 跳过\nclick btn_adv_close\nwait 510\nclick btn_adv_close\nwait 500\n";

    /** A new process: the sign-in core and LenovoGameApi's one init still to come, the payments set up afresh. */
    @Before
    public void newProcess() throws Exception {
        // Run first as well as after, so each test starts with no stored token or auth data
        // whatever ran earlier in this process.
        forgetSignIn();
        set(LenovoGameApi.class, "init", false);
        // The flags are reset before onApplicationCreate so it runs its setup again instead of
        // finding the payments already set up.
        PaymentManager payments = PaymentManager.getInstance();
        set(payments, "PAYMENTMANAGER_INITED", false);
        set(payments, "IS_CONFIG_UPDATED", false);
        set(payments, "_active_gateway_map", new HashMap<Integer, IPaymentGateway>());
        payments.onApplicationCreate((GameApplication) RuntimeEnvironment.getApplication());
    }

    @After
    public void forgetSignIn() throws Exception {
        set(LenovoAccountProvider.class, "mAccessToken", "");
        UserAuthManager.getInstance().clean(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsTheSplashWithItsAdThenTheGameWithTheSdkUp() throws Exception {
        // The ad request must report back within ten seconds, so the console's start-up runs only
        // after the ad fetch has finished.
        final CountDownLatch ads = new CountDownLatch(1);
        AdDownloader.getInstance().requestAdvertise(RuntimeEnvironment.getApplication(), "obravan.app", "1-2-5", "1",
                new OnAuthenListener() {
                    public void onFinished(boolean ret, String data) {
                        ads.countDown();
                    }
                });
        assertTrue(ads.await(10, TimeUnit.SECONDS));

        String text = play("wait 2000\ncom.lenovo.lsf.support.SettingsUtil.getString lsf_push_sid_com.obravan.gamesdk none\n");
        assertTrue(at(text, "start").contains("top: com.lenovo.lsf.gamesdk.ui.WelcomeActivity"));
        // The console saves a screenshot per step; on the 1280 by 720 screen, 640,360 is the
        // centre, which must not be one fixed ARGB value.
        int centre = ImageIO.read(new File("target/screens/00-start.png")).getRGB(640, 360);
        assertTrue(Integer.toHexString(centre), centre != 0xFF1E3A5F);
        assertTrue(at(text, "wait 2000").contains("top: com.obravan.app.AppActivity"));
        // The console prints a call's return value on a line starting with an equals sign.
        assertTrue(text.contains("  = \"obravan.app\"\n"));
    }

    @Test
    public void luaLoginGoesThroughTheSdkSignIn() throws Exception {
        // The fourth login argument picks the mode and the last names the callback: mode 0 opens
        // the login screen, which back cancels, mode 3 answers without it, and after SIGN_IN mode
        // 0 answers at once.
        String text = play("wait 2000\nlogin 20001 张三 pw1 0 6\nback\nlogin 20001 张三 pw1 3 8\nwait 300\n" + SIGN_IN
                + "login 20001 张三 pw1 0 9\nwait 400\ncom.obravan.account.provider.LenovoAccountProvider.isLogined\n");
        assertTrue(at(text, "login 20001 张三 pw1 0 6").contains("top: com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity"));
        assertTrue(at(text, "back").contains("lua: function#6(-2)\n"));
        assertTrue(at(text, "back").contains("toast: 联机登录失败，自动进入离线模式。"));
        // The slice runs from the mode-3 call to SIGN_IN's own login line, covering only that call
        // and the wait after it.
        String mode3 = text.substring(text.indexOf("> login 20001 张三 pw1 3 8"), text.indexOf("> login 20001 张三 pw1 0 7"));
        assertTrue(mode3.contains("lua: function#8({\"ret\":0") && !mode3.contains("PsLoginCommonActivity"));
        assertTrue(at(text, "login 20001 张三 pw1 0 7").contains("top: com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity"));
        assertTrue(text.contains("lua: function#7({\"ret\":0"));
        assertFalse(at(text, "login 20001 张三 pw1 0 9").contains("PsLoginCommonActivity"));
        assertTrue(text.contains("lua: function#9({\"ret\":0"));
        assertTrue(at(text, "com.obravan.account.provider.LenovoAccountProvider.isLogined").contains("= true"));
    }

    @Test
    public void exitWithATokenAsksTheQuitPopUp() throws Exception {
        // Each gameExit with a token opens the quit pop-up; closing it by iv_cha or back returns
        // to the game, and only btn_close_quit ends the game.
        String text = play("wait 2000\n" + SIGN_IN + "gameExit 0\nclick iv_cha\nwait 300\ngameExit 5\nback\nwait 310\n"
                + "gameExit 6\nclick btn_close_quit\nwait 320\n");
        assertTrue(at(text, "gameExit 0").contains("top: com.lenovo.pop.ui.QuiteActivity"));
        assertTrue(at(text, "wait 300").contains("top: com.obravan.app.AppActivity"));
        assertTrue(at(text, "gameExit 5").contains("top: com.lenovo.pop.ui.QuiteActivity"));
        assertTrue(at(text, "wait 310").contains("top: com.obravan.app.AppActivity"));
        // Nothing before the last step may close connections; the final close prints
        // closeConnections(1) and leaves no Activity on top.
        assertFalse(text.substring(0, text.indexOf("> wait 320")).contains("closeConnections"));
        assertTrue(at(text, "wait 320").contains("lua: closeConnections(1)\n  top: (none)"));
    }

    @Test
    public void realNameFromLuaGoesToTheSdkWithTheSignedInTicket() throws Exception {
        String text = play("wait 2000\n" + SIGN_IN + "checkRealNameAuth onRealName\nstartRealNameAuth onRealName\n"
                + "type 真实姓名 张三\ntype 身份证号 11010519491231002X\nclick 提交\nwait 500\n");
        // The check returns 0 at once and reports its answer through onRealName; submitting the
        // form later reports a longer result to the same callback.
        assertTrue(at(text, "checkRealNameAuth onRealName").contains("  = 0\n"));
        assertTrue(text.contains("lua: onRealName(0-1)\n"));
        assertTrue(at(text, "startRealNameAuth onRealName").contains("top: com.lenovo.lsf.lenovoid.ui.RegistRealAuthActivity"));
        assertTrue(text.contains("lua: onRealName(0-19491231-1)\n"));
    }

    @Test
    public void payFromLuaAfterSdkLoginOpensTheCashierForTheUser() throws Exception {
        String text = play("wait 2000\nwait 600\n" + SIGN_IN + "pay A1002 6 20001 player 金币60 6 coin60 0 8\nwait 3000\n"
                + "com.lenovo.lsf.lenovoid.LenovoIDApi.getAccountId\n");
        // The account id is read from the getter's printed value, and the cashier screen dumped in
        // the same output must show that same id.
        String cashier = at(text, "com.lenovo.lsf.lenovoid.LenovoIDApi.getAccountId");
        Matcher account = Pattern.compile("= \"(\\d+)\"").matcher(cashier);
        assertTrue(cashier, account.find());
        assertTrue(cashier, cashier.contains("top: com.lenovo.pay.api.PayManagerActivity"));
        assertTrue(cashier, cashier.contains("account_text=\"" + account.group(1) + "\""));
    }

    /** Plays the calls on the console, after its start from the launcher, and gives what it printed. */
    private static String play(String calls) throws Exception {
        // Commands go to a temporary UTF-8 file whose path the console reads from the calls system
        // property.
        File file = File.createTempFile("calls", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(calls.getBytes("UTF-8"));
        out.close();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setProperty("calls", file.getPath());
        // Output is captured by swapping System.out; the finally block restores it and clears the
        // property even if run throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new Console().run();
        } finally {
            System.setOut(stdout);
            System.clearProperty("calls");
        }
        String text = printed.toString("UTF-8");
        // The capture is echoed to the real output so the test log still shows the run.
        stdout.print(text);
        return text;
    }

    /** What the console printed for the first call of that line. */
    private static String at(String text, String line) {
        // Matching the command plus its newline keeps wait 300 from matching wait 3000; the slice
        // ends at the next prompt, so for the lines > a, x, > b, asking for a gives the first two.
        int start = text.indexOf("> " + line + "\n");
        assertTrue("no " + line, start >= 0);
        int end = text.indexOf("\n> ", start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // A Class owner means a static field, set with a null instance; getDeclaredField only
        // finds fields declared on that exact class.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }
}
