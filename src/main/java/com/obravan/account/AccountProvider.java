/*
 * Abstract base for the account back-ends AccountManager calls. Subclasses must implement
 * validation, login and exit. The lifecycle hooks mirror the Application and Activity callbacks.
 * The remaining queries return fixed defaults: false for back press and more games, 0 for cleanUp,
 * -1 for both real-name calls. A subclass named in config is built by reflection, so it needs an
 * accessible no-argument constructor.
 */
package com.obravan.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;

/**
 * Base account provider. Login, validation and exit are the provider's own; every other hook does
 * nothing by default, so a subclass overrides only the ones it needs.
 */
public abstract class AccountProvider {

	/**
	 * Reached through AccountManager.validate, which carries a different name.
	 */
	public abstract void doValidate(GameActivity activity);

	/**
	 * Receives AccountManager.startLogin's gid, ukey and cb by position, as memberId, name and
	 * token.
	 */
	public abstract void startLogin(GameActivity activity, String memberId, String name, String token, int mode);

	/**
	 * There is no default; each provider must define the exit flow and decide when to use
	 * exitCallback.
	 */
	public abstract void doGameExit(GameActivity activity, IExitCallback exitCallback);

	public void onApplicationAttachBaseContext(GameApplication app, Context base) {

	}

	public void onApplicationCreate(GameApplication app) {

	}

	public void onApplicationLowMemory(GameApplication app) {

	}

	public void onApplicationTrimMemory(GameApplication app, int level) {

	}

	public void onApplicationConfigurationChanged(GameApplication app, Configuration newConfig) {

	}

	public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {

	}

	public void onActivityStart(GameActivity activity) {

	}

	public void onActivityRestart(GameActivity activity) {

	}

	public void onActivityStop(GameActivity activity) {

	}

	public void onActivityPause(GameActivity activity) {

	}

	public void onActivityResume(GameActivity activity) {

	}

	public void onActivityDestroy(GameActivity activity) {

	}

	public void onNewIntent(GameActivity activity, Intent intent) {

	}

	public void onAttachedToWindow(GameActivity activity) {

	}

	public void onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data) {

	}

	public void onActivityConfigurationChanged(GameActivity activity, Configuration newConfig) {

	}

	public void onActivitySaveInstanceState(GameActivity activity, Bundle outState) {

	}

	public void onActivityRestoreInstanceState(GameActivity activity, Bundle savedInstanceState) {

	}

	/** true when the provider consumed the back press */
	public boolean onActivityBackPressed(GameActivity activity) {
		return false;
	}

	/** 0 lets the game finish */
	public int cleanUp() {
		return 0;
	}

	public void startGameCenter(GameActivity activity) {

	}

	public void share(String title, String content, String imageurl, String target_url, String description) {

	}

	public void callExtendInfoSubmit(GameActivity activity, String userId, String balance, String roomId,
			String userName, String vipLevel, String serverId) {

	}

	public boolean isMoreGamesEnabled() {
		// false keeps the more-games entry disabled unless a subclass overrides it.
		return false;
	}

	public void viewMoreGames(GameActivity activity) {

	}

	public void checkForUpdate(GameActivity activity) {

	}

	/** -1: the provider has no real-name check */
	public int checkRealNameAuth(GameActivity activity, String sign) {
		return -1;
	}

	public int startRealNameAuth(GameActivity activity, String sign) {
		// Same -1 default as checkRealNameAuth.
		return -1;
	}
}
