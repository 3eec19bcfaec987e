/*
 * Downloads the payment plugin APK to external storage and optionally opens the installer, in the
 * same pattern as ApkUpgrader but with one file name and no type handling. startUpgrade reuses an
 * existing file or starts an HttpDownloadThread whose events PluginDownloadCallback routes to
 * dismissDialog, openApkFile, notifySuccess and notifyFailure.
 */
package com.lenovo.pay.mobile.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lenovo.pay.mobile.activity.ICallBack;
import com.lenovo.pay.mobile.ui.DialogBuilder;
import com.lenovo.pay.mobile.ui.ProgressBarDialog;
import com.lenovo.pay.mobile.utils.HttpDownloadData;
import com.lenovo.pay.mobile.utils.HttpDownloadThread;
import com.lenovo.pay.mobile.utils.ResourceProxy;

import java.io.File;

public class PluginUpgrader {
	Context context;
	HttpDownloadData downloadData;
	private String downloadUrl;
	private HttpDownloadThread downloadThread;

	private long updateVersionCode = 0;
	private ICallBack callback;

	/**
	 * type2 is ignored and downloadUrl2 is used as given, with no fallback address.
	 */
	public PluginUpgrader(Context activity, int type2, String downloadUrl2, long updateVersionCode) {
		context = activity;
		this.downloadUrl = downloadUrl2;
		this.updateVersionCode = updateVersionCode;
	}

	public void startUpgrade(ICallBack callBack, final boolean executeInstall) {
		callback = callBack;
		// The name includes updateVersionCode, so a file saved for another version is not reused.
		String myPath = Environment.getExternalStorageDirectory() + File.separator + updateVersionCode + "lenovopayplugin.apk";
		if (!TextUtils.isEmpty(myPath) && new File(myPath).exists()) {
			if (executeInstall) {
				openApkFile(context, myPath);
			}
			notifySuccess();
			return;
		}
		downloadData = new HttpDownloadData(context, downloadUrl, myPath, 1);
		downloadData.setCallback(new PluginDownloadCallback(this, executeInstall));
		downloadThread = new HttpDownloadThread(downloadData);
		downloadThread.start();
		showDownloadingTip();
	}

	/**
	 * PluginDownloadCallback checks for this null to drop events after the session ends.
	 */
	final void dismissDialog() {
		ProgressBarDialog.dismiss();
		if (downloadData != null) {
			downloadData = null;
		}
	}


	private void showDownloadingTip() {
		ProgressBarDialog.show(context, ResourceProxy.getString(context, "com_lenovo_plugin_downloading_text"));
	}

	/**
	 * Uses a fixed FileProvider authority rather than the package-name-based one in ApkUpgrader,
	 * so a provider with exactly that authority must be declared in the app.
	 */
	static void openApkFile(Context context, String path) {
		if (android.os.Build.VERSION.SDK_INT >= 24) {
				File apkFile = new File(path);
				// 7.0及以上
				if (!apkFile.getParentFile().exists()) {
					apkFile.getParentFile().mkdirs();
				}
				Uri fileUri = FileProvider.getUriForFile(context, "com.lenovo.pay.mobile.updateapk.fileprovider", apkFile);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				install.setDataAndType(fileUri, "application/vnd.android.package-archive");
				context.startActivity(install);
		} else {
			Uri uri = Uri.fromFile(new File(path));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	final void notifySuccess() {
		// 0 is the success code passed to ICallBack.
		if (callback != null) {
			callback.onCallBack(0);
		}
	}

	final void notifyFailure(int result) {
		// Reports the download state first, then shows an error dialog that back cannot dismiss,
		// handled by PluginDownloadErrorClickListener.
		if (callback != null) {
			callback.onCallBack(result);
		}
		String msg = context.getResources().getString(
				ResourceProxy.getString(context, "com_lenovo_plugin_error_download_text"));
		new DialogBuilder(context).setMessage(msg).setShowCancel(false).setCancelable(false).setOnClickListener(new PluginDownloadErrorClickListener(this)).show();
	}

}
