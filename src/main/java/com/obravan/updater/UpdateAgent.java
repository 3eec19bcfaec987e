/*
 * Checks a server for a newer app build and drives the download, verification and install prompts
 * for it. checkUpdate posts client info plus any extra parameters on a background thread. It
 * parses the reply into an UpdateInfo, caches it, reports a status to the listener and hands off
 * to startUpdate when a newer version is offered. startUpdate picks one path from the update,
 * download and hint modes and any saved upgrade record: a browser guide dialog, an install dialog
 * for a ready package, a download-and-install dialog, a background download, or nothing. The
 * upgrade_status and upgrade_file fields are shared between the download dialog's buttons and its
 * download thread.
 */
package com.obravan.updater;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.obravan.app.GameActivity;
import com.obravan.config.ConfigManager;
import com.obravan.config.ConfigUtils;
import com.obravan.sdk.common.net.HttpUtils;
import com.obravan.sdk.common.net.ProgressListener;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One shared instance; _activity must be set by checkUpdate before any other method runs, since
 * every other method uses it.
 */
public class UpdateAgent {
	private static final String TAG = "Landlord";
	
	private static UpdateAgent _instance	= null;
	private Activity _activity				= null;
	
	/**
	 * Download dialog state: 0 idle, 1 downloading, 2 finished, 3 download failed, 4 validation
	 * failed, 5 merge failed, 9 install launched.
	 */
	private int			upgrade_status		= 0;
	/**
	 * Path of the verified package once install has been launched, so a later OK tap at status 9
	 * can reinstall it without downloading again.
	 */
	private String		upgrade_file		= null;
	
