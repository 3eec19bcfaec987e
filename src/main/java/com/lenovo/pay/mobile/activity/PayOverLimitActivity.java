/*
 * onCreate reads the intent extras, fills the labels and presets the result. Tapping submit starts
 * a chain of steps: AuthTokenTask fetches a token, handleStData stores it and runs RealAuthTask
 * with the entered name and id, and onRealAuthSuccess sends a balance check with that token and
 * the realm id to BalanceCheckListener2. Any view other than submit, such as the close control,
 * just finishes the page.
 */
package com.lenovo.pay.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.api.PAuthResult;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pay.service.message.request.UserInfoRequest;

/**
 * The page a charge over the limit opens: the payer registers their real name, the balance check
 * then says whether the charge may go on. The result's "check" is that recharge code (0 may go
 * on); leaving the page gives 1.
 */
public class PayOverLimitActivity extends Activity implements View.OnClickListener {
	String realmId;
	Handler handler;
	String realAuthName;
	String realAuthId;
	/**
	 * Reset to 0 on each submit.
	 */
	int retryCount;
	/**
	 * The token stored by handleStData; the balance check sends it as the auth name.
	 */
	String authToken;
	PAuthResult callback;
	private EditText nameEdit;
	private EditText idEdit;
	private TextView errorText;
	private Button submitButton;

	static void setCheckResult(PayOverLimitActivity activity, int rechargeCode) {
		// Replaces the whole result intent, so the last call before finish decides what the caller
		// receives.
		activity.setResult(RESULT_OK, new Intent().putExtra("check", rechargeCode));
	}

	static void showAuthError(PayOverLimitActivity activity, boolean canRetry, String msg) {
		activity.errorText.setText(msg);
		// The submit button comes back on only when canRetry is true.
		activity.submitButton.setEnabled(canRetry);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getLayout(this, "com_lenovo_pay_overlimit"));
		Intent intent = getIntent();
		realmId = intent.getStringExtra("realm");
		handler = new ResultHandler(this);
		callback = new RealAuthCallback(this, this);
		((TextView) findViewById(ResourceProxy.getId(this, "overlimit_account"))).setText(intent.getStringExtra("userName"));
		((TextView) findViewById(ResourceProxy.getId(this, "overlimit_tip"))).setText(intent.getStringExtra("realNameTip"));
		((TextView) findViewById(ResourceProxy.getId(this, "overlimit_guiding"))).setText(intent.getStringExtra("guiding"));
		nameEdit = (EditText) findViewById(ResourceProxy.getId(this, "overlimit_name"));
		idEdit = (EditText) findViewById(ResourceProxy.getId(this, "overlimit_id"));
		errorText = (TextView) findViewById(ResourceProxy.getId(this, "overlimit_error"));
		submitButton = (Button) findViewById(ResourceProxy.getId(this, "overlimit_submit"));
		submitButton.setOnClickListener(this);
		findViewById(ResourceProxy.getId(this, "overlimit_close")).setOnClickListener(this);
		// The form hides when showNameId is false or absent, or when isVerified is exactly "1".
		// For example, showNameId true with isVerified "0" keeps the form shown.
		if (!intent.getBooleanExtra("showNameId", false) || "1".equals(intent.getStringExtra("isVerified"))) {
			findViewById(ResourceProxy.getId(this, "overlimit_form")).setVisibility(View.GONE);
		}
		// Set first, so any later setCheckResult overrides this value.
		setCheckResult(this, 1);
		AnalyticsHelper.trackPayResult("overlimit_page_show", null);
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			realAuthName = nameEdit.getText().toString().trim();
			realAuthId = idEdit.getText().toString().trim();
			errorText.setText("");
			// Disabled here; showAuthError with canRetry true is the shown way to enable it again.
			submitButton.setEnabled(false);
			retryCount = 0;
			new AuthTokenTask(this).execute();
		} else {
			finish();
		}
	}

	/**
	 * Works on the activity passed in, which need not be this one.
	 */
	final void handleStData(PayOverLimitActivity activity, String st) {
		activity.authToken = st;
		activity.startRealAuth(st);
	}

	final void startRealAuth(String token) {
		// PayServiceManager.realAuth reads its token from MessageParams, so the token is stored
		// there before the task starts.
		MessageParams.getInstance().setSt(token);
		// Name and id go in trimmed as entered; the last two entries are empty strings.
		new RealAuthTask(this).execute(new String[] { realAuthName, realAuthId, "", "" });
	}

	final void onRealAuthSuccess() {
		UserInfoRequest request = new UserInfoRequest();
		// Uses the authToken that handleStData stored, so this step has to come after it.
		request.setAuthName(authToken);
		request.setAppId(realmId);
		PayServiceManager.getInstance().userInfo(this, request, new BalanceCheckListener2(this));
	}
}
