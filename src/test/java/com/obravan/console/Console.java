/*
 * The console that the README's start command runs (mvn -q test -Dtest=Console -Dcalls=FILE): with Robolectric
 * as the device it starts the launcher, then plays one call a line, as Lua or a user makes it, and shows the result.
 */
package com.obravan.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land", application = com.obravan.TestGameApplication.class)
public class Console {

    /**
     * Package whose launcher activity start opens; find and texts use its resources for ids, and
     * intent starts activities in it by class name.
     */
    private static final String APP_PACKAGE = "com.obravan.gamesdk";
    /**
     * Class that a command with no dot in its name is looked up on, so a bare name such as
     * showLogin means a method of this class.
     */
    private static final String GAME_CLASS = "com.obravan.app.GameActivity";

    /**
     * The simulated back stack: index 0 is the base activity and the last entry is the top one.
     * Each entry lines up by index with requestCodes, so both lists must always be changed
     * together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Request code each stacked activity was started with. open and close treat a negative code as
     * no result expected, so nothing is delivered back on close.
     */
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    /**
     * Started services keyed by class name. Each is created on its first start only, and every
     * later start just delivers another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    /**
     * Threads already alive when the console was built, plus threads that outlived a settle wait,
     * are never counted as busy.
     */
    private final Set<Thread> ignoredThreads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    private Application app;
    /**
     * Remembers the last toast printed, so the same toast is not printed again on later steps.
     */
    private Toast lastToast;
    /**
     * Numbers the screenshots; %02d pads it, so step 3 gives names starting 03-.
     */
    private int step = 0;

