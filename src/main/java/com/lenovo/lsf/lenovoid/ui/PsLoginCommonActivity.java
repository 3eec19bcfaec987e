/*
 * The screen is reached with a listener from setCallback and optional "rid", "username" and
 * "errmsg" extras. Signing in passes the listener to the next screen and closes this one.
 * Registering keeps this screen and its listener, and the screen leaves when the close-all
 * broadcast arrives.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.api.VerifyCodeResult;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.ErrorUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;

/**
 * Account and password sign-in screen, in its plainest form (views built in code): the typed
 * account and password go to StartLoginingGameActivity (start type 1), which comes back here
 * with "errmsg" when the sign-in fails. Back gives up the sign-in.
 */
public class PsLoginCommonActivity extends Activity {
    /**
     * Static hand-off slot; cleared when a sign-in starts, left set when registration starts.
     */
    private static OnAuthenListener callback;

    private String mRid;
    private EditText mAccount;
    private EditText mPassword;
    private TextView mError;
    private CloseSdkReceiver closeSdkReceiver;

    public static void setCallback(OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mRid = intent.getStringExtra("rid");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("账号登录");
        root.addView(title);
        mAccount = new EditText(this);
        mAccount.setHint("手机号/邮箱");
        // Fills the account back in when the sign-in screen returns here after a failure.
        mAccount.setText(intent.getStringExtra("username"));
        root.addView(mAccount);
        mPassword = new EditText(this);
        mPassword.setHint("密码");
        // Masks the typed password.
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(mPassword);
        mError = new TextView(this);
        root.addView(mError);
        Button login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        root.addView(login);
        Button regist = new Button(this);
        regist.setText("手机号注册");
        regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
        root.addView(regist);
        setContentView(root);
        // Registered after the views exist and unregistered in onDestroy; the receiver is what
        // closes this screen once registration finishes.
        closeSdkReceiver = new CloseSdkReceiver(this);
        registerReceiver(closeSdkReceiver, new IntentFilter("CLOSE_SDK_ALL_ACTIVITIES"));

        // A non-empty "errmsg" means a sign-in just failed. It is shown and counted as a failed
        // attempt for the rid, but only when a rid was given.
        String errmsg = intent.getStringExtra("errmsg");
        if (!TextUtils.isEmpty(errmsg)) {
            mError.setText(errmsg);
            if (mRid != null) {
                UserAuthManager.getInstance().addLoginFailTime(this, mRid);
            }
        }
    }

    private void login() {
        // The account is trimmed and the password is not, so leading or trailing spaces stay part
        // of the password.
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        // The account is checked before the password, so with both empty only the account message
        // shows.
        if (TextUtils.isEmpty(account)) {
            mError.setText("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mError.setText("请输入密码");
            return;
        }
        // Same hand-off as the choice screen: the sign-in screen now owns the listener and Back
        // here no longer reports.
        StartLoginingGameActivity.setCallback(callback);
        callback = null;
        Intent intent = new Intent(this, StartLoginingGameActivity.class);
        intent.putExtra("rid", mRid);
        intent.putExtra("username", account);
        intent.putExtra("password", password);
        // Start type 1 tells the sign-in screen to use the given account and password.
        intent.putExtra("startgametype", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Registration step 1: the typed phone number gets a code by SMS, then
     * RegistByPhoneConfirmActivity takes the code. This screen stays below it until the
     * registration closes all SDK screens.
     */
    private void regist() {
        // The account field doubles as the phone field for registration.
        final String phone = mAccount.getText().toString().trim();
        // A number that fails the pattern check stops here before any network call.
        if (!PatternUtil.checkPhoneNum(phone)) {
            mError.setText("请输入正确的手机号");
            return;
        }
        // The network call runs off the main thread; onPostExecute updates the views back on it.
        new AsyncTask<Void, Void, VerifyCodeResult>() {
            @Override
            protected VerifyCodeResult doInBackground(Void... params) {
                return LenovoIdServerApi.getRegisterVerifyCode(PsLoginCommonActivity.this, phone);
            }

            @Override
            protected void onPostExecute(VerifyCodeResult result) {
                // On failure the server's code is turned into a message, and the screen stays open
                // to retry.
                if (result != VerifyCodeResult.SUCCESS) {
                    mError.setText(ErrorUtil.getVerifyCodeError(PsLoginCommonActivity.this,
                            result.getCode()));
                    return;
                }
                // The listener is shared, not cleared, so this screen's Back can still report
                // false while registration is underway.
                RegistByPhoneConfirmActivity.setCallback(callback);
                Intent intent = new Intent(PsLoginCommonActivity.this,
                        RegistByPhoneConfirmActivity.class);
                // The rid travels under the key "authtokenType", which the confirm screen reads.
                intent.putExtra("authtokenType", mRid);
                intent.putExtra("registAccount", phone);
                // Without finish() this screen stays beneath the confirm screen.
                startActivity(intent);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeSdkReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Reports the give-up (false, empty data) only while this screen still holds the listener.
        if (callback != null) {
            callback.onFinished(false, "");
            callback = null;
        }
        super.onBackPressed();
    }
}
