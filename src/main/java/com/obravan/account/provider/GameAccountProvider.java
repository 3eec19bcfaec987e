/*
 * Keeps the login fields from startLogin and sends them to Api.validate with a fixed validate mode
 * of 999. startLogin stores trimmed copies, turning null into an empty string, and then calls
 * GameActivity.startValidate. doValidate sends whatever the most recent login stored.
 */
package com.obravan.account.provider;

import android.util.Log;

import com.obravan.account.AccountProvider;
import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;
import com.obravan.net.Api;

public class GameAccountProvider extends AccountProvider {

	private static final String TAG = "Landlord";
	
	private final int mValidateMode;
	
	private String mMemberId = "";
	private String mUserName = "";
	private String mPassword = "";

	public GameAccountProvider() {
		// Validation always uses this value; the mode passed to startLogin is only logged.
		mValidateMode = 999;
	}

	// Application onCreate
	@Override
	public void onApplicationCreate(GameApplication app) {
		Log.d(TAG, "Wonder Game Account Provider onApplicationCreate");
	}

	@Override
	public void doValidate(GameActivity context) {
		Log.d(TAG, "Wonder Game Account Provider Validate");
		Api.validate(context.getApplicationContext(),
				new BaseGame.MyApiRequestListener(), mUserName, mMemberId, mPassword,
				GameActivity.getChannelID(), mValidateMode);
	}

	@Override
	public void startLogin(GameActivity activityContext, String memberId,
			String name, String token, int mode) {
		Log.d(TAG, "Wonder Game Account Provider StartLogin => " + mode + " : " + memberId + "," + name);
		mMemberId = memberId == null ? "" : memberId.trim();
		mUserName = name == null ? "" : name.trim();
		mPassword = token == null ? "" : token.trim();
		GameActivity.startValidate();
	}

	@Override
	public void doGameExit(GameActivity activity, IExitCallback exitCallback) {
		Log.d(TAG, "Wonder Game Exit Called");
		if (exitCallback != null) {
			// Exit needs no confirmation here, so true is reported at once; a null callback is
			// skipped.
			exitCallback.onExit(true);
		}
	}

}
