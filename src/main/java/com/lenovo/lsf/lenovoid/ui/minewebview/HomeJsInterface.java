/*
 * Serves as the JavaScript bridge for a WebView page. Each @JavascriptInterface method logs its
 * call, and most return fixed values (empty strings, 1 or true) or take no other action.
 * getDeviceInfo builds a '%'-joined device string from Build and Locale. getGameWorldNativeUI
 * clamps a UI type code and dispatches it to private handlers that only log. mainHandler turns
 * messages with what 100 or 101 into javascript: URLs loaded into the held web view, passing
 * msg.obj as a quoted string argument to a page function. The activity and web view references
 * come from the constructor and are shared by the methods that use them.
 */
package com.lenovo.lsf.lenovoid.ui.minewebview;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.util.Locale;

public class HomeJsInterface {
    
    private String TAG = HomeJsInterface.class.getSimpleName();
    
    /**
     * Values of Message.what that mainHandler recognises; each selects which page function
     * receives msg.obj.
     */
    private final static int MSG_RETURN_TOKEN = 100;
    private final static int MSG_RETURN_USER_ID = 101;
    
    /**
     * Set once by the constructor; only getNormalUid touches it, and calls on a null reference
     * would throw.
     */
    HomeHtmlActivity mHomeHtmlActivity;
    
    HomeWebView mHomeWebView;
    
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so handleMessage, and with it loadUrl, runs on that thread.
     */
    Handler mainHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RETURN_TOKEN:
                    
