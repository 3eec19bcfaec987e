/*
 * Base activity that links a Cocos2d-x Lua game to a set of singleton managers: account, payment,
 * ads, analytics, push, OTA update, feedback, share and in-game web views. Each lifecycle callback
 * forwards to those managers in a fixed order. Static bridge methods reach the live activity
 * through the shared s_instance and return integer codes to Lua, usually -9 or -1 when there is no
 * instance and 1/0 for yes/no. Payment results come back through paymentCallback and go either to
 * a web page's callback or to Lua. Exit runs gameExit, then the account SDK's exit, a 300 ms
 * delay, an optional gateway-8 exit, cleanUp and finish; hasFinished then tells onDestroy which
 * shutdown path to take.
 */
package com.obravan.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obravan.ISimpleEventListener;
import com.obravan.account.AccountManager;
import com.obravan.account.RealNameManager;
import com.obravan.config.ConfigManager;
import com.obravan.net.Hosts;
import com.obravan.payment.IPaymentCallback;
import com.obravan.payment.OrderInfo;
import com.obravan.payment.PaymentManager;
import com.obravan.plugins.ad.ADManager;
import com.obravan.plugins.analytics.AnalyticsManager;
import com.obravan.plugins.feedback.FeedbackManager;
import com.obravan.plugins.ota.OTAManager;
import com.obravan.plugins.push.PushManager;
import com.obravan.plugins.share.ShareManager;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.GEOInfo;
import com.obravan.sdk.common.utils.GEOUtils;
import com.obravan.sdk.common.utils.MobileNetworkOperators;
import com.obravan.sdk.common.utils.Utils;
import com.obravan.updater.ApkUtils;
import com.obravan.updater.DownloadHelper;
import com.obravan.web.WebViewManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * Abstract, so a concrete subclass is the activity that actually runs. The static helpers cast
 * s_instance to GameActivity, so that shared instance must be a subclass of this type or those
 * casts throw ClassCastException.
 */
public abstract class GameActivity extends BaseGame {

    /* 游戏是否隐藏UI或在切换到后台 */
    private boolean mUIHidden = false;
    /**
     * Long.MAX_VALUE marks "not hidden". With it, currentTimeMillis() minus the stamp is negative,
     * so hasHideForSeconds cannot report a long absence before a real UI_HIDDEN time has been
     * recorded.
     */
    private long mUIHiddenTimeStamp = Long.MAX_VALUE;
    /**
     * In this class it is only written, in case 4 of onPaymentCallback, where the order is kept
     * while the player logs in again. It is protected so subclasses can act on it afterwards.
     */
    protected OrderInfo orderAfterLogin = null;

    /**
     * Set at the top of finish() and read by onDestroy. When it is true, onDestroy skips the
     * manager shutdown that finish() has already run and terminates the process directly.
     */
    private boolean hasFinished = false;