	private UpdateAgent(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static UpdateAgent getInstance() {
		if(_instance == null) {
			_instance = new UpdateAgent();
		}
		return _instance;
	}
	
	/**
	 * Returns at once for a null activity; otherwise all network and parsing work runs on a new
	 * thread, so the listener and startUpdate are called off the UI thread.
	 */
	public void checkUpdate(Activity activity, JSONObject extParams, boolean needNotifyUser, UpdateListener updateListener) {
		if(activity == null) {
			return;
		}
		
		this._activity = activity;
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				String url = ConfigManager.getUpdateUrl(_activity);
				Log.d(TAG, "Start Update Check : " + url);
				
				// Extra parameters are copied as strings over the client info map, replacing
				// entries with the same key; an exception part way keeps the keys already copied.
				Map<String, String> extParamMap = ConfigUtils.getClientInfoMap(_activity);
				if(extParams != null) {
					try{
						Iterator<String> iterator = extParams.keys();
						while(iterator.hasNext()){
							String key = iterator.next();
							extParamMap.put(key, String.valueOf(extParams.get(key)));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				if(GameActivity.IS_DEBUG_MODE) {
					for(String key : extParamMap.keySet()) {
						Log.d(TAG, "Update Param => " + key + " : " + extParamMap.get(key));
					}
				}
				
				// Passes 3000 and 5000 through as the timeouts; an empty response skips all later
				// handling, so the listener is not called.
				String response = HttpUtils.doPost(_activity, url, 3000, 5000, extParamMap);
				Log.d(TAG, "Update Response = " + response);
				
				if(!TextUtils.isEmpty(response)) {
					try{
						JSONObject jsonObject = new JSONObject(response);
						// parseInfo gives null only when required fields are missing; a non-200
						// ret still yields an object whose status makes needUpdate false.
						UpdateInfo updateInfo = UpdateInfo.parseInfo(jsonObject);
						if(updateInfo != null) {
							// The raw response is cached only after it parses.
							Utils.saveLocalConfig(_activity, "updateinfo.json", response);
							int currentVersion = BaseUtils.getVersionCode(_activity);
							if(updateListener != null) {
								// The listener gets 0, 1 or 2 from getStatus, including 0 when no
								// update is needed.
								updateListener.onGetUpdateInfo(updateInfo.getStatus(currentVersion));
							}
							
							if(updateInfo.needUpdate(currentVersion)) {
								startUpdate(updateInfo, needNotifyUser);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						Log.e(TAG, "Update Info data Error : " + e.getMessage());
					}
				}
			}
		}).start();
	}

	/**
	 * Runs on the checker thread, so the background download in the last branch blocks that thread
	 * and not the UI.
	 */
	protected void startUpdate(final UpdateInfo updateInfo, boolean needNotifyUser) {
		LocalUpgradeInfo localUpgradeInfo = LocalUpgradeInfo.loadLatestUpgradeInfo(_activity);
		// Stays silent only when all of these hold: the user did not ask, the mode is not 1 or 2,
		// a saved record exists, and the update is ignorable. The saved record must also be marked
		// ignored for the same version. E.g. the player ignored version 12 and the server still
		// offers 12 with mode 3: nothing happens. If it offers 13, the version check fails and the
		// flow continues.
		if(!needNotifyUser && (updateInfo.getUpdateMode() != 1 && 
								updateInfo.getUpdateMode() != 2) &&
								localUpgradeInfo != null && 
								updateInfo.isIgnorable() && localUpgradeInfo.isIngored() && 
								localUpgradeInfo.getVersionCode() == updateInfo.getLatestVersionCode()) {
			Log.d(TAG, "User has ignored this update, just keep slient");
			return;
		}
		
		final boolean isUpdateReady = localUpgradeInfo != null && localUpgradeInfo.isReady(updateInfo);
		
		Log.d(TAG, "Update   Mode  : " + updateInfo.getUpdateMode());
		Log.d(TAG, "Download Mode  : " + updateInfo.getDownloadMode());
		Log.d(TAG, "Hint     Mode  : " + updateInfo.getHintMode());
		Log.d(TAG, "Update   Ready : " + isUpdateReady);
		
		// Branch order matters: download mode 4 wins over everything, then a ready package, then
		// modes 1 and 3, which ask before downloading. Only then comes the background download,
		// which download mode 3, and mode 2 on a mobile network, suppress.
		if(updateInfo.getDownloadMode() == 4) {
			showUpdateGuideDialog(updateInfo);
		}else if(isUpdateReady) {
			if(updateInfo.getUpdateMode() == 5 && !needNotifyUser) { // promote
				return;
			}
			showUpdateDialog(updateInfo, localUpgradeInfo);
		}else if(updateInfo.getUpdateMode() == 1 || updateInfo.getUpdateMode() == 3) {
			showDownloadAndUpdateDialog(updateInfo);
		}else if(updateInfo.getDownloadMode() == 3) { // disable download
			return;
		}else if(updateInfo.getDownloadMode() == 2 && BaseUtils.isMobileNetwork(_activity)) {
			Log.d(TAG, "NO WIFI Network, ignore download");
			return;
		}else {
			// A null listener marks a background download; startDownload then decides by itself
			// whether to show the install dialog.
			startDownload(updateInfo, null);
		}
	}
	
	/**
	 * Resets the shared state so a previous dialog's result cannot carry into this one.
	 */
	private void showDownloadAndUpdateDialog(final UpdateInfo updateInfo) {
		upgrade_status = 0;
		upgrade_file = null;
		
		this._activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Download and Update
				final float fileSize = updateInfo.getFullpackSize();
				DecimalFormat df = new DecimalFormat("##0.00");
				final UpdateDialog dialog = new UpdateDialog(_activity);
				// Size is shown in MB with two decimals: 5242880 bytes gives 5.00.
				dialog.getUpdateContent().setText("更新包大小："+df.format(fileSize/(1024*1024))+" MB\n"+updateInfo.getUpdateDesc());
				dialog.getProgressBar().setVisibility(View.VISIBLE);
				dialog.getProgressBar().setMax(100);
				dialog.getProgressBar().setProgress(0);
				
				// Modes 1 and 2 are forced: the dialog cannot be dismissed and only the OK button
				// remains.
				boolean forceUpdate = updateInfo.getUpdateMode() == 1 || updateInfo.getUpdateMode() == 2;
				dialog.setCancelable(!forceUpdate);
				dialog.setCanceledOnTouchOutside(!forceUpdate);
				// Hidden by default and shown again below only for non-forced, ignorable updates.
				dialog.getIgnoreCheckbox().setVisibility(View.GONE);
				
				if(forceUpdate){
					dialog.getCloseButton().setVisibility(View.INVISIBLE); // use INVISIBLE keep layout
					dialog.getCancelButton().setVisibility(View.GONE); // use GONE to make layout stay center
				} else {
					dialog.getCloseButton().setVisibility(View.VISIBLE);
					dialog.getCancelButton().setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if(updateInfo.isIgnorable() && dialog.getIgnoreCheckbox().isChecked()) {
								// A record holding only the version and the ignored flag is enough
								// for the version check in startUpdate to skip this update later.
								LocalUpgradeInfo ignoreInfo = new LocalUpgradeInfo(updateInfo.getLatestVersionCode(), "", "", "", true);
								LocalUpgradeInfo.saveUpgradeInfo(_activity, ignoreInfo);
							}
							dialog.dismiss();
						}
					});
					
					if(updateInfo.isIgnorable()) {
						dialog.getIgnoreCheckbox().setVisibility(View.VISIBLE);
					}
				}
				
				dialog.getOkButton().setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Taps during a download are dropped.
						if(upgrade_status == 1) {
							// is downloading, just return.
							return;
						}
						
						// After install was launched, a tap reinstalls the saved file if it still
						// exists; otherwise it falls through and downloads again.
						if(upgrade_status == 9) {
							if(!TextUtils.isEmpty(upgrade_file) && FileUtils.isFileExists(upgrade_file)) {
								ApkUtils.installApk(_activity, upgrade_file);
								
								upgrade_status = 0;
								upgrade_file = null;
								return;
							}
						}
						
						dialog.getOkButton().setText("下载中...");
						dialog.getOkButton().setEnabled(false);
						upgrade_status = 1;
						
						// Runs on its own thread because startDownload blocks until the file is
						// fetched and checked.
						new Thread(new Runnable(){
							@Override
							public void run() {
								try{
									ProgressListener listener = new ProgressListener(){
										@Override
										public void onDownloadProgress(long progress, long total) {
											// Only strictly partial progress is drawn, e.g. 2500
											// of 10000 gives 25; the full bar comes from
											// onDownloadFinished.
											if(progress > 0 && total > 0 && total > progress) {
												final int progressValue = (int)((progress*100)/total);
												dialog.getProgressBar().setProgress(progressValue);
											}
										}

										@Override
										public void onDownloadFinished() {
											dialog.getProgressBar().setProgress(100);
											upgrade_status = 2;
										}

										@Override
										public void onDownloadFailed() {
											dialog.getProgressBar().setProgress(0);
											upgrade_status = 3;
											// Failures re-enable the button, and since the status
											// is then neither 1 nor 9, the next tap starts a fresh
											// download.
											updateOkButton(dialog, "火速更新", true);
										}

										@Override
										public void onValidationFailed() {
											dialog.getProgressBar().setProgress(0);
											upgrade_status = 4;
											updateOkButton(dialog, "火速更新", true);
										}

										@Override
										public void onMergeFailed() {
											dialog.getProgressBar().setProgress(0);
											upgrade_status = 5;
											updateOkButton(dialog, "火速更新", true);
										}

										@Override
										public void onReadyToInstall(LocalUpgradeInfo localUpgradeInfo) {
											updateOkButton(dialog, "正在安装...", false);
											
											Log.d(TAG, "Start install apk : " + localUpgradeInfo.getFileName());
											// Kept so the status 9 branch of the OK button can
											// reinstall the same file.
											upgrade_file = localUpgradeInfo.getFileName();
											ApkUtils.installApk(_activity, upgrade_file);
											upgrade_status = 9;
											
											// After 3000 ms the button is enabled again, letting
											// the player retry the install if the installer was
											// left.
											Timer timer = new Timer();
											timer.schedule(new TimerTask(){
												@Override
												public void run() {
													updateOkButton(dialog, "火速更新", true);
												}
											}, 3000);
										}
										
										// Button changes are posted to the UI thread because
										// startDownload calls these callbacks from the download
										// thread.
										private void updateOkButton(final UpdateDialog dialog, final String title, final boolean enable) {
											_activity.runOnUiThread(new Runnable(){
												@Override
												public void run() {
													dialog.getOkButton().setText(title);
													dialog.getOkButton().setEnabled(enable);
												}
											});
										}
									};
									
									startDownload(updateInfo, listener);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
				
				dialog.show();
			}
		});
	}
	
	/**
	 * Offers to install an already verified package; OK launches the installer and leaves the
	 * dialog open.
	 */
	private void showUpdateDialog(final UpdateInfo updateInfo, final LocalUpgradeInfo localUpdateInfo) {
		this._activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Show Install Dialog
				final UpdateDialog dialog = new UpdateDialog(_activity);
				dialog.getUpdateContent().setText("安装包已经准备就绪，无需下载\n" + updateInfo.getUpdateDesc());
				boolean forceUpdate = updateInfo.getUpdateMode() == 1 || updateInfo.getUpdateMode() == 2;
				dialog.getCloseButton().setVisibility(forceUpdate ? View.INVISIBLE : View.VISIBLE);
				dialog.setCancelable(!forceUpdate);
				dialog.setCanceledOnTouchOutside(!forceUpdate);
				
				dialog.getOkButton().setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Log.d(TAG, "Start install apk : " + localUpdateInfo.getFileName());
						ApkUtils.installApk(_activity, localUpdateInfo.getFileName());
					}
				});
				
				dialog.getCancelButton().setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
				dialog.getCancelButton().setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(updateInfo.isIgnorable() && dialog.getIgnoreCheckbox().isChecked()) {
							Log.d(TAG, "Current Update is Ignored by user");
							// Marks the existing saved record as ignored, which the silent check
							// in startUpdate matches on the next run.
							localUpdateInfo.setIngored(true);
							LocalUpgradeInfo.saveUpgradeInfo(_activity, localUpdateInfo);
						}
						
						dialog.dismiss();
					}
				});
				
				// Forced or non-ignorable updates hide the checkbox with INVISIBLE, keeping its
				// space in the layout.
				dialog.getIgnoreCheckbox().setVisibility((forceUpdate || !updateInfo.isIgnorable()) ? View.INVISIBLE : View.VISIBLE);
				
				dialog.show();
			}
		});
	}
	
	/**
	 * Used for download mode 4: OK opens the update URL in a browser instead of downloading.
	 */
	private void showUpdateGuideDialog(final UpdateInfo updateInfo) {
		this._activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				final UpdateDialog dialog = new UpdateDialog(_activity);
				dialog.getUpdateContent().setText(updateInfo.getUpdateDesc());
				
				boolean forceUpdate = (updateInfo.getUpdateMode() == 1 || updateInfo.getUpdateMode() == 2);
				dialog.getCloseButton().setVisibility((forceUpdate ? View.INVISIBLE : View.VISIBLE));
				dialog.setCancelable(!forceUpdate);
				dialog.setCanceledOnTouchOutside(!forceUpdate);
				
				dialog.getOkButton().setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Log.d(TAG, "Open URL : " + updateInfo.getUrl());
						GameActivity.openBrowser(updateInfo.getUrl());
					}
				});
				
				dialog.getCancelButton().setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
				dialog.getCancelButton().setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(updateInfo.isIgnorable() && dialog.getIgnoreCheckbox().isChecked()) {
							Log.d(TAG, "Current Update is Ignored by user");
							LocalUpgradeInfo ignoreInfo = new LocalUpgradeInfo(updateInfo.getLatestVersionCode(), "", "", "", true);
							LocalUpgradeInfo.saveUpgradeInfo(_activity, ignoreInfo);
						}
						
						dialog.dismiss();
					}
				});
				
				dialog.getIgnoreCheckbox().setVisibility((forceUpdate || !updateInfo.isIgnorable()) ? View.INVISIBLE : View.VISIBLE);
				
				dialog.show();
			}
		});
	}

	/**
	 * Clears any saved record first, so a failed or rejected download leaves no earlier package
	 * marked ready; blocks the caller until the download ends.
	 */
	private void startDownload(UpdateInfo updateInfo, ProgressListener listener) {
		LocalUpgradeInfo.clearUpgradeInfo(_activity);
		String filePath = getLocalUpdateFileName();
		if(TextUtils.isEmpty(filePath)) {
			if(listener != null) {
				listener.onDownloadFailed();
			}
			return;
		}
		
		// Without a positive size, a URL and an MD5 the file could not be verified, so the
		// download is refused.
		if(updateInfo.getFullpackSize() <= 0 || 
				TextUtils.isEmpty(updateInfo.getFullpackUrl()) || 
				TextUtils.isEmpty(updateInfo.getFullpackMd5())) {
			if(listener != null) {
				listener.onDownloadFailed();
			}
			return;
		}
		
		Log.d(TAG, "Start Download => " + updateInfo.getFullpackUrl() + " => " + filePath);
		
		// An empty return from downloadFile ends the method with no further listener call.
		String localFile = HttpUtils.downloadFile(_activity, updateInfo.getFullpackUrl(), filePath, listener);
		Log.d(TAG, "Download Finished : " + localFile);
		if(!TextUtils.isEmpty(localFile)) {
			File file = new File(localFile);
			if(!file.exists()) {
				Log.e(TAG, "Download File Not Found : " + localFile);
				if(listener != null) {
					listener.onDownloadFailed();
				}
				return;
			}

			// Both the exact byte length and the MD5, compared ignoring case, must match before
			// the file is accepted.
			boolean sizeMatch = (file.length() == updateInfo.getFullpackSize());
			String fileMd5 = SignUtils.getMD5(file);
			boolean md5Match = fileMd5.equalsIgnoreCase(updateInfo.getFullpackMd5());
			
			Log.d(TAG, "Download Verify [Size]: " + sizeMatch + " => " + file.length() + " / " + updateInfo.getFullpackSize());
			Log.d(TAG, "Download Verify [MD5 ]: " + md5Match + " => " + fileMd5 + " / " + updateInfo.getFullpackMd5());
			
			if(sizeMatch && md5Match) {
				// Only a verified file becomes the saved upgrade record, not ignored, which
				// startUpdate loads on the next check.
				LocalUpgradeInfo localUpgradeInfo = new LocalUpgradeInfo(updateInfo.getLatestVersionCode(), localFile, updateInfo.getFullpackMd5(), updateInfo.getUpdateDesc(), false);
				LocalUpgradeInfo.saveUpgradeInfo(_activity, localUpgradeInfo);
				
				if(listener != null) { // notify upgrader ui
					listener.onReadyToInstall(localUpgradeInfo);
				}else if(updateInfo.getHintMode() == 2 || updateInfo.getUpdateMode() == 1 || updateInfo.getUpdateMode() == 3) {
					showUpdateDialog(updateInfo, localUpgradeInfo);
				}
			}else {
				// A mismatched file is deleted so it is never offered for install.
				file.delete();
				if(listener != null) {
					listener.onValidationFailed();
				}
			}
		}
	}
	
	/**
	 * Returns the fixed path game_update/game_update.apk in a cache directory, so each download
	 * overwrites the last; returns null when no directory is found or created.
	 */
	private String getLocalUpdateFileName() {
		String cacheFilePath = null;
		
		// External cache is preferred when storage is mounted or not removable, then the public
		// Downloads folder; otherwise the internal cache is used.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
			try {
				cacheFilePath = _activity.getExternalCacheDir().getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(cacheFilePath)) {
				try {
					cacheFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			try {
				cacheFilePath = _activity.getCacheDir().getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(TextUtils.isEmpty(cacheFilePath)) {
			Log.e(TAG, "Update File Cache Path Not accessable.");
			return null;
		}
		
		String localFilePath = cacheFilePath + File.separator + "game_update";
		// Stays true when the folder already exists and otherwise takes mkdir's result.
		boolean exists = true;
		try{
			File folder = new File(localFilePath);
			if(!folder.exists()) {
				exists = folder.mkdir();
			}
		}catch(Exception e){
			Log.e(TAG, "Create local cache fold failed => " + localFilePath + " : " + e.getMessage());
			return null;
		}
		
		if(exists) {
			String filePath = localFilePath + File.separator + "game_update.apk";
			Log.d(TAG, "Update FilePath => " + filePath);
			return filePath;
		}else {
			Log.e(TAG, "Update FilePath Create Error => " + localFilePath);
			return null;
		}
	}
}
