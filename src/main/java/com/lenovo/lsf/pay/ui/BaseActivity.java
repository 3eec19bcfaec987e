/*
 * Base for the SDK's pay screens: it makes the window translucent on KitKat and later, starts the
 * analytics tracker, and wraps each subclass layout inside a shared base layout whose "container"
 * view holds the subclass content and whose title text comes from getCustomTitle. Each
 * setContentView overload installs the base layout first and then places the subclass view, so
 * subclasses call setContentView in onCreate as usual. In onResume it registers a CloseSdkReceiver
 * for the "CLOSE_SDK_ALL_ACTIVITIES" action that closeAllActivity broadcasts, and wires the base
 * back button to onBackClicked; onDestroy unregisters the receiver. Resource ids are looked up by
 * name at runtime through ResourceProxy.
 */
package com.lenovo.lsf.pay.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.lsf.pay.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.pay.utils.ErrorTip;
import com.lenovo.lsf.pay.utils.NotificationBarUtil;
import com.lenovo.lsf.pay.utils.ResourceProxy;

public abstract class BaseActivity extends AccountAuthenticatorActivity implements
        ErrorTip.IError {
    private static final String TAG = "BaseActivity";

    /**
     * 1000 * 60 = 60000 ms, one minute.
     */
    protected static final long ONE_MINITU = 1000 * 60;
    protected static final int ANIMATION_TIME = 30;

    protected boolean isIdle = true;

    private ImageButton back;
    private Context mContext;
    private CloseSdkReceiver closeSdkReceiver;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        mContext = this;
        // Translucent status and navigation bars let content draw behind the system bars; these
        // flags exist only from API 19 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // Default is light status bar
            NotificationBarUtil.getInstance().setDarkStatus(window, false);
        }
        AnalyticsDataHelper.initAnalyticsTracker(this);
        // The no-title feature has to be requested before the first setContentView; subclasses
        // call setContentView after super.onCreate returns, so the request comes in time.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check stops the receiver from being registered again on every resume; it stays
        // registered until onDestroy.
        if (closeSdkReceiver == null) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            this.registerReceiver(closeSdkReceiver, filter);
        }
        // The back button is looked up by id in the current content, so a subclass must have
        // called setContentView before onResume or findViewById returns null here.
        back = (ImageButton) BaseActivity.this.findViewById(id("base_title_imb"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (this.closeSdkReceiver != null) {
            this.unregisterReceiver(closeSdkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutId) {
        // Example: setContentView(x) first installs the base layout, then inflates x into its
        // container view, then fills in the title.
        super.setContentView(layout("com_lenovo_lsf_pay_activity_base_layout"));
        getLayoutInflater().inflate(layoutId, getContainer());
        setUpTitle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(layout("com_lenovo_lsf_pay_activity_base_layout"));
        getContainer().addView(view);
        setUpTitle();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(layout("com_lenovo_lsf_pay_activity_base_layout"));
        getContainer().addView(view, params);
        setUpTitle();
    }

    private void setUpTitle() {
        TextView ct = (TextView) findViewById(id("custom_title"));
        ct.setText(getCustomTitle());
    }

    abstract public String getCustomTitle();

    /**
     * Returns the base layout's container; if it is absent because no content is set yet, it
     * installs the base layout and its title first, so callers get the container either way.
     */
    protected ViewGroup getContainer() {
        ViewGroup container = (ViewGroup) findViewById(id("container"));
        if (container == null) {
            super.setContentView(layout("com_lenovo_lsf_pay_activity_base_layout"));
            container = (ViewGroup) findViewById(id("container"));
            setUpTitle();
        }
        return container;
    }

    /**
     * Any exception from onBackPressed falls back to finish(), so the back button still leaves the
     * screen.
     */
    protected void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Empty defaults for the ErrorTip.IError callbacks; subclasses override the ones they use.
     */
    public void ErrorLocal(int resId) {

    }

    @Override
    public void ErrorLocal(String msg) {
    }

    public void ErrorNet(int resId) {

    }

    @Override
    public void ErrorNet(String msg) {
    }

    protected void gotoActivity(Class activity) {
        Intent intent = new Intent(this, activity);
        // SINGLE_TOP reuses the target if it is already at the top of the task instead of stacking
        // a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    protected int id(final String name) {
        return ResourceProxy.getResource(this, "id", name);
    }

    protected int layout(final String name) {
        return ResourceProxy.getResource(this, "layout", name);
    }

    /**
     * Adds the com_lenovo_lsf_ prefix: stringInternal("ok") resolves the string resource
     * com_lenovo_lsf_ok.
     */
    protected int stringInternal(final String name) {
        return ResourceProxy.getResource(this, "string", "com_lenovo_lsf_" + name);
    }

    protected int style(final String name) {
        return ResourceProxy.getResource(this, "style", name);
    }

    protected int drawableInternal(final String name) {
        return ResourceProxy.getResource(this, "drawable", "com_lenovo_lsf_" + name);
    }

    /**
     * Broadcasts the action every BaseActivity's receiver listens for; setting the package limits
     * delivery to this app.
     */
    protected void closeAllActivity() {
        Intent intent = new Intent();
        String packageName = this.getPackageName();
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.setAction("CLOSE_SDK_ALL_ACTIVITIES");
        this.sendBroadcast(intent);
    }

    public void setIdle(boolean isIdle) {
        this.isIdle = isIdle;
    }
}
