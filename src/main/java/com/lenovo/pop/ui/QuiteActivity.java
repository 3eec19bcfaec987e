/*
 * Shows a popup advert chosen by the ad id in the launching Intent: either a quit screen with a
 * grid of apps, or a login image ad. onCreate reads the Intent extras and looks up the cached
 * AdvertiseInfo for that id. initViews then picks which views to show, and setDefaultbm swaps in a
 * bundled picture when the image or app list is missing. onClick routes each tap by view id and ad
 * id to open a web URL, request a coin exchange or activation-code binding, or just close. The
 * static listener set through setLisener gets the outcome string on close, open and back.
 */
package com.lenovo.pop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.advertise.AdList;
import com.lenovo.pop.advertise.AdvertiseCache;
import com.lenovo.pop.advertise.AdvertiseInfo;
import com.lenovo.pop.advertise.AdvertiseServerApi;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.pop.parser.HttpJsonParser;
import com.lenovo.pop.user.UserInfoManager;
import com.lenovo.pop.utility.ResourceProxy;
import com.lenovo.pop.utility.Utility;

import java.io.File;
import java.util.List;

public class QuiteActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "QuiteActivity";
	protected boolean mRequestNewAccount = true;
	/**
	 * Starts true, and only a successfully decoded image clears it. setDefaultbm sets it back to
	 * true. It decides whether the action button stays visible, and in onClick whether ad "2"
	 * finishes at once.
	 */
	boolean bShowDefaultPhoto = true;
	Context context;

	
	/**
	 * Static, so one listener is shared by every instance and outlives the activity. It must be
	 * set before the user taps for callbacks to arrive.
	 */
	private static OnAuthenListener mLisener;
	/**
	 * The default "2" is overwritten in onCreate and becomes null when the "adId" extra is absent.
	 * Every id check uses "x".equals(adid), so null just matches no branch.
	 */
	String adid = "2";
	private String mImagePath;
	private String mUrl;
	private boolean forceShow;
	private AdvertiseInfo advertiseInfo;
	private String mData;
	private String mAppAdwordId;
	private String mvbActivityId;
	private String loginadtype;

	private ImageView mCha, mIv,mTu;
	private Button mCloseBtn;
	private TextView mQuiteTv;
	private TextView titleText;
	private RelativeLayout layoutTitle;
	private LinearLayout layoutWatch;
	private FrameLayout tuwen;
	private AppsGridAdapter mAdapter;

	private GridView mGridView;
	private List mDataList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// A restored instance finishes at once instead of rebuilding, so the popup only appears on
		// a fresh launch.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		this.setFinishOnTouchOutside(false);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(ResourceProxy.getLayout(context, "com_lenovo_lsf_activity_flexible"));
		
		 Intent intent = getIntent();
		adid = intent.getStringExtra("adId");
		mImagePath = intent.getStringExtra("imageSrc");
		forceShow = intent.getBooleanExtra("forceShow", false);
		
		// When the cache or the entry is missing, advertiseInfo, mUrl, mData and the ids stay
		// null. initViews then skips the type-specific button text.
		AdList Alist=AdvertiseCache.loadAdvertiseList(this);
		if(Alist!=null){
			AdvertiseInfo ai = Alist.getAdvertiseInfo(adid);
			 advertiseInfo =ai;
		if(advertiseInfo!=null){
			mUrl=advertiseInfo.getWebUrl();
			mData =advertiseInfo.getData();
			mAppAdwordId=advertiseInfo.getAppAdwordId();
			mvbActivityId = advertiseInfo.getVbActivityId();
		}
		}
		LogUtil.d("advsertise","adid======="+adid + "=forceShow="+forceShow);
		LogUtil.d("advsertise","mImagePath======="+mImagePath + "=mUrl="+mUrl+"=data="+mData);
	
		
		initViews();
		AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_show");
	}

	/**
	 * Replaces any earlier listener; passing null turns off all callbacks.
	 */
	public static void setLisener(OnAuthenListener privacyLisener) {
		mLisener = privacyLisener;
	}

	/**
	 * Relies on adid, mData, mImagePath and advertiseInfo already being set by onCreate. It finds
	 * every view by resource name through ResourceProxy.
	 */
	private void initViews() {
		layoutTitle=(RelativeLayout)findViewById(ResourceProxy.getIdentifier(this,
					"id", "common_title_layout"));
			mCha = (ImageView)findViewById(ResourceProxy.getResource(this, "id", "iv_cha"));
			mCha.setOnClickListener(this);
			tuwen=(FrameLayout)findViewById(ResourceProxy.getIdentifier(this,
					"id", "tuwen"));
			mTu = (ImageView)findViewById(ResourceProxy.getResource(this, "id", "iv_tu"));
			mCloseBtn = (Button)findViewById(ResourceProxy.getResource(this, "id", "btn_close"));
			mCloseBtn.setOnClickListener(this);
			layoutWatch=(LinearLayout)findViewById(ResourceProxy.getIdentifier(this, "id", "layout_btn_watch"));
	       
		 mQuiteTv = (TextView)findViewById(ResourceProxy.getResource(this, "id",
					"btn_close_quit"));
		 mQuiteTv.setOnClickListener(this);
		// ids "5" and "7" are quit ads showing a grid of apps; the rest are login ads
		if("5".equals(adid) || "7".equals(adid)) {
			 
			 // mData holds JSON that is parsed into the app list. Null or empty data, or a list
			 // with no entries, falls back to the default quit picture.
			 if(!TextUtils.isEmpty(mData)) {
			     List list=HttpJsonParser.parseAppInfoList(mData);;
				 mDataList = list;
				 if(mDataList != null && mDataList.size() > 0) {
					mGridView =(GridView)findViewById(ResourceProxy.getResource(this, "id", "applist"));
					mGridView.setVisibility(View.VISIBLE);
					LogUtil.d(TAG, "oncreate mDataList " + mDataList.size());
					mAdapter = new AppsGridAdapter(this, this, mDataList);
					mGridView.setAdapter(mAdapter);
					layoutWatch.setVisibility(View.VISIBLE);
					tuwen.setVisibility(View.GONE);
					AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_show_new");
				} else {
					mIv = (ImageView)findViewById(ResourceProxy.getResource(this, "id", "iv_advertise"));
					mIv.setVisibility(View.VISIBLE);
					layoutWatch.setVisibility(View.VISIBLE);
					setDefaultbm(adid);
				}
				 
			} else {
				mIv = (ImageView)findViewById(ResourceProxy.getResource(this, "id", "iv_advertise"));
				mIv.setVisibility(View.VISIBLE);
				layoutWatch.setVisibility(View.VISIBLE);
				setDefaultbm(adid);
			}
			 mQuiteTv.setText(ResourceProxy.getResource(context, "string", "com_lenovo_lsf_quit_text"));
	
		}else
		{
			mIv = (ImageView)findViewById(ResourceProxy.getResource(this, "id", "iv_advertise"));
			mIv.setVisibility(View.VISIBLE);
		
		// The image is shown only if the path is non-empty, the file exists and decodes to a
		// bitmap. For example, a path to a deleted file reaches setDefaultbm, which hides the
		// action button.
		try {
			if (mIv != null) {

				if (!TextUtils.isEmpty(mImagePath)) {
					File mImage = new File(mImagePath);
					if (mImage.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
						if (bitmap == null) {
							setDefaultbm(adid);
						} else {
							bShowDefaultPhoto = false;
							mIv.setImageBitmap(bitmap);
						}
					} else {
						setDefaultbm(adid);
					}

				} else {
					setDefaultbm(adid);
				}

			}
		} catch (Exception e) {
			// Any exception while loading falls back to the default picture. The matching entry in
			// a freshly loaded ad list is also flagged invalid.
			setDefaultbm(adid);
			if(forceShow)
				setDefaultbm(adid);
			AdList Alist=AdvertiseCache.loadAdvertiseList(this);
			if(Alist!=null){
				AdvertiseInfo ai = Alist.getAdvertiseInfo(adid);
						if(ai!= null){
						    ai.setValid(false);
						}
				}
			
				LogUtil.d(TAG, "advertise flexiable activity exception" + e);
			  
		}
		LogUtil.d(TAG, "advertise login bShowDefaultPhoto " + bShowDefaultPhoto);
		if(bShowDefaultPhoto) {
			mCloseBtn.setVisibility(View.GONE);	
		}
		// Type 0 is a photo ad. Its button reads "watch" only when there is a URL and a real
		// picture. For example, an empty mUrl hides the button even if the image decoded. Types 1
		// and 2 relabel the button for the coin and activation flows.
		if(advertiseInfo!=null && 0 == advertiseInfo.getType()) {
			if(!TextUtils.isEmpty(mUrl) && !bShowDefaultPhoto) {
		    mCloseBtn.setText(ResourceProxy.getResource(context, "string", "com_lenovo_lsf_watch_text"));
			} else {
				mCloseBtn.setVisibility(View.GONE);
			}
		    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_photo");
		} else if(advertiseInfo!=null && 1 ==advertiseInfo.getType()) {
			mCloseBtn.setText(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_vb"));
			AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_vcoin");
		} else if(advertiseInfo!=null && 2 == advertiseInfo.getType()) {
			mCloseBtn.setText(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_active"));
			AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_active");
		} 
		}

	}

	
	/**
	 * Chooses the quit or login default picture by ad id, sets bShowDefaultPhoto and hides the
	 * action button. mIv and mCloseBtn must already be found; every caller looks them up first.
	 */
	private void setDefaultbm(String adid) {
		bShowDefaultPhoto=true;
		if ("5".equals(adid) || "7".equals(adid)){
			AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_show_default");
			mIv.setImageResource(ResourceProxy.getResource(context, "drawable", "com_lenovo_lsf_quit_default"));
		} else {
			AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_activity_show_default");
		mIv.setImageResource(ResourceProxy.getResource(context, "drawable", "com_lenovo_lsf_activity_login"));
		}
		mCloseBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	
	}

	/**
	 * Each view id is compared against resource ids looked up again by name on every click.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResourceProxy.getResource(this, "id", "btn_close")) {
			LogUtil.d(TAG, "onClick button =" + adid);
			
			// Reports MSG_USER_OPEN_POP for every ad id before the per-ad branch runs.
			if(mLisener != null) {
				mLisener.onFinished(true, "MSG_USER_OPEN_POP");
			}
			
			if ("6".equals(adid)) 
			{
				try {
					AnalyticsDataHelper.trackEvent("gamesdk_activity",
							"pop_login_click_photo_single");
					LogUtil.d(TAG, "url =" + mUrl);
					String urlS  = mUrl;
					if(!urlS.toLowerCase().startsWith("http"))
					{
						urlS = "http://" + urlS;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlS));
					startActivity(intent);
					finish();
				} catch (Exception e) {
					LogUtil.d(TAG, "advertise flexiable activity open url exception" + e);
				} 
			}else if ("2".equals(adid)) 
			{
				// finish() does not return, so execution still falls into the type checks below. A
				// type 1 or 2 ad still sends its server request.
				if(bShowDefaultPhoto)
				finish();
				if(advertiseInfo != null && 0 ==advertiseInfo.getType())
				{
					try {
						AnalyticsDataHelper.trackEvent("gamesdk_activity",
								"pop_login_click_photo");
						LogUtil.d(TAG, "url =" + mUrl);
						String urlS  = mUrl;
						if(!urlS.toLowerCase().startsWith("http"))
						{
							urlS = "http://" + urlS;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlS));
						startActivity(intent);
						finish();
					} catch (Exception e) {
						LogUtil.d(TAG, "advertise flexiable activity open url exception" + e);
					} 
				} else if(advertiseInfo != null && 1 == advertiseInfo.getType())
				{
					LogUtil.d(TAG, "userid =" + UserInfoManager.getInstance().getUserID());
					LogUtil.d(TAG, "username =" + UserInfoManager.getInstance().getUserName());
					LogUtil.d(TAG, "VCoinCode =" + advertiseInfo.getVcoinCode());
					AnalyticsDataHelper.trackEvent("gamesdk_activity",
							"pop_login_click_vcoin");
					// Passes the same listener so the server result reaches the caller. The
					// activity finishes without waiting for the reply.
					AdvertiseServerApi.changeVcoin(context,
							Utility.getAppID(context),
							UserInfoManager.getInstance().getSt(), mAppAdwordId, mvbActivityId, mLisener);
					finish();
				}else if(advertiseInfo != null && (2 == advertiseInfo.getType()))
				{
					
					AdvertiseServerApi.bindActivationCode(context,
							Utility.getAppID(context),
							UserInfoManager.getInstance().getSt(), mAppAdwordId, mLisener);
					finish();
				}
				
			} else if ("5".equals(adid) || "7".equals(adid)) {
				AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_close");
				finish();
			}
		} else if (id == ResourceProxy.getResource(this, "id", "iv_cha")) 
		{
			LogUtil.d(TAG, "onClick close =" + adid);
			// Both branches test the same quit ids; the first picks the analytics event and the
			// second picks how to close.
			if("5".equals(adid) || "7".equals(adid)) {
				AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_close");
			} else {
				AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_activity_close");
			}
			
			if("5".equals(adid) || "7".equals(adid)) {
				finish();
			}else {
				// Login ads only close from the X when a listener is set. With a null listener the
				// tap is tracked but the popup stays.
				if(mLisener != null) {
					mLisener.onFinished(true, "MSG_USER_CLOSE_POP");
					finish();
				}
			}
			
			
		} else if (id == ResourceProxy.getResource(this, "id", "btn_close_quit")) 
		{
			LogUtil.d(TAG, "btn_close_quit close =" + adid);
		
			// The quit-text button always finishes the activity, and reports MSG_USER_OPEN_POP
			// when a listener is set.
			AnalyticsDataHelper.trackEventCommon("lenovosdk",
					"sdk_close");
			if(mLisener != null) {
				mLisener.onFinished(true, "MSG_USER_OPEN_POP");
			}
			finish();
		
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Back is the only path that reports false to the listener.
		if(mLisener != null) {
			mLisener.onFinished(false, "MSG_USER_BACK_POP");
		}
		AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_activity_back");
		super.onBackPressed();
		
	}

}
