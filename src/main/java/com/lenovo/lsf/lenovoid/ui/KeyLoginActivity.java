/*
 * Shows a welcome frame with the user name passed in the intent, waits a configured number of
 * seconds, and then fetches an st token and the user id on a background thread. The token goes to
 * the main-thread handler, which opens the pop window, notifies mLisener and finishes. The static
 * callbacks must be set through setCallback and setLisener before the activity starts. The
 * account-manager button can cut the flow short: it sets mbChangeAccount, and the handler checks
 * that flag so that no pop window appears after the account page has taken over.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.userauth.StFetcher;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.pop.utility.ResourceProxy;

public class KeyLoginActivity extends Activity {
	private static final String TAG = "WelcomeActivity";
	private static final String PAY_RID = "cashier.example";
	private Button mAccountManager;
	private TextView mName;
	String mUserName;
	String mRid;

	private static final int spreadrequestCode = 10;
	private Context mContext;
	protected static final int MESSAGE_SHOW_VBCENTER = 0;

	/**
	 * Static, so every instance shares them. mCallback is passed on to the account page, and
	 * mLisener is told when the pop window opens.
	 */
	static OnAuthenListener mCallback, mLisener;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage and the pop
	 * window run on the UI thread even though popWithst's result comes from an AsyncTask.
	 */
	Handler newHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SHOW_VBCENTER:
					// The switch-account click already opened the account page and finished this
					// activity, so showing the pop now would put a second screen over it.
					if (mbChangeAccount) {
						return;
					}

					PopWindowApi.popWindowForGameSDK(KeyLoginActivity.this,
							userId, mUserName, (String) msg.obj, null, false);
					if (mLisener != null)
						mLisener.onFinished(true, "MSG_USER_OPEN_POP");
					finish();
					break;
			}
		}
	};

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pins the window to the top edge at full width. The decor view has WindowManager layout
		// params only once it is attached, which is why this is done here and not in onCreate.
		View v = getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v
				.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindowManager().updateViewLayout(v, lp);
	}

	boolean mbFirstLogin = true;
	/**
	 * Lets only the first tap on the account button act, so a quick double tap cannot call
	 * showAccountPage twice.
	 */
	boolean mbFirstClick = true;

	boolean mbChangeAccount = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mbChangeAccount = false;
		mContext = this;
		// Delay in seconds used when the configured value is zero or negative.
		final int num = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResourceProxy.getLayout(mContext,
				"com_lenovo_lsf_sso_suss"));

		Intent i = getIntent();

		mUserName = i.getStringExtra("uname");

		mRid = i.getStringExtra("rid");

		TextView toastTitle = (TextView) findViewById(getIdentifier(this, "id",
				"keylogin_toast_logined"));
		// The first login shows the welcome text; any later login shows the welcome-back text.
		if (StFetcher.isFirstLogin())
			toastTitle.setText(getString(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_welcome_text")));
		else
			toastTitle.setText(getString(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_welcome_comeback")));

		mName = (TextView) findViewById(getIdentifier(this, "id",
				"keylogin_name"));

		// The layout may lack these views, so each is used only when it was found.
		if (mName != null)
			mName.setText(mUserName);

		mAccountManager = (Button) findViewById(getIdentifier(this, "id",
				"account_manager"));

		if (mAccountManager != null)
			mAccountManager.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsDataHelper.trackEvent("lenovoid_swich_account", "switch_account");
					AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_logout");
					if (mbFirstClick) {

						mbFirstClick = false;
						// Set before finish() so that a delayed pop message still waiting in
						// newHandler is dropped.
						mbChangeAccount = true;
                        LogUtil.d("LenovoLogin", "--!!!setupBreak!!!!!!--KeyLoginActivity.onClick.showAccountPage--");
						UserAuthManager.getInstance().showAccountPage(
								KeyLoginActivity.this, mRid, mCallback);

						finish();
					}

				}
			});

		// delay in seconds before the welcome frame goes on
		int maxMillis = 0;
		String frame_time = Utility.getLenovoMetaData("lenovoid:welcomeFrame",
				mContext);

		// The value comes from the lenovoid:welcomeFrame metadata. When it is missing or not a
		// number the delay is 3 s, at 0 or below it is 0 s, above 10 it is 3 s, and otherwise it
		// is used as is. For example "7" gives 7000 ms and "15" gives 3000 ms.
		if (TextUtils.isEmpty(frame_time)) {
			maxMillis = 3;
		} else {
			try {
				int tempId = Integer.parseInt(frame_time);
				if (tempId <= 0) {
					maxMillis = num;
				} else if (tempId > 10) {
					maxMillis = 3;
				}else {
					maxMillis = tempId;
				}
			} catch (NumberFormatException e) {
				maxMillis = 3;
				e.printStackTrace();
			}
		}

		// Posted on the main thread after maxMillis * 1000 ms. An exception thrown while starting
		// the task ends the activity instead of leaving the frame on screen.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					popWithst();
				} catch (Exception e) {
					finish();
				}

			}
		}, maxMillis * 1000);

	}

	/**
	 * doInBackground fetches the st for the "cashier.example" rid and then the user id from that
	 * st. onPostExecute runs on the UI thread and wraps the st in a MESSAGE_SHOW_VBCENTER message.
	 * userId is written before the st is returned, so it is already set when the handler reads it.
	 */
	final void popWithst() {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				String st = LenovoIDApi.getStData(KeyLoginActivity.this, "cashier.example", true);

				userId = LenovoIDApi.getUserId(KeyLoginActivity.this, st, "cashier.example").getUserId();

				return st;
			}

			@Override
			protected void onPostExecute(String st) {

				Message msg = new Message();
				msg.what = MESSAGE_SHOW_VBCENTER;

				msg.obj = st;
				newHandler.sendMessage(msg);
			}
		}.execute();
	}

	/**
	 * Empty until popWithst's background step sets it, and it is passed to the pop window.
	 */
	String userId = "";

	public static void setCallback(OnAuthenListener callback) {
		mCallback = callback;
	}

	public static void setLisener(OnAuthenListener lisener) {
		mLisener = lisener;
	}

	/**
	 *
	 * @param context
	 *            the context
	 * @param res
	 *            the resource type
	 * @param str
	 *            the resource name
	 * @return the resource identifier, or -1 if context is null
	 */
	public static int getIdentifier(Context context, String res, String str) {
		// Type "id" is looked up by the bare name, and every other type gets the "com_lenovo_lsf_"
		// prefix: ("string", "welcome_text") looks up "com_lenovo_lsf_welcome_text". Android's
		// getIdentifier returns 0 when no resource matches.
		if (context == null) {
			return -1;
		}
		String resString = str;
		if (!"id".equals(res)) {
			resString = "com_lenovo_lsf_" + str;
		}

		return context.getResources().getIdentifier(resString, res,
				context.getPackageName());

	}

	/**
	 * Back is ignored, so the frame closes only through the delayed pop or the switch-account
	 * button.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}
}
