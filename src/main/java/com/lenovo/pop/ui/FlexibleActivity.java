/*
 * Shows one advertisement popup, chosen by the "adId" intent extra and looked up in the AdList
 * that AdvertiseCache loads. For ids "5" and "7" it shows a grid of apps parsed from the ad's data
 * through AppsGridAdapter. For other ids it shows the image file named by the "imageSrc" extra. In
 * both cases it falls back to a built-in picture through setDefaultbm. The bShowDefaultPhoto flag
 * and the ad's type decide whether the btn_close button shows and what clicking it does. Clicks
 * and the back key report outcomes to a static OnAuthenListener, which must be set with setLisener
 * before launch, and most paths finish the activity.
 */
package com.lenovo.pop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.pop.parser.HttpJsonParser;
import com.lenovo.pop.user.UserInfoManager;
import com.lenovo.pop.utility.ResourceProxy;
import com.lenovo.pop.utility.Utility;

import java.io.File;
import java.util.List;

/***
 * 广告展示界面
 */
public class FlexibleActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "FlexibleActivity";
    protected boolean mRequestNewAccount = true;
    private TextView mQuiteTv;
    private ImageView mCha;
    private ImageView mIv;
    private String mImagePath;
    private AppsGridAdapter mAdapter;
    private Button mCloseBtn;
    Context context;
    /**
     * True while a built-in picture is shown. setDefaultbm sets it; a decoded ad image here, or a
     * grid icon in AppsGridAdapter, clears it.
     */
    boolean bShowDefaultPhoto = true;
    /**
     * onCreate overwrites this with the "adId" extra, which can be null. Every test puts the
     * literal first, so a null id falls through to the final else branches.
     */
    String adid = "2";
    private TextView titleText;
    private RelativeLayout layoutTitle;
    private GridView mGridView;
    private List mDataList;
    private FrameLayout tuwen;
    private ImageView mTu;
    private LinearLayout layoutWatch;
    private String mUrl;
    private String mData;
    private boolean forceShow;

    private AdvertiseInfo advertiseInfo;
    private String mAppAdwordId;
    private String mvbActivityId;

    private String loginadtype;

    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        context = this;
        // A non-null saved state means the system is recreating this activity. It finishes at once
        // rather than rebuilding the popup, so a restored popup is never shown.
        if (arg0 != null) {
            this.finish();
            return;
        }
        // Outside touches do not dismiss the popup. The Android platform requires
        // requestWindowFeature to be called before setContentView.
        setFinishOnTouchOutside(false);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_lsf_activity_flexible"));

        Intent intent = getIntent();

        adid = intent.getStringExtra("adId");
        mImagePath = intent.getStringExtra("imageSrc");
        forceShow = intent.getBooleanExtra("forceShow", false);

        // When the cache has no list or no entry for adid, advertiseInfo, mUrl, mData and both ids
        // stay null. Later code treats null data as empty and a null advertiseInfo as having no
        // type.
        AdList list = AdvertiseCache.loadAdvertiseList(context);
        if (list != null) {
            advertiseInfo = list.getAdvertiseInfo(adid);
            if (advertiseInfo != null) {
                mUrl = advertiseInfo.getWebUrl();
                mData = advertiseInfo.getData();
                mAppAdwordId = advertiseInfo.getAppAdwordId();
                mvbActivityId = advertiseInfo.getVbActivityId();
            }
        }

        LogUtil.d("advsertise", "adid=======" + adid + "=forceShow=" + forceShow);
        LogUtil.d("advsertise", "mImagePath=======" + mImagePath + "=mUrl=" + mUrl + "=data=" + mData);

        // initViews reads adid, mData, mImagePath, mUrl and advertiseInfo, so it must run after
        // the lines above.
        initViews();

        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_activity_show");
        Utility.setAdShowTime(this);
    }

    /**
     * The listener is static, so it is shared by every instance and stays set after finish.
     * Callbacks fire only if it was set before the popup started.
     */
    public static void setLisener(OnAuthenListener lisener) {
        FlexibleActivity.mLisener = lisener;
    }

    /**
     * Binds the shared views, then builds one of two layouts. Ids "5" and "7" get the app grid or
     * the quit default picture. Other ids get a single image, and the button's visibility and text
     * depend on the image outcome and the ad type.
     */
    private void initViews() {
        layoutTitle = (RelativeLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "common_title_layout"));
        mCha = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_cha"));
        mCha.setOnClickListener(this);
        tuwen = (FrameLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "tuwen"));

        mTu = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_tu"));

        mCloseBtn = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_close"));
        mCloseBtn.setOnClickListener(this);

        layoutWatch = (LinearLayout) findViewById(ResourceProxy.getIdentifier(this, "id", "layout_btn_watch"));

        mQuiteTv = (TextView) findViewById(ResourceProxy.getResource(this, "id", "btn_close_quit"));
        mQuiteTv.setOnClickListener(this);

        if ("5".equals(adid) || "7".equals(adid)) {
            if (!TextUtils.isEmpty(mData)) {
                // parseAppInfoList may return null or an empty list. Both cases take the else
                // branch and show the quit default picture.
                mDataList = HttpJsonParser.parseAppInfoList(mData);

                if (mDataList != null && mDataList.size() > 0) {
                    mGridView = (GridView) findViewById(ResourceProxy.getResource(this, "id", "applist"));
                    mGridView.setVisibility(View.VISIBLE);

                    LogUtil.d(TAG, "oncreate mDataList " + mDataList.size());
                    // This activity serves as both host and context. Any grid icon that decodes
                    // clears bShowDefaultPhoto on this instance.
                    mAdapter = new AppsGridAdapter(this, this, mDataList);
                    mGridView.setAdapter(mAdapter);
                    layoutWatch.setVisibility(View.VISIBLE);

                    AnalyticsDataHelper.trackEvent("gamesdk_activity",
                            "pop_quit_activity_show_new");
                } else {
                    mIv = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_advertise"));
                    mIv.setVisibility(View.VISIBLE);
                    layoutWatch.setVisibility(View.GONE);

                    setDefaultbm(adid);
                }
            } else {
                mIv = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_advertise"));
                mIv.setVisibility(View.VISIBLE);
                layoutWatch.setVisibility(View.GONE);

                setDefaultbm(adid);
            }
            // The quit label is applied whether the grid or the default picture was chosen.
            mQuiteTv.setText(ResourceProxy.getResource(context, "string", "com_lenovo_lsf_quit_text"));
        } else { // 其他广告都是图片,只是点击处理不一样
            mIv = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_advertise"));
            mIv.setVisibility(View.VISIBLE);
            // Any exception while loading the image shows the default picture. It also calls
            // setValid(false) on the matching entry from a fresh cache load, then logs.
            try {
                if (mIv != null) {
                    if (!TextUtils.isEmpty(mImagePath)) {
                        File f = new File(mImagePath);
                        if (f.exists()) {
                            Bitmap bmb = BitmapFactory.decodeFile(mImagePath);
                            if (bmb != null) {
                                bShowDefaultPhoto = false;
                                mIv.setImageBitmap(bmb);
                            } else {
                                setDefaultbm(adid);
                            }
                        } else {
                            setDefaultbm(adid);
                        }
                    } else {
                        setDefaultbm(adid);
                    }
                }
            } catch (Exception e) {
                setDefaultbm(adid);
                if (forceShow) {
                    setDefaultbm(adid);
                }

                AdList list = AdvertiseCache.loadAdvertiseList(this);
                if (null != list) {
                    AdvertiseInfo temp = list.getAdvertiseInfo(adid);
                    if (null != temp) {
                        temp.setValid(false);
                    }
                }
                LogUtil.d(TAG, "advertise flexiable activity exception" + e);
            }

            LogUtil.d(TAG, "advertise login bShowDefaultPhoto " + bShowDefaultPhoto);

            // A first pass that shows the button only for a decoded image. The type checks below
            // can override it.
            if (!bShowDefaultPhoto) {
                mCloseBtn.setVisibility(View.VISIBLE);
            } else {
                mCloseBtn.setVisibility(View.GONE);
            }

            // Type 0 shows the button with the watch text only when mUrl is set and a real image
            // decoded. Types 1 and 2 always show it with their own text. For example, a type 1 ad
            // whose file is missing has the button hidden by setDefaultbm and then shown again
            // here.
            if (advertiseInfo != null && advertiseInfo.getType() == 0) {
                if (TextUtils.isEmpty(mUrl) || bShowDefaultPhoto) {
                    mCloseBtn.setVisibility(View.GONE);
                } else {
                    mCloseBtn.setVisibility(View.VISIBLE);
                    mCloseBtn.setText(ResourceProxy.getResource(context, "string", "com_lenovo_lsf_watch_text"));
                }

                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_photo");
            } else if (advertiseInfo != null && 1 == advertiseInfo.getType()) {
                mCloseBtn.setVisibility(View.VISIBLE);
                mCloseBtn.setText(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_vb"));

                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_vcoin");
            } else if (advertiseInfo != null && 2 == advertiseInfo.getType()) {
                mCloseBtn.setVisibility(View.VISIBLE);
                mCloseBtn.setText(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_active"));

                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_active");
            }
        }
    }

    /**
     * Needs mIv bound first. It marks the default state, picks the quit or login default drawable
     * by adid, and hides the button. A caller that wants the button visible must show it
     * afterwards, as the type 1 and 2 branches do.
     */
    private void setDefaultbm(String adid) {
        bShowDefaultPhoto = true;
        if ("5".equals(adid) || "7".equals(adid)) {// 展示默认退出推荐图
            AnalyticsDataHelper.trackEvent("gamesdk_activity",
                    "pop_quit_activity_show_default");
            mIv.setImageResource(ResourceProxy.getResource(context, "drawable", "com_lenovo_lsf_quit_default"));
        } else { // 展示默认登陆推荐图
            AnalyticsDataHelper.trackEvent("gamesdk_activity",
                    "pop_login_activity_show_default");

            mIv.setImageResource(ResourceProxy.getResource(context, "drawable", "com_lenovo_lsf_activity_login"));
        }
        mCloseBtn.setVisibility(View.GONE);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * View ids are resolved by name on every click and matched against btn_close, iv_cha and
     * btn_close_quit in that order.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceProxy.getResource(this, "id", "btn_close")) {
            LogUtil.d(TAG, "onClick button =" + adid);

            // Every btn_close click reports MSG_USER_OPEN_POP before the adid branches run,
            // including clicks that end up doing nothing else.
            if (mLisener != null) {
                mLisener.onFinished(true, "MSG_USER_OPEN_POP");
            }

            if ("6".equals(adid)) {
                try {
                    AnalyticsDataHelper.trackEvent("gamesdk_activity",
                            "pop_login_click_photo_single");
                    LogUtil.d(TAG, "url =" + mUrl);
                    String url = mUrl;
                    if (TextUtils.isEmpty(url)) {
                        FlexibleActivity.this.finish();
                        return;
                    }
                    if (!url.toLowerCase().startsWith("http")) {
                        url = "http://" + url;
                    }
                    PopWindowApi.startWebUrl(this, url);
                    FlexibleActivity.this.finish();
                } catch (Exception e) {
                    LogUtil.d(TAG, "advertise flexiable activity open url exception" + e);
                }
            } else if ("2".equals(adid)) {
                // finish() does not return from this method, so the type branches below still run
                // after it.
                if (bShowDefaultPhoto) {
                    FlexibleActivity.this.finish();
                }

                if (advertiseInfo != null && advertiseInfo.getType() == 0) {
                    try {
                        AnalyticsDataHelper.trackEvent("gamesdk_activity",
                                "pop_login_click_photo");
                        LogUtil.d(TAG, "url =" + mUrl);
                        String url = mUrl;
                        if (!url.toLowerCase().startsWith("http")) {
                            url = "http://" + url;
                        }
                        PopWindowApi.startWebUrl(this, url);
                        FlexibleActivity.this.finish();
                    } catch (Exception e) {
                        LogUtil.d(TAG, "advertise flexiable activity open url exception" + e);
                    }
                } else if (advertiseInfo != null && 1 == advertiseInfo.getType()) {
                    // Logs the user id, name and vcoin code before the exchange request.
                    LogUtil.d(TAG, "userid =" + UserInfoManager.getInstance().getUserID());
                    LogUtil.d(TAG, "username =" + UserInfoManager.getInstance().getUserName());
                    // The session token itself is never written to the log
                    LogUtil.d(TAG, "st present =" + !TextUtils.isEmpty(UserInfoManager.getInstance().getSt()));
                    LogUtil.d(TAG, "VCoinCode =" + advertiseInfo.getVcoinCode());

                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin");

                    // The listener is passed on to the server call, and the activity finishes as
                    // soon as the call returns.
                    AdvertiseServerApi.changeVcoin(context, Utility.getAppID(context),
                            UserInfoManager.getInstance().getSt(), mAppAdwordId, mvbActivityId, mLisener);
                    FlexibleActivity.this.finish();
                } else if (advertiseInfo != null && 2 == advertiseInfo.getType()) {
                    // Same flow as the type 1 branch, but calls bindActivationCode without the vb
                    // activity id.
                    AdvertiseServerApi.bindActivationCode(context, Utility.getAppID(context),
                            UserInfoManager.getInstance().getSt(), mAppAdwordId, mLisener);
                    FlexibleActivity.this.finish();
                }

            } else if ("5".equals(adid)
                    || "7".equals(adid)) {
                // For ids "5" and "7" the button only records the close event and finishes.
                AnalyticsDataHelper.trackEvent("gamesdk_activity",
                        "pop_quit_activity_close");
                FlexibleActivity.this.finish();
            }
        } else if (id == ResourceProxy.getResource(this, "id", "iv_cha")) {
            LogUtil.d(TAG, "onClick close =" + adid);
            if ("5".equals(adid) || "7".equals(adid)) {
                AnalyticsDataHelper.trackEvent("gamesdk_activity",
                        "pop_quit_activity_close");
            } else {
                AnalyticsDataHelper.trackEvent("gamesdk_activity",
                        "pop_login_activity_close");
            }

            // Closing reports MSG_USER_CLOSE_POP for every id except "5" and "7", which close
            // without notifying the listener.
            if (!"5".equals(adid) && !"7".equals(adid)) {
                if (mLisener != null) {
                    mLisener.onFinished(true, "MSG_USER_CLOSE_POP");
                }
            }

            FlexibleActivity.this.finish();
        } else if (id == ResourceProxy.getResource(this, "id", "btn_close_quit")) {
            // The quit text reports MSG_USER_OPEN_POP for any adid, then finishes.
            if (mLisener != null) {
                mLisener.onFinished(true, "MSG_USER_OPEN_POP");
            }

            FlexibleActivity.this.finish();
        }
    }

    /**
     * Set by setLisener. It is null until set, and every use checks for null first.
     */
    private static OnAuthenListener mLisener;

    @Override
    public void onBackPressed() {
        // Back is the only path that reports false to the listener. All click paths report true.
        if (mLisener != null) {
            mLisener.onFinished(false, "MSG_USER_BACK_POP");
        }

        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_activity_back");
        // The default back handling finishes the activity after the listener and the analytics
        // event run.
        super.onBackPressed();
    }


}
