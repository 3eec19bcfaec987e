/*
 * Shows a splash screen that settles runtime permissions, may let the user pick a system account,
 * starts login and then opens this app's "lenovoid.MAIN" activity. Control runs from onCreate,
 * through onRequestPermissionsResult or requestAccount and onActivityResult when needed, into
 * doLogin. doLogin takes either the CloudAuth path or the LenovoIDApi path, and each of these
 * calls doInitSDK once. doInitSDK shows the splash image and schedules the launch on MyHandler.
 * The handler is built first in onCreate because every path posts messages to it.
 */
package com.lenovo.lsf.gamesdk.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lenovo.lsf.lenovoid.ILenovoIDListener;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.userauth.CloudAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pop.api.PopWindowApi;

public class WelcomeActivity extends Activity {

    private static final String TAG = "WelcomeActivity";
    public static final int INIT_POP = 0;
    private static final int SHOW_GAME_MESSAGE = 1;

    private ImageView splash;
    private static final String GAME_APPID = "lenovo.open.appid";
    private static final String OLD_REALMID = "lenovoid:realm";
    private static final int CODE_FOR_WRITE_PERMISSION = 0;
    private static final int SHOW_TIME = 2000;
    private MyHandler newHandler;
    String userId;
    private final int PICK_ACCOUNT_REQUEST = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "welcome"));
        newHandler = new MyHandler();
        // Runtime permissions apply only when both the device and the app target API 23 or higher;
        // otherwise login starts at once.
        if (Build.VERSION.SDK_INT >= 23 && ToolUtils.getTargetSdk(this) >= 23) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasGetAccountPermission = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            LogUtil.i("fastonekey", "WelcomeActivity showPluginDownloadTip==" + hasWriteStoragePermission + "=" + hasGetAccountPermission);
            LogUtil.i("fastonekey", "-----WelcomeActivity------1");
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED
                    || hasGetAccountPermission != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together even if only one is missing. The answer
                // returns to onRequestPermissionsResult under request code 0, which resumes the
                // flow.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS}, CODE_FOR_WRITE_PERMISSION);
            } else {
                // On API 26 and higher, the flow first goes through requestAccount, which may show
                // the system account chooser.
                if (Build.VERSION.SDK_INT >= 26 && ToolUtils.getTargetSdk(this) >= 26) {
                    requestAccount();
                } else {
                    doLogin();
                }

            }
        } else {
            doLogin();
        }
    }

    /**
     * The chooser opens only on a first login with GET_ACCOUNTS granted. Its result arrives in
     * onActivityResult; in every other case login starts immediately.
     */
    private void requestAccount() {
        int hasGetAccountPermission = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
        if (NormalSingleUserAuth.isFirstLogin(WelcomeActivity.this) && hasGetAccountPermission == PackageManager.PERMISSION_GRANTED) {
            // The chooser is limited to the "com.lenovo.lsf.account" type, and the true flag makes
            // it prompt even when only one account exists.
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.lenovo.lsf.account"}, true, null, null, null, null);
            startActivityForResult(intent, PICK_ACCOUNT_REQUEST);

        } else {
            doLogin();
        }
    }

    private void doLogin() {
        // When the cloud path ran, it has already called doInitSDK, so the normal path is skipped
        // to avoid a second launch timer.
        if (!cloudDoLogin()) {
            LogUtil.i("fastonekey", "-----WelcomeActivity------3");
            getSt();
            doInitSDK();
        }
    }

    private boolean cloudDoLogin() {
        // checkCloud has to run before the static CloudAuth.isCloud flag is read; the method
        // returns that same flag.
        CloudAuth.getInstance().checkCloud(WelcomeActivity.this);
        if (CloudAuth.isCloud) {
            userId = CloudAuth.getInstance().getUserId();
            LogUtil.i("cloudDoLogin", "initPop");
            initPop(userId);
            doInitSDK();
        }

        return CloudAuth.isCloud;
    }

    private void getSt() {
        // The callback posts INIT_POP with the userId field. That field is set only on the cloud
        // path, so here it can be null.
        LenovoIDApi.init(this, "cashier.example", new ILenovoIDListener() {
            @Override
            public void onResponse(Message message) {
                LogUtil.i("fastonekey", "-----WelcomeActivity------5");
                initPop(userId);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // The grant result does not change the outcome: the flow continues to account choice or
        // login even if the user denied.
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            if (permissions != null && permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                if (grantResults != null && grantResults.length > 0) {
                    int res = grantResults[0];
                }
            }
            if (Build.VERSION.SDK_INT >= 26 && ToolUtils.getTargetSdk(this) >= 26) {
                requestAccount();
            } else {
                doLogin();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("fastonekey", "--onActivityResult---" + resultCode);
        // Only a RESULT_OK pick reads the accounts, but doLogin runs for every result, including a
        // cancelled chooser, so the splash always continues.
        if (requestCode == PICK_ACCOUNT_REQUEST && resultCode == RESULT_OK) {

            AccountManager am = AccountManager.get(this);

            Account[] accounts = am.getAccounts();

            for (Account account : accounts) {

            }

        }
        doLogin();

    }

    @Override
    public void onBackPressed() {
        finish();
        // finish alone would only close this screen; System.exit(0) then ends the whole process.
        System.exit(0);
    }

    /**
     * Wraps userId under the key "userId" and posts INIT_POP; MyHandler only logs the current time
     * for it and does not read the bundle.
     */
    final void initPop(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        Message message = new Message();
        message.setData(bundle);
        message.what = INIT_POP;
        newHandler.sendMessage(message);
    }

    /**
     * Looks up the "splash_iv" view by name through ResourceProxy, shows the image, and posts
     * SHOW_GAME_MESSAGE after SHOW_TIME (2000 ms), which leads to startGame.
     */
    private void doInitSDK() {
        splash = findViewById(ResourceProxy.getIdentifier(WelcomeActivity.this, "id", "splash_iv"));
        PopWindowApi.showImage(WelcomeActivity.this, splash, "1");
        Message message = new Message();
        message.what = SHOW_GAME_MESSAGE;
        newHandler.sendMessageDelayed(message, SHOW_TIME);
    }


    final void startGame() {
        Intent intent = new Intent();
        intent.setAction("lenovoid.MAIN");
        // Restricting the action to this package means only an activity of this app can handle
        // "lenovoid.MAIN".
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the game does not return
        // here.
        finish();
    }

    /**
     * The handler is created on the main thread in onCreate, so the default constructor binds it
     * to the main looper and startGame runs on the UI thread. Message codes other than the two
     * below are ignored.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_POP:
                    LogUtil.e(TAG, System.currentTimeMillis() + "");
                    break;
                case SHOW_GAME_MESSAGE:
                    startGame();
                    break;
            }
        }
    }
}
