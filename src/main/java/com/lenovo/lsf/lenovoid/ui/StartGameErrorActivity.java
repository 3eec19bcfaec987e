/*
 * Shown after a game start fails, with the latest ErrorManager message and buttons to retry or go
 * back. Retry restarts StartLoginingGameActivity with the same rid, user name, password,
 * verification code and startgametype. Back, from the button or the back key, opens
 * PsLoginCommonActivity for types other than 0 and 6, and PsLoginActivity in a new task otherwise.
 * The static callback set through setCallback is copied to the next activity before it starts.
 * Every click finishes this activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class StartGameErrorActivity extends Activity implements
        View.OnClickListener {

    private static OnAuthenListener callback;

    private Button mRetryBtn = null;

    private ImageButton mBackImgBtn = null;

    private TextView mErrorTv = null;

    private int mStartGameType;

    private String mRid, mUserName, mPassWord, mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance recreated from saved state closes itself instead of restoring.
        if(savedInstanceState != null){
            finish();
            return;
        }

        // Translucent status bar from API 19 (KitKat) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceProxy.getIdentifier(StartGameErrorActivity.this,
                "layout", "activity_startgame_error"));

        Intent intent = this.getIntent();
        mRid = intent.getStringExtra("rid");
        mUserName = intent.getStringExtra("username");
        mPassWord = intent.getStringExtra("password");
        mVerifyCode = intent.getStringExtra("verifycode");
        // The starting intent must carry extras, or getExtras() returns null and this line throws.
        // A missing "startgametype" reads as 0, which sends back-navigation to PsLoginActivity.
        mStartGameType = intent.getExtras().getInt("startgametype");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click on any view ends at finish(), including views that match neither id.
        if (id == ResourceProxy.getIdentifier(StartGameErrorActivity.this,
                "id", "tv_startgame_error_retry")) {
            if (callback != null) {
                StartLoginingGameActivity.setCallback(callback);
            }

            Intent intent = new Intent(StartGameErrorActivity.this,
                    StartLoginingGameActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("rid", mRid);
            bundle.putInt("startgametype", mStartGameType);

            intent.putExtras(bundle);
            intent.putExtra("username", mUserName);
            intent.putExtra("password", mPassWord);
            intent.putExtra("verifycode", mVerifyCode);

            startActivity(intent);
        } else if (id == ResourceProxy.getIdentifier(StartGameErrorActivity.this,
                "id", "tv_startgame_error_goback")) {
            goBack();
        }

        finish();

    }

    private void goBack() {
        // Type 2 from RegistTask opens PsLoginCommonActivity with the rid, user name and password.
        // Types 0 and 6 open PsLoginActivity with the rid and device source.
        if (mStartGameType != 0
                && mStartGameType != 6) {
            if (callback != null) {
                PsLoginCommonActivity.setCallback(callback);
            }

            Intent back_intent = new Intent(StartGameErrorActivity.this,
                    PsLoginCommonActivity.class);

            Bundle bundle = new Bundle();
            back_intent.putExtras(bundle);
            back_intent.putExtra("rid", mRid);
            back_intent.putExtra("username", mUserName);
            back_intent.putExtra("password", mPassWord);
            startActivity(back_intent);

        } else {
            if (callback != null) {
                PsLoginActivity.setCallback(callback);
            }

            Bundle bundle = new Bundle();
            Intent intent = new Intent(StartGameErrorActivity.this,
                    PsLoginActivity.class);

            // PsLoginActivity is started in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            bundle.putString("rid", mRid);
            bundle.putString("source",
                    DeviceInfoUtil.getSource(StartGameErrorActivity.this));
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    public static void setCallback(OnAuthenListener callback) {
        StartGameErrorActivity.callback = callback;
    }

    private void initView() {
        mRetryBtn = (Button) findViewById(ResourceProxy.getIdentifier(
                StartGameErrorActivity.this, "id",
                "tv_startgame_error_retry"));

        mRetryBtn.setOnClickListener(this);

        mBackImgBtn = (ImageButton) findViewById(ResourceProxy.getIdentifier(
                StartGameErrorActivity.this, "id",
                "tv_startgame_error_goback"));

        mBackImgBtn.setOnClickListener(this);
        mErrorTv = (TextView) findViewById(ResourceProxy.getIdentifier(
                StartGameErrorActivity.this, "id", "error_title"));
        // The error view keeps its layout text unless ErrorManager has a non-empty message.
        String errorMsg = ErrorManager.getInstance().getErrorMessage();
        if (errorMsg != null && !"".equalsIgnoreCase(errorMsg)) {
            mErrorTv.setText(errorMsg);
        }
    }

}
