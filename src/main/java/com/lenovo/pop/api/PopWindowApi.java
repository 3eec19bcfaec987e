/*
 * Static entry points that show advertisement pop-ups and open links. The init methods track an
 * analytics event, and the single-player init also requests ad data through AdDownloader.
 * popWindow and quit read the cached ad lists and start FlexibleActivity, QuiteActivity or
 * AdvertisementActivity, handing the caller's listener to the pop-up activity through a static
 * setter. The only shared state is the message SDK instance: initForGameSDK sets it and
 * startWebUrl reads it, so links open through a view intent until that init has produced a
 * non-null instance. Ad images are read from and deleted at <external storage>/<package
 * name>/<adId>.png, a path that rmOldFile, popWindow and showImage each build the same way.
 */
package com.lenovo.pop.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.cloudplay.messagesdk.MessageCallback;
import com.cloudplay.messagesdk.MessageHandler;
import com.cloudplay.messagesdk.MessageSDK;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.ui.AdvertisementActivity;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.advertise.AdList;
import com.lenovo.pop.advertise.AdDownloader;
import com.lenovo.pop.advertise.AdTimeProvider;
import com.lenovo.pop.advertise.AdvertiseCache;
import com.lenovo.pop.advertise.AdvertiseInfo;
import com.lenovo.pop.advertise.AdvertiseServerApi;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.pop.ui.FlexibleActivity;
import com.lenovo.pop.ui.QuiteActivity;
import com.lenovo.pop.user.UserInfoManager;
import com.lenovo.pop.utility.Utility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PopWindowApi {

	private static final String TAG = "PopWindowApi";

	// MessageSDK start
	private static MessageSDK mMessageSDKInstance;

	// MessageSDK end

	/**
	 * 单机初始化
	 */
	public static void initForSingle(final Context context, final OnAuthenListener listener) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_init_single");
		// Deletes the image for ad "6" and the ten images "7_0" through "7_9" (i runs 0 to 9)
		// before the "6-7" request below.
		rmOldFile(context,"6");
		for(int i=0;i<10;i++){
			rmOldFile(context,"7_"+i);
		}
		// The listener is passed straight to the downloader, so any callback to it comes from
		// there and not from this method.
		AdDownloader.getInstance().requestAdvertise(context, Utility.getAppID(context), "6-7", "2", listener);
	}

	/**
	 * Deletes <external storage>/<package name>/<name>.png only if it exists and is not a
	 * directory. A missing file or a directory with that name is left alone, and the result of
	 * delete is not checked.
	 */
	public static void rmOldFile(Context context,String name){
		String address = Environment.getExternalStorageDirectory()
		+ File.separator 
		+ context.getPackageName() 
		+ File.separator
		+ name
		+ ".png";
		File file = new File(address); 
		
		if (file.exists()&&!file.isDirectory()) {
			file.delete();
		}
	}
	/**
	 * 初始化
	 */
	public static void initForGameSDK(Context context, OnAuthenListener listener) {
		AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_init");
		LogUtil.d(TAG, "initForGameSDK==");
		// The lines below only log device identifiers and storage paths, and nothing after them
		// depends on these values.
		LogUtil.d(TAG, "========================= deivceinfo ========================");
		LogUtil.d(TAG, "=getDeviceModelUTF:" + DeviceInfoUtil.getImeiAddr(context));
		LogUtil.d(TAG, "=getSnAddr:" + DeviceInfoUtil.getSnAddr());
		LogUtil.d(TAG, "=getMacAddr:" + DeviceInfoUtil.getMacAddr(context));
		LogUtil.d(TAG, "=getDeviceidType:" + DeviceInfoUtil.getDeviceidType(context));
		LogUtil.d(TAG, "=getDeviceId:" + DeviceInfoUtil.getDeviceId(context));
		LogUtil.d(TAG, "=getSimOperator:" + DeviceInfoUtil.getSimOperator(context));
		LogUtil.d(TAG, "=getSimOperatorName:" + DeviceInfoUtil.getSimOperatorName(context));
		LogUtil.d(TAG, "=getNetworkType:" + DeviceInfoUtil.getNetworkType(context));
		LogUtil.d(TAG, "=getDeviceVendor:" + DeviceInfoUtil.getDeviceVendor(context));
		LogUtil.d(TAG, "=getDeviceBrandUTF:" + DeviceInfoUtil.getDeviceBrandUTF(context));
		LogUtil.d(TAG, "=getDeviceModelUTF:" + DeviceInfoUtil.getDeviceModelUTF(context));
		LogUtil.d(TAG, "=getOsName:" + DeviceInfoUtil.getOsName(context));
		LogUtil.d(TAG, "=getAndroidId:" + DeviceInfoUtil.getAndroidId(context));
		LogUtil.d(TAG, "=getOsVersion:" + DeviceInfoUtil.getOsVersion(context));
		LogUtil.d(TAG, "=getSource:" + DeviceInfoUtil.getSource(context));
		LogUtil.d(TAG, "=getLanguage:" + DeviceInfoUtil.getLanguage(context));
		LogUtil.d(TAG, "=getDeviceCategory:" + DeviceInfoUtil.getDeviceCategory(context));
		LogUtil.d(TAG, "=getDeviceFamily:" + DeviceInfoUtil.getDeviceFamily(context));
		LogUtil.d(TAG, "=getAppVersion:" + DeviceInfoUtil.getAppVersion(context));
		LogUtil.d(TAG, "=getImeiAddr:" + DeviceInfoUtil.getImeiAddr(context));
		LogUtil.d(TAG, "=getDevice:" + DeviceInfoUtil.getDevice());
		LogUtil.d(TAG, "=getUserAgent:" + DeviceInfoUtil.getUserAgent(context));
		LogUtil.d(TAG, "=getNewSource:" + DeviceInfoUtil.getNewSource(context));
		LogUtil.d(TAG, "=getPackageResourcePath:" + context.getPackageResourcePath());
		LogUtil.d(TAG, "=getPackageCodePath:" + context.getPackageCodePath());
		LogUtil.d(TAG, "=getFilesDir:" + context.getFilesDir());
		LogUtil.d(TAG, "=getExternalCacheDir:" + context.getExternalCacheDir());
		LogUtil.d(TAG, "=getCacheDir:" + context.getCacheDir());
		// getFileStreamPath only builds a path in the app's private files directory, so the next
		// line checks whether that file really exists.
		LogUtil.d(TAG, "=getFileStreamPath:" + context.getFileStreamPath("AdvertiseList_123"));
		LogUtil.d(TAG, "=getFileStreamPath exist:" + (context.getFileStreamPath("AdvertiseList_123").exists()?"true":"false"));

		// MessageSDK start
		LogUtil.d(TAG, "MessageSDK.getInstance! getPackageName:"+context.getPackageName());
		// The instance is keyed by the package name and may come back null. In that case no
		// handler is set, and startWebUrl later takes the view-intent branch.
		mMessageSDKInstance = MessageSDK.getInstance(context.getPackageName(), "YOUR_MESSAGE_SDK_ACCESS_KEY");
		
		
		if (mMessageSDKInstance != null) {
			LogUtil.d(TAG, "mMessageSDKInstance is ok!");
			// The handler parses each message as JSON and acts, only by logging, when type is
			// "message" and action is "onpopwindowmessage". Other messages are ignored, and
			// malformed JSON is caught inside the callback instead of escaping it.
			mMessageSDKInstance.setMessageHandler(new MessageHandler() {
				@Override
				public void onMessage(String msg) {
					LogUtil.e("MessageSDK", "MessageSDK onMessage=" + msg);
					try {
						JSONObject jsonObj = new JSONObject(msg);
						if (jsonObj.has("type")) {
							String type = jsonObj.getString("type");
							if (type.equals("message")) {
								if (jsonObj.has("action")) {
									if (jsonObj.getString("action").equals("onpopwindowmessage")) {
										LogUtil.d("MessageSDK", "onpopwindowmessage!!!");
										LogUtil.i("MessageSDK", "onpopwindowmessage 1711!!!");
									}
								}
							}
						}

					} catch (JSONException e) {
						LogUtil.e("MessageSDK", "JSONException2!");
						e.printStackTrace();
					}
				}
			});

			mMessageSDKInstance.setDebug(true);
		} else {
			LogUtil.e(TAG, "error!MessageSDK mMessageSDKInstance is null!");
		}

		// MessageSDK end
		LogUtil.i("cloudDoLogin", "initForGameSDK end");
	}

	public static void startWebUrl(final Context context, final String url) {
		LogUtil.d(TAG, "MessageSDK: startWebUrl!");
		// A null context, or a null or empty url, returns without opening anything or notifying
		// anyone.
		if (context == null || url == null || url.length() <= 0)
			return;
		LogUtil.d(TAG, "MessageSDK: url :" + url);

		// Inside the cloud runtime the link is forwarded to the cloud side as a message, otherwise
		// it is opened locally. A null instance, meaning initForGameSDK has not run or got null,
		// always takes the local branch.
		if (mMessageSDKInstance != null && mMessageSDKInstance.isRunningCloud()) {
			LogUtil.i("MessageSDK", "isRunningCloud!");
			// If building the JSON throws, msg keeps this initial value, and that value is what
			// sendMessage receives.
			String msg = "";
			try {
				// For a url u the message is a JSON object with two keys, browsertype set to
				// "chrome" and url set to u.
				JSONObject json = new JSONObject();
				json.put("browsertype", "chrome");
				json.put("url", url);
				msg = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e("MessageSDK", "JSONException!");
			}
			LogUtil.i("MessageSDK", "sendMessage msg:" + msg);

			// 向云端应用后台发送消息
			mMessageSDKInstance.sendMessage(msg, new MessageCallback() {
				@Override
				public void onSuccess(String msg) {
					LogUtil.e("MessageSDK", "openUrl:" + msg);
				}

				@Override
				public void onFail(int code, String msg) {
					LogUtil.e("MessageSDK", "openUrl:" + msg);
				}
			});
		} else {
			LogUtil.d(TAG, "MessageSDK: is running out sdk!");
			Intent intent = new Intent();
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			intent.setAction(Intent.ACTION_VIEW);
			context.startActivity(intent);
		}

	}

	/**
	 * 单机退出广告页
	 */
	public static void quitForSingle(final Context context, final OnAuthenListener listener
			,boolean forceShow) {
		// Same flow as quit, but with ad id "7" where quit uses "5".
		quit(context, "7", listener, forceShow);
	}

	/**
	 * 退出广告页
	 */
	public static void quit(final Context context, final OnAuthenListener listener
			,boolean forceShow) {
		quit(context, "5", listener, forceShow);
	}
	/**
	 * Looks up pId in the cached ad list and decides what QuiteActivity shows. It shows pId itself
	 * while the entry is inside its time window, otherwise ad "5", but only when forceShow is set.
	 * With forceShow false, a missing list or entry reports false with a reason and tracks an
	 * event. An expired entry with forceShow false returns without calling the listener at all.
	 */
	private static void quit(final Context context, String pId, final OnAuthenListener listener
			,boolean forceShow) {
		try {
			AdList list = AdvertiseCache.loadAdvertiseList(context);
			if (list != null) {
				AdvertiseInfo oldlist = list.getAdvertiseInfo(pId);
				if (oldlist != null) {
					//定制广告
					if ((AdTimeProvider.getCurrentTime() > oldlist.getStartTime()) && (AdTimeProvider.getCurrentTime() < oldlist.getEndTime())) {
						// Both bounds are exclusive. With start 100 and end 200, a current time of
						// 150 shows pId, while 100 or 200 falls to the expired branch.
						LogUtil.d(TAG, "1=data=" + oldlist.getData());
						QuiteActivity.setLisener(listener);
						Intent intent = new Intent(context, QuiteActivity.class);
						intent.putExtra("adId", pId);
						intent.putExtra("forceShow", forceShow);
						context.startActivity(intent);
					} else {
						// 定制广告已过期, 如果是强制弹出,则用默认广告
						if(forceShow){
							LogUtil.d(TAG, "2");
							QuiteActivity.setLisener(listener);
							Intent intent = new Intent(context, QuiteActivity.class);
							intent.putExtra("adId", "5");
							intent.putExtra("forceShow", forceShow);
							context.startActivity(intent);
						}
					}

				}else{
					// No entry for pId: forceShow opens ad "5" instead.
					if(forceShow){
						LogUtil.d(TAG, "3");
						QuiteActivity.setLisener(listener);
						Intent intent = new Intent(context, QuiteActivity.class);
						intent.putExtra("adId", "5");
						intent.putExtra("forceShow", forceShow);
						context.startActivity(intent);
					}else{
						listener.onFinished(false, "图片下载失败");
						AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_fail_photo");
					}
				}
			} else {
				// With no cached list at all, forceShow opens pId itself rather than "5" as the
				// other fallbacks do.
				if(forceShow){
					LogUtil.d(TAG, "4");
					QuiteActivity.setLisener(listener);
					Intent intent = new Intent(context, QuiteActivity.class);
					intent.putExtra("adId", pId);
					intent.putExtra("forceShow", forceShow);
					context.startActivity(intent);
				}else{
					listener.onFinished(false, "数据拉取失败");
					AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_fail_data");
				}
				
			}

		} catch (Exception exp) {
			// Any exception thrown in the try ends here, including one thrown by the listener.
			// With forceShow the activity opens with ad "5".
			LogUtil.d(TAG, "advertise login success exception" + exp);
			if(forceShow){
				LogUtil.d(TAG, "5");
				QuiteActivity.setLisener(listener);
				Intent intent = new Intent(context, QuiteActivity.class);
				intent.putExtra("adId", "5");
				intent.putExtra("forceShow", forceShow);
				context.startActivity(intent);
			}else{
				if(listener!=null){
					listener.onFinished(false, "调起弹窗失败");
				}
				AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_fail_pop");
			}
			
		}
	}
	

	/**
	 * 请求广告列表
	 */
	private static void requestpopwindow(final Context context, final OnAuthenListener listener) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// context is cast to Activity on the line above, so a non-Activity context throws
				// ClassCastException before any request is made. This callback is passed to
				// requestAdvertise for ids "1", "2" and "5". When the downloader calls it, it
				// reports true if a rich-text list is cached and false with a reason if not.
				OnAuthenListener callback = new OnAuthenListener() {
					@Override
					public void onFinished(boolean needUpdate, String newVersionName) {
						// Looper.prepare gives the callback's thread a message queue. It throws if
						// that thread already has a Looper, and the throw happens outside the try
						// below.
						Looper.prepare();
						LogUtil.d(TAG, "hasshowvbadv == false!!!!");
						try {
							AdList oldlist_rich = AdvertiseCache.loadRichTextAdvertiseList(context);// 加载富文本广告列表
							
							LogUtil.d(TAG, "002");
							// Only whether the list exists matters here. Its size is just logged,
							// so an empty list still reports true.
							if (oldlist_rich != null) {
								LogUtil.d(TAG, "003");
								LogUtil.d(TAG, "004 = " + oldlist_rich.adList.size());
								// The notices are shown by popWindow, which the listener goes on to.
								if (listener != null) {
									listener.onFinished(true, null);
								}
							}else{
								if (listener != null) {
									listener.onFinished(false, "数据拉取失败");
								}
								AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_data");
							}
						} catch (Exception exp) {
							LogUtil.d(TAG, "advertise login success exception" + exp);
							if (listener != null) {
								listener.onFinished(false, "调起弹窗失败");
							}
							AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_pop");
						}
					}
				};
				AdDownloader.getInstance().requestAdvertise(context, Utility.getAppID(context), "1-2-5", "1", callback);
			}
		});
	}

	/**
	 * 游戏接口启动弹窗
	 */
	public static void popWindowForGameSDK(final Context context, String userId, String userName, String st,
			final OnAuthenListener listener, final boolean forceShow) {
		// The user id, name and token are stored before the request, so code that runs later reads
		// this login. The token itself is masked in the log below.
		UserInfoManager.getInstance().setUserID(userId);
		UserInfoManager.getInstance().setUserName(userName);
		UserInfoManager.getInstance().setSt(st);
		LogUtil.d(TAG, "popWindowForGameSDK==userId=" + userId);
		LogUtil.d(TAG, "popWindowForGameSDK==userName=" + userName);
		LogUtil.d(TAG, "popWindowForGameSDK==st=" + (st == null ? "null" : "***"));
		// popWindow runs from inside the downloader's callback, after the rich-text check, on
		// whatever thread the downloader uses for that callback.
		requestpopwindow(context, new OnAuthenListener() {

			@Override
			public void onFinished(boolean isLogined, String userCode) {
				// The game-SDK entry always pops the login ad "2", whatever the rich-text step found.
				popWindow(context, "2", listener, forceShow);
			}
		});
	}

	/**
	 * adId 广告id
	 */
	public static void popWindow(final Context context, String adId, final OnAuthenListener listener
			,boolean forceShow) {
		// First starts one AdvertisementActivity for each rich-text notice not yet shown and
		// reports it with event "0", then decides on the image pop-up for adId. That decision
		// applies a daily cap from the Utility counters, then waits for the image download, then
		// checks the time window. forceShow overrides the missing-data, missing-image and expired
		// cases, but not the daily cap. Each outcome that shows nothing calls a non-null listener
		// with false and a reason.
		try {
			LogUtil.d(TAG, "hasshowvbadv == false!!!!");
			AdList oldlist_rich = AdvertiseCache.loadRichTextAdvertiseList(context);// 加载富文本广告列表
			LogUtil.d(TAG, "002");
			if (oldlist_rich != null) {
				LogUtil.d(TAG, "003");
				LogUtil.d(TAG, "004 = " + oldlist_rich.adList.size());
				// Items already marked shown are skipped, and each remaining item starts its own
				// activity. Three unshown notices start three activities, one after another.
				for (AdvertiseInfo rich_item : oldlist_rich.adList) {
					LogUtil.d(TAG, "oldlist_rich.adlist id= " + rich_item.getId() + " show="
							+ rich_item.isShown());
					if (rich_item != null && !rich_item.isShown()) {
						LogUtil.d(TAG, "show AdvertisementActivity(context)= " + rich_item.getId() + "  " + rich_item.getContent());

						Intent intentt = new Intent();
						intentt.putExtra("advid", rich_item.getId());
						intentt.putExtra("titlename", rich_item.getTitle());
						intentt.putExtra("content", rich_item.getContent());
						intentt.putExtra("buttonname", rich_item.getButtonName());
						intentt.putExtra("isshowbutton", rich_item.getShowButton());
						intentt.putExtra("weburl", rich_item.getWebUrl());
						intentt.setClass(context, AdvertisementActivity.class);
						context.startActivity(intentt);
						AdvertiseServerApi.sendAdvertiseEvent(context, "0", rich_item.getId());
					}
				}
			} else {
				// A missing rich-text list only tracks an event, and the image pop-up below still
				// goes ahead.
				AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_data");
			}

			// 判断进入游戏弹窗
			LogUtil.d(TAG,"01"+forceShow);
			AdList list = AdvertiseCache.loadAdvertiseList(context);
			LogUtil.d(TAG,"02");
			LogUtil.d(TAG, "AlreadyShowTime(context)=" + Utility.getAlreadyShowTime(context));
			LogUtil.d(TAG, "AdShowTime(context)=" + Utility.getAdShowTime(context));
			LogUtil.d(TAG, "NeedShowTime(context)=" + Utility.getNeedShowTime(context));
			if (list != null) {
				LogUtil.d(TAG,"03");
				AdvertiseInfo item = list.getAdvertiseInfo(adId);
				if (item == null) {
					LogUtil.d(TAG, "item == null");
				}
				// Daily cap: the call ends only when both the count is reached and the last show
				// was today. Example: need 3, already shown 3, last show today, so the listener
				// gets false and the method returns. If the last show was yesterday, it carries on
				// instead.
				if (Utility.getAlreadyShowTime(context) >= Utility.getNeedShowTime(context)) {
					if (Utility.isSameDayOfMillis(System.currentTimeMillis(), Utility.getAdShowTime(context))) {
						LogUtil.d(TAG, "同一天只显示3次");
						if(listener!=null){
							listener.onFinished(false, "同一天只显示3次");
						}
						return;
					}						
				}
			
				// On a new day the counters are cleared first. If the needed count, read after
				// clearing, is 0, the call stops before any image is checked.
				if (!Utility.isSameDayOfMillis(System.currentTimeMillis(), Utility.getAdShowTime(context))) {
					Utility.clearAdShowTime(context);
				
					if (Utility.getNeedShowTime(context) == 0) {
						LogUtil.d(TAG, "同一天只显示0次");
						if(listener!=null){
							listener.onFinished(false, "同一天只显示0次");
						}
						return;
					}
				}
			
				// This is the same path rmOldFile deletes, so an image removed there has to be
				// downloaded again before it can show here.
				String address = Environment.getExternalStorageDirectory()
				+ File.separator 
				+ context.getPackageName() 
				+ File.separator
				+ adId
				+ ".png";
				File file = new File(address); 
				LogUtil.d(TAG, "05:"+address);
				if (item != null) {
					// 等待图片下载结束
					while (true) {
						// Polls every 100 ms with no upper bound until the downloader reports the
						// file finished, blocking the calling thread while it waits. An
						// InterruptedException from sleep goes to the catch below.
						if (AdDownloader.isDownloadFinished(file)) {
							LogUtil.d(TAG,"06");
							// A finished download with no file on disk is treated as a failed
							// download.
							if (file.exists()) {
								LogUtil.d(TAG, "07:"+AdTimeProvider.getCurrentTime()+" -- "+item.getStartTime() + " -- "+AdTimeProvider.getCurrentTime()+" -- "+ item.getEndTime());
								// Same exclusive time window as in quit. Outside it, only
								// forceShow still shows the image.
								if ( (AdTimeProvider.getCurrentTime() > item.getStartTime()) && (AdTimeProvider.getCurrentTime() < item.getEndTime()) ) {
									// 定制弹窗,显示图片和button
									LogUtil.d(TAG, "071");
									FlexibleActivity.setLisener(listener);
									Intent intent = new Intent(context, FlexibleActivity.class);
									intent.putExtra("imageSrc", address);
									intent.putExtra("adId", adId);
									intent.putExtra("forceShow", forceShow);
									context.startActivity(intent);
								} else {
									if(forceShow){
										LogUtil.d(TAG, "072");
										FlexibleActivity.setLisener(listener);
										Intent intent = new Intent(context, FlexibleActivity.class);
										intent.putExtra("imageSrc", address);
										intent.putExtra("adId", adId);
										intent.putExtra("forceShow", forceShow);
										context.startActivity(intent);
									}else{
										// 定制弹窗超出有效期
										LogUtil.d(TAG, "073");
										if(listener!=null){
									
											listener.onFinished(false, "图片下载失败");
										}
										AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_photo");
									}
									
								}
								return;
							}else{
								// With forceShow, FlexibleActivity still gets imageSrc, even
								// though no file exists at that path.
								if(forceShow){
									LogUtil.d(TAG, "2");
									FlexibleActivity.setLisener(listener);
									Intent intent = new Intent(context, FlexibleActivity.class);
									intent.putExtra("imageSrc", address);
									intent.putExtra("adId", adId);
									intent.putExtra("forceShow", forceShow);
									context.startActivity(intent);
									
									return;
								}
								
								LogUtil.d(TAG, "图片下载失败");
								if(listener!=null){
							
									listener.onFinished(false, "图片下载失败");
								}
								AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_photo");
								return;
							}
						}
						Thread.sleep(100);
					}
				} else {
					// No entry for adId: forceShow opens FlexibleActivity with no imageSrc extra.
					if(forceShow){
						LogUtil.d(TAG, "3");
						FlexibleActivity.setLisener(listener);
						Intent intent = new Intent(context, FlexibleActivity.class);
						intent.putExtra("adId", adId);
						intent.putExtra("forceShow", forceShow);
						context.startActivity(intent);
						
						return;
					}
					
					if(listener!=null){
			
						listener.onFinished(false, "图片下载失败");
					}
					AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_photo");
				}
			} else {
				// No cached ad list: as in the no-entry case, forceShow opens the activity without
				// an image path.
				if(forceShow){
					LogUtil.d(TAG, "4");
					FlexibleActivity.setLisener(listener);
					Intent intent = new Intent(context, FlexibleActivity.class);
					intent.putExtra("adId", adId);
					intent.putExtra("forceShow", forceShow);
					context.startActivity(intent);
					return;
				}
				
				LogUtil.d(TAG, "5");
				if(listener!=null){
		
					listener.onFinished(false, "数据拉取失败");
				}
				AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_data");
			}
		} catch (Exception exps) {
			// On any exception, forceShow opens ad "2" whatever adId was, just as quit falls back
			// to "5".
			LogUtil.d(TAG, "advertise login success exception" + exps);
			if(forceShow){
				LogUtil.d(TAG, "5");
				FlexibleActivity.setLisener(listener);
				Intent intent = new Intent(context, FlexibleActivity.class);
				intent.putExtra("adId", "2");
				intent.putExtra("forceShow", forceShow);
				context.startActivity(intent);
			}else{
				if(listener!=null){
		
					listener.onFinished(false, "调起弹窗失败");
				}
				AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_pop");
			}
	
		
		}
	}

	/**
	 * Puts adId's image into splashImage only when that file exists and ad "1" is inside its time
	 * window. The window checked is always ad "1"'s, while the file read is adId's. Every other
	 * outcome, including an exception, only logs and leaves the view unchanged.
	 */
	public static void showImage(Context context, ImageView splashImage, String adId) {
		try {
			AdList list = AdvertiseCache.loadAdvertiseList(context);
			if (list != null) {
				AdvertiseInfo item = list.getAdvertiseInfo("1");
				if (item != null) {
					String address = Environment.getExternalStorageDirectory()
							+ File.separator 
							+ context.getPackageName() 
							+ File.separator
							+ adId
							+ ".png";
					File file = new File(address);
					if (file.exists()) {
						if ((AdTimeProvider.getCurrentTime() > item.getStartTime()) && (AdTimeProvider.getCurrentTime() < item.getEndTime())) {
							// decodeFile returns null for a file it cannot decode, and the null
							// check leaves the view as it was in that case.
							Bitmap bitmap = BitmapFactory.decodeFile(address);
							if (bitmap != null) {
								splashImage.setImageBitmap(bitmap);
							}
						} else {
							LogUtil.d("advsertise", "WelcomeActivity time invalid");
						}
					}
				} else {
					LogUtil.d("advsertise", "WelcomeActivity photo download failed");
				}
			}

		} catch (Exception exp) {
			LogUtil.d("advsertise", "advertise splash exception" + exp);
		}
	}
}
