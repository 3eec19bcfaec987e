/*
 * A singleton that chooses one AccountProvider lazily and passes each call straight through to it.
 * Only onApplicationAttachBaseContext and onApplicationCreate make the choice. Every other method
 * dereferences _provider without a check, so one of those two must run first or a
 * NullPointerException follows. A named class that fails to load, cast or construct, or a
 * malformed config, also ends with GameAccountProvider. Return values come unchanged from the
 * provider.
 */
package com.obravan.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.obravan.account.provider.GameAccountProvider;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

/**
 * Process-wide singleton that forwards every account call to the one provider named in config
 * section "ACCOUNT" {"CLASS": ...}. Without that section the game's own GameAccountProvider is used.
 */
public class AccountManager {

	private static final String TAG = "Landlord";

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final AccountManager _instance = new AccountManager();

	/**
	 * Stays null until initProvider runs. After that only initProvider could assign it, and it
	 * returns early once set, so the provider is never replaced.
	 */
	private AccountProvider _provider = null;

	public static AccountManager getInstance() {
		return _instance;
	}

	/**
	 * Returns at once when a provider already exists, so the second application callback reuses
	 * the first one's choice.
	 */
	private void initProvider(GameApplication app) {
		if (_provider != null) return;
		try {
			JSONObject config = ConfigManager.getConfig(app);
			if (config.has("ACCOUNT")) {
				String className = config.getJSONObject("ACCOUNT").getString("CLASS");
				// newInstance needs an accessible no-argument constructor. A missing class, a
				// wrong type (ClassCastException) or a construction failure all land in the catch
				// below.
				_provider = (AccountProvider) Class.forName(className).newInstance();
				Log.d(TAG, "Account Provider Initialized => " + className);
				return;
			}
			// Falls out of the try block to the default provider below.
			Log.w(TAG, "No Account Provider Defined, Using Game Account.");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Account Config Error => " + e.getMessage());
		}
		// Reached when the ACCOUNT section is absent or loading failed; a successful load has
		// already returned.
		_provider = new GameAccountProvider();
	}

	public void onApplicationAttachBaseContext(GameApplication app, Context base) {
		initProvider(app);
		_provider.onApplicationAttachBaseContext(app, base);
	}

	public void onApplicationCreate(GameApplication app) {
		initProvider(app);
		_provider.onApplicationCreate(app);
	}

	public void onApplicationLowMemory(GameApplication app) {
		// Unlike the two calls above, this does not call initProvider; it relies on a provider
		// already chosen.
		_provider.onApplicationLowMemory(app);
	}

	public void onApplicationTrimMemory(GameApplication app, int level) {
		_provider.onApplicationTrimMemory(app, level);
	}

	public void onApplicationConfigurationChanged(GameApplication app, Configuration newConfig) {
		_provider.onApplicationConfigurationChanged(app, newConfig);
	}

	public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
		_provider.onActivityCreate(activity, savedInstanceState);
	}

	public void onActivityStart(GameActivity activity) {
		_provider.onActivityStart(activity);
	}

	public void onActivityRestart(GameActivity activity) {
		_provider.onActivityRestart(activity);
	}

	public void onActivityStop(GameActivity activity) {
		_provider.onActivityStop(activity);
	}

	public void onActivityPause(GameActivity activity) {
		_provider.onActivityPause(activity);
	}

	public void onActivityResume(GameActivity activity) {
		_provider.onActivityResume(activity);
	}

	public void onActivityDestroy(GameActivity activity) {
		_provider.onActivityDestroy(activity);
	}

	public void onNewIntent(GameActivity activity, Intent intent) {
		_provider.onNewIntent(activity, intent);
	}

	public void onAttachedToWindow(GameActivity activity) {
		_provider.onAttachedToWindow(activity);
	}

	public void onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data) {
		_provider.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onActivityConfigurationChanged(GameActivity activity, Configuration newConfig) {
		_provider.onActivityConfigurationChanged(activity, newConfig);
	}

	public void onActivitySaveInstanceState(GameActivity activity, Bundle outState) {
		_provider.onActivitySaveInstanceState(activity, outState);
	}

	public void onActivityRestoreInstanceState(GameActivity activity, Bundle savedInstanceState) {
		_provider.onActivityRestoreInstanceState(activity, savedInstanceState);
	}

	public boolean onActivityBackPressed(GameActivity activity) {
		// Passes back whether the provider consumed the press; the base provider answers false.
		return _provider.onActivityBackPressed(activity);
	}

	public void doGameExit(GameActivity activity, IExitCallback exitCallback) {
		_provider.doGameExit(activity, exitCallback);
	}

	public int cleanUp() {
		return _provider.cleanUp();
	}

	public void validate(GameActivity activity) {
		// The name differs here: validate forwards to the provider's doValidate.
		_provider.doValidate(activity);
	}

	public void startLogin(GameActivity activity, String gid, String ukey, String cb, int displayMode) {
		// Arguments are forwarded by position, so gid, ukey and cb arrive as the provider's
		// memberId, name and token.
		_provider.startLogin(activity, gid, ukey, cb, displayMode);
	}

	public void startGameCenter(GameActivity activity) {
		_provider.startGameCenter(activity);
	}

	public void share(String title, String content, String imageurl, String target_url, String description) {
		_provider.share(title, content, imageurl, target_url, description);
	}

	public void callExtendInfoSubmit(GameActivity activity, String userId, String balance, String roomId,
			String userName, String vipLevel, String serverId) {
		_provider.callExtendInfoSubmit(activity, userId, balance, roomId, userName, vipLevel, serverId);
	}

	public boolean isMoreGamesEnabled() {
		return _provider.isMoreGamesEnabled();
	}

	public void viewMoreGames(GameActivity activity) {
		_provider.viewMoreGames(activity);
	}

	public void checkForUpdate(GameActivity activity) {
		_provider.checkForUpdate(activity);
	}

	public int checkRealNameAuth(GameActivity activity, String sign) {
		// Whatever the provider returns goes back unchanged; the base provider returns -1 for both
		// real-name calls.
		return _provider.checkRealNameAuth(activity, sign);
	}

	public int startRealNameAuth(GameActivity activity, String sign) {
		return _provider.startRealNameAuth(activity, sign);
	}
}
