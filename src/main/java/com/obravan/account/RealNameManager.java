/*
 * Tracks whether the current user has bound a real name and opens the binding form.
 * checkRealNameBindingStatus parses the uid and stores memberId and isForce. For a usable id it
 * runs RealNameCheckRunnable on a new thread, which posts memberId and maps the server's ret to a
 * status. When the user is unbound and the server sets launch to 1, the check calls
 * launchRealNameSubmit itself. launchRealNameSubmit shows RealNameDialog on the UI thread for
 * memberId and marks the status as bound when the dialog reports 1. The status is volatile because
 * the check thread and the UI thread both write it while callers read it through
 * getRealNameBindingStatus.
 */
package com.obravan.account;

import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.net.Hosts;

import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONObject;

public class RealNameManager {
	private static final int HTTP_TIME_OUT = 10000; // 10s

	/** 实名绑定状态未知，可能正在确定中 */
	public static final int STATUS_UNKNOWN = -1;
	/** 实名绑定状态未绑定 */
	public static final int STATUS_NOT_BINDING = 0;
	/** 实名绑定状态已绑定 */
	public static final int STATUS_ALREADY_BINDING = 1;

	private volatile int realNameBindingStatus = STATUS_UNKNOWN;
	/**
	 * Set by checkRealNameBindingStatus; launchRealNameSubmit uses whatever value was last stored,
	 * which is 0 before the first check.
	 */
	private int memberId = 0;
	/**
	 * Nothing in this class acts on it; it is only stored and returned by isForce().
	 */
	private boolean isForce = false;

	public void checkRealNameBindingStatus(String uid, boolean isForce) {
		this.isForce = isForce;
		try {
			// If parsing fails, memberId is set to 0, which the check below rejects.
			memberId = Integer.parseInt(uid);
		} catch (Exception e) {
			e.printStackTrace();
			memberId = 0;
		}
		// UIDs under 10000 send no request and leave the status unchanged. For example, "9999" and
		// "abc" are both skipped.
		if (memberId < 10000) {
			// 无效UID，不进行检查
			Log.e("Landlord", "RealName Check => Invalid UID : " + uid);
			return;
		}
		// Each valid call starts a new thread, so back-to-back calls run separate checks that each
		// write the status when they finish.
		new Thread(new RealNameCheckRunnable()).start();
	}

	public void launchRealNameSubmit(final RealNameSubmitCallback callback) {
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The wrapping callback updates the status before forwarding, so a successful
				// submit marks the user as bound even when the caller passes null, as the check
				// thread does.
				new RealNameDialog(GameActivity.getInstance(), memberId,
						new RealNameSubmitCallback() {
							@Override
							public void callback(int status, String msg) {
								if (status == 1) {
									// submit success
									realNameBindingStatus = STATUS_ALREADY_BINDING;
								}
								if (callback != null) {
									callback.callback(status, msg);
								}
							}
						}).show();
			}
		});
	}

	public int getRealNameBindingStatus() {
		return realNameBindingStatus;
	}

	public void setRealNameBindingStatus(int realNameBindingStatus) {
		this.realNameBindingStatus = realNameBindingStatus;
	}

	public boolean isForce() {
		return isForce;
	}

	private class RealNameCheckRunnable implements Runnable {
		@Override
		public void run() {
			// Reset at the start so readers see the check as in progress; on a non-200 reply or an
			// exception it stays UNKNOWN.
			realNameBindingStatus = STATUS_UNKNOWN;
			DefaultHttpClient client = null;
			try {
				HttpPost request = new HttpPost(Hosts.getRealNameCheckUrl());
				HttpParams httpParameters = new BasicHttpParams();
				// Set the socket and connection timeouts in milliseconds.
				HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIME_OUT);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						HTTP_TIME_OUT);
				HttpProtocolParams.setVersion(httpParameters,
						HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
				HttpProtocolParams.setUseExpectContinue(httpParameters, false);
				request.setParams(httpParameters);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("realname_uid", String
						.valueOf(memberId)));
				request.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

				client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String entity = EntityUtils.toString(response.getEntity());
					Log.d("Landlord", "RealName Check response => " + entity);
					JSONObject json = new JSONObject(entity);
					// For example, {"ret":0,"launch":1} gives NOT_BINDING and opens the form,
					// {"ret":1} gives ALREADY_BINDING, and {"ret":2} gives UNKNOWN; a reply
					// without ret throws and leaves UNKNOWN.
					if (json.getInt("ret") == 0) {
						realNameBindingStatus = STATUS_NOT_BINDING;
					} else if (json.getInt("ret") == 1) {
						realNameBindingStatus = STATUS_ALREADY_BINDING;
					} else {
						realNameBindingStatus = STATUS_UNKNOWN;
					}
					// launch defaults to 0 when absent, so the form opens only when the server
					// asks for it explicitly.
					int launch = json.optInt("launch", 0);
					if (realNameBindingStatus == STATUS_NOT_BINDING && launch == 1) {
						// 未绑定且服务端要求时弹出实名认证对话框
						launchRealNameSubmit(null);
					}
				} else {
					Log.e("Landlord",
							"RealName Check Error => "
									+ response.getStatusLine().getStatusCode());
				}
			} catch (Throwable e) {
				e.printStackTrace();
				Log.e("Landlord", "RealName Check Error => " + e.getMessage());
			} finally {
				if (client != null) {
					// Releases the client's connections on every exit path from the request.
					client.getConnectionManager().shutdown();
				}
			}
		}
	}
}