    /**
     * Lines come from the calls property: unset gives no lines after the built-in start, "-" reads
     * standard input, and anything else is a UTF-8 file. The loop begins with the line start
     * itself, so the launcher is always opened before the first line of the file is read.
     */
    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(com.lenovo.lsf.lenovoid.ui.SignInScreensTest.SmsInbox.class, "sms");
        // The runner's own thread is never counted as busy, because it spends its time inside
        // settle.
        ignoredThreads.add(Thread.currentThread());
        String calls = System.getProperty("calls");
        BufferedReader in = new BufferedReader(calls == null ? new StringReader("")
                : new InputStreamReader("-".equals(calls) ? System.in : new FileInputStream(calls), "UTF-8"));
        for (String line = "start"; line != null; line = in.readLine()) {
            line = line.trim();
            // Blank lines and lines starting with # are comments in the calls file and are neither
            // echoed nor run.
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> tokens = new ArrayList<String>();
            // A double-quoted token keeps its spaces but loses its quotes. For example, type name
            // "a b" splits into type, name and a b.
            for (Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line); m.find(); ) {
                tokens.add((m.group(1) != null ? m.group(1) : m.group(2)).replace("127.0.0.1:18600", StandInServers.start()));
            }
            // A failed call is printed, not thrown, so the remaining lines still run and the
            // screen is still saved.
            try {
                System.out.println("  = " + call(tokens));
            } catch (Throwable t) {
                error(t);
            }
            // Settling comes before the report, so the screenshot and the printed texts show the
            // state after posted work and started activities.
            settle();
            // Everything up to the last dot and then every non-word character is dropped from the
            // command. For example, step 3 with com.a.Foo.bar gives 03-bar.png, and sms-out gives
            // smsout.
            report(String.format("%02d-%s.png", step++, tokens.get(0).replaceAll(".*\\.", "").replaceAll("\\W", "")));
        }
    }

    /** Runs the main looper until idle and follows the Activities; background threads get up to 5 s to post back. */
    private void settle() throws InterruptedException {
        Set<Thread> busy = new HashSet<Thread>();
        // Up to 100 rounds with a 50 ms sleep after each is the 5 s limit. The sleep sits in the
        // loop's update part, so a round that returns does not sleep.
        for (int round = 0; round < 100; round++, Thread.sleep(50)) {
            try {
                // idle runs only tasks that are already due. follow then opens activities those
                // tasks started, which may post more work for the next round.
                shadowOf(Looper.getMainLooper()).idle();
                follow();
            } catch (Throwable t) {
                error(t);
            }
            busy.clear();
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                String at = e.getValue().length > 0 ? e.getValue()[0].getClassName() + "." + e.getValue()[0].getMethodName() : "";
                // A thread is busy if it is non-daemon, not ignored, and either runnable or
                // sleeping in Thread.sleep; sleeping threads show a timed-waiting state, so the
                // top stack frame is checked instead.
                if (!e.getKey().isDaemon() && !ignoredThreads.contains(e.getKey()) && (e.getKey().getState() == Thread.State.RUNNABLE || at.startsWith("java.lang.Thread.sleep"))) {
                    busy.add(e.getKey());
                }
            }
            if (busy.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
        System.out.println("  (still running, no longer waited for: " + busy + ")");
        // Threads still busy after the limit are ignored from now on, so later steps don't spend 5
        // s waiting on them again.
        ignoredThreads.addAll(busy);
    }

    /** Starts what was started and closes what finished, as the device would, until nothing changes. */
    private void follow() throws Exception {
        // Repeats until one pass neither opens nor closes anything, because closing delivers
        // results that may start more activities.
        for (boolean changed = true; changed; ) {
            List<IntentForResult> started = new ArrayList<IntentForResult>();
            for (IntentForResult s = shadowOf(app).getNextStartedActivityForResult(); s != null; s = shadowOf(app).getNextStartedActivityForResult()) {
                // The plain started-activity queue is popped in step with the for-result queue,
                // one entry each time.
                shadowOf(app).getNextStartedActivity();
                // Inserting each entry at the front reverses the order the queue hands entries out
                // in.
                started.add(0, s);
            }
            for (IntentForResult s : started) {
                open(s.intent, s.requestCode);
            }
            changed = !started.isEmpty();
            // Finishing activities are closed only in a pass that opened nothing. Only the topmost
            // finishing one is closed before the next pass looks again.
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
        for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
            String name = s.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create());
            }
            // startId is the number of distinct services created so far, not a count of starts, so
            // a second start of the same service reuses that number.
            services.get(name).withIntent(s).startCommand(0, services.size());
        }
        // Publishes a single running task built from the stack, so app code that asks the
        // ActivityManager for its tasks sees the current base activity, top activity and depth.
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = new ComponentName(app, stack.get(0).get().getClass());
            task.topActivity = new ComponentName(app, top().getClass());
            task.numActivities = stack.size();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        }
    }

    private void open(Intent intent, int requestCode) throws Exception {
        // A permission request pushes no activity. Every permission asked for is granted and
        // reported to the top activity, and the new int array is all zeros, which is
        // PERMISSION_GRANTED.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(app).grantPermissions(asked);
            System.out.println("  (permissions allowed: " + Arrays.toString(asked) + ")");
            top().onRequestPermissionsResult(requestCode, asked, new int[asked.length]);
            return;
        }
        Intent target = new Intent(intent);
        ResolveInfo found = app.getPackageManager().resolveActivity(target, PackageManager.MATCH_DEFAULT_ONLY);
        // With nothing to resolve the intent, a start for result gets RESULT_CANCELED at once, as
        // on a device with no app for it.
        if (found == null) {
            System.out.println("  (no activity here answers " + intent + (requestCode >= 0 ? "; cancelled" : "") + ")");
            if (requestCode >= 0 && top() != null) {
                shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        ActivityInfo info = found.activityInfo;
        // The copy is made explicit with the resolved class name, so the built activity gets the
        // component set.
        target.setClassName(info.packageName, info.name);
        for (int i = stack.size() - 1; i >= 0; i--) {
            // singleTask and singleInstance reuse a matching activity at any depth, while
            // singleTop reuses it only when it is on top. For example, with stack A,B,C and a
            // singleTask B, C is finished and B gets onNewIntent. The next follow pass then closes
            // C because it is finishing.
            boolean reuse = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1;
            if (reuse && stack.get(i).get().getClass().getName().equals(info.name)) {
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).get().finish();
                }
                stack.get(i).newIntent(target);
                return;
            }
        }
        // The order matches a device: the old top pauses before setup creates and resumes the new
        // one, and it stops only after the new one is shown.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1).pause();
        stack.add(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), target));
        requestCodes.add(requestCode);
        stack.get(stack.size() - 1).setup();
        if (below != null) {
            below.stop();
        }
    }

    /**
     * Closes the activity at index i and removes its entry from stack and requestCodes together.
     */
    private void close(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        ActivityController<? extends Activity> below = i > 0 ? stack.get(i - 1) : null;
        // The activity below is paused, restarted and resumed only when the closed one was on top.
        // A non-top activity just stops and is destroyed, but its result is still delivered to the
        // activity below it.
        boolean resumeBelow = below != null && i == stack.size();
        if (i == stack.size()) {
            c.pause();
        }
        if (resumeBelow) {
            below.restart();
        }
        // The result arrives between restart and resume, the same point onActivityResult reaches
        // on a device.
        if (below != null && requestCode >= 0) {
            shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        }
        if (resumeBelow) {
            below.resume();
        }
        c.stop().destroy();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Only the latest dialog is considered, and only while it is showing; an older dialog that is
     * still open is not seen.
     */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private String call(List<String> t) throws Exception {
        String cmd = t.get(0);
        if (cmd.equals("start")) {
            // Starting only queues the launcher intent. follow, run from settle, then builds the
            // activity.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(APP_PACKAGE);
            ActivityInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
            app.startActivity(main.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return "(launcher tapped)";
        } else if (cmd.equals("click")) {
            View v = find(t.get(1));
            // A view that is not clickable passes the click up to its nearest clickable ancestor.
            // If an AdapterView is met on the way, it gets an item click for the child directly
            // below it; for example, text inside a list row clicks that row's item.
            for (View up = v; !v.isClickable() && up.getParent() instanceof View; ) {
                if (up.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) up.getParent();
                    int position = list.getPositionForView(up);
                    return String.valueOf(list.performItemClick(up, position, list.getItemIdAtPosition(position)));
                }
                up = (View) up.getParent();
                v = up.isClickable() ? up : v;
            }
            return String.valueOf(v.performClick());
        } else if (cmd.equals("type")) {
            ((EditText) find(t.get(1))).setText(t.get(2));
            return "(typed)";
        } else if (cmd.equals("back")) {
            android.view.Window.Callback window = dialog() != null ? dialog() : top();
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return "(back)";
        } else if (cmd.equals("touch")) {
            View v = find(t.get(1));
            // touch takes view, x and y, and optionally x2 and y2. With no end point, the move and
            // up events reuse the start point, making a tap. The coordinates are in the view's own
            // space, since the events go straight to it.
            float[] p = {Float.parseFloat(t.get(2)), Float.parseFloat(t.get(3)), Float.parseFloat(t.get(t.size() > 5 ? 4 : 2)), Float.parseFloat(t.get(t.size() > 5 ? 5 : 3))};
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, p[2], p[3], 0));
            return "(touched)";
        } else if (cmd.equals("js")) {
            String[] named = t.get(1).split("\\.");
            Object bridge = null;
            // The bridge comes from the first WebView in views order that has an interface with
            // the given name.
            for (View v : views()) {
                bridge = bridge == null && v instanceof WebView ? shadowOf((WebView) v).getJavascriptInterface(named[0]) : bridge;
            }
            for (Method m : bridge.getClass().getMethods()) {
                // A method matches only by name, by argument count and by carrying
                // @JavascriptInterface, the same methods a page script could reach.
                if (m.getName().equals(named[1]) && m.getParameterTypes().length == t.size() - 2 && m.isAnnotationPresent(JavascriptInterface.class)) {
                    m.setAccessible(true);
                    Object[] values = new Object[t.size() - 2];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(m.getParameterTypes()[i], t.get(i + 2));
                    }
                    Object result = m.invoke(bridge, values);
                    return m.getReturnType() == void.class ? "(void)" : result instanceof String ? "\"" + result + "\"" : String.valueOf(result);
                }
            }
            throw new NoSuchMethodException("no " + t.get(1) + " with " + (t.size() - 2) + " argument(s)");
        } else if (cmd.equals("wait")) {
            // Real sleep is capped at 5000 ms so background threads get time to run, while the
            // main looper's clock still moves the full amount. For example, wait 60000 sleeps 5 s
            // but runs tasks posted up to 60 s ahead.
            Thread.sleep(Math.min(Long.parseLong(t.get(1)), 5000));
            ShadowLooper.idleMainLooper(Long.parseLong(t.get(1)), TimeUnit.MILLISECONDS);
            return "(waited)";
        } else if (cmd.equals("locate")) {
            android.location.Location fix = new android.location.Location("gps");
            fix.setLatitude(Double.parseDouble(t.get(1)));
            fix.setLongitude(Double.parseDouble(t.get(2)));
            shadowOf(top().getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
            return "(device located)";
        } else if (cmd.equals("intent")) {
            Intent it = new Intent().setClassName(APP_PACKAGE, t.get(1));
            // Each extra is key=value, and only the first = splits it. An i: prefix makes an int,
            // so count=i:3 puts the int 3 and name=x puts the String "x".
            for (String kv : t.subList(2, t.size())) {
                String[] p = kv.split("=", 2);
                if (p[1].startsWith("i:")) {
                    it.putExtra(p[0], Integer.parseInt(p[1].substring(2)));
                } else {
                    it.putExtra(p[0], p[1]);
                }
            }
            app.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return "(android started " + t.get(1) + ")";
        } else if (cmd.equals("view")) {
            // The link is resolved by follow like any other start, so it opens whichever activity
            // claims it as browsable.
            app.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(t.get(1))).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return "(link opened: " + t.get(1) + ")";
        } else if (cmd.equals("sms-out")) {
            org.robolectric.shadows.ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
            // The last SMS the app sent is cleared once read, so each sms-out carries it only
            // once, with the given token as the sending phone.
            org.robolectric.shadows.ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
            sms.clearLastSentTextMessageParams();
            stubserver.AccountServer.receiveSms(t.get(1), sent.getDestinationAddress(), sent.getText());
            return "(carried from " + t.get(1) + " to " + sent.getDestinationAddress() + ": " + sent.getText() + ")";
        } else if (cmd.equals("sms-in")) {
            String[] sms = stubserver.AccountServer.nextSms();
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("body", sms[1]);
            // The message body goes into the content provider registered under sms in run, where
            // the app can read it like the SMS inbox.
            app.getContentResolver().insert(android.net.Uri.parse("content://sms/"), values);
            return "(phone " + sms[0] + " got: " + sms[1] + ")";
        }
        // Any other command is a method call of the form Class.method or a bare method of
        // GAME_CLASS. The first method from getMethods that fits both the name and the arguments
        // is run.
        int dot = cmd.lastIndexOf('.');
        Class<?> cls = Class.forName(dot < 0 ? GAME_CLASS : cmd.substring(0, dot));
        List<String> args = t.subList(1, t.size());
        for (Method m : cls.getMethods()) {
            // instance is looked up for every non-static method, whatever its name. A class with
            // no instance skips its non-static methods entirely.
            Object target = Modifier.isStatic(m.getModifiers()) ? null : instance(cls);
            if (!Modifier.isStatic(m.getModifiers()) && target == null || !m.getName().equals(cmd.substring(dot + 1))) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            int k = 0;
            // Context parameters get the top activity and interface parameters get a printing
            // proxy, so neither uses a token; every other parameter takes the next token. k also
            // counts one step past the last token when tokens run out.
            for (int i = 0; i < types.length && k <= args.size(); i++) {
                if (Context.class.isAssignableFrom(types[i])) {
                    values[i] = top();
                } else if (types[i].isInterface()) {
                    values[i] = proxy(types[i]);
                } else if (k++ < args.size()) {
                    values[i] = convert(types[i], args.get(k - 1));
                }
            }
            // The method runs only if every token was used and no parameter was left without one.
            // For (Context, String, int), "a 5" gives k of 2 and runs, "a" gives k of 2 against 1
            // token, and "a 5 6" gives k of 2 against 3 tokens, so both skip.
            if (k == args.size()) {
                Object result = m.invoke(target, values);
                return m.getReturnType() == void.class ? "(void)" : result instanceof String ? "\"" + result + "\"" : String.valueOf(result);
            }
        }
        throw new NoSuchMethodException("no " + cmd + " with " + args.size() + " argument(s) in " + cls.getName());
    }

    /** The object an instance method is called on: the class's getInstance(), else one made with the Activity on top. */
    private Object instance(Class<?> cls) throws Exception {
        for (Method m : cls.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getName().equals("getInstance") && m.getParameterTypes().length <= 1) {
                // A one-parameter getInstance is passed the top activity.
                return m.invoke(null, m.getParameterTypes().length == 0 ? new Object[0] : new Object[] {top()});
            }
        }
        try {
            return cls.getConstructor(Context.class).newInstance(top());
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Turns a token into the given parameter type. Any other type throws, which ends the method
     * search and is printed as the step's error.
     */
    private static Object convert(Class<?> type, String token) {
        switch (type.getName()) {
            case "int": case "java.lang.Integer": return Integer.valueOf(token);
            case "long": case "java.lang.Long": return Long.valueOf(token);
            case "float": case "java.lang.Float": return Float.valueOf(token);
            case "double": case "java.lang.Double": return Double.valueOf(token);
            // Only true, in any case, or 1 give true; every other token, such as yes, gives false.
            case "boolean": case "java.lang.Boolean": return Boolean.valueOf("true".equalsIgnoreCase(token) || "1".equals(token));
            case "java.lang.String": return token;
            case "android.content.Intent": return new Intent().putExtras(bundle(token));
            default: throw new IllegalArgumentException("can't pass " + token + " as " + type.getName());
        }
    }

    /** "key=value&key=value" as extras. */
    private static android.os.Bundle bundle(String token) {
        android.os.Bundle extras = new android.os.Bundle();
        for (String pair : token.split("&")) {
            // Values are split at the first =, so a=1&b=x=y gives a as "1" and b as "x=y", all
            // stored as Strings.
            extras.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return extras;
    }

    /** A callback that prints each call and answers 0, false or null. */
    private static Object proxy(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method m, Object[] args) throws Exception {
                // equals, hashCode and toString are answered by the handler object itself, so
                // printing or comparing a proxy neither logs a call nor returns null.
                if (m.getDeclaringClass() == Object.class) {
                    return m.invoke(this, args);
                }
                String list = args == null ? "[]" : Arrays.deepToString(args);
                System.out.println("  [callback] " + type.getSimpleName() + "." + m.getName() + "(" + list.substring(1, list.length() - 1) + ")");
                Class<?> r = m.getReturnType();
                // A one-element array of a primitive type holds that type's zero, so int gives 0
                // and boolean gives false. void and reference types give null.
                return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
            }
        });
    }

    /** The visible views of the showing dialog, then of the top Activity, in tree order. */
    private List<View> views() {
        List<View> out = new ArrayList<View>();
        // Dialog views come first, so find prefers a match in a showing dialog over the activity
        // beneath it. Added windows come last.
        if (dialog() != null) {
            walk(dialog().getWindow().getDecorView(), out);
        }
        if (top() != null) {
            walk(top().getWindow().getDecorView(), out);
        }
        for (View root : windows()) {
            walk(root, out);
        }
        return out;
    }

    /** Windows the app added to the WindowManager itself, not as an Activity or a dialog. */
    private static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Console.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> out = new ArrayList<View>();
        for (View root : ReflectionHelpers.<List<View>>callInstanceMethod(global, "getWindowViews")) {
            // Decor views are skipped because activities and dialogs are walked on their own in
            // views, and detached roots are skipped as well.
            if (root.isAttachedToWindow() && !root.getClass().getName().endsWith(".policy.DecorView")) {
                out.add(root);
            }
        }
        return out;
    }

    private static void walk(View v, List<View> out) {
        // Pre-order walk; a view that is not VISIBLE hides its whole subtree.
        if (v.getVisibility() == View.VISIBLE) {
            out.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** By id name (in the app's package, then android's) or by visible text. */
    private View find(String key) {
        // getIdentifier returns 0 when the name is not found, and an id of 0 turns id matching
        // off, so only text, hint or class name can match.
        int id = app.getResources().getIdentifier(key, "id", APP_PACKAGE);
        id = id != 0 ? id : app.getResources().getIdentifier(key, "id", "android");
        for (View v : views()) {
            // The first view in views order wins. It matches by resource id, exact text, hint, or
            // simple class name, such as WebView.
            if (id != 0 && v.getId() == id || v instanceof TextView && (key.equals(((TextView) v).getText().toString()) || key.equals(String.valueOf(((TextView) v).getHint()))) || v.getClass().getSimpleName().equals(key)) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private List<String> texts(List<View> views, View root) {
        List<String> out = new ArrayList<String>();
        for (View v : views) {
            if (v.getRootView() != root) {
                continue;
            }
            // Ids are printed only for the app's own resources, whose top byte is the app package
            // id 0x7f, since framework ids have entry names that are not the app's.
            String id = v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(v.getId()) + "=" : "";
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
            if (text.length() == 0 && v instanceof TextView && ((TextView) v).getHint() != null) {
                text = "hint:" + ((TextView) v).getHint();
            }
            // EditTexts are listed even when empty. For example, an empty field with id name
            // prints as name="". A WebView prints its URL instead of text.
            if (text.length() > 0 || v instanceof EditText) {
                out.add(id + "\"" + text + "\"");
            } else if (v instanceof WebView) {
                out.add(id + "web:" + ((WebView) v).getUrl());
            }
        }
        return out;
    }

    private void report(String name) throws Exception {
        // Bridge calls to Lua made during the step are printed first, each on its own line.
        for (String call : Cocos2dxLuaJavaBridge.takeCalls()) {
            System.out.println("  lua: " + call);
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (top() == null) {
            System.out.println("  top: (none)");
            return;
        }
        List<View> views = views();
        View root = top().getWindow().getDecorView();
        System.out.println("  top: " + top().getClass().getName() + " " + texts(views, root));
        // A root that was never laid out is measured at 1280x720, the size set by the class's
        // qualifiers, so the bitmap is never zero-sized.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            System.out.println("  dialog: " + d.getClass().getName() + " " + texts(views, dv));
            // The showing dialog is drawn over a translucent dark wash and centred. For example, a
            // 600x400 dialog on the 1280x720 screen is drawn at 340,160.
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - dv.getWidth()) / 2f, (screen.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        for (View w : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            System.out.println("  window: " + w.getClass().getSimpleName() + " at " + lp.x + "," + lp.y + " " + texts(views, w));
            // save and restore keep each window's translation from adding to the next one's.
            canvas.save();
            canvas.translate(lp.x, lp.y);
            w.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("  screen: " + file.getPath());
    }

    /** Prints the root cause and where in the project it came from. */
    private static void error(Throwable t) {
        // Follows causes down to the root cause; the check against t itself stops a cause that
        // points to itself.
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        StackTraceElement[] trace = t.getStackTrace();
        String at = trace.length > 0 ? " (at " + trace[0] + ")" : "";
        // Prefers the first frame in com.obravan code, and falls back to the top frame if there is
        // none.
        for (StackTraceElement e : trace) {
            if (e.getClassName().startsWith("com.obravan.")) {
                at = " (at " + e + ")";
                break;
            }
        }
        System.out.println("  error: " + t + at);
    }
}
