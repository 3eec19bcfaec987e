/*
 * Shows a form that cannot be cancelled, collecting a name and an ID number. It checks both
 * locally, then posts them with the user id on a background thread and reports the result through
 * RealNameSubmitCallback. The confirm handler opens a progress dialog and starts
 * RealNameSubmitRunnable. The runnable does the form POST and hands a success flag and the server
 * message to onResponse, which switches back to the UI thread via GameActivity. progressDialog is
 * shared by the click handler and onResponse: it is set before the thread starts and cleared on
 * the UI thread. Status 1 is reported on success and -1 on close; a failed submit reports nothing
 * and keeps the form open.
 */
package com.obravan.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obravan.app.GameActivity;
import com.obravan.gamesdk.R;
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

public class RealNameDialog extends Dialog {

	/**
	 * Used as both the connect timeout and the socket read timeout in milliseconds, so a stalled
	 * connect or read throws and ends in the catch block as a failed submit.
	 */
	private static final int HTTP_TIME_OUT = 10000; // 10s

	/**
	 * Non-null only while a submit is in flight; onResponse dismisses it and sets it back to null
	 * on the UI thread.
	 */
	private ProgressDialog progressDialog = null;

	public RealNameDialog(Context context, int uid,
			final RealNameSubmitCallback callback) {
		super(context);
		// Back and outside taps cannot close the form, so besides a successful submit the close
		// button is the only way out for the user.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.translucent_black);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.wonder_realname_dialog, null);
		setContentView(view);
		final EditText nameEdit = (EditText) view
				.findViewById(R.id.wonder_realname_name_edit);
		final EditText idnoEdit = (EditText) view
				.findViewById(R.id.wonder_realname_idno_edit);
		// Keystrokes outside digits and X/x are dropped, so typing "12Xa" leaves "12X" in the
		// field.
		idnoEdit.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0', 'X', 'x' };
				return numberChars;
			}

			@Override
			public int getInputType() {
				// Reports a text input type rather than a number type so the soft keyboard can
				// still offer the letter X.
				return InputType.TYPE_CLASS_TEXT;
			}
		});
		Button confirmButton = (Button) view
				.findViewById(R.id.wonder_realname_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed before validation and before sending, so surrounding
				// spaces are neither rejected nor submitted.
				String name = nameEdit.getText().toString().trim();
				String idno = idnoEdit.getText().toString().trim();
				// 验证姓名和身份证号合法性
				if (TextUtils.isEmpty(name)
						|| !IDCardUtils.isValidName(name)
						|| TextUtils.isEmpty(idno)
						|| new IDCardUtils(idno).isCorrect() != IDCardUtils.CORRECT) {
					// An empty field, a name rejected by isValidName, or an ID whose isCorrect
					// result is not CORRECT stops here with a toast; no request is sent and the
					// form stays open.
					Toast toast = Toast.makeText(getContext(), "姓名或身份证号非法，请检查",
							Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				// Start submitting
				progressDialog = ProgressDialog.show(getContext(), "实名认证",
						"处理中，请稍候……");
				// The HTTP call blocks, so it runs on its own thread rather than the UI thread;
				// results come back only through onResponse.
				new Thread(new RealNameSubmitRunnable(uid, name, idno, callback))
						.start();
			}
		});
		Button closeButton = (Button) view.findViewById(R.id.wonder_realname_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Status -1 with a null message tells the caller the user closed the form without
				// submitting.
				callback.callback(-1, null);
				dismiss();
			}
		});
	}

	/**
	 * Holds copies of the checked inputs so the background thread never reads the EditText views.
	 */
	private class RealNameSubmitRunnable implements Runnable {

		String name;
		String idno;
		int uid;
		RealNameSubmitCallback callback = null;

		public RealNameSubmitRunnable(int uid, String name, String idno,
				RealNameSubmitCallback callback) {
			this.uid = uid;
			this.name = name;
			this.idno = idno;
			this.callback = callback;
		}

		@Override
		public void run() {
			DefaultHttpClient client = null;
			try {
				// Builds a form-encoded POST with realname_uid, realname_name and realname_idno,
				// encoded as UTF-8 so non-ASCII names survive.
				HttpPost request = new HttpPost(Hosts.getRealNameSubmitUrl());
				HttpParams httpParameters = new BasicHttpParams();
				// Set the socket and connection timeouts in milliseconds.
				HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIME_OUT);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						HTTP_TIME_OUT);
				HttpProtocolParams.setVersion(httpParameters,
						HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
				// Expect: 100-continue is switched off so the body is sent with the headers in one
				// round trip.
				HttpProtocolParams.setUseExpectContinue(httpParameters, false);
				request.setParams(httpParameters);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("realname_uid", String
						.valueOf(uid)));
				pairs.add(new BasicNameValuePair("realname_name", name));
				pairs.add(new BasicNameValuePair("realname_idno", idno));
				request.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

				client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(request);
				// Only HTTP 200 is parsed: ret 0 is success, and any other ret is a failure
				// carrying the server's msg, which the toast shows in place of the default text. A
				// body without ret, or one that is not JSON, throws and becomes a plain failure in
				// the catch.
				if (response.getStatusLine().getStatusCode() == 200) {
					String entity = EntityUtils.toString(response.getEntity());
					Log.d("Landlord", "RealName Submit response => " + entity);
					JSONObject json = new JSONObject(entity);
					if (json.getInt("ret") == 0) {
						String msg = json.optString("msg", null);
						onResponse(true, msg, callback);
					} else {
						String msg = json.optString("msg", null);
						onResponse(false, msg, callback);
					}
				} else {
					Log.e("Landlord",
							"RealName Submit Error => "
									+ response.getStatusLine().getStatusCode());
					onResponse(false, null, callback);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				Log.e("Landlord", "RealName Submit Error => " + e.getMessage());
				onResponse(false, null, callback);
			} finally {
				if (client != null) {
					// Shutting down the connection manager releases the client's connections
					// whether the request succeeded or threw.
					client.getConnectionManager().shutdown();
				}
			}
		}
	}

	/**
	 * Called on the submit thread; the work is posted to the UI thread because dismissing dialogs
	 * and showing toasts must happen there.
	 */
	private void onResponse(final boolean isSuccess, final String msg,
			final RealNameSubmitCallback callback) {
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (isSuccess) {
					String alertMsg = msg;
					if (TextUtils.isEmpty(alertMsg)) {
						alertMsg = "实名认证成功，感谢您的理解与支持。";
					}
					Toast toast = Toast.makeText(GameActivity.getContext(), alertMsg, Toast.LENGTH_LONG);
					toast.show();
					if (callback != null) {
						// Passes the raw server msg, which may be null, not the default text shown
						// in the toast.
						callback.callback(1, msg);
					}
					// Only success closes the form; on failure the entered values stay so the user
					// can correct them and confirm again.
					dismiss();
				} else {
					String alertMsg = msg;
					if (TextUtils.isEmpty(alertMsg)) {
						alertMsg = "实名认证失败，请稍后重试。";
					}
					Toast toast = Toast.makeText(GameActivity.getContext(), alertMsg, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		
	}

}
