/*
 * The pay server's HTTP client. Each request method wraps its uri, the request and a fresh
 * response in a ServiceTask. post does the blocking exchange and fills the response with the
 * server's answer or a negative error code. realAuth calls post directly, so it blocks its caller.
 * The class also keeps the shared version info and the signing keys. OnResultProvider adapts
 * IServiceListener for the login-info answer.
 */
package com.lenovo.pay.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.pay.sign.Tools;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.ui.ProcessDialog;
import com.lenovo.pay.mobile.utils.Constants;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pay.service.message.parameter.VersionInfo;
import com.lenovo.pay.service.message.request.BaseRequest;
import com.lenovo.pay.service.message.request.CreateOrderRequest;
import com.lenovo.pay.service.message.request.InitRequest;
import com.lenovo.pay.service.message.request.LoginInfoRequest;
import com.lenovo.pay.service.message.request.PayRequest;
import com.lenovo.pay.service.message.request.PluginInfoRequest;
import com.lenovo.pay.service.message.request.RealAuthRequest;
import com.lenovo.pay.service.message.request.UserInfoRequest;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.InitResponse;
import com.lenovo.pay.service.message.response.PluginResponse;
import com.lenovo.pay.service.message.response.ProtocolResponse;
import com.lenovo.pay.service.message.response.RealAuthResponse;
import com.lenovo.pay.service.message.response.UserInfoResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The cashier's pay-server client. Every call is a JSON POST to ToolUtils.getPayServerAddress plus
 * the call's uri; a pay is signed with the app key in the "sign" header.
 */
public class PayServiceManager {
	private static final String TAG = "PayServiceManager";
	private static final String URI_PLUGIN_INFO = "mobile_plugin_info.xhtml";
	private static final String URI_LOGIN_INFO = "mobile_login_info.xhtml";
	private static final String URI_INIT = "mobile_cache.xhtml";
	private static final String URI_USERINFO = "mobile_check_balance.xhtml";
	private static final String URI_CREATE_ORDER = "mobile_create_order.xhtml";
	private static final String URI_PAY = "mobile_pay.xhtml";
	private static final String URI_REAL_AUTH = "mobile_real_auth.xhtml";
	/**
	 * The fixed request code handed to onResultProvider with the login-info answer.
	 */
	private static final int REQUEST_LOGIN = 1;

	private static PayServiceManager instance = new PayServiceManager();
	/**
	 * Shared, static version info. LoginInfoCallback stores the login answer's plugin info here,
	 * and LoginInfoManager.getLoginInfo reads it back; it stays null until that happens.
	 */
	private static VersionInfo pluginInfo;

	/** The app's key at the pay server, set by whoever initialises pay. */
	public String appKey;
	/**
	 * When non-empty, it is used instead of appKey to sign pay requests.
	 */
	private String cpPrivateKey;

	public static PayServiceManager getInstance() {
		return instance;
	}

	public void setCpPrivateKey(String cpPrivateKey) {
		this.cpPrivateKey = cpPrivateKey;
	}

	public static VersionInfo getPluginInfo() {
		return pluginInfo;
	}

	public static void setPluginInfo(VersionInfo info) {
		pluginInfo = info;
	}

	public void sendRequest(Activity activity, PluginInfoRequest request, IServiceListener listener) {
		// Each request method builds a new ServiceTask with a new response of the type that its
		// uri answers with, so no response object is shared between calls.
		new ServiceTask(activity, URI_PLUGIN_INFO, request, new PluginResponse(), listener).execute();
	}

	public void login(Activity activity, LoginInfoRequest request, OnResultProvider provider) {
		new ServiceTask(activity, URI_LOGIN_INFO, request, new ProtocolResponse(), provider).execute();
	}

	void init(Activity activity, InitRequest request, IServiceListener listener) {
		// Package-private; PayInitService wraps this call to cache a successful answer.
		new ServiceTask(activity, URI_INIT, request, new InitResponse(), listener).execute();
	}

	public void userInfo(Activity activity, UserInfoRequest request, IServiceListener listener) {
		new ServiceTask(activity, URI_USERINFO, request, new UserInfoResponse(), listener).execute();
	}

