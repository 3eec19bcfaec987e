/*
 * Account center screen: it shows the account balance and opens the charge screen, the charge and
 * pay record lists, or an info dialog. onCreate copies the account name and st from the intent
 * into the shared UserInfoManager and sets the signing key. onResume binds the views, clears
 * cached data when the account changed, and shows the cached balance. It then refreshes the
 * balance over the network when an st is known, or first fetches a token in the background and
 * refreshes once one arrives. Permission results either retry the token fetch, read the account
 * name, or show a dialog.
 */
package com.lenovo.lsf.pay.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.pay.PayManager;
import com.lenovo.lsf.pay.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.pay.net.IServiceListener;
import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.net.request.UserInfoRequest;
import com.lenovo.lsf.pay.net.response.BaseResponse;
import com.lenovo.lsf.pay.net.response.UserInfoResponse;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.lsf.pay.utils.DialogUtil;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.pay.utils.NotificationBarUtil;
import com.lenovo.lsf.pay.utils.PermissionUtil;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.lsf.lenovoid.utility.ReflectUtils;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.lsf.pay.utils.StringUtil;
import com.lenovo.pop.utility.ToastUtils;

public class VBCenterActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "VBCenterActivity";
	/**
	 * The three request codes let onRequestPermissionsResult tell apart which request a result
	 * belongs to; 2220 goes to PermissionUtil.showPermissionDenyTips.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS_GETST_GET_ACCOUNTS = 2120;
	private static final int REQUEST_CODE_ASK_PERMISSIONS_GETACCOUNTNAME_GET_ACCOUNTS = 2121;
	private static final int REQUEST_CODE_ASK_PERMISSIONS_GETST_GET_ACCOUNTS_ACTIVITY = 2220;

    /**
     * Passed as the last argument of both LenovoIDApi.getStoken calls.
     */
    private static final String RID = "pay.example";

    private TextView tv_vb_amount;
	private PreferencesHelper mHelper;
	private ImageButton back;
	private String curAccountName;
    private String mAppName;
    Context mContext;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("vbsdkversion","sdk version code= 20160425  version name = V5.1.0");
        mContext = this;
        try {
            // The app label is put into the permission dialog text; if it cannot be loaded, a
            // fallback string resource is used.
            mAppName = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo
                                    .loadLabel(getPackageManager()).toString();
        } catch (Exception e) {
            mAppName = getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_cur_app_name"));
            e.printStackTrace();
        }
        if(mContext == null) {
            finish();
        }
		LogUtil.d(TAG, "VBCenterActivity onCreate");
        // From API 19 on, the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            NotificationBarUtil.getInstance().setDarkStatus(window,false);
        }
		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceProxy.layout(mContext,"com_lenovo_lsf_pay_activity_vbcenter"));
		curAccountName=getIntent().getStringExtra("current_account");
        // Only a non-empty name replaces the shared name; null or "" leaves the previous one in
        // place for onResume to compare against.
        if(curAccountName!=null && !curAccountName.isEmpty()) {
            UserInfoManager.getInstance().accountName = curAccountName;
        }
        String curSt=getIntent().getStringExtra("current_st");
        if(curSt!=null && !curSt.isEmpty()){
            UserInfoManager.getInstance().setSt(curSt);
        }
        String appId=PayManager.getInstance().getmPayAppId();
        String secret=PayManager.getInstance().getmPaySecret();
        // The secret becomes the ServiceManager key only when both app id and secret are
        // non-empty; otherwise no key is set and the app id is overwritten with a fixed value.
        if(appId!=null && !appId.isEmpty() && secret!=null && !secret.isEmpty()){
            ServiceManager.getInstance().setPRIVATE_KEY(secret);
        }else{
            PayManager.getInstance().setmPayAppId("YOUR_APP_ID");
        }

		// Used by StringUtil.getAibeibi in handleAccount to format the balance.
		mHelper = new PreferencesHelper(this);
        AnalyticsDataHelper.initAnalyticsTracker(this);
        AnalyticsDataHelper.trackEvent("lenovoid_charge","vb_center_show");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are looked up and listeners attached on every resume, so handleAccount can rely on
		// tv_vb_amount only after this point.
		back = (ImageButton) findViewById(ResourceProxy.id(mContext, "base_title_imb"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setUpTitle();

		tv_vb_amount = (TextView) findViewById(ResourceProxy.id(mContext, "tv_vb_amount"));
		((Button) findViewById(ResourceProxy.id(mContext, "vb_charge"))).setOnClickListener(this);
		findViewById(ResourceProxy.id(mContext, "rl_charge_record")).setOnClickListener(this);
		findViewById(ResourceProxy.id(mContext, "rl_pay_record")).setOnClickListener(this);
		findViewById(ResourceProxy.id(mContext, "rl_phone_charge")).setOnClickListener(this);
		findViewById(ResourceProxy.id(mContext, "vb_information")).setOnClickListener(this);
        // A null name, or a name that differs ignoring case, clears the stored balance and sets
        // the st back to the one passed in, if any.
        // This keeps the previous account's balance and token from being shown or used.
        if(curAccountName==null || !curAccountName.equalsIgnoreCase(UserInfoManager.getInstance().accountName)){
            UserInfoManager.getInstance().accountName = curAccountName;
            UserInfoManager.getInstance().balance = 0;
            UserInfoManager.getInstance().mSt = getIntent().getStringExtra("current_st");
        }
        // Runs after the reset above, so a name found here is written to both curAccountName and
        // the shared name.
        if(TextUtils.isEmpty(curAccountName)){
			shouldCheckGetAccountName();
		}
		// Shows the cached balance at once; right after an account change this is 0.
		handleAccount();
		// With an st, only the balance request is needed; without one, a token is fetched first
		// and the refresh follows on success.
		if(!TextUtils.isEmpty(UserInfoManager.getInstance().mSt)){
			refreshBalanceView();
		}else {
			shouldCheckGetST();
		}
		
	}
	
	  @Override
      public void onClick(View v) {
      	if(v.getId() == ResourceProxy.id(mContext, "vb_charge")){
              charge();
              AnalyticsDataHelper.trackEvent("lenovoid_charge","vb_center_show","vb_center_click_charge");
      	}else if(v.getId() == ResourceProxy.id(mContext, "rl_charge_record")){
              chargeRecord();
              AnalyticsDataHelper.trackEvent("lenovoid_charge","vb_center_show","vb_center_click_charge_record");
          }else if (v.getId() == ResourceProxy.id(mContext, "rl_pay_record")) {
              payRecord();
              AnalyticsDataHelper.trackEvent("lenovoid_charge","vb_center_show","vb_center_click_pay_record");
          }else if (v.getId() == ResourceProxy.id(mContext, "vb_information")) {
              vbInformation();
              AnalyticsDataHelper.trackEvent("lenovoid_charge","vb_center_show","vb_center_click_vb_information");
          }
      }
	
      /**
       * True when a non-empty st is stored in UserInfoManager.
       */
      private boolean hasLogin() {
          return !TextUtils.isEmpty(UserInfoManager.getInstance().getmSt());
      }
      
      /**
       * Shows the error toast and closes the screen.
       */
      private void notLogin() {
          ToastUtils.makeText(this, ResourceProxy.string(mContext,"com_lenovo_lsf_pay_tgt_error"), Toast.LENGTH_SHORT).show();
          finish();
    }
      
    private void setUpTitle() {
        TextView textView = (TextView)findViewById(ResourceProxy.id(mContext, "custom_title"));
        textView.setText(getCustomTitle());
    }
    
    
    private String getCustomTitle() {
        return getString(ResourceProxy.string(mContext,"com_lenovo_lsf_pay_vb_center"));
    
    }
    
    /**
     * Forwards the current account name and st so the charge screen works with the same account.
     */
    private void charge() {
		String st=UserInfoManager.getInstance().getmSt();
        Intent intent = new Intent(this, VBTypeChooseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("current_account", curAccountName);
		intent.putExtra("current_st", st);
        startActivity(intent);
    }

	private void phoneCharge(){
	}
    
    /**
     * Type 0 is the value RecordDetailActivity treats as a charge record.
     */
    private void chargeRecord() {
        Intent intent = new Intent(this, RecordActivity.class);
		intent.putExtra("current_account", curAccountName);
		intent.putExtra("record_type", 0);
        startActivity(intent);
    }
    
    /**
     * Type 1 selects consumption records.
     */
    private void payRecord() {
        Intent intent = new Intent(this, RecordActivity.class);
		intent.putExtra("current_account", curAccountName);
		intent.putExtra("record_type", 1);
        startActivity(intent);
    }

    /**
     * The title is passed as a resource name, while the message and button are passed as resolved
     * resource ids.
     */
    private void vbInformation() {
		DialogUtil.showLenovoDialog(this, "com_lenovo_lsf_pay_vb_info_title",
				ResourceProxy.string(mContext, "com_lenovo_lsf_pay_vb_info_tips"), null,
				-1, ResourceProxy.string(mContext, "com_lenovo_lsf_pay_lenovouser_btn_ok"), true,
				null);
    }
    
	final void handleAccount() {
		// The balance comes from the shared UserInfoManager, so this reflects whatever was cached
		// last, including the 0 set on an account change.
		String aibeibi = StringUtil.getAibeibi(mHelper, UserInfoManager.getInstance().balance);
		tv_vb_amount.setText(aibeibi);
	}
	
	/**
	 * Uses the stored st as the auth name; the answer arrives through the listener and may update
	 * the cached balance.
	 */
	final void refreshBalanceView() {
		UserInfoRequest request = new UserInfoRequest();
		request.setAuthName(UserInfoManager.getInstance().mSt);
		request.setAppID(PayManager.getInstance().getmPayAppId());
		ServiceManager.getInstance().userInfo(this, request, new IServiceListener() {

            @Override
            public void onPreExecute() {
            }

            @Override
			public void onPostExeute(BaseResponse result) {
				// 0: success, 106: the balance is still returned
				if(result.getErrorCode() == 0 ||
						result.getErrorCode() == 106 ){
					// The cast relies on ServiceManager.userInfo delivering a UserInfoResponse for
					// these codes.
					UserInfoResponse response = (UserInfoResponse) result;
					// A negative balance is ignored, and the view is redrawn only on change:
					// cached 0 with server 500 stores 500 and redraws, while server 0 leaves
					// everything as is.
					if(response.getBalance() >= 0) {
						if(response.getBalance() != UserInfoManager.getInstance().balance){
							UserInfoManager.getInstance().setBalance(response.getBalance());
							handleAccount();
						}
					}
				}
            }

            @Override
            public void finishProgressDialog() {
            }
        });
    }
    
    /**
     * On API 23+, when PermissionUtil shows no deny tip of its own (returns false) and the system
     * says a rationale is due, a dialog naming this app explains the contacts permission.
     */
    void checkShowGetAccountsTips() {
		if (Build.VERSION.SDK_INT>=23) {
			if (!PermissionUtil.showPermissionDenyTips(this, Manifest.permission.GET_ACCOUNTS,
					REQUEST_CODE_ASK_PERMISSIONS_GETST_GET_ACCOUNTS_ACTIVITY)) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
					LogUtil.d("paysdkpermission", "needed");
					DialogUtil.showLenovoDialog(this, null, String.format(
							getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_no_such_permission_contacts")),
							mAppName), null, -1, ResourceProxy.string(
							mContext, "com_lenovo_lsf_pay_lenovouser_btn_ok"),
							true, null);
				}
			}
		}
    }
    /**
     * doInBackground fetches a token off the main thread and onPostExecute handles it on the main
     * thread. On success the token is stored and the balance refreshed. On failure, on API 23+,
     * when no rationale is due and either permission is missing, both permissions are requested.
     */
    void startStDataTask() {
    	 new AsyncTask<Void, Void, String>() {
    		 @Override
             protected void onPreExecute() {
    		 }
             @Override
             protected String doInBackground(Void... params) {
                 String token= "";
            	 try {
            		// The second argument differs between the two attempts: true first, then false
            		// only when the first gives an empty result.
            		token=LenovoIDApi.getStoken(mContext, true, false, RID);
					if(TextUtils.isEmpty(token)){
						token = LenovoIDApi.getStoken(mContext, false, false, RID);
					}
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 if(TextUtils.isEmpty(token)){
                     token = null;
                 }
                 return token;
             }

             @Override
             protected void onPostExecute(String result) {
            	 if(!TextUtils.isEmpty(result)){
                     UserInfoManager.getInstance().setSt(result);
                     refreshBalanceView();
                 }else {
					 if(Build.VERSION.SDK_INT>=23) {
						 if(!shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
							 LogUtil.d("paysdkpermission", "needed");
							 // The request is made when either permission is missing, and it
							 // always asks for both.
							 if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
									 ||checkSelfPermission(Manifest.permission.GET_ACCOUNTS)!= PackageManager.PERMISSION_GRANTED) {
								 // The answer comes back to onRequestPermissionsResult under code
								 // 2120.
								 requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS},
										 REQUEST_CODE_ASK_PERMISSIONS_GETST_GET_ACCOUNTS);
							 }
						 }
					 }
                 }
             }
         }.execute();
     }
    void shouldCheckGetST(){
    	// Always starts a new token fetch, with no check for one already running.
    	startStDataTask();
    }

	// Looks up the LenovoID user name by reflection
	void shouldCheckGetAccountName() {
        // The reflective call's result is cast to String; a null or empty name changes nothing.
        String userName = (String) ReflectUtils.invokeClass("com.lenovo.lsf.lenovoid.LenovoIDApi", "getUserName",new Class[] { Context.class }, mContext);
        if (userName != null && !userName.isEmpty()) {
            curAccountName=userName;
            UserInfoManager.getInstance().accountName = userName;
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS_GETST_GET_ACCOUNTS: {
				// Only grantResults[0] is checked, which for the 2120 request is READ_PHONE_STATE,
				// the first permission requested; when it is granted, the token fetch runs again.
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startStDataTask();
				}else{
					// On denial a rationale dialog may appear, depending on
					// checkShowGetAccountsTips.
					checkShowGetAccountsTips();
					LogUtil.i("paysdkpermission", " not granted");
				}
				break;
			}
			case REQUEST_CODE_ASK_PERMISSIONS_GETACCOUNTNAME_GET_ACCOUNTS: {
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// On grant the account name is read through LenovoIDApi by reflection; on
					// denial a dialog about the contacts permission is shown instead.
					shouldCheckGetAccountName();
				}else{
					DialogUtil.showLenovoDialog(VBCenterActivity.this, null, String.format(
							getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_no_such_permission_contacts")),
							mAppName), null, -1, ResourceProxy.string(
							mContext, "com_lenovo_lsf_pay_lenovouser_btn_ok"), true, null);
					LogUtil.i("paysdkpermission", " not granted");
				}
				break;
			}
		}
	}

}
