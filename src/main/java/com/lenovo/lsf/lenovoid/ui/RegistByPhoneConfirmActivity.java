/*
 * Second step of phone registration. It shows the phone number and takes a verification code that
 * the user types or that LenovoSMSReceiver fills in from an incoming SMS. The code is checked
 * locally and then handed to a RegistTask. A 60-second CountDown keeps the resend button disabled,
 * and reset re-enables it and clears getSMSVerifyCodeTask so that resend can start a new request.
 * RegistTask reads and writes several package-private fields here: registTask, isRunningTask,
 * commitButton, errorMsg, mPhone, verifyCode, rid and callback.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class RegistByPhoneConfirmActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView bFindPw;

	private TextView phoneNumberView;

	Button commitButton, resendButton;

	String mPhone;

	boolean isRunningTask = false;
	RegistTask registTask;
	LenovoSMSReceiver smsReceiver;
	CountDown countDown;

	String rid;

	TextView errorMsg;

	EditText verifyCodeText;

    static OnAuthenListener callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An instance recreated from saved state closes itself instead of rebuilding the screen.
		if(savedInstanceState != null){
			finish();
			return;
		}

		setContentView(ResourceProxy.getResource(this, "layout",
				"com_lenovo_lsf_activity_regist_by_phone_step2"));
		setFinishOnTouchOutside(false);

		rid = getIntent().getStringExtra("authtokenType");
		mPhone = getIntent().getStringExtra("registAccount");

		strSecondText = getString(ResourceProxy.getResource(this, "string",
				"com_lenovo_lsf_string_second_text"));

		verifyCodeText = (EditText) findViewById(id("verify_code_etext"));
		phoneNumberView = (TextView) findViewById(id("phone_send"));
		// mPhone must have at least 11 characters, or substring throws. "13812345678" is shown as
		// "138 1234 5678".
		String fomat = String.format("%s %s %s", mPhone.substring(0, 3),
				mPhone.substring(3, 7), mPhone.substring(7, 11));

		phoneNumberView.setText(fomat);

		resendButton = (Button) findViewById(id("resend_btn"));
		resendButton.setOnClickListener(this);
		commitButton = (Button) findViewById(id("commit_btn"));
		commitButton.setOnClickListener(this);
		bFindPw = (TextView) findViewById(ResourceProxy.getIdentifier(
                RegistByPhoneConfirmActivity.this, "id", "privacylink"));
		bFindPw.setOnClickListener(this);
		errorMsg = (TextView) findViewById(id("error_msg"));

		// Starts observing SMS at once, so a code that arrives fills verifyCodeText through
		// VerifyCodeReceiver.
		if (smsReceiver == null)
			smsReceiver = new LenovoSMSReceiver(this,
					new VerifyCodeReceiver());


		// Resend stays disabled and grey until CountDown.onFinish calls reset.
		resendButton.setEnabled(false);
		resendButton.setTextColor(Color.parseColor("#d1d1d1"));

		countDown = new CountDown(60 * 1000);
		countDown.start();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		if (vId == id("resend_btn")) {
			resend();
		} else if (vId == id("commit_btn")) {
			if (checkInput())
				startRegist();
		} else if (vId == id("privacylink")) {
            String privacy_url = "https://passport.example/staticid/zh/privacy.html";
            Intent intent = new Intent();
            intent.setData(Uri.parse(privacy_url));
            intent.setAction(android.content.Intent.ACTION_VIEW);
            startActivity(intent);
		}
	}

	String verifyCode;

	/**
	 * Checks run in order: empty, then pattern, then network. The first one to fail writes its
	 * message to errorMsg. On success verifyCode holds the text that RegistTask sends.
	 */
	private boolean checkInput() {

		verifyCode = verifyCodeText.getText().toString();

		if (TextUtils.isEmpty(verifyCode)) {

			errorMsg.setText(stringInternal("error_empty_verycode"));
			return false;
		}

		if (!PatternUtil.checkCode(verifyCode)) {

			errorMsg.setText(ResourceProxy.getResource(this,
					"string",
					"com_lenovo_lsf_string_captcha_pattern_is_wrong"));
			return false;
		}


		if (!NetworkUtil.hasNetwork(RegistByPhoneConfirmActivity.this)) {

			errorMsg.setText(ResourceProxy.getResource(this,
					"string", "com_lenovo_lsf_string_no_net_work"));
			return false;
		}

		return true;
	}

	private void startRegist() {

		// Only one registration runs at a time. RegistTask sets registTask back to null in
		// onPostExecute and in onCancelled, which allows a retry.
		if (registTask == null) {
			registTask = new RegistTask(this);
			registTask.registWithPhone(mPhone, verifyCode, getPhoneAreaCode());
		}
	}

	private String getPhoneAreaCode() {
		return getString(stringInternal("phone_area_code"));
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from touching views after destroy. The
		// SMS observer is unregistered here as well.
		if (countDown != null) {
			countDown.cancel();
			countDown = null;
		}
		if (smsReceiver != null) {
			smsReceiver.unRegist();
			smsReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while RegistTask has isRunningTask set.
		if (!isRunningTask) {
			super.onBackPressed();
		}
	}

	@Override
	public String getCustomTitle() {
		return getString(stringInternal("title_regist"));
	}

	public class VerifyCodeReceiver implements
			LenovoSMSReceiver.SmsVerifyCodeReceiver {
		@Override
		public void onReceive(String message) {

			// Only fills the field, and the user still has to press commit.
			verifyCodeText.setText(message);
		}
	}

    public static void setCallback(OnAuthenListener auth) {
        callback = auth;
    }

	private GetSMSVerifyCodeTask getSMSVerifyCodeTask;
	String strSecondText;

	private void resend() {
		errorMsg.setText("");

		// Ignores taps while a request object exists. reset clears it when the countdown ends.
		if (getSMSVerifyCodeTask == null) {

			getSMSVerifyCodeTask = new GetSMSVerifyCodeTask(this);
			getSMSVerifyCodeTask.execute(mPhone);
		}
	}

	final void reset() {

		resendButton.setText(getString(ResourceProxy.getResource(this,
                "string", "com_lenovo_lsf_string_send_again")));
		resendButton.setEnabled(true);
		resendButton.setTextColor(Color.parseColor("#60b43c"));
		getSMSVerifyCodeTask = null;

	}


	class CountDown extends CountDownTimer {

		/**
		 *
		 * @param millisInFuture
		 *            the countdown length in milliseconds
		 */
		public CountDown(long millisInFuture) {
			super(millisInFuture, 1000);

		}

		@Override
		public void onFinish() {
			reset();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The word "second" in the resource text is replaced by the remaining whole seconds.
			// With 59400 ms left it shows 59.
			resendButton.setText(strSecondText.replaceAll("second", (millisUntilFinished / 1000) + ""));

		}
	}
}