    /* 支付回调 */
    final IPaymentCallback paymentCallback = new IPaymentCallback() {
        @Override
        public void onFinished(final int statusCode, final int gatewayId, final OrderInfo orderInfo) {
            // A web order gets a JSON result instead of a Lua callback. For example, status 2 for
            // an order with id W7 produces {"order_id": W7's id, "code": 2}, which is handed to
            // the order's webPaymentCallback.
            if (orderInfo.isWebOrder && orderInfo.webPaymentCallback != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure while building or delivering the JSON is logged and
                        // swallowed, so a broken web callback cannot bring down the UI thread.
                        try {
                            JSONObject data = new JSONObject();
                            data.put("order_id", orderInfo.orderId);
                            data.put("code", statusCode);
                            orderInfo.webPaymentCallback.complete(data.toString());
                        } catch (Throwable e) {
                            Log.e("Landlord", "WebPayment Callback Error => " + e.getMessage(), e);
                            e.printStackTrace();
                        }
                    }
                });
                // This return keeps a web order from also being reported to Lua through
                // onPaymentCallback.
                return;
            }
            // Reached for native orders and for web orders whose webPaymentCallback is null.
            onPaymentCallback(statusCode, gatewayId, orderInfo);
        }
    };

    /* 实名认证相关 */
    private RealNameManager realNameManager = null;
    /* 是否已经执行过一次实名认证检测 */
    private boolean isNeedCheckRealName = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Managers are created in this order on every onCreate. PaymentManager also receives
        // paymentCallback, the channel ID and the review-mode flag, which is why payment outcomes
        // arrive at paymentCallback above.
        OTAManager.getInstance().onActivityCreate(this, savedInstanceState);
        AnalyticsManager.getInstance().onActivityCreate(this, savedInstanceState);
        AccountManager.getInstance().onActivityCreate(this, savedInstanceState);
        PaymentManager.getInstance().onActivityCreate(this, savedInstanceState, paymentCallback, getChannelID(), BaseUtils.isReviewMode(this));
        PushManager.getInstance().onActivityCreate(this, savedInstanceState);
        ADManager.getInstance().onActivityCreate(this, savedInstanceState);
        FeedbackManager.getInstance().onActivityCreate(this, savedInstanceState);
        ShareManager.getInstance().onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the account manager takes part in onStart and onRestart.
        AccountManager.getInstance().onActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AccountManager.getInstance().onActivityRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Five managers are notified on stop. Analytics, payment and push are not told about
        // onStop.
        AccountManager.getInstance().onActivityStop(this);
        ADManager.getInstance().onActivityStop(this);
        OTAManager.getInstance().onActivityStop(this);
        FeedbackManager.getInstance().onActivityStop(this);
        ShareManager.getInstance().onActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume notify the same seven managers. Payment uses its own onPause/onResume
        // methods, which take no activity argument.
        AnalyticsManager.getInstance().onActivityPause(this);
        AccountManager.getInstance().onActivityPause(this);
        ADManager.getInstance().onActivityPause(this);
        PaymentManager.getInstance().onPause();
        OTAManager.getInstance().onActivityPause(this);
        FeedbackManager.getInstance().onActivityPause(this);
        ShareManager.getInstance().onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back to the foreground clears the hidden state and restores the sentinel stamp.
        // After this, hasHideForSeconds returns false until the next TRIM_MEMORY_UI_HIDDEN.
        mUIHidden = false;
        mUIHiddenTimeStamp = Long.MAX_VALUE;

        AnalyticsManager.getInstance().onActivityResume(this);
        AccountManager.getInstance().onActivityResume(this);
        ADManager.getInstance().onActivityResume(this);
        PaymentManager.getInstance().onResume();
        OTAManager.getInstance().onActivityResume(this);
        FeedbackManager.getInstance().onActivityResume(this);
        ShareManager.getInstance().onActivityResume(this);
    }

    @Override
    public void finish() {
        // Set before anything else so that onDestroy, which can run after super.finish(), takes
        // the short path.
        hasFinished = true;
        // Only analytics, payment and account are shut down here. The try block means a failure in
        // one of them still lets the connection close and the finish sequence go ahead.
        try {
            AnalyticsManager.getInstance().onAppExit(this);
            PaymentManager.getInstance().onDestroy();
            AccountManager.getInstance().onActivityDestroy(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.i("Landlord", "Game CleanUp.");
        // Asks Lua to close its connections and waits 100 ms before the activity finishes; see
        // closeConnections.
        closeConnections();
        Log.i("Landlord", "Game Finish.");
        super.finish();
        // Runs after super.finish(), so the activity has already been marked finishing when
        // exitProcess is called.
        exitProcess();
    }

    @Override
    protected void onDestroy() {
        Log.w("Landlord", "Game onDestroy => " + hasFinished);
        // The activity is being destroyed without finish() having run. All seven managers are shut
        // down here, a larger set than finish() covers, and then exitProcess is called.
        if (!hasFinished) {
            try {
                AnalyticsManager.getInstance().onAppExit(this);
                PaymentManager.getInstance().onDestroy();
                AccountManager.getInstance().onActivityDestroy(this);
                ADManager.getInstance().onActivityDestroy(this);
                OTAManager.getInstance().onActivityDestroy(this);
                FeedbackManager.getInstance().onActivityDestroy(this);
                ShareManager.getInstance().onActivityDestroy(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            super.onDestroy();
            exitProcess();
        } else {
            super.onDestroy();
            // finish() has already run cleanup and exitProcess. The Cocos2d-x helper now
            // terminates the process.
            Cocos2dxHelper.terminateProcess();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents go to account first and then payment. Both see every intent, and neither one
        // consumes it for the other.
        AccountManager.getInstance().onNewIntent(this, intent);
        PaymentManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AccountManager.getInstance().onAttachedToWindow(this);
        PaymentManager.getInstance().onAttachedToWindow(this);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Every activity result reaches both managers, payment first. Neither one stops the other
        // from seeing the result.
        PaymentManager.getInstance().onActivityResult(request, response, data);
        AccountManager.getInstance().onActivityResult(this, request, response, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AccountManager.getInstance().onActivityConfigurationChanged(this, newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AccountManager.getInstance().onActivitySaveInstanceState(this, outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AccountManager.getInstance().onActivityRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The account SDK gets the back press first and the ad manager second. A true return from
        // either is treated as handled, and only when both return false does the default back
        // behaviour run.
        if (!AccountManager.getInstance().onActivityBackPressed(this)) {
            if (!ADManager.getInstance().onActivityBackPressed(this)) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Lua entry point for quitting. A positive callback handle is released at once and never
     * called. Zero or a negative value means no Lua function was passed.
     */
    public static void gameExit(final int callback) {
        if (callback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
        }
        // The exit flow starts on the UI thread because the account SDK's exit step runs there.
        s_instance.runOnUiThread(new Runnable() {
            public void run() {
                AccountManager.getInstance().doGameExit((GameActivity) s_instance, new IExitCallback() {
                    @Override
                    public void onExit(final boolean needTerminate) {
                        Log.d("Landlord", "SDK Exit...");
                        // Once the SDK confirms exit, the rest of the shutdown waits 300 ms on
                        // myHandler.
                        myHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // When payment gateway 8 is available, its own exit step runs
                                // first. Finishing then depends on its onExit or onCancel
                                // callback.
                                if (PaymentManager.getInstance().isGatewayAvailable(8)) {
                                    PaymentManager.getInstance().ydbaseExit(new IExitCallback() {
                                        @Override
                                        public void onExit(boolean needTerminate) {
                                            // After the YDBASE exit is confirmed, payment is told
                                            // the application is exiting. The activity finishes
                                            // only if cleanUp returns 0; any other code leaves the
                                            // game running.
                                            Log.d("Landlord", "YDBASE Exit");
                                            PaymentManager.getInstance().onApplicationExit();
                                            int code = AccountManager.getInstance().cleanUp();
                                            if (code == 0) {
                                                s_instance.finish();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            Log.d("Landlord", "YDBASE Exit Cancel");
                                            // needTerminate here is the value from the outer SDK
                                            // onExit, not the inner parameter. When it is true, a
                                            // cancelled YDBASE exit still cleans up and finishes,
                                            // but onApplicationExit is not called.
                                            if (needTerminate) {
                                                int code = AccountManager.getInstance().cleanUp();
                                                if (code == 0) {
                                                    s_instance.finish();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    Log.d("Landlord", "Start Game Exit Progress without YDBASE");
                                    // Same sequence as the YDBASE path: notify payment, clean up
                                    // the account, and finish only when cleanUp returns 0.
                                    PaymentManager.getInstance().onApplicationExit();
                                    int code = AccountManager.getInstance().cleanUp();
                                    if (code == 0) {
                                        s_instance.finish();
                                    }
                                }
                            }
                        }, 300L);
                    }

                    public void onCancel() {
                        // If the player cancels the SDK exit, nothing else happens and the game
                        // keeps running.
                        Log.d("Landlord", "SDK Exit Cancel");
                    }
                });
            }
        });
    }

    @Override
    public void sdkFastPay(String cp_order_id, double price, String gid, String gname, String item_name, String payamount,
            String item_code, int channel) {
        // Differs from sdkPay only in setting isFastPay to true. Note the mapping: price goes into
        // payAmount, the payamount string goes into token, and channel becomes the gateway id
        // gwId.
        boolean isSINGLEORDER = isSinglePayOrder(cp_order_id);

        final OrderInfo order = new OrderInfo();
        order.isFastPay = true;
        order.orderId = cp_order_id;
        order.uidStr = gid;
        // The SDK user id comes from the shared s_thirdUid at call time, not from the arguments.
        order.sdkUID = s_thirdUid;
        order.unameStr = gname;
        order.itemName = item_name;
        order.itemId = item_code;
        order.payAmount = price;
        order.token = payamount;
        order.isSinglePlayerOrder = isSINGLEORDER;
        order.gwId = channel;

        // PaymentManager already holds paymentCallback from onCreate, and that callback is where
        // this order's outcome is handled.
        PaymentManager.getInstance().startPay(order);
    }

    @Override
    public void sdkPay(String cp_order_id, double price, String gid, String gname, String item_name, String payamount,
            String item_code, int channel) {

        // Builds the same OrderInfo as sdkFastPay but with isFastPay false.
        boolean isSINGLEORDER = isSinglePayOrder(cp_order_id);

        final OrderInfo order = new OrderInfo();
        order.isFastPay = false;
        order.orderId = cp_order_id;
        order.uidStr = gid;
        order.sdkUID = s_thirdUid;
        order.unameStr = gname;
        order.itemName = item_name;
        order.itemId = item_code;
        order.payAmount = price;
        order.token = payamount;
        order.isSinglePlayerOrder = isSINGLEORDER;
        order.gwId = channel;

        PaymentManager.getInstance().startPay(order);
    }

    /**
     * Maps payment status codes to Lua callbacks. Codes 1 and 5 both report success, for example
     * "1,A100,coin60,2" for order A100, item coin60 and gateway 2. Codes not listed here produce
     * no callback at all.
     */
    protected void onPaymentCallback(int statusCode, int gatewayId, OrderInfo orderInfo) {
        switch (statusCode) {
        case 1:
        case 5:
            String data = "1," + orderInfo.orderId + "," + orderInfo.itemId + "," + gatewayId;
            setLuaCallback(LuaCallback, data);
            break;
        case 2:
            // Status 2 reports "-9" to the pending Lua callback.
            setLuaCallback(LuaCallback, "-9");
            break;
        case 3:
            // Status 3 reports through setLuaCallbackError instead of a data string.
            setLuaCallbackError();
            break;
        case 4:
            // Status 4 means the login has expired. The player sees a toast, Lua's global
            // forceRelogin is called with an empty argument, and the order is kept in
            // orderAfterLogin.
            showToast("用户登录信息已过期，请重新登录。", Toast.LENGTH_LONG);
            setGlobalLuaCallback("forceRelogin", "");
            orderAfterLogin = orderInfo;
            break;
        case -3:
            // Status -3 is passed to Lua unchanged as "-3". Other codes not listed fall to the
            // default case and produce no callback.
            setLuaCallback(LuaCallback, "-3");
            break;
        default:
            break;
        }
    }

    public void validate() {
        AccountManager.getInstance().validate(this);
    }

    public void sdkLogin(String gid, String ukey, String cb, int displayMode) {
        AccountManager.getInstance().startLogin(this, gid, ukey, cb, displayMode);
    }

    public void sdkGameCenter() {
        AccountManager.getInstance().startGameCenter(this);
    }

    @Override
    protected String getCurrentChannelID() {
        // The current channel ID is the CP id from BaseGame.
        return getCPID();
    }

    @Override
    protected int getCurrentPayConfirmMode() {
        return PaymentManager.getInstance().getCurrentPayConfirmMode();
    }

    @Override
    protected int supportOnlinePayment() {
        return PaymentManager.getInstance().supportOnlinePayment();
    }

    @Override
    protected int supportSmsPayment() {
        return PaymentManager.getInstance().supportSmsPayment();
    }

    /**
     * 从配置中读取服务器地址，配置缺失时抛出异常
     */
    @Override
    protected void initHosts() {
        // All five keys are required. A missing SERVER object or any missing key throws, and it is
        // rethrown as IllegalArgumentException. Fields read before the failing key keep their new
        // values; for example, if PATCH is missing, API, PAY and GAME have already been set.
        JSONObject json;
        try {
            json = ConfigManager.getConfig(this).getJSONObject("SERVER");
            Hosts.API_SERVER = json.getString("API");
            Hosts.PAY_SERVER = json.getString("PAY");
            Hosts.GAME_SERVER = json.getString("GAME");
            Hosts.PATCH_SERVER = json.getString("PATCH");
            Hosts.AVATAR_UPLOAD_URL = json.getString("AVATAR");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Landlord", "Config Not Found : SERVER");
            throw new IllegalArgumentException("Config Not Found : SERVER");
        }
    }

    /**
     * Returns "" when there is no location, when the city code is negative, or when serialising
     * the location gives null. Otherwise it returns the location's JSON text.
     */
    public static String getUserLocation() {
        String ret = "";
        GEOInfo location = GEOUtils.getLatestLocation(s_instance);
        if (location != null && location.getCityCode() >= 0) {
            String temp = location.toJSONStr();
            if (temp != null) {
                ret = temp;
            }
        }
        return ret;
    }

    @Override
    protected String getCustomerServiceQQ() {
        // The config entry wins. When the key is absent, BaseGame's default value is used.
        return ConfigManager.getConfig(this).optString("SERVICE_QQ", super.getCustomerServiceQQ());
    }

    @Override
    protected String getCustomerServiceTel() {
        return ConfigManager.getConfig(this).optString("SERVICE_TEL", super.getCustomerServiceTel());
    }

    public static void share(String title, String content, String imageurl, String target_url, String description) {
        AccountManager.getInstance().share(title, content, imageurl, target_url, description);
    }

    public static int getCurrentCarrier() {
        return MobileNetworkOperators.getCurrentCarrier();
    }

    public static int isPaymentGatewayAvailable(int gatewayId) {
        // The boolean is turned into 1 or 0 because the Lua bridge passes integers, and the result
        // is logged.
        boolean available = PaymentManager.getInstance().isGatewayAvailable(gatewayId);
        Log.d("Landlord", "Check Availablity for Gateway : " + gatewayId + " => " + (available ? 1 : 0));
        return available ? 1 : 0;
    }

    public static void callExtendInfoSubmit(String userId, String balance, String roomId, String userName, String vipLevel, String serverId) {
        // User info is handed out in this order: analytics sign-in, then push with the CP id, then
        // the account SDK.
        AnalyticsManager.getInstance().onAccountSignIn(userId, userName);
        PushManager.getInstance().setUserInfo(s_instance, BaseGame.getCPID(), userId, userName);
        AccountManager.getInstance().callExtendInfoSubmit((GameActivity) s_instance, userId, balance, roomId, userName, vipLevel, serverId);
    }

    @Override
    protected boolean isMoreGamesEnabled() {
        return AccountManager.getInstance().isMoreGamesEnabled();
    }

    public static void viewMoreGames() {
        // The more-games screen is opened on the UI thread.
        s_instance.runOnUiThread(new Runnable() {
            public void run() {
                AccountManager.getInstance().viewMoreGames((GameActivity) s_instance);
            }
        });
    }

    public static void logEvent(String eventId) {
        // The analytics bridges below forward their arguments unchanged, with s_instance as the
        // context.
        AnalyticsManager.getInstance().onEvent(s_instance, eventId);
    }

    public static void logEventWithParam(String eventId, String params) {
        AnalyticsManager.getInstance().onEvent(s_instance, eventId, params);
    }

    public static void logRewards(String eventId, int amount, float coins, int itemType) {
        AnalyticsManager.getInstance().bonus(s_instance, eventId, amount, coins, itemType);
    }

    public static void logItemUse(String itemId, int amount, float price) {
        AnalyticsManager.getInstance().use(s_instance, itemId, amount, price);
    }

    public static void logItemBuy(String itemId, int amount, float price) {
        AnalyticsManager.getInstance().buy(s_instance, itemId, amount, price);
    }

    public static void logStartLevelEvent(String levelId) {
        AnalyticsManager.getInstance().startLevel(s_instance, levelId);
    }

    public static void logFinishLevelEvent(String levelId) {
        AnalyticsManager.getInstance().finishLevel(s_instance, levelId);
    }

    public static void logFailLevelEvent(String levelId) {
        AnalyticsManager.getInstance().failLevel(s_instance, levelId);
    }

    /**
     * Returns true only while hidden and only when the elapsed time is strictly greater than the
     * limit. For example, with time 600 and a hidden stamp of T, the result at T+600000 ms is
     * false and at T+600001 ms it is true.
     */
    public boolean hasHideForSeconds(int time) {
        if (mUIHidden) {
            long diff = System.currentTimeMillis() - mUIHiddenTimeStamp;
            Log.w("Landlord", "UI HIDDEN TIME => " + (diff / 1000));
            if (diff > time * 1000) {
                return true;
            }
        }
        return false;
    }

    private void closeConnections() {
        /* Close game connections */
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("closeConnections", "1");
            }
        });
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.w("Landlord", "onTrimMemory => " + level);
        // A UI_HIDDEN trim records when the UI was hidden. A later trim at MODERATE level or
        // higher ends the process if the game has been hidden for more than 600 seconds. For
        // example, a MODERATE trim 11 minutes after hiding terminates; one after 5 minutes does
        // nothing. Levels between the two, such as BACKGROUND, are ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            mUIHidden = true;
            mUIHiddenTimeStamp = System.currentTimeMillis();
            Log.w("Landlord", "UI HIDDEN => " + mUIHiddenTimeStamp);
        } else if (level >= TRIM_MEMORY_MODERATE) {
            if (hasHideForSeconds(10 * 60)) { // in background for more than 10
                                              // mins.
                Log.w("Landlord", "onTrimMemory => Force Exit In Background.");
                Cocos2dxHelper.terminateProcess();
            }
        }
    }

    /**
     * The ad bridges below return -9 when there is no activity instance. Otherwise they return
     * ADManager's result unchanged.
     */
    public static int showFloatingAd(int source) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().showFloatingAd((GameActivity) s_instance, source);
    }

    public static int hideFloatingAd(int source) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().hideFloatingAd((GameActivity) s_instance, source);
    }

    /**
     * The size-string bridges turn both "no instance" and a null size into "", so Lua never
     * receives null.
     */
    public static String getBannerAdSize(int source) {
        if (s_instance == null) {
            return "";
        }
        String size = ADManager.getInstance().getBannerAdSize((GameActivity) s_instance, source);
        return size != null ? size : "";
    }

    /**
     * Position, size, bar id and interval are passed through unchanged; nothing is checked or
     * scaled here.
     */
    public static int showBannerAd(int source, int provider, int xOff, int yOff, int width, int height, int barId, int barInterval) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().showBannerAd((GameActivity) s_instance, source, provider, xOff, yOff, width, height, barId, barInterval);
    }

    public static int closeBannerAd(int source, int provider) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().closeBannerAd((GameActivity) s_instance, source, provider);
    }

    public static int isAdVisible(int source, int provider, int id) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().isAdVisible((GameActivity) s_instance, source, provider, id);
    }

    public static String getNativeAdSize(int source) {
        if (s_instance == null) {
            return "";
        }
        String size = ADManager.getInstance().getNativeAdSize((GameActivity) s_instance, source);
        return size != null ? size : "";
    }

    public static int showNativeAd(int source, int provider, int xOff, int yOff, int width, int height, int barId, int barInterval) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().showNativeAd((GameActivity) s_instance, source, provider, xOff, yOff, width, height, barId, barInterval);
    }

    public static int closeNativeAd(int source, int provider) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().closeNativeAd((GameActivity) s_instance, source, provider);
    }

    public static int showInterstitialAd(int source) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().showInterstitialAd((GameActivity) s_instance, source);
    }

    public static int hideInterstitialAd(int source) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().hideInterstitialAd((GameActivity) s_instance, source);
    }

    public static int showRewardAd(int source) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().showRewardAd((GameActivity) s_instance, source);
    }

    public static int hideRewardAd(int source) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().hideRewardAd((GameActivity) s_instance, source);
    }

    public static int isAdAvailable(int source, int provider) {
        if (s_instance == null) {
            return -9;
        }
        // Availability is logged with the provider before it is returned.
        int avail = ADManager.getInstance().isAdAvailable((GameActivity) s_instance, source, provider);
        Log.d("Landlord", "isAdAvailable => " + provider + " : " + avail);
        return avail;
    }

    public static int initAd(String adConfig) {
        if (s_instance == null) {
            return -9;
        }
        // The ad config string is logged only in debug mode.
        if (IS_DEBUG_MODE) {
            Log.d("Landlord", "AdConfig => " + adConfig);
        }
        return ADManager.getInstance().initAd((GameActivity) s_instance, adConfig);
    }

    public static int showAdUserProtocol(int provider) {
        if (s_instance == null) {
            return -9;
        }
        return ADManager.getInstance().showUserProtocol((GameActivity) s_instance, provider);
    }

    public static String getAdUserProtocolStatus(int provider) {
        if (s_instance == null) {
            return "";
        }
        // A null protocol status from ADManager becomes "".
        String result = ADManager.getInstance().getUserProtocolStatus((GameActivity) s_instance, provider);
        return result != null ? result : "";
    }

    public boolean needCheckRealName() {
        // Stays false until checkRealNameBindingStatus is first called, and nothing in this class
        // sets it back.
        return isNeedCheckRealName;
    }

    /**
     * 第一次调用时创建实例，之后均使用此实例
     */
    public RealNameManager getRealNameManager() {
        if (realNameManager == null) {
            realNameManager = new RealNameManager();
        }
        return realNameManager;
    }

    /**
     * 检测实名认证状态
     */
    public static void checkRealNameBindingStatus(String imeiAddition, int autoCallback) {
        if (s_instance == null) {
            return;
        }
        GameActivity instance = (GameActivity) s_instance;
        // The flag is set before the check is delegated, so needCheckRealName returns true even if
        // the check itself fails. An autoCallback of 1 becomes true; any other value becomes
        // false.
        instance.isNeedCheckRealName = true;
        instance.getRealNameManager().checkRealNameBindingStatus(imeiAddition, autoCallback == 1);
    }

    /**
     * 查询订单状态
     */
    public static void queryOrder(String orderId) {
        // Only starts the query; the result arrives later through orderQueryCallback.
        PaymentManager.getInstance().queryOrder(orderId);
    }

    /**
     * 订单查询结果回调
     */
    public void orderQueryCallback(String data) {
        Log.d("Landlord", "Order Query Callback => " + data);
        try {
            // Parsing and re-serialising the data means invalid JSON throws here and Lua is never
            // called. Valid input reaches Lua's QueryOrderCallback on the GL thread in the form
            // JSONObject produces.
            JSONObject json = new JSONObject(data);
            final String result = json.toString();
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("QueryOrderCallback", result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测计费代码能否使用
     */
    public static int checkPayCode(String paycode) {
        // Returns PaymentManager's check result unchanged.
        return PaymentManager.getInstance().checkPayCode(paycode);
    }

    /** 检测更新 */
    public static int checkForUpdate(String tag) {
        Log.d("Landlord", "Checking for Update => [" + tag + "]");
        // The tag is saved before the OTA check, so the stored tag is the same one the check uses.
        Utils.saveUserTag(s_instance, tag);
        return OTAManager.getInstance().checkForUpdate((GameActivity) s_instance, tag);
    }

    /* GameWebView */
    public int openWebView(String url, int type) {
        // Returns -1 while web views are disabled. Otherwise the new view is attached to
        // mFrameLayout, and the manager's result is returned.
        if (!WebViewManager.getInstance().isEnabled()) {
            Log.e("Landlord", "GameWebView Disabled.");
            return -1;
        }
        return WebViewManager.getInstance().createGameWebView(this, mFrameLayout, type, url);
    }

    public void closeWebView(int type) {
        if (!WebViewManager.getInstance().isEnabled()) {
            Log.e("Landlord", "GameWebView Disabled.");
            return;
        }
        // Zero or a negative type removes every game web view. A positive type removes only that
        // one.
        if (type <= 0) {
            WebViewManager.getInstance().removeAllGameWebViews(this);
        } else {
            WebViewManager.getInstance().removeGameWebView(this, type);
        }
    }

    public static int initGameWebView() {
        if (s_instance != null) {
            // init is queued on the UI thread, and 1 is returned as soon as it is queued, not when
            // init has finished.
            s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewManager.getInstance().init(GameApplication.getInstance());
                }
            });
            return 1;
        }
        return -1;
    }

    public static int isGameWebViewEnabled() {
        if (s_instance != null) {
            // A three-way result: 1 enabled, 0 disabled, -1 when there is no activity.
            return WebViewManager.getInstance().isEnabled() ? 1 : 0;
        }
        return -1;
    }

    public static int launchWebView(String url, int type) {
        if (s_instance != null) {
            // Returns -1 when there is no activity; otherwise it returns openWebView's own code.
            return ((GameActivity) s_instance).openWebView(url, type);
        }
        return -1;
    }

    public static void removeWebView(int type) {
        if (s_instance != null) {
            ((GameActivity) s_instance).closeWebView(type);
        }
    }

    /**
     * 添加给定路径到WebView缓存路径
     */
    public static void addSearchPathToWebViewCache(String path) {
        // These cache-path helpers need no activity instance and only change WebViewManager's
        // static cache list.
        Log.d("Landlord", "addSearchPathToWebViewCache => " + path);
        WebViewManager.getInstance().addPathToStaticCache(path);
    }

    /** 从缓存路径列表中移除给定路径 */
    public static void removeSearchPathFromWebViewCache(String path) {
        Log.d("Landlord", "removeSearchPathFromWebViewCache => " + path);
        WebViewManager.getInstance().removePathFromStaticCache(path);
    }

    /** 清除WebView缓存路径列表 */
    public static void clearWebViewSearchPath() {
        Log.d("Landlord", "clearWebViewSearchPath");
        WebViewManager.getInstance().clearStaticCachePath();
    }

    /** 清除缓存 */
    public static void clearWebCache() {
        if (s_instance != null) {
            s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The manager's own cache is cleared only if it is enabled. A throwaway
                        // WebView then calls clearCache(true); Android's WebView cache is per
                        // application, so this also clears it for every other WebView, disk files
                        // included.
                        if (WebViewManager.getInstance().isCacheEnabled()) {
                            WebViewManager.getInstance().clearCache();
                        }
                        WebView webView = new WebView(s_instance);
                        webView.clearCache(true);
                        webView.destroy();
                    } catch (Throwable e) {
                        Log.e("Landlord", "clearWebCache error => " + e.getMessage(), e);
                    }
                }
            });
        }
    }

    /* Feedback */
    public static int isFeedbackEnabled() {
        if (s_instance != null) {
            // The feedback and share bridges below return -1 when there is no activity. Otherwise
            // they return the manager's result, with enabled flags given as 1 or 0.
            return FeedbackManager.getInstance().isEnabled() ? 1 : 0;
        }
        return -1;
    }

    public static int launchFeedback(String gid, String gname, String vip, String extra) {
        if (s_instance != null) {
            return FeedbackManager.getInstance().launchFeedback((GameActivity) s_instance, gid, gname, vip, extra);
        }
        return -1;
    }

    public static int getFeedbackUnreadCount() {
        if (s_instance != null) {
            return FeedbackManager.getInstance().getUnreadMessageCount((GameActivity) s_instance);
        }
        return -1;
    }

    public static void updateFeedbackUnreadCount(int count) {
        // Pushes the count into Lua as a string, for example 3 becomes "3".
        callLuaGlobalFunction("updateFeedbackUnreadCount", String.valueOf(count));
    }

    /* Social Share */
    public static int isShareEnabled() {
        if (s_instance != null) {
            return ShareManager.getInstance().isEnabled() ? 1 : 0;
        }
        return -1;
    }

    public static int launchShare(String title, String content, String link, String imagePath) {
        if (s_instance != null) {
            return ShareManager.getInstance().launchShare((GameActivity) s_instance, title, content, link, imagePath);
        }
        return -1;
    }

    /** 触发渠道内更新 */
    public static int checkForChannelUpdate() {
        if (s_instance == null) {
            return -1;
        }
        // Returns 1 once the request is passed on. The outcome of the channel update check is not
        // reflected in the return value.
        AccountManager.getInstance().checkForUpdate((GameActivity) s_instance);
        return 1;
    }

    public static int downloadAndInstallApp(final String url, final String localFileName, String checksum, int needCallback) {
        if (s_instance == null) {
            return -1;
        }
        // An empty url or file name returns -1 before any download starts.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localFileName)) {
            return -1;
        }

        ISimpleEventListener listener = null;
        // A listener exists only when needCallback is exactly 1. Each event reaches Lua as
        // "file,eventId[,message]"; for example, a.apk with event 3 and message "ok" gives
        // "a.apk,3,ok", and with an empty message gives "a.apk,3".
        if (needCallback == 1) {
            listener = new ISimpleEventListener() {

                @Override
                public void onEvent(int eventId, String message) {
                    String data = localFileName + "," + eventId;
                    if (!TextUtils.isEmpty(message)) {
                        data += "," + message;
                    }
                    callLuaGlobalFunction("downloadAndInstallAppCallback", data);
                }
            };
        }

        // The listener may be null here, and DownloadHelper's return code goes straight back to
        // Lua.
        return DownloadHelper.downloadAndInstallApp((GameActivity) s_instance, url, localFileName, checksum, listener);
    }

    public static int installApp(String path) {
        if (s_instance == null) {
            return -1;
        }
        if (TextUtils.isEmpty(path)) {
            return -1;
        }

        // Returns -1 for a missing instance or empty path, otherwise 1 or 0 depending on what
        // ApkUtils reports.
        boolean installed = ApkUtils.installApk(s_instance, path);
        return installed ? 1 : 0;
    }

    public static int unInstallApp(String packageName) {
        if (s_instance == null) {
            return -1;
        }
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        // Same coding as installApp: -1 for bad input, otherwise 1 or 0 from ApkUtils.
        boolean result = ApkUtils.unInstallApp(s_instance, packageName);
        return result ? 1 : 0;
    }

    public FrameLayout getFrameLayout() {
        // This is the same container that openWebView hands to WebViewManager.
        return this.mFrameLayout;
    }

    /**
     * 实名认证检测
     */
    public static int checkRealNameAuth(String sign) {
        // Unlike most bridges here, this one does not check s_instance first. A null instance is
        // passed to AccountManager as null, and its code is returned unchanged.
        return AccountManager.getInstance().checkRealNameAuth((GameActivity) s_instance, sign);
    }

    /**
     * 开始实名认证
     */
    public static int startRealNameAuth(String sign) {
        // Like checkRealNameAuth, there is no instance check, and AccountManager's code is
        // returned as is.
        return AccountManager.getInstance().startRealNameAuth((GameActivity) s_instance, sign);
    }
}