                    try {
                        // For msg.obj "abc" this yields javascript:onReceiveLenovoIdToken("abc");
                        // a null obj becomes the text "null", and a non-String obj throws
                        // ClassCastException into the catch below.
                        String jsMethod = "javascript:onReceiveLenovoIdToken(\"" + (String)msg.obj + "\")";
                        mHomeWebView.loadUrl(jsMethod);
                    } catch (Exception e) {
                        // The failure is logged and swallowed, so one bad message does not stop
                        // later messages from being handled.
                        LogUtil.d("777", "return token error.", e);
                    }
                    break;   
                case MSG_RETURN_USER_ID:
                    try {
                        String jsMethod = "javascript:onReceiveLenovoIdUserId(\"" + (String)msg.obj + "\")";
                        mHomeWebView.loadUrl(jsMethod);
                    } catch (Exception e) {
                           LogUtil.d("777", "return userid error.", e);
                    }
                    break;    
                default:
                    break;
            }
        }
    };
    
    /**
     * Valid UI codes run from TYPE_HOME (0) to TYPE_NEW (4); TYPE_MAX is the exclusive upper bound
     * used for clamping.
     */
    private static final int TYPE_MAX = 5;
    private static final int TYPE_HOME = 0;
    private static final int TYPE_DETAIL = 1;
    private static final int TYPE_RANK = 2;
    private static final int TYPE_CATEGORY = 3;
    private static final int TYPE_NEW = 4;
    
    /**
     * <p>
     * Constructor.
     * </p>
     * 
     * @param homeHtmlActivity
     * @param homeWebView
     */
    public HomeJsInterface(HomeHtmlActivity homeHtmlActivity, HomeWebView homeWebView) {
        LogUtil.d("777", "HomeJsInterface");
        mHomeWebView = homeWebView;
        mHomeHtmlActivity = homeHtmlActivity;
    }
    
    /**
     * <p>
     * Get DeviceId. Always empty.
     * </p>
     */
    @JavascriptInterface
    public String getDeviceId() {
        LogUtil.d("777", "getDeviceId");
        return "";
    }
    
    /**
     * <p>
     * Get the normal uid. Always empty.
     * </p>
     */
    @JavascriptInterface
    public String getNormalUid() {
        // The returned context is discarded.
        mHomeHtmlActivity.getApplicationContext();
        LogUtil.d("777", "getNormalUid");
        return "";
    }
    
    @JavascriptInterface
    public void requestLenovoIdToken() {
        LogUtil.d("777", "requestLenovoIdToken");
        // Returns at once; the work runs on a separate thread.
        startLenovoIdTokenTask();
    }
    
    @JavascriptInterface
    public String getLenovoIdUserName() {
        LogUtil.d("777", "getLenovoIdUserName");
        return "";
    }
    
    @JavascriptInterface
    public void requestLenovoIdUserId(String productId) {
        LogUtil.d("777", "requestLenovoIdUserId");
    }
    
    @JavascriptInterface
    public void requestLenovoIdUserId() {
        LogUtil.d("777", "requestLenovoIdUserId");
    }
    
    /**
     * <p>
     * Always reports that the page runs inside the client.
     * </p>
     */
    @JavascriptInterface
    public boolean isGameWorldClient() {
        LogUtil.d("777", "isGameWorldClient");
        return true;
    }
    
    /**
     * <p>
     * get device info
     * </p>
     * 
     * @return String Return the Android release, language, brand, device, model and display, "%" seperate each option param
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        // With release "13" and language "en" the result starts "13%en%", followed by brand,
        // device, model and display, giving six fields and five separators.
        return Build.VERSION.RELEASE + "%" + Locale.getDefault().getLanguage() + "%"
            + Build.BRAND + "%" + Build.DEVICE + "%" + Build.MODEL + "%"
            + Build.DISPLAY;
    }
    
    /**
     * <p>
     * get device screen width, always 1
     * </p>
     */
    @JavascriptInterface
    public int getScreenWidth() {
        LogUtil.d("777", "8");
        return 1;
    }
    
    /**
     * <p>
     * get device screen height, always 1
     * </p>
     */
    @JavascriptInterface
    public int getScreenHeight() {
        LogUtil.d("777", "9");
        return 1;
    }
    
    /**
     * <p>
     * get device density Dpi, always 1
     * </p>
     */
    @JavascriptInterface
    public int getDeviceDpi() {
        LogUtil.d("777", "10");
        return 1;
    }
    
    /**
     * <p>
     * get the version code of game world client, always 1
     * </p>
     */
    @JavascriptInterface
    public int getGameWorldVersionCode() {
        LogUtil.d("777", "11");
        return 1;
    }
    
    /**
     * <p>
     * get the version name of game world client, always empty
     * </p>
     */
    @JavascriptInterface
    public String getGameWorldVersionName() {
        LogUtil.d("777", "12");
        return "";
    }
    
    /**
     * 
     * 下载游戏 JS方法.
     * 
     * @param gameId
     */
    @JavascriptInterface
    public void downloadGame(String gameId) {
        LogUtil.d("777", "13");
    }
    
    /**
     * 
     * getGameWorldNativeUI.
     * 
     * @param uiType
     * @param data
     */
    @JavascriptInterface
    public void getGameWorldNativeUI(int uiType, String data) {
        
        // Out-of-range codes fall back to the home screen, e.g. 7 or -1 both become 0.
        if (uiType >= TYPE_MAX || uiType < TYPE_HOME) {
            uiType = TYPE_HOME;
        }
        
        // Only the detail screen needs data; a null data for it ends the call before dispatch,
        // while the other types ignore data.
        if (uiType == TYPE_DETAIL && data == null) {
            return;
        }
        
        switch (uiType) {
            case TYPE_HOME: {
                callNativeHomeUI();
                break;
            }
            case TYPE_DETAIL: {
                callNativeDetailUI(data);
                break;
            }
            // The "new" type is routed to the same handler as home.
            case TYPE_NEW: {
                callNativeHomeUI();
                break;
            }
            case TYPE_RANK: {
                callNativeRankUI();
                break;
            }
            case TYPE_CATEGORY: {
                callNativeCategoryUI();
                break;
            }
            default:
                callNativeHomeUI();
                break;
        }
        
        return;
    }
    
    private void callNativeCategoryUI() {
        LogUtil.d("777", "13");
        return;
    }
    
    private void callNativeRankUI() {
        LogUtil.d("777", "13");
        return;
    }
    
    private void callNativeHomeUI() {
        LogUtil.d("777", "13");
        return;
    }
    
    private void callNativeDetailUI(String params) {
        LogUtil.d("777", "14");
        return;
    }
    
    private void startLenovoIdTokenTask() {
        // A new named thread is started on every request.
        final HandlerThread handlerThread = new HandlerThread("Get_Lenovo_ID_Token");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        // The only posted task quits the looper, so the thread ends after running it;
        // handlerThread is final so the anonymous Runnable can capture it.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                handlerThread.quit();
            }
        });
    }
    
    private void startLenovoIdUserIdTask() {
    }
    
    private void startLenovoIdUserIdTask(String productId) {
    }
}
