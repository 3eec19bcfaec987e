/*
 * Signs in through LenovoGameApi and uses the resulting access token for validation, quitting and
 * real-name calls. onActivityCreate reads the app id from the lenovo.open.appid meta-data and
 * initialises the SDK before any SDK call here is made. startLogin stores the login fields, then
 * either validates at once for mode 3 or runs the SDK auto-login and validates only once it yields
 * a token. mAccessToken is static and so shared by all instances; an empty token means no SDK
 * sign-in. In that case exit skips the SDK and the real-name methods return -1.
 */
package com.obravan.account.provider;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obravan.account.AccountProvider;
import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.app.IExitCallback;
import com.obravan.net.Api;
import com.obravan.sdk.common.utils.BaseUtils;
import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.gamesdk.LenovoGameApi;

public class LenovoAccountProvider extends AccountProvider {

	private static final String TAG = "Landlord";

	private String _APP_ID = null;

	private String mMemberId = "";
	private String mUserName = "";
	private String mPassword = "";
	private int mValidateMode = 1;
	/** 联想帐号Token */
	private static String mAccessToken = "";

	@Override
	public void onActivityCreate(final GameActivity activity, Bundle savedInstanceState) {
		super.onActivityCreate(activity, savedInstanceState);
		/** 读取APPID */
		_APP_ID = BaseUtils.getAppMeta(activity, "lenovo.open.appid");
		Log.d(TAG, "Lenovo SDK init with appid = " + _APP_ID);
		LenovoGameApi.doInit(activity, _APP_ID);
	}

	@Override
	public void onActivityResume(GameActivity activity) {
		super.onActivityResume(activity);

	}

	@Override
	public void onActivityPause(GameActivity activity) {
		super.onActivityPause(activity);
	}

	@Override
	public void doValidate(GameActivity context) {
		Api.validate(context.getApplicationContext(), new BaseGame.MyApiRequestListener(), mUserName, mMemberId, mPassword, _APP_ID, mValidateMode, mAccessToken);
	}

	@Override
	public void startLogin(GameActivity activityContext, String memberId, String name, String token, int mode) {
		Log.d(TAG, "Start Lenovo Login => " + mode + " : " + memberId + " , " + name);
		int id = 0;
		if (!TextUtils.isEmpty(memberId)) {
			try {
				id = Integer.parseInt(memberId);
			} catch (Exception e) {
				// ignore
			}
		}
		// Cleared first so a failed or pending SDK login never leaves an earlier session's token
		// in use.
		mAccessToken = "";
		// Only ids above 10000 are kept: "10001" stays, while "10000", "abc" and null all become
		// an empty string.
		mMemberId = id > 10000 ? String.valueOf(id) : "";
		mUserName = name == null ? "" : name.trim();
		mPassword = token == null ? "" : token.trim();
		// Mode 4 is sent to validation as 1 and any other mode unchanged, so mode 3 stays 3.
		mValidateMode = (mode == 4) ? 1 : mode;

		if (mode == 3) {
			GameActivity.startValidate();
		} else {
			LenovoGameApi.doAutoLogin(activityContext, new IAuthResult() {
				@Override
				public void onFinished(boolean success, String token) {
					if (success && !TextUtils.isEmpty(token)) {
						Log.d(TAG, "Lenovo SDK Login Success");
						mAccessToken = token;
						GameActivity.startValidate();
					} else {
						Log.d(TAG, "Lenovo SDK Login Failed : " + token);
						mAccessToken = "";
						// On SDK failure the Lua side gets login error 2 and a toast is shown; no
						// validation is started.
						GameActivity.luaCallbackLoginError(2);
						GameActivity.showToast("联机登录失败，自动进入离线模式。", Toast.LENGTH_LONG);
					}
				}
			});
		}
		
	}

	@Override
	public void doGameExit(GameActivity activity, final IExitCallback exitCallback) {
		Log.d(TAG, "Lenovo Exit Called");
		// With no token the user never signed in through the SDK, so exit goes ahead without
		// asking it.
		if (TextUtils.isEmpty(mAccessToken)) {
			exitCallback.onExit(true);
			return;
		}
		LenovoGameApi.doQuit(activity, new IAuthResult() {
			@Override
			public void onFinished(boolean success, String message) {
				Log.d(TAG, "Lenovo Quit :" + success + " => " + message);
				// onExit runs only when the SDK reports success; on failure exitCallback is never
				// called.
				if (success) {
					exitCallback.onExit(true);
				}
			}
		});
	}

	/** Checks at the SDK with the signed-in token; the answer goes to the Lua global function named sign. */
	@Override
	public int checkRealNameAuth(GameActivity activity, String sign) {
		if (TextUtils.isEmpty(mAccessToken)) {
			// -1 means no token, so the SDK is not asked; 0 means the request was handed to the
			// SDK and the answer arrives later through the Lua function.
			return -1;
		}
		LenovoGameApi.doCheckRealAuth(activity, mAccessToken, realNameAnswer(sign));
		return 0;
	}

	@Override
	public int startRealNameAuth(GameActivity activity, String sign) {
		if (TextUtils.isEmpty(mAccessToken)) {
			return -1;
		}
		LenovoGameApi.doRegistRealAuth(activity, mAccessToken, false, realNameAnswer(sign));
		// As with the check, 0 only means the request was started; the result reaches Lua through
		// realNameAnswer.
		return 0;
	}

	private static IAuthResult realNameAnswer(final String sign) {
		return new IAuthResult() {
			@Override
			public void onFinished(boolean success, String data) {
				Log.d(TAG, "Lenovo Real Name :" + success + " => " + data);
				// Success and failure both forward only data to Lua; the success flag is logged
				// but not passed on.
				GameActivity.callLuaGlobalFunction(sign, data);
			}
		};
	}
	
	/** 判断当前是否已联机登录 */
	public static boolean isLogined() {
		return !TextUtils.isEmpty(mAccessToken);
	}

}
