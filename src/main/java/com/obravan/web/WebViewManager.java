/*
 * Manages web views shown over a Cocos2d-x game through one lazily created instance. init runs at
 * most once and enables the manager only in the main process, on OS version 23 or later, and when
 * the GAME_WEBVIEW config does not disable it. Every other public method except the cache
 * pass-throughs first checks isEnabled. createGameWebView hands out an id at once and builds,
 * wires and attaches the view later on the UI thread. removeGameWebView tears one view down and
 * reports it to Lua through webViewCallBack. Each view gets a JSApi that lets page scripts close
 * the view, start a payment or clear the cache.
 */
package com.obravan.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.payment.OrderInfo;
import com.obravan.payment.PaymentManager;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.PrefUtil;
import com.obravan.web.jsbridge.JSCallbackHandler;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class WebViewManager {
    private static final String TAG = "Landlord";
    
    private boolean isInited = false;
    private boolean isEnabled = false;
    private boolean isDebugMode = false;
    /**
     * Defaults to 2 and is overwritten by the CACHE_MODE config value; isCacheEnabled treats any
     * value above 0 as enabled.
     */
    private int cacheMode = 2;
    
    private static WebViewManager _instance;
    
    /**
     * The instance is created on the first call and the same instance is returned after that.
     */
    public static WebViewManager getInstance() {
        if (_instance == null) {
            _instance = new WebViewManager();
        }
        
        return _instance;
    }
    
    /**
     * Methods exposed to page scripts; each instance is bound to the activity and web view it was
     * created for.
     */
    class JSApi {
        private GameActivity gameActivity;
        private GameWebView webView;
        
        public JSApi(GameActivity activity, GameWebView gameWebView) {
            gameActivity = activity;
            webView = gameWebView;
        }
        
        /**
         * Only schedules removal on the UI thread and returns "1" at once, before the view is
         * actually removed.
         */
        @JavascriptInterface
        public String exitGame(Object object) {
            Log.d(TAG, "exitGame called = " + object);
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        removeGameWebView(gameActivity, webView.getId());
                        
                    } catch (Exception e) {
                        Log.e(TAG, "GameWebView Handler Exit Error => " + e.getMessage(), e);
                        e.printStackTrace();
                    }
                }
            });
            
            return "1";
        }
        
        @JavascriptInterface
        public void startPay(Object object, JSCallbackHandler webPaymentCallback) {
            Log.d(TAG, "startPay called = " + object.toString());
            try {
                JSONObject json = new JSONObject(object.toString());
                
                final OrderInfo orderInfo = new OrderInfo();
                
                orderInfo.isFastPay = false;
                orderInfo.orderId = json.getString("order_id");
                orderInfo.sdkUID = GameActivity.s_thirdUid;
                
                orderInfo.uidStr = json.getString("uid");
                orderInfo.unameStr = json.getString("username");
                orderInfo.itemName = json.getString("product_name");
                orderInfo.itemId = json.getString("product_id");
                orderInfo.payAmount = json.getDouble("amount");
                orderInfo.token = json.getString("token");
                
                orderInfo.isWebOrder = true;
                orderInfo.webPaymentCallback = webPaymentCallback;
                
                // 设置 AccessToken
                PrefUtil.setAccessToken(gameActivity.getApplicationContext(), orderInfo.token);
                
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        PaymentManager.getInstance().startPay(orderInfo);
                    }
                });
                
            } catch (Exception e) {
                Log.e(TAG, "GameWebView Handler startPay Error => " + e.getMessage(), e);
                e.printStackTrace();
            }
        }
        
        /**
         * Clears the shared manager cache, and this view's cache with true passed so disk files
         * are included too.
         */
        @JavascriptInterface
        public String clearCache(Object object) {
            Log.d(TAG, "clearCache called = " + object);
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GameWebViewManager.clearCache();
                        webView.clearCache(true);
                        
                    } catch (Exception e) {
                        Log.e(TAG, "GameWebView Handler clearCache Error => " + e.getMessage(), e);
                        e.printStackTrace();
                    }
                }
            });
            
            return "1";
        }
    }
    
    //-------------------------------------------
    // WebView
    //-------------------------------------------
    private SparseArray<GameWebView> gameWebViews;
    /**
     * Ids start at 1 and only increase, so 0 is never issued and ids are not reused while the
     * counter does not overflow.
     */
    private int webViewIndex = 1;
    
    /**
     * Returns 0 on null app, a repeat call, a non-main process, an old OS or a config that
     * disables the view. It returns 1 otherwise, even when an exception leaves isEnabled false.
     * isInited is set before any check, so a failed init is never retried.
     */
    public int init(GameApplication app) {
        if (app == null) return 0;
        if (isInited) return 0;
        isInited = true;
        
        if (!BaseUtils.isMainProcess(app)) {
            Log.w(TAG, "GameWebView disabled => not main process");
            return 0;
        }
        
        int osVer = BaseUtils.getOsVersion();
        if (osVer < 23) {
            Log.w(TAG, "GameWebView disabled => too old os version: " + osVer);
            return 0;
        }
        
        Log.d(TAG, "GameWebView Initializing...");
        
        try {
            JSONObject config = ConfigManager.getConfig(app);
            JSONObject jwv = config.optJSONObject("GAME_WEBVIEW");
            
            if (jwv != null) {
                String enabled = jwv.optString("ENABLED", "1");
                if ("0".equals(enabled)) {
                    Log.w(TAG, "GameWebView disabled in config.");
                    return 0;
                }
                
                // A non-numeric CACHE_MODE throws NumberFormatException; the Throwable catch below
                // leaves the manager disabled.
                cacheMode = Integer.parseInt(jwv.optString("CACHE_MODE", "2"));
                
                String debug_mode = jwv.optString("DEBUG_MODE", "0");
                isDebugMode = "1".equals(debug_mode);
                
            } else {
                // Without a GAME_WEBVIEW section, debug mode follows the activity's flag and
                // cacheMode keeps its default of 2.
                isDebugMode = GameActivity.IS_DEBUG_MODE;
            }
            
            Log.d(TAG, "GameWebView Cache Mode => " + cacheMode);
            Log.d(TAG, "GameWebView Debug Mode => " + isDebugMode);
            
            // Init WebView
            GameWebViewManager.init(app, cacheMode, isDebugMode);
            
            gameWebViews = new SparseArray<GameWebView>();
            
            isEnabled = true;
            
        } catch (Throwable t) {
            Log.e(TAG, "GAME_WEBVIEW Init Error => " + t.getMessage(), t);
            t.printStackTrace();
        }
        
        Log.d(TAG, "GameWebView Init Finished => " + isEnabled);
        
        return 1;
    }
    
    public boolean isEnabled() {
        return isEnabled;
    }
    
    public boolean isCacheEnabled() {
        return isEnabled && cacheMode > 0;
    }
    
    public boolean isDebugMode() {
        return isDebugMode;
    }
    
    /**
     * fitContent 1 wraps the content, and any other value fills the parent. A null parent leaves
     * the view loaded but not attached.
     */
    public int createGameWebView(final GameActivity gameActivity, final ViewGroup parent, final int fitContent, String url) {
        if (!isEnabled) {
            Log.e(TAG, "GameWebView Disabled.");
            return -1;
        }
        
        // The id is taken on the calling thread so it can be returned at once. The view enters
        // gameWebViews only when the UI runnable runs, and getGameWebView returns null before
        // that.
        final int webViewId = webViewIndex++;
        
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GameWebView webView = GameWebViewManager.createGameWebView(gameActivity, webViewId);
                gameWebViews.put(webViewId, webView);
                
                Log.d(TAG, "Create webview => " + webView.getId());
                
                // exit game
                View.OnKeyListener onKey = new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Other keys return false and pass on. BACK is always consumed, but only
                        // ACTION_DOWN acts: it goes back in history or asks for confirmation.
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return false;
                            
                        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // 如果页面可以后退
                            if (webView.canGoBack()) {
                                webView.goBack();
                                
                            } else {
                                String[] items = { "确定", "取消" };
                                
                                AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
                                builder.setTitle("确定退出？");
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the first item (index 0, confirm) removes the view;
                                        // the second item just closes the dialog.
                                        switch (which) {
                                            case 0:
                                                Log.d(TAG, "Remove WebView => " + webView.getId());
                                                removeGameWebView(gameActivity, webView.getId());
                                                break;
                                        }
                                    }
                                });
                                
                                builder.create().show();
                            }
                        }
                        
                        return true;
                    }
                };
                
                webView.setDispatchKeyListener(onKey);
                webView.setOnKeyListener(onKey);
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                
                // add js interface
                webView.addJavascriptObject(new JSApi(gameActivity, webView), null);
                
                if (parent != null) {
                    // add layout
                    FrameLayout.LayoutParams params;
                    if (fitContent == 1) {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        
                    } else {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    
                    parent.addView(webView, params);
                }
                
                // load url
                webView.loadUrl(url);
                // request focus
                webView.requestFocus();
            }
        });
        
        return webViewId;
    }
    
    public GameWebView getGameWebView(int webViewId) {
        if (!isEnabled) {
            Log.e(TAG, "GameWebView Disabled.");
            return null;
        }
        
        return gameWebViews.get(webViewId);
    }
    
    /**
     * The map entry is deleted on the calling thread before any teardown. If activity or the
     * view's parent is null, the method returns after that deletion, so the view is neither
     * destroyed nor reported to Lua.
     */
    public void removeGameWebView(Activity activity, final int webViewId) {
        if (!isEnabled) {
            Log.e(TAG, "GameWebView Disabled.");
            return;
        }
        
        final GameWebView webView = gameWebViews.get(webViewId);
        if (webView == null) {
            // For an unknown id, every key still in the map is logged.
            Log.e(TAG, "GameWebView is not exists => " + webViewId + " / " + gameWebViews.size());
            for (int i = 0; i < gameWebViews.size(); i++) {
                int id = gameWebViews.keyAt(i);
                Log.e(TAG, "GameWebView => " + i + " : key = " + id + " " + (gameWebViews.get(id) != null));
            }
            
            return;
        }
        
        gameWebViews.delete(webViewId);
        
        // 这里的activity可能是null
        if (activity == null) {
            Log.e(TAG, "Activity is null => " + webViewId);
            return;
        }
        
        final ViewGroup parent = (ViewGroup)webView.getParent();
        if (parent == null) {
            Log.e(TAG, "GameWebView's Parent is null => " + webViewId);
            return;
        }
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Blanks the page and stops loading, drops pending handler messages and detaches
                // the view. It then clears its clients, tag and history and calls destroy last,
                // once nothing else touches the view.
                webView.loadUrl("about:blank");
                webView.stopLoading();
                if (webView.getHandler() != null) {
                    webView.getHandler().removeCallbacksAndMessages(null);
                }
                webView.removeAllViews();
                parent.removeView(webView);
                
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.setTag(null);
                webView.clearHistory();
                webView.destroy();
                
                // Gives focus back to the game surface so it receives key input again.
                Cocos2dxGLSurfaceView.getInstance().requestFocus();
                
                JSONObject params = new JSONObject();
                try {
                    params.put("id", webViewId);
                    // Lua receives JSON such as {"id":2,"event":3} for a closed view.
                    params.put("event", 3); // 3：webview关闭
                    GameActivity.callLuaGlobalFunction("webViewCallBack", params.toString());
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Runs on the UI thread and only detaches each view from its parent, skipping views without
     * one, then empties the map. Unlike removeGameWebView it does not destroy views or notify Lua.
     * An exception midway skips clear(), so the map keeps its entries.
     */
    public void removeAllGameWebViews(Activity activity) {
        if (!isEnabled) {
            Log.e(TAG, "GameWebView Disabled.");
            return;
        }
        
        if (activity == null) {
            Log.e(TAG, "Activity is null!");
            return;
        }
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = gameWebViews.size();
                try {
                    for (int i = 0; i < count; i++) {
                        int webViewId = gameWebViews.keyAt(i);
                        GameWebView webView = gameWebViews.get(webViewId);
                        ViewGroup parent = (ViewGroup)webView.getParent();
                        if (parent == null) {
                            Log.w(TAG, "GameWebview's Parent is null => " + webViewId);
                            continue;
                        }
                        
                        parent.removeView(webView);
                    }
                    
                    gameWebViews.clear();
                    
                } catch (Exception e) {
                    Log.e(TAG, "GameWebView removeAllGameWebViews Error => " + e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * This and the static-cache methods below delegate to GameWebViewManager without checking
     * isEnabled.
     */
    public void clearCache() {
        GameWebViewManager.clearCache();
    }
    
    public void addPathToStaticCache(String path) {
        GameWebViewManager.addPathToStaticCache(path);
    }
    
    public void removePathFromStaticCache(String path) {
        GameWebViewManager.removePathFromStaticCache(path);
    }
    
    public void clearStaticCachePath() {
        GameWebViewManager.clearStaticCachePath();
    }
}