	public void createOrder(Activity activity, CreateOrderRequest request, IServiceListener listener) {
		new ServiceTask(activity, URI_CREATE_ORDER, request, new BaseResponse(), listener).execute();
	}

	public void pay(Activity activity, PayRequest request, IServiceListener listener) {
		new ServiceTask(activity, URI_PAY, request, new BaseResponse(), listener).execute();
	}

	/**
	 * Blocking. Gives {code, "code-birthday-isAdult"}; code "3" when the server could not be
	 * reached.
	 */
	public String[] realAuth(Activity activity, String name, String address, String id, String birthday) {
		RealAuthResponse response = new RealAuthResponse();
		// Uses the token that MessageParams holds at call time, so the token must be set first, as
		// PayOverLimitActivity.startRealAuth does.
		String st = MessageParams.getInstance().getSt();
		post(activity, URI_REAL_AUTH, new RealAuthRequest(st, name, address, id, birthday), response);
		// Any negative code from post becomes "3". With no network, for example, post sets -2, so
		// both entries start with "3". A server code of 0 gives {"0", "0-<birthday>-<isAdult>"}.
		String code = response.getErrorCode() < 0 ? "3" : String.valueOf(response.getErrorCode());
		return new String[] { code, code + "-" + response.getBirthday() + "-" + response.getIsAdult() };
	}

	/**
	 * Blocking: fills the response from the server's answer, or sets -2 without a network and -1
	 * when no usable answer came.
	 */
	BaseResponse post(Context context, String uri, BaseRequest request, BaseResponse response) {
		// Checked before connecting, so an offline call returns -2 at once without trying the
		// network.
		if (!ToolUtils.isNetworkAvailable(context)) {
			response.setErrorCode(-2);
			return response;
		}
		String url = ToolUtils.getPayServerAddress(context) + uri;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// The timeouts from Constants limit how long a connect or a read can block this call.
			con.setConnectTimeout(Constants.HTTP_CONNECT_TIMEOUT);
			con.setReadTimeout(Constants.HTTP_READ_TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			// Only the pay uri is signed, with cpPrivateKey when it is non-empty and appKey
			// otherwise. The signature covers request.toString(), while the body written below is
			// request.toJson().
			if (URI_PAY.equals(uri)) {
				String key = TextUtils.isEmpty(cpPrivateKey) ? appKey : cpPrivateKey;
				con.setRequestProperty("sign", Tools.sign(request.toString(), key, "utf-8"));
			}
			// All headers are set before getOutputStream, which opens the connection;
			// HttpURLConnection rejects request properties after that point.
			OutputStream out = con.getOutputStream();
			out.write(request.toJson().getBytes("UTF-8"));
			out.close();
			// For an HTTP error status, getInputStream throws, so such answers end in the catch
			// block with -1.
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies the body in 1024-byte chunks until read returns -1, then decodes the whole
			// body as UTF-8 at once, so a multi-byte character split across two chunks is decoded
			// correctly.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			in.close();
			response.parseJson(body.toString("UTF-8"));
		} catch (Exception e) {
			LogUtil.e(TAG, uri + " failed: " + e);
			response.setErrorCode(-1);
		} finally {
			// Disconnect runs on both success and failure.
			if (con != null) {
				con.disconnect();
			}
		}
		return response;
	}

	/**
	 * Shows the loading text while the login info is fetched, then hands its answer over.
	 */
	public static abstract class OnResultProvider implements IServiceListener {
		private final Activity activity;
		private final int loadTextResId;

		public OnResultProvider(Activity activity, int loadTextResId) {
			this.activity = activity;
			this.loadTextResId = loadTextResId;
		}

		public abstract void onResultProvider(int requestCode, ProtocolResponse response);

		@Override
		public void onPreExecute() {
			// Shows the progress dialog with the given text before the request goes out.
			ProcessDialog.show(activity, loadTextResId);
		}

		@Override
		public void finishProgressDialog() {
			ProcessDialog.dismiss();
		}

		@Override
		public void onPostExeute(BaseResponse response) {
			// The cast holds for login, which always passes a ProtocolResponse, and the request
			// code is always REQUEST_LOGIN.
			onResultProvider(REQUEST_LOGIN, (ProtocolResponse) response);
		}
	}
}
