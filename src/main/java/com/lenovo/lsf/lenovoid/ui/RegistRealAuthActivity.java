/*
 * The extras "st", "realm" and "force" are read once in onCreate. A submit checks both fields,
 * then calls the server off the main thread. Success reports to the listener and closes the
 * screen; failure shows the code and lets the user try again.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.api.LenovoIdServerApi;

/**
 * Real-name registration, in its plainest form (views built in code): name and ID number are
 * sent with the ticket; the listener gets (resultCode is "0", "resultCode-birthday-isAdult").
 * With "force" the screen cannot be left with Back.
 */
public class RegistRealAuthActivity extends Activity {
    /**
     * Static slot set before the screen starts; report clears it after its one answer.
     */
    private static OnAuthenListener callback;

    private String mSt;
    private String mRealm;
    private boolean mForce;
    private EditText mName;
    private EditText mIdNumber;
    private TextView mError;

    public static void setCallback(OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSt = getIntent().getStringExtra("st");
        mRealm = getIntent().getStringExtra("realm");
        // Without the extra, force is false and Back is allowed.
        mForce = getIntent().getBooleanExtra("force", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("实名认证");
        root.addView(title);
        mName = new EditText(this);
        mName.setHint("真实姓名");
        root.addView(mName);
        mIdNumber = new EditText(this);
        mIdNumber.setHint("身份证号");
        root.addView(mIdNumber);
        mError = new TextView(this);
        root.addView(mError);
        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        setContentView(root);
    }

    /**
     * Both values are trimmed, so input made only of spaces counts as empty.
     */
    private void submit() {
        final String name = mName.getText().toString().trim();
        final String idNumber = mIdNumber.getText().toString().trim();
        // Either field empty stops the submit before any network call.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            mError.setText("请输入姓名和身份证号");
            return;
        }
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                // The ticket and realm from the intent go with the ID number and the name.
                return LenovoIdServerApi.checkRealAuth(RegistRealAuthActivity.this, mSt, mRealm,
                        idNumber, name);
            }

            @Override
            protected void onPostExecute(String[] result) {
                // Only a first element of "0" counts as success, and the second element becomes
                // the listener's data; an array of "0" and "x" gives onFinished(true, "x").
                if ("0".equals(result[0])) {
                    report(true, result[1]);
                    // The screen closes only after success; any other code keeps it open.
                    finish();
                } else {
                    // The raw result code is shown after the failure text, and the listener is not
                    // told.
                    mError.setText("认证失败：" + result[0]);
                }
            }
        }.execute();
    }

    /**
     * Answers the listener once and clears it, so a later Back or submit sends nothing more.
     */
    private void report(boolean ok, String data) {
        if (callback != null) {
            callback.onFinished(ok, data);
            callback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // With force set, Back does nothing at all: no report and no leaving.
        if (mForce) {
            return;
        }
        // A give-up reports false with empty data before the screen goes.
        report(false, "");
        super.onBackPressed();
    }
}
