/*
 * Routes in-game purchases to pluggable payment gateways chosen from a JSON payment config. The
 * singleton reads the "PAYMENT" config once per process, instantiates gateway initializers and
 * gateway classes by reflection, and builds an ordered list of gateway IDs to try, from the
 * default config, the review config, or a remotely fetched config cached on disk. Activity
 * lifecycle calls are fanned out to every live gateway. A main-thread Handler serialises config
 * loading, location updates and payment retries, while HTTP work runs on background threads. A
 * payment walks the gateway list, and each failure reported through the internal callback moves on
 * to the next gateway until the list or the retry budget runs out.
 */
package com.obravan.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.account.RealNameManager;
import com.obravan.account.RealNameSubmitCallback;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;
import com.obravan.config.ConfigManager;
import com.obravan.config.ConfigUtils;
import com.obravan.net.Hosts;
import com.obravan.plugins.analytics.AnalyticsManager;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.GEOUtils;
import com.obravan.sdk.common.utils.MobileNetworkOperators;
import com.obravan.sdk.common.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentManager {
	
	/**
	 * Milliseconds used as both the connect and socket timeout for the remote config and
	 * order-query requests, and, plus 300 ms, as the deadline after which a pending remote config
	 * fetch is treated as failed.
	 */
	private static final int UPDATE_REMOTE_CONFIG_TIMEOUT			= 5000;
	private static final int MSG_UPDATE_REMOTE_CONFIG_START 		= 1;
	private static final int MSG_UPDATE_REMOTE_CONFIG_FINISH 		= 200;
	private static final int MSG_UPDATE_REMOTE_CONFIG_ERROR 		= 404;
	private static final int MSG_UPDATE_LOCATION					= 800;
	private static final int MSG_UPDATE_LOCATION_IP					= 801;
	private static final int MSG_PAYMENT_RETRY						= 10;
	
	/**
	 * Eagerly created single instance; every entry point goes through getInstance(), so all state
	 * below is shared process-wide.
	 */
	private static final PaymentManager _instance				= new PaymentManager();
	/**
	 * Gateway ID to live gateway instance, holding only gateways whose class loaded, reported
	 * itself available and was initialised; IDs in the active list may be missing here when their
	 * init failed.
	 */
	private Map<Integer,IPaymentGateway> _active_gateway_map 	= new HashMap<Integer,IPaymentGateway>();
	private JSONObject PAYMENT_CONFIG;
	/**
	 * Every gateway ID listed in the config's GATEWAY array, enabled or not; the remote config
	 * request sends only the enabled subset of these.
	 */
	private final List<Integer> BUILTIN_GATEWAYS				= new ArrayList<Integer>();
	/**
	 * Initializer objects for enabled gateways that declare INIT_CLASS, called in config order
	 * from the application and activity lifecycle hooks.
	 */
	private final List<IPaymentGatewayInitializer> GATEWAY_INITIALIZERS				= new ArrayList<IPaymentGatewayInitializer>();
	
	private JSONObject DEFAULT_PAYMENT_CONFIG;
	private JSONObject REVIEW_PAYMENT_CONFIG;
	
	private static final String TAG							= "GAME_PAYMENT";
	
	private GameApplication _application;
	private GameActivity _activity;
	private IPaymentCallback _paymentCallback;
	private List<Integer> _active_gateway_list;
	private Handler _messageHandler;
	
	/**
	 * Set by whichever of the remote-config finish or error messages is handled first, so the
	 * later one of the two (for example the 5300 ms timeout after a success) is ignored.
	 */
	private boolean IS_CONFIG_UPDATED							= false;
	/**
	 * When true, initGateways moves the gateway that last completed a payment to the front of the
	 * try order; both the base config and each loaded payment config may overwrite it.
	 */
	private boolean SMART_MODE									= true;
	/**
	 * Gateway forced for large orders; -1 (or any value not above zero) disables the switch in
	 * startPayment.
	 */
	private int FALLBACK_GATEWAY								= -1;
	/**
	 * Order amount at or above which FALLBACK_GATEWAY is used; a negative value disables the
	 * switch.
	 */
	private double AMOUNT_TO_FALLBACK_GATEWAY					= -1;
	
	private String REMOTE_CONFIG_URL							= null;
	private String BAIDU_MAP_APP_KEY							= null;
	
	/**
	 * Position in _active_gateway_list that doPay tries next; reset per order and advanced by the
	 * gateway callback on each failure.
	 */
	private int currentGatewayIndex = 0;
	/**
	 * Number of retries already scheduled for the current order; with RETRY_MAX = 3 an order
	 * reaches at most three gateway attempts.
	 */
	private int retryCount = 0;
	private final int RETRY_MAX = 3;
	
	private String _channel_id = null;
	
	public PaymentManager() {
		
	}
	
	public static PaymentManager getInstance() {
		return _instance;
	}
	
	/**
	 * Application-level entry point; the first call to either this or onApplicationCreate performs
	 * the one-time config load, and each initializer then sees the base context.
	 */
	public void onApplicationAttachBaseContext(GameApplication application, Context base) {
		if(!this.initPaymentManager(application)) return;
		try {
			int size = GATEWAY_INITIALIZERS.size();
			for ( int i = 0 ; i < size ; i ++ ) {
				GATEWAY_INITIALIZERS.get(i).onApplicationAttachBaseContext(_application, base);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "Payment Initializer Error => " + e.getMessage());
		}
	}
	
	public void onApplicationCreate(GameApplication application) {
		if(!this.initPaymentManager(application)) return;
		try {
			int size = GATEWAY_INITIALIZERS.size();
			for ( int i = 0 ; i < size ; i ++ ) {
				GATEWAY_INITIALIZERS.get(i).onApplicationCreate(_application);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "Payment Initializer Error => " + e.getMessage());
		}
	}
	
	/**
	 * Returns true for every ID when no enabled list has been loaded or it is empty; otherwise
	 * only IDs present in ENABLED_GATEWAYS pass, e.g. with [3,9] the ID 7 is rejected.
	 */
	private boolean isGatewayEnabled(int id) {
		if(ENABLED_GATEWAYS == null) return true;
		int enabled_size = ENABLED_GATEWAYS.length;
		if ( enabled_size < 1) return true;
		for ( int j = 0 ; j < enabled_size; j ++ ) {
			if(ENABLED_GATEWAYS[j] == id) return true;
		}
		Log.d(TAG,"Gateway Disabled => " + id );
		return false;
	}
	
	/**
	 * Set before the config is parsed, so a second call never re-reads config even if the first
	 * one threw.
	 */
	private boolean PAYMENTMANAGER_INITED 						= false;
	/**
	 * Enabled gateway IDs, first from the bundled "ENABLED" string and then replaced by the cached
	 * remote config's "ENABLED" list when that parses completely.
	 */
	private int [ ] ENABLED_GATEWAYS 							= null;
	
	/**
	 * Returns false only for a null application; after the first successful call it returns true
	 * immediately without re-reading anything. Missing required keys (BDMAP_APP_KEY, DEFAULT,
	 * REVIEW, ENABLED, GATEWAY) or a non-numeric enabled ID abort startup with
	 * IllegalArgumentException.
	 */
	private boolean initPaymentManager(GameApplication application) {
		if(application == null ) return false;
		if(PAYMENTMANAGER_INITED) return true;
		PAYMENTMANAGER_INITED = true;
		_application = application;
		
		try {
			// Cleared so the lists reflect exactly this config pass.
			BUILTIN_GATEWAYS.clear();
			GATEWAY_INITIALIZERS.clear();
			
			PAYMENT_CONFIG = ConfigManager.getConfig(_application).getJSONObject("PAYMENT");
			REMOTE_CONFIG_URL = PAYMENT_CONFIG.optString("URL", "");
			BAIDU_MAP_APP_KEY = PAYMENT_CONFIG.getString("BDMAP_APP_KEY");
			DEFAULT_PAYMENT_CONFIG = PAYMENT_CONFIG.getJSONObject("DEFAULT");
			REVIEW_PAYMENT_CONFIG = PAYMENT_CONFIG.getJSONObject("REVIEW");
			GEOUtils.setUpdateInterval( PAYMENT_CONFIG.optInt("LUI", GEOUtils.DEFAULT_LOCATION_UPDATE_INTERVAL));
			GEOUtils.setQueryUrls(PAYMENT_CONFIG);
			
			if(PAYMENT_CONFIG.has("SMART_MODE")) {
				SMART_MODE = PAYMENT_CONFIG.getBoolean("SMART_MODE");
				Log.d(TAG, "SMART_MODE switched on : " + SMART_MODE);
			}
			
			// A comma-separated list such as "3,9" becomes [3, 9]; any non-integer entry throws
			// and is turned into the config error below.
			String enabled_gateway_list = PAYMENT_CONFIG.getString("ENABLED");
			String[] enabled_gateway_arr = enabled_gateway_list.split(",");
			int enabled_size = enabled_gateway_arr.length;
			ENABLED_GATEWAYS = new int[enabled_size];
			
			String enabledGatewaysString = "";
			for ( int j = 0 ; j < enabled_size ; j ++ ) {
				ENABLED_GATEWAYS[j] = Integer.parseInt(enabled_gateway_arr[j]);
				enabledGatewaysString += ENABLED_GATEWAYS[j] + ",";
			}
			
			Log.d(TAG,"Default Enabled Gateways = " + enabledGatewaysString );
			
			JSONArray gateway_config_list = PAYMENT_CONFIG.getJSONArray("GATEWAY");
			int list_size= gateway_config_list.length();
			for ( int i = 0 ; i < list_size ; i ++ ) {
				JSONObject _gateway_config = gateway_config_list.getJSONObject(i);
				Integer _gateway_id = _gateway_config.getInt("ID");
				BUILTIN_GATEWAYS.add(_gateway_id);
				
				// Disabled gateways are still recorded in BUILTIN_GATEWAYS above but get no
				// initializer.
				if(!isGatewayEnabled(_gateway_id)) continue;
				
				// An initializer whose class cannot be loaded or cast is logged and skipped, so
				// one bad gateway does not stop the others.
				if(_gateway_config.has("INIT_CLASS")) {
					String gateway_initializer_class = _gateway_config.getString("INIT_CLASS");
					
					try {
						Class<?> paymentClass = Class.forName(gateway_initializer_class);
						IPaymentGatewayInitializer new_instance = (IPaymentGatewayInitializer) paymentClass.newInstance();
						if(new_instance != null) {
							new_instance.setConfig(_gateway_config.getJSONObject("CONFIG"));
							GATEWAY_INITIALIZERS.add(new_instance);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						Log.e(TAG, "Gateway Initialize Error: " + _gateway_id + " => " + e.getMessage());
					}		
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "Payment Config Error => " + e.getMessage());
			AnalyticsManager.getInstance().reportError(_application, "Payment Config Error => " + e.getMessage());
			// Reported to analytics before rethrowing, because the caller gets only a generic
			// message.
			throw new java.lang.IllegalArgumentException("Payment Config Error!");
		}
		
		// Runs after the bundled enabled list is parsed so a cached remote list can override it.
		this.loadEnabledGateways();
		
		return true;
	}
	
	/**
	 * Reads the remote config saved by initPaymentConfig for this app version and applies its
	 * location update interval and "ENABLED" list. A newly downloaded list therefore affects the
	 * enabled set only in a later process, since initPaymentManager runs once.
	 */
	private void loadEnabledGateways() {
		String configString = Utils.loadLocalConfig(_application, getLocalGatewayConfigFileName(_application));
		if(!TextUtils.isEmpty(configString)) {
			try {
				JSONObject config = new JSONObject(configString);
				GEOUtils.setUpdateInterval( config.optInt("LUI", GEOUtils.DEFAULT_LOCATION_UPDATE_INTERVAL));
				if(config.has("ENABLED")) {
					String enabled_gateway_list = config.getString("ENABLED");
					String[] enabled_gateway_arr = enabled_gateway_list.split(",");
					int enabled_size = enabled_gateway_arr.length;
					// The new array is assigned only after every entry parses; a bad entry throws
					// into the catch below and leaves the bundled list in place.
					if(enabled_size > 0 ) {
						int[] gateways = new int[enabled_size];
						String enabledGatewaysString = "";
						for ( int j = 0 ; j < enabled_size ; j ++ ) {
							gateways[j] = Integer.parseInt(enabled_gateway_arr[j]);
							enabledGatewaysString += gateways[j] + ",";
						}
						Log.d(TAG,"Remote Config Enabled Gateways = " + enabledGatewaysString );
						ENABLED_GATEWAYS = gateways;
					}else{
						Log.d(TAG,"Remote Config Enabled Gateways is Empty" );
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else {
			Log.d(TAG,"Remote Config Enabled Gateways Not Exists In Local Cache");
		}
	}
	
	/**
	 * Calls exit() on every live gateway except ID 8, which ydbaseExit handles with its own UI
	 * flow.
	 */
	public void onApplicationExit() {
		if(!PAYMENTMANAGER_INITED) return;
		for (Map.Entry<Integer, IPaymentGateway> entry : _active_gateway_map.entrySet()) {
			if(entry.getKey() == 8) continue; //gateway 8 exits through ydbaseExit
			entry.getValue().exit();
		}
	}
	
	/**
	 * True only for gateways that were instantiated and initialised, not merely listed in config.
	 */
	public boolean isGatewayAvailable(int gateway) {
		if(!PAYMENTMANAGER_INITED) return false;
		return _active_gateway_map.containsKey(gateway);
	}
	
	/**
	 * Does nothing when gateway 8 is not live, so the exit callback is not invoked in that case.
	 */
	public void ydbaseExit(IExitCallback exitCallback) {
		if(!PAYMENTMANAGER_INITED) return;
		IPaymentGateway gateway = _active_gateway_map.get(8);
		if(gateway != null) {
			gateway.exitWithUI(exitCallback);
		}
	}
	
	/**
	 * Requires an earlier onApplicationAttachBaseContext or onApplicationCreate, because it
	 * re-runs initialisation with the stored _application and returns silently while that is still
	 * null. Review mode builds gateways at once from REVIEW; production schedules location updates
	 * and then either builds from DEFAULT or fetches the remote config first.
	 */
	@SuppressLint("HandlerLeak")
	public void onActivityCreate(GameActivity activity, Bundle savedInstanceState, IPaymentCallback paymentCallback, String ChannelId , boolean bReviewMode) {
		if(!this.initPaymentManager(_application)) return;
		_activity = activity;
		_paymentCallback = paymentCallback;
		_channel_id = ChannelId;
		
		// Bound to the main looper, so config loading, gateway creation and retries all run on the
		// UI thread even when triggered from the HTTP worker.
		_messageHandler = new Handler(activity.getMainLooper()) {
			@Override
            public void handleMessage(Message msg) {
				if(MSG_UPDATE_LOCATION == msg.what ) {
					// When the primary location update returns 2, an IP-based update is made at
					// once; the separate message 10 s later requests an IP update regardless.
					if(GEOUtils.updateCurrentLocation(_activity, BAIDU_MAP_APP_KEY) == 2) {
						GEOUtils.updateCurrentLocationWithIP(_activity, BAIDU_MAP_APP_KEY);
					}
				}else if(MSG_UPDATE_LOCATION_IP == msg.what) {
					GEOUtils.updateCurrentLocationWithIP(_activity, BAIDU_MAP_APP_KEY);
				} else if(MSG_UPDATE_REMOTE_CONFIG_START == msg.what ) {
					startRemoteConfigUpdate();
				} else if (MSG_UPDATE_REMOTE_CONFIG_FINISH == msg.what) {
					// First of finish or error wins; the remote JSON is parsed, cached on disk and
					// used for the gateway list.
					if(IS_CONFIG_UPDATED) return;
					IS_CONFIG_UPDATED = true;
					String remoteConfigJson = (String) msg.obj;
					Log.d(TAG, "Loading Remote Payment Config => " + remoteConfigJson);
					initPaymentConfig(remoteConfigJson, true);
					initGateways();
				} else if (MSG_UPDATE_REMOTE_CONFIG_ERROR == msg.what) {
					// The remote fetch failed or timed out, so the last cached remote config is
					// used; if that is absent or invalid, initPaymentConfig falls back to DEFAULT.
					if(IS_CONFIG_UPDATED) return;
					IS_CONFIG_UPDATED = true;
					String localConfig = Utils.loadLocalConfig(_activity, getLocalGatewayConfigFileName(_activity));
            		Log.d(TAG, "Remote Update Fail, Fallback to Local Payment Config => " + localConfig);
					initPaymentConfig(localConfig, false);
					initGateways();
				} else if ( MSG_PAYMENT_RETRY  == msg.what) {
					// Retry after a gateway failure; doPay continues from currentGatewayIndex,
					// which the callback has already advanced.
					OrderInfo _order = (OrderInfo) msg.obj;
					doPay(_order);
				}
            }
        };
        
        // Initializers get the activity before any gateway is created, both here and in the
        // delayed remote-config path.
        try {
			int size = GATEWAY_INITIALIZERS.size();
			for ( int i = 0 ; i < size ; i ++ ) {
				GATEWAY_INITIALIZERS.get(i).onActivityCreate(activity, savedInstanceState);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "Payment Initializer Error => " + e.getMessage());
		}
        
        //活动审核，使用独立审核支付配置
        if(bReviewMode) {
        	Log.d(TAG,"Running in Review Mode, Using Review Payment Config => " + REVIEW_PAYMENT_CONFIG.toString());
    		// A review config that does not yield a gateway list is fatal; the list is set to
    		// empty before throwing so later calls see an empty, non-null list.
    		_active_gateway_list = loadPaymentConfig(REVIEW_PAYMENT_CONFIG);
    		if(_active_gateway_list == null) {
    			Log.e(TAG, "Default Payment Config Error!!");
    			_active_gateway_list= new ArrayList<Integer>();
            	throw new java.lang.IllegalArgumentException("Default Payment Config Error!");
    		}
    		initGateways();
        } else {
        	Log.d(TAG,"Running in Production Mode");
        	// Location is requested after 100 ms, and again by IP after 10 s.
        	_messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION, 100);
        	_messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION_IP, 10000);
        	// Without a remote URL, the bundled default config is used straight away and no
        	// network call is made.
        	if(TextUtils.isEmpty(REMOTE_CONFIG_URL)) {
        		Log.d(TAG,"Using Default Payment Config => " + DEFAULT_PAYMENT_CONFIG.toString());
        		_active_gateway_list = loadPaymentConfig(DEFAULT_PAYMENT_CONFIG);
        		if(_active_gateway_list == null) {
        			Log.e(TAG, "Default Payment Config Error!!");
        			_active_gateway_list = new ArrayList<Integer>();
                	throw new java.lang.IllegalArgumentException("Default Payment Config Error!");
        		}
        		initGateways();
            } else {
            	// The remote fetch starts after 500 ms; gateways stay empty until its finish or
            	// error message arrives, so payments made earlier find no gateway.
            	_messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_REMOTE_CONFIG_START,500);
            }
        }
	}
	
	/**
	 * Creates an instance for each listed ID and keeps only those that succeed, then optionally
	 * reorders the list. Example with SMART_MODE on, list [4,7,9] and last gateway 9 live, type 2
	 * and enabled: the list becomes [9,4,7].
	 */
	private void initGateways() {
		int list_size= _active_gateway_list.size();
		for ( int i = 0 ; i < list_size ; i ++ ) {
			int gatewayId = _active_gateway_list.get(i);
			IPaymentGateway _gateway_instance = initGateway(gatewayId);
			if(_gateway_instance != null) {
				Log.d(TAG, "Gateway inited => " + gatewayId);
				_active_gateway_map.put(gatewayId, _gateway_instance);
			}else {
				Log.e(TAG, "Gateway init failed => " + gatewayId);
			}
		}
		
		//判断是否要把上一次成功的网关优先支付
		if(SMART_MODE && _active_gateway_list.size() > 1) {
			// Stored by saveLastPaymentGateway after a payment finished with result 1 or 5; 0
			// means none was stored.
			int lastGateway = loadLastPaymentGateway();
			Log.d(TAG, "SMART_MODE Checking for Last Payment Gateway => " + lastGateway);
			if(lastGateway > 0) {
				IPaymentGateway gatewayInstance = _active_gateway_map.get(lastGateway);
				// Only a live, type-2, still-enabled gateway is promoted; any other remembered ID
				// leaves the order unchanged.
				if(gatewayInstance  != null && gatewayInstance.getType() == 2 && this.isGatewayEnabled(lastGateway)) {
					int list_size_1= _active_gateway_list.size();
					for ( int i = 0 ; i < list_size_1 ; i ++ ) {
						if(_active_gateway_list.get(i) == lastGateway) {
							//found it, remove it and put to front
							_active_gateway_list.remove(i);
							_active_gateway_list.add(0, lastGateway);
							Log.d(TAG,"Smart Gateway => " + lastGateway);
							break;
						}
					}
				}
			}
		}
		this.debugGatewayList();
	}
	
	/**
	 * Looks up the gateway's entry in the base config's GATEWAY array by ID, instantiates CLASS
	 * reflectively and initialises it with TYPE, CONFIG and the internal callback. Returns null
	 * when the ID is not in the array, the class fails, or the gateway reports itself unavailable.
	 */
	private IPaymentGateway initGateway(int gatewayId) {
		JSONArray payment_config;
		try {
			payment_config = PAYMENT_CONFIG.getJSONArray("GATEWAY");
			int size= payment_config.length();
			for ( int i = 0 ; i < size ; i ++ ) {
				JSONObject _gateway_config = payment_config.getJSONObject(i);
				
				int _gateway_id = _gateway_config.getInt("ID");
				if(gatewayId == _gateway_id) {
					Integer _gateway_type = _gateway_config.getInt("TYPE");
					String _gateway_class = _gateway_config.getString("CLASS");
					JSONObject _gateway_init_config = _gateway_config.getJSONObject("CONFIG");
					try {
						Class<?> _gateway = Class.forName(_gateway_class);
						IPaymentGateway new_instance = (IPaymentGateway) _gateway.newInstance();
						// Availability is checked against the gateway's own CONFIG before init, so
						// an unavailable gateway is never initialised.
						if(new_instance != null && new_instance.isPaymentGatewayAvailable(_gateway_init_config)) {
							new_instance.init(_application, _activity, _gateway_type ,_gateway_init_config, _gatewayCallback);
							return new_instance;
						}else {
							Log.e(TAG, "Payment Gateway Not available => " + _gateway_id);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						Log.e(TAG, "Gateway instance create error: " + _gateway_id + " => " + e.getMessage());
						AnalyticsManager.getInstance().reportError(_application, "Gateway instance create error: " + _gateway_id + e.getMessage());
					}		
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "Payment Config Error => " + e.getMessage());
			AnalyticsManager.getInstance().reportError(_application, "Payment Config Error => " + e.getMessage());
			// A GATEWAY entry missing ID, TYPE, CLASS or CONFIG makes the whole lookup throw
			// instead of returning null.
			throw new java.lang.IllegalArgumentException("Payment Config Error!");
		}
		
		return null;
	}
	
	/**
	 * Each lifecycle forwarder below is a no-op before initialisation and reaches only gateways
	 * already in the map.
	 */
	public void onPause() {
		if(!PAYMENTMANAGER_INITED) return;
		for (Map.Entry<Integer, IPaymentGateway> entry : _active_gateway_map.entrySet()) {
			entry.getValue().onPause();
		}
	}
	
	public void onResume() {
		if(!PAYMENTMANAGER_INITED) return;
		for (Map.Entry<Integer, IPaymentGateway> entry : _active_gateway_map.entrySet()) {
			entry.getValue().onResume();
		}
	}
	
	public void onNewIntent(GameActivity activity, Intent intent) {
		if(!PAYMENTMANAGER_INITED) return;
		for (Map.Entry<Integer, IPaymentGateway> entry : _active_gateway_map.entrySet()) {
			entry.getValue().onNewIntent(intent);
		}
	}
	
	public void onAttachedToWindow(GameActivity activity) {
		if(!PAYMENTMANAGER_INITED) return;
		for (Map.Entry<Integer, IPaymentGateway> entry : _active_gateway_map.entrySet()) {
			entry.getValue().onAttachedToWindow();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(!PAYMENTMANAGER_INITED) return;
		for (Map.Entry<Integer, IPaymentGateway> entry : _active_gateway_map.entrySet()) {
			entry.getValue().onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	public void onDestroy() {
		if(!PAYMENTMANAGER_INITED) return;
		for (Map.Entry<Integer, IPaymentGateway> entry : _active_gateway_map.entrySet()) {
			entry.getValue().onDestroy();
		}
	}
	
	/**
	 * Posts the enabled built-in gateway IDs and the client info map to REMOTE_CONFIG_URL and
	 * hands the body back to the main-thread handler. A 200 response sends FINISH with the body;
	 * any other status or exception sends ERROR.
	 */
	private class UpdateRemoteConfigRunnable implements Runnable{
		@Override
		public void run() {
			DefaultHttpClient httpClient = null;
			try {
				HttpPost request = new HttpPost(REMOTE_CONFIG_URL);
				HttpParams httpParams = new BasicHttpParams();
		        HttpConnectionParams.setSoTimeout(httpParams, UPDATE_REMOTE_CONFIG_TIMEOUT);
		        HttpConnectionParams.setConnectionTimeout(httpParams, UPDATE_REMOTE_CONFIG_TIMEOUT);
		        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		        HttpProtocolParams.setUseExpectContinue(httpParams, false);
		        request.setParams(httpParams);
			    
		        // Builds a comma list without a trailing comma, e.g. "3,9".
		        String gatewayList = "";
		        int size= BUILTIN_GATEWAYS.size();
        		for ( int i = 0 ; i < size ; i ++ ) {
        			if(isGatewayEnabled(BUILTIN_GATEWAYS.get(i)) ) {
        				if(!TextUtils.isEmpty(gatewayList)) {
        					gatewayList += ",";
        				}
        				gatewayList += (String.valueOf(BUILTIN_GATEWAYS.get(i)));
        			}
        		}
		        
			    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			    nvps.add(new BasicNameValuePair("gws",gatewayList));
			    
			    Map <String, String> clientInfos = ConfigUtils.getClientInfoMap(_activity);
	    		Iterator <Entry <String,String>> iter = clientInfos.entrySet().iterator();
	    		
	    		while(iter.hasNext()) {
	    			Entry<String, String> entry = iter.next();
	    			nvps.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
	    		}
			    
		        request.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
		        
		        //发送请求并等待响应
		        httpClient = new DefaultHttpClient(httpParams);
		        HttpResponse response = httpClient.execute(request);
		        //若状态码为200 ok
		        if(response.getStatusLine().getStatusCode() == 200) {
		            //获取响应数据
		            String responseEntity = EntityUtils.toString(response.getEntity());
		            
		            // The body is passed as a String, the type the FINISH branch casts msg.obj to.
		            Message message = _messageHandler.obtainMessage();
		        	message.what = MSG_UPDATE_REMOTE_CONFIG_FINISH;
		        	message.obj = responseEntity;
		        	_messageHandler.sendMessage(message);
		        }else {
		        	_messageHandler.sendEmptyMessage(MSG_UPDATE_REMOTE_CONFIG_ERROR);
		        	Log.e(TAG,"Read Config Error => " + response.getStatusLine().getStatusCode());
		        }
		    } catch (Throwable e) {
		    	_messageHandler.sendEmptyMessage(MSG_UPDATE_REMOTE_CONFIG_ERROR);
		    	Log.e(TAG,"Exception When Read Config => " + e.getMessage());
		    } finally {
		    	// The connection manager is shut down on every path, including after an exception.
		    	if(httpClient != null) httpClient.getConnectionManager().shutdown();
		    }
		}
		
	}
	
	/**
	 * Logs the configured try order and the IDs of the live instances, which can differ when some
	 * gateways failed to initialise.
	 */
	private void debugGatewayList() {
		String listString = "";
		for ( int i = 0; i< _active_gateway_list.size(); i++ ) {
            listString += (String.valueOf(_active_gateway_list.get(i)) + ", ");
        }
		Log.d(TAG, "Current Active Gateway IDs = " + listString);
		String gatewayString = "";
		Iterator<Entry<Integer, IPaymentGateway>> iterator = _active_gateway_map.entrySet().iterator();
        while(iterator.hasNext()) {
	        Map.Entry<Integer, IPaymentGateway> pair = iterator.next();
	        IPaymentGateway gateway = pair.getValue();
	        gatewayString += (gateway.getID() + ", ");
        }
        Log.d(TAG, "Current Active Gateway Instances = " + gatewayString);
	}

	/**
	 * When the activity requires real-name verification and the user is not yet bound, the submit
	 * flow runs first. If that flow is forced and its result is not 1, the order fails with result
	 * 3; otherwise payment continues.
	 */
	public void startPay(final OrderInfo orderInfo) {
		if(_activity.needCheckRealName()) {
			if(_activity.getRealNameManager().getRealNameBindingStatus() != RealNameManager.STATUS_ALREADY_BINDING) {
				_activity.getRealNameManager().launchRealNameSubmit(new RealNameSubmitCallback(){
					@Override
					public void callback(int result, String msg) {
						if(_activity.getRealNameManager().isForce() && result != 1) {
				    		_paymentCallback.onFinished(3, 0, orderInfo);
				    	}else {
							startPayment(orderInfo);
				    	}
			        }
				});
				return;
			}
		}
		
		startPayment(orderInfo);
	}
	
	/**
	 * Fails the order with result 3 before initialisation. Resets the walk state, then uses the
	 * amount-based fallback gateway if it applies. Example: fbamt 30, fb 12, payAmount 50, gwId 0
	 * and gateway 12 live: gateway 12 is used; if 12 is not live, the normal list walk runs
	 * instead.
	 */
	private void startPayment(final OrderInfo orderInfo) {
		if(!PAYMENTMANAGER_INITED) {
			if(_paymentCallback != null) {
				_paymentCallback.onFinished(3, 0, orderInfo);
			}
    		return;
    	}
		
		// Per-order state; a new order started while another is still retrying would reset the
		// same counters.
		currentGatewayIndex = 0;
		retryCount = 0;

		//根据支付金额，切换成指定网关
		if(orderInfo.gwId <= 0 && AMOUNT_TO_FALLBACK_GATEWAY >= 0 && FALLBACK_GATEWAY > 0 && orderInfo.payAmount >= AMOUNT_TO_FALLBACK_GATEWAY ) {
			IPaymentGateway gatewayInstance = _active_gateway_map.get(FALLBACK_GATEWAY);
			if(gatewayInstance != null) {
				Log.d(TAG, "Start Pay with Fallback Gateway => " + gatewayInstance.getID());
				Log.d(TAG, "StartPay Running on Main Thread = " + (Looper.myLooper() == Looper.getMainLooper()));	
				PaymentLogger.logPayStart(_activity, orderInfo, getChannelId(), gatewayInstance.getID());
				// A failure's ++ then starts the list at its first gateway.
				currentGatewayIndex = -1;
				gatewayInstance.startPay(orderInfo);
				return;
			}
		}
		doPay(orderInfo);
	}
	
	/**
	 * With no requested gateway (gwId <= 0), scans the list from currentGatewayIndex for the first
	 * live gateway that is type 2, or any live gateway when the order is a fast pay. With gwId
	 * set, only that gateway is tried. If none is found, the order finishes with result 3 and the
	 * lists are reported to analytics.
	 */
	private void doPay(OrderInfo orderInfo) {
		
		IPaymentGateway gatewayInstance = null;
		
		int gatewaySize;
		if(_active_gateway_list == null)
			gatewaySize = 0;
		else
			gatewaySize = _active_gateway_list.size();
		
		// 如果不指定网关或者指定值无效, 则尝试在列表中查找可用网关
		if(orderInfo.gwId <= 0){
			// IDs without a live instance, or of the wrong type, are skipped by advancing the
			// index. Example: list [4,7,9], 4 not live, 7 type 1, 9 type 2, not fast pay: index
			// ends at 2 and gateway 9 is used.
			while(true) {	
				gatewayInstance = null;
				if(currentGatewayIndex >= gatewaySize) break;
				try{
					int _gateway_id = _active_gateway_list.get(currentGatewayIndex);
					gatewayInstance = _active_gateway_map.get(_gateway_id);
					if(gatewayInstance != null && (orderInfo.isFastPay ||gatewayInstance.getType() == 2)) break;
					Log.d(TAG, "Unavailable Gateway: " + _gateway_id + " index = " + currentGatewayIndex);
					currentGatewayIndex++;
				} catch (Exception e){
					gatewayInstance = null;
					e.printStackTrace();
					break;
				}
			}
		}
		// 如果指定了有效网关
		else {
			// A requested gateway that is not live yields null and the order fails; it is not
			// replaced by another gateway from the list.
			gatewayInstance = _active_gateway_map.get(orderInfo.gwId);
		}
		
		if(gatewayInstance == null) {
			Log.e(TAG, "NO Payment gateway available: isFastPay = " + orderInfo.isFastPay + " itemId = " + orderInfo.itemId + " gwId = " + orderInfo.gwId);
			_paymentCallback.onFinished(3, 0, orderInfo);
			
			String availableGatewayList = "none";
			String gatewayList = "none";
			if(gatewaySize > 0){
				availableGatewayList = "";
				gatewayList = "";
				for ( int i = 0; i< gatewaySize; i++ ) {
					availableGatewayList += (String.valueOf(_active_gateway_list.get(i)) + ",");
		        }
				Iterator<Entry<Integer, IPaymentGateway>> iterator = _active_gateway_map.entrySet().iterator();
		        while(iterator.hasNext()) {
			        Map.Entry<Integer, IPaymentGateway> pair = iterator.next();
			        IPaymentGateway gateway = pair.getValue();
			        gatewayList += (gateway.getID() + ",");
		        }
			}
			
			// The report includes the carrier, item, the index reached and both the configured and
			// live gateway lists, which helps explain why no gateway matched.
			AnalyticsManager.getInstance().reportError(_application, "NO Payment gateway available => " + MobileNetworkOperators.getCurrentCarrier() +"," + orderInfo.itemId + " , " + currentGatewayIndex + " / " + availableGatewayList + " / "  + gatewayList);
			return;
		}else {
			Log.d(TAG, "Start Pay with Gateway => " + gatewayInstance.getID() + " Type = " + gatewayInstance.getType() + " Index = " + currentGatewayIndex);
			Log.d(TAG, "Network Available, Start Payment..");
			Log.d(TAG, "StartPay Running on Main Thread = " + (Looper.myLooper() == Looper.getMainLooper()));
			PaymentLogger.logPayStart(_activity, orderInfo, getChannelId(), gatewayInstance.getID());
			gatewayInstance.startPay(orderInfo);
		}
	}
	
	/**
	 * Receives each gateway's outcome and decides whether to end the order or try the next
	 * gateway. Results 1 and 5 remember the gateway for smart ordering, 2 ends the order, 3 moves
	 * on to the next gateway, and any other code is passed on without logging a pay end.
	 */
	private final IPaymentCallback _gatewayCallback = new IPaymentCallback() {
		@Override
		public void onFinished(int result, int gatewayId, OrderInfo _orderInfo) {
			if(result == 1 || result == 5) {
				postPayment();
				
				saveLastPaymentGateway(gatewayId);
				
				_paymentCallback.onFinished(result, gatewayId, _orderInfo);
				
				PaymentLogger.logPayEnd(_activity, _orderInfo, gatewayId, getChannelId(), 0);
			}else if (result == 2) {
				postPayment();
				_paymentCallback.onFinished(result, gatewayId, _orderInfo);
				
				PaymentLogger.logPayEnd(_activity, _orderInfo, gatewayId, getChannelId(), 1);
			}else if(result == 3) {
				
				// try the next gateway in the list, if any and a retry is left
				currentGatewayIndex ++ ;
				// Trace with RETRY_MAX 3: the first failure has retryCount 0 (0+1 < 3, so it
				// retries and the count becomes 1); the second has 1 (2 < 3, so it retries and the
				// count becomes 2); the third has 2 (3 >= 3, so the order finishes). Running past
				// the end of the list also finishes it.
				if(currentGatewayIndex >= _active_gateway_list.size() || retryCount + 1 >= RETRY_MAX) {
					
					postPayment();
					_paymentCallback.onFinished(result, gatewayId, _orderInfo);
					PaymentLogger.logPayEnd(_activity, _orderInfo, gatewayId, getChannelId(), 2);
					
				}else{
					
					retryAfterDelay(_orderInfo, 300);
					
				}
			}else {
				// Codes other than 1, 2, 3 and 5 leave the walk state untouched and write no end
				// log.
				_paymentCallback.onFinished(result, gatewayId, _orderInfo);
			}
		}
	};
	
	private void postPayment() {
	}
	
	/**
	 * Bumps the count and posts the retry on the main-thread handler after the delay; doPay then
	 * resumes from the already advanced index.
	 */
	private void retryAfterDelay(OrderInfo orderInfo, int delay) {
		retryCount ++ ;
		if(retryCount < RETRY_MAX) {
			Message message = new Message();
			message.what = MSG_PAYMENT_RETRY;
        	message.obj = orderInfo;
        	_messageHandler.sendMessageDelayed(message, delay);
		}
	}

	/**
	 * Config the active list was last built from, either remote, cached or DEFAULT; stays null in
	 * review mode and in the bundled-default path.
	 */
	private JSONObject _current_payment_config = null;
	
	/**
	 * Uses configString when it parses and yields a gateway list, caching it on disk only when
	 * saveLocal is true. Otherwise DEFAULT is used and nothing is written, so a bad response never
	 * replaces a good cache.
	 */
	private void initPaymentConfig(String configString, boolean saveLocal) {
		JSONObject parsedConfig = null;
		List<Integer> loadedGatewayList = null;
		try {
			if(!TextUtils.isEmpty(configString)) {
				parsedConfig =new JSONObject(configString);
				loadedGatewayList = loadPaymentConfig(parsedConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(parsedConfig == null || loadedGatewayList == null) {
			Log.e(TAG, "Config File Error, Fallback to Default => " + DEFAULT_PAYMENT_CONFIG.toString());
			_current_payment_config = DEFAULT_PAYMENT_CONFIG;
			_active_gateway_list = loadPaymentConfig(_current_payment_config);
		}else {
			_active_gateway_list = loadedGatewayList;
			_current_payment_config = parsedConfig;
			if(saveLocal) {
				Utils.saveLocalConfig(_activity, getLocalGatewayConfigFileName(_activity), configString);
			}
		}
	}
	
	/**
	 * Reads "default" (required), the carrier-specific override and the fallback settings, and
	 * returns the enabled IDs of the chosen list, or null when a required key is missing or an ID
	 * is not numeric. It also updates SMART_MODE and the fallback fields as side effects, even
	 * when the result is later discarded.
	 */
	private List<Integer> loadPaymentConfig(JSONObject config) {
		try {
			
			if(config.has("SMART_MODE")) {
				SMART_MODE = config.getBoolean("SMART_MODE");
				Log.d(TAG, "SMART_MODE switched on : " + SMART_MODE);
			}
			
			String config_default = config.getString("default");
			Log.d(TAG, "Default Global Payment Gateway Setting => "  + config_default);
			
			AMOUNT_TO_FALLBACK_GATEWAY 	= config.optDouble("fbamt", -1);
			FALLBACK_GATEWAY 			= config.optInt("fb", -1);
			Log.d(TAG, "Switch to fallback Gateway : " + FALLBACK_GATEWAY + " when Amount >= " + AMOUNT_TO_FALLBACK_GATEWAY);
			
			// The override key is "c" followed by the carrier value, e.g. carrier 2 looks up "c2";
			// without that key the "default" list applies.
			String carrierKey = "c" + MobileNetworkOperators.getCurrentCarrier();
			String config_carrier = config_default;
			
			Log.d("Landlord", "Current Carrier  => "  + MobileNetworkOperators.getCurrentCarrier());
			try{
				if(config.has(carrierKey)) {
					config_carrier = config.getString(carrierKey);
					Log.d(TAG, "Carrier Payment Gateway => " + "[ c"+ MobileNetworkOperators.getCurrentCarrier() + " ] = " + config_carrier);
					
				}else{
					Log.d(TAG, "Carrier Payment Gateway Config => " + "[ c"+ MobileNetworkOperators.getCurrentCarrier() + " ] NOT FOUND ");
				}
				
			} catch(Exception e){
				Log.e(TAG, "Payment Gateway Config Error =>" + e.getMessage());
			}
			
			return parseGateways(config_carrier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Splits a comma list and drops disabled IDs, e.g. "3,7,9" with enabled [3,9] gives [3,9]. A
	 * string of only commas splits to nothing and returns null, and a non-numeric entry throws to
	 * the caller.
	 */
	private List<Integer> parseGateways(String gatewayList) {
		String[] gateway_arr = gatewayList.split(",");
		if(gateway_arr.length < 1) return null;
		int gateway_list_size = gateway_arr.length;
		List<Integer> _list = new ArrayList<Integer>();
		for ( int i = 0 ; i < gateway_list_size ; i ++ ) {
			int gateway_id = Integer.parseInt(gateway_arr[i]);
			if(isGatewayEnabled(gateway_id)) {
				_list.add(gateway_id);
			}
		}
		return _list;
	}
	
	/**
	 * Starts the fetch and, in parallel, a deadline of 5300 ms that posts ERROR. Whichever message
	 * is handled first decides the config.
	 */
	private void startRemoteConfigUpdate() {
		Log.d(TAG,"Updating Payment Config => " + REMOTE_CONFIG_URL);
		new Thread(new UpdateRemoteConfigRunnable()).start();
		_messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_REMOTE_CONFIG_ERROR,UPDATE_REMOTE_CONFIG_TIMEOUT + 300);
	}

	/**
	 * Falls back to the CP ID from the application when no channel was passed to onActivityCreate,
	 * and keeps that value for later calls.
	 */
	public String getChannelId() {
		if(TextUtils.isEmpty(_channel_id)) {
			_channel_id = BaseUtils.getCPID(_application);
		}
		return _channel_id;
	}
	
	/**
	 * Kept in private preferences so the preference survives restarts and feeds SMART_MODE
	 * ordering on the next launch.
	 */
	private void saveLastPaymentGateway(int gateway) {
		try {
			SharedPreferences preferences = _activity.getSharedPreferences("payment_info",Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putInt("last_gateway", gateway);
			editor.commit();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when nothing was saved or the preferences cannot be read.
	 */
	public int loadLastPaymentGateway() {
		try {
			SharedPreferences preferences = _activity.getSharedPreferences("payment_info",Context.MODE_PRIVATE);
			return preferences.getInt("last_gateway", 0);
		} catch (Throwable e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Reports the confirm mode of the first gateway in the try order, which SMART_MODE reordering
	 * can change; returns 0 for an empty list or a gateway that is not live.
	 */
	public int getCurrentPayConfirmMode() {
		if(_active_gateway_list == null || _active_gateway_list.size() == 0) return 0;
		else{
			int firstGatewayId = _active_gateway_list.get(0);
			IPaymentGateway gatewayInstance = _active_gateway_map.get(firstGatewayId);
			if(gatewayInstance == null) return 0;
			else return gatewayInstance.getPayConfirmMode();
		}
	}
	
	/**
	 * Returns 1 when any listed gateway is live with type 2, else 0.
	 */
	public int supportOnlinePayment() {
		int can_pay_online = 0;
		
		if(_active_gateway_list == null || _active_gateway_list.size() == 0) return can_pay_online;
		else{
			int list_size= _active_gateway_list.size();
			for ( int i = 0 ; i < list_size ; i ++ ) {
				int gatewayId = _active_gateway_list.get(i);
				IPaymentGateway gatewayInstance = _active_gateway_map.get(gatewayId);
				if(gatewayInstance == null) {
					Log.e(TAG, "Online Payment Check: Gateway not found = " + gatewayId);
				}else if(gatewayInstance.getType() == 2) {
					can_pay_online = 1;
					break;
				}
			}
		}
		return can_pay_online;
	}
	
	/**
	 * Returns 1 when any listed gateway is live with type 1, else 0.
	 */
	public int supportSmsPayment() {
		int can_pay_sms = 0;
		
		if(_active_gateway_list == null || _active_gateway_list.size() == 0) return can_pay_sms;
		else{
			int list_size= _active_gateway_list.size();
			for ( int i = 0 ; i < list_size ; i ++ ) {
				int gatewayId = _active_gateway_list.get(i);
				IPaymentGateway gatewayInstance = _active_gateway_map.get(gatewayId);
				if(gatewayInstance == null) {
					Log.e(TAG, "SMS Payment Check: Gateway not found = " + gatewayId);
				}else if(gatewayInstance.getType() == 1) {
					can_pay_sms = 1;
					break;
				}
			}
		}
		return can_pay_sms;
	}
	
	/**
	 * The app version code is part of the cache name, so a cache written by another version is
	 * never read.
	 */
	private String getLocalGatewayConfigFileName(Context context) {
		return "gateway_config_v" + BaseUtils.getVersionCode(context);
	}
	
	public JSONObject getCurrentPaymentConfig() {
		return _current_payment_config;
	}
	
	/**
	 * Posts the order ID to the order-query URL on a new thread. A 200 body is passed to the
	 * activity from that background thread; other statuses and exceptions are only logged.
	 */
	public void queryOrder(final String gameOrderId) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				DefaultHttpClient httpClient = null;
		    	try {
		    		String url = Hosts.getOrderQueryUrl();
		    		Log.d(TAG, "Start Order Query => " + gameOrderId + " : " + url);
					HttpPost request = new HttpPost(url);
					HttpParams httpParams = new BasicHttpParams();
			        HttpConnectionParams.setSoTimeout(httpParams, UPDATE_REMOTE_CONFIG_TIMEOUT);
			        HttpConnectionParams.setConnectionTimeout(httpParams, UPDATE_REMOTE_CONFIG_TIMEOUT);
			        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			        HttpProtocolParams.setUseExpectContinue(httpParams, false);
			        request.setParams(httpParams);
				    
				    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				    nvps.add(new BasicNameValuePair("gameorderid",gameOrderId));
				    
			        request.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
			        
			        //发送请求并等待响应
			        httpClient = new DefaultHttpClient(httpParams);
			        HttpResponse response = httpClient.execute(request);
			        //若状态码为200 ok
			        if(response.getStatusLine().getStatusCode() == 200) {
			        	String responseString = EntityUtils.toString(response.getEntity());
			            _activity.orderQueryCallback(responseString);
			        }else {
			        	Log.e(TAG,"Order Query Error => " + gameOrderId + response.getStatusLine().getStatusCode());
			        }
			    } catch (Throwable e) {
		    		Log.e(TAG,"Exception When Query Order => " + e.getMessage());
			    } finally {
			    	if(httpClient != null) httpClient.getConnectionManager().shutdown();
			    }
			}
		}).start();
	}
	
	/**
	 * Delegates to the first live gateway in the try order only, returning its answer; -1 means no
	 * gateway is listed or none of the listed ones is live.
	 */
	public int checkPayCode(String payCode){
		List<Integer> allGateways = _active_gateway_list;
		if(allGateways == null || allGateways.size() == 0){
			Log.e(TAG,"No Available Payment Gateway");
			return -1;
		} else {
			int list_size= allGateways.size();
			for ( int i = 0 ; i < list_size ; i ++ ) {
				int gatewayId = allGateways.get(i);
				IPaymentGateway gatewayInstance = _active_gateway_map.get(gatewayId);
				if(gatewayInstance == null) {
					Log.e(TAG, "SMS Payment Check: Gateway not found = " + gatewayId);
				}else{
					return gatewayInstance.checkPayCode(payCode);
				}
			}
		}
		return -1;
	}
}
