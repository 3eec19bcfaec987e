/*
 * Shows a pop-up dialog built from intent extras: a title, HTML content, a button label, a web URL
 * and whether the OK button is shown. Each dismissal path (the OK button, the close buttons and
 * Back) ends in close(). close() first handles the "never show" checkbox: if it is checked,
 * close() updates the matching entry in the cached rich-text ad list and saves the list. It then
 * notifies the static callback if one is set, and finishes the activity. A CloseSdkReceiver is
 * registered once in onResume and unregistered in onDestroy. Click debouncing uses one static
 * timestamp, which all instances share.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.pop.advertise.AdList;
import com.lenovo.pop.advertise.AdvertiseCache;
import com.lenovo.pop.advertise.AdvertiseInfo;
import com.lenovo.pop.api.PopWindowApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** 
 * @Description: 带链接的弹窗
 */
public class AdvertisementActivity extends Activity implements View.OnClickListener {
    /**
     * Taken from the "advid" extra; close() compares it to each cached ad id, ignoring case.
     */
    String m_advid = "";

    /**
     * Static, so the 500 ms debounce window is shared across every instance and every caller of
     * isFastDoubleClick.
     */
    private static long lastClickTime;

    private static final String AD_KEY = "advid_1";
    private static OnAuthenListener callback;

    private Button m_btn_ok;

    private TextView m_lb_title;

    private TextView m_lb_content;
    private LinearLayout m_ll_textbottom;
    private Button m_btn_adv_close;

    private CheckBox m_cb_show;

    private String rid;

    private String username;

    private String password;

    private String mCallAppName;

    private CloseSdkReceiver closeSdkReceiver;
    private String m_weburl = "";
    private Context mContext;

    public static void setCallback(OnAuthenListener cl) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // When the system restores an instance with saved state, the activity closes at once
        // instead of rebuilding the dialog.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Android requires requestWindowFeature to be called before setContentView; calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceProxy
                .getResource(this, "layout",
                        "com_lenovo_lsf_activity_advertisement"));
        // Tapping outside the dialog does not dismiss it, so every exit goes through a button or
        // Back, and so through close().
        setFinishOnTouchOutside(false);
        Intent in=getIntent();

        m_advid = in.getStringExtra("advid");
        String content =in.getStringExtra("content");

        String buttonname =in.getStringExtra("buttonname");
        String titlename =in.getStringExtra("titlename");
        m_weburl =in.getStringExtra("weburl");
        boolean isshowbutton =in.getBooleanExtra("isshowbutton",false);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initViews();
        /**
         * 设置确定按钮是否显示
         */
        showAdvOKBtn(isshowbutton);
        // The text is cleared first, so a missing or empty content extra leaves the body blank
        // rather than showing any text from the layout.
        clearContentMessage();
        showTitleMessage(titlename);
        showContentMessage(content);
        showButtonName(buttonname);

        LogUtil.i("AdvertisementActivity",
                "AdvertisementActivity onCreate :" + m_advid);
    }

    /**
     * Looks up each view id by name through ResourceProxy. It must run after setContentView, or
     * findViewById finds none of the views.
     */
    private void initViews() {
        m_cb_show = (CheckBox) findViewById(ResourceProxy.getIdentifier(this, "id", "cb_nervershow"));
        m_cb_show.setOnClickListener(this);
        m_lb_content = (TextView) findViewById(ResourceProxy.getIdentifier(
                this, "id", "common_content_text"));
        m_lb_content.setClickable(true);
        m_lb_content.setMovementMethod(LinkMovementMethod.getInstance());
        m_lb_title = (TextView) findViewById(ResourceProxy.getIdentifier(this,
                "id", "common_title_text"));
        m_btn_ok = (Button) findViewById(ResourceProxy.getIdentifier(this, "id", "b_ok"));
        m_btn_ok.setOnClickListener(this);

        m_btn_adv_close = (Button) findViewById(ResourceProxy.getIdentifier(this, "id", "btn_adv_close"));
        m_btn_adv_close.setOnClickListener(this);
        m_ll_textbottom = (LinearLayout) findViewById(ResourceProxy
                .getIdentifier(this, "id", "edit_center_line_textend"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsDataHelper.trackEvent("lenovoid_login", "com_activity_show");
        // The null check stops repeated onResume calls from registering the receiver again. The
        // receiver is unregistered only in onDestroy.
        if (closeSdkReceiver == null) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter it = new IntentFilter();
            it.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, it);
        }
    }

    protected void onDestroy() {
        if (closeSdkReceiver != null)
            unregisterReceiver(closeSdkReceiver);
        super.onDestroy();
    }

    /**
     * Worked example: an accepted click at t=1000 stores 1000. A click at t=1300 returns true and
     * leaves the stored time at 1000. A click at t=1600 returns false and stores 1600. Because
     * rejected clicks never update the timestamp, the window is measured from the last accepted
     * click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Each branch compares the view's id with an id looked up by name at click time.
     */
    public void onClick(View v) {
        if (isFastDoubleClick()) {
            return;
        }
        int vid = v.getId();

        if (vid == ResourceProxy.getIdentifier(this, "id", "b_ok")) {

              // The web page opens only when the URL is non-empty. The sign thread and startWebUrl
              // run concurrently, and close() runs whether or not a URL was present.
              if (null!=m_weburl &&m_weburl.length()>0) {
                  Thread temp = new Thread(new Runnable() {
                      @Override
                      public void run() {
                          SdkUtil.addRequestIDSign(mContext);
                      }
                  });
                  temp.start();
                  PopWindowApi.startWebUrl(mContext,m_weburl);
              }



            LogUtil.i("testadv", "b_ok onClick");

            close();

        } else if (vid == ResourceProxy.getResource(this, "id",
                "cb_nervershow")) { // 不再提醒按钮
            // This branch only logs; close() reads the checkbox state when the dialog is
            // dismissed.
            if (m_cb_show.isChecked() && m_btn_ok.getVisibility() ==View.INVISIBLE) {
                LogUtil.i("testadv", "m_cb_show is checked");
            } else if (m_btn_ok.getVisibility() == View.VISIBLE) {
                LogUtil.i("testadv", "m_cb_show is unchecked");
            }
        } else if (vid == ResourceProxy.getResource(this, "id",
                "btn_adv_close")) { // 关闭弹窗
            LogUtil.i("testadv", "btn_adv_close is onclick");
            close();
        } else if (vid == ResourceProxy.getResource(this, "id",
                "btn_close_quit")) { // 关闭弹窗
            LogUtil.i("testadv", "btn_close_quit is onclick");
            close();
        }
    }

    /**
     * If the checkbox is checked, close() loads the cached rich-text ad list, updates every entry
     * whose id matches m_advid, and saves the whole list back. If the load returns null, nothing
     * is saved. The callback and finish() run in either case.
     */
    private void close() {
        if (m_cb_show.isChecked()) {
            LogUtil.i("testadv", "m_cb_show is Checked");
            AdList adds = AdvertiseCache.loadRichTextAdvertiseList(this);
            if (adds != null) {
                for (AdvertiseInfo item : adds.adList) {
                    if (item != null
                            && item.getId().equalsIgnoreCase(m_advid)) {
                        // isChecked() is always true at this point because of the outer check, so
                        // this always passes true.
                        item.setShow(m_cb_show.isChecked());
                        adds.updateAdvertise(m_advid, item);
                        LogUtil.i("testadv", "UpdateAdvertiseItem:" + m_advid);

                    }
                }
                AdvertiseCache.saveRichTextAdvertiseList(this, adds);
            }
        }
        if (null!=callback) {
            // 告诉完成了。
            callback.onFinished(true, "MSG_USER_OPEN_POP");

        }
        finish();
    }

    /**
     * Shows or hides the OK button and re-anchors the 16 px bottom line above a different sibling.
     * The line sits above layout_start_game when the button is shown and above re_findandreg when
     * it is not.
     */
    private void showAdvOKBtn(boolean isshow) {
        RelativeLayout.LayoutParams params = null;
        if (isshow) {

            m_btn_ok.setVisibility(View.VISIBLE);// 显示开始游戏
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            // The height of 1 passed to the constructor is overridden here; layout params are in
            // pixels, so the line is 16 px tall.
            params.height = 16;
            params.addRule(RelativeLayout.ABOVE,
                    ResourceProxy.getResource(this, "id", "layout_start_game"));

            m_ll_textbottom.setLayoutParams(params);
            LogUtil.i("testadv", "m_btn_ok is show");
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout; the checkbox
            // branch in onClick tests for this exact value.
            m_btn_ok.setVisibility(View.INVISIBLE);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            params.height = 16;
            params.addRule(RelativeLayout.ABOVE,
                    ResourceProxy.getResource(this, "id", "re_findandreg"));
            m_ll_textbottom.setLayoutParams(params);
            LogUtil.i("testadv", "m_btn_ok is unshow");
        }

    }

    private void showTitleMessage(String title) {
        if (title == null || title.length() == 0) {
            m_lb_title.setText("");
        } else {
            m_lb_title.setText(title);
        }
    }

    /**
     * 显示内容
     *
     * @param message
     */
    private void showContentMessage(String message) {
        // With null or empty content the method returns early, so the body keeps the blank text
        // set by clearContentMessage.
        if(message==null||message.length()==0)
            return;
        Html.ImageGetter htmlImageGetter = new AdvertisementActivity$URLImageParser(AdvertisementActivity.this, m_lb_content);
        // API 24 and later use the overload that takes a mode flag, and older versions use the
        // two-argument form. Both pass the image getter and no tag handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Spanned spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY, htmlImageGetter, null);
            m_lb_content.setText(spanned);
        } else {
            Spanned spanned = Html.fromHtml(message, htmlImageGetter, null);
            m_lb_content.setText(spanned);
        }
        // Setting the movement method again keeps links in the newly parsed HTML responsive to
        // taps.
        m_lb_content.setMovementMethod(LinkMovementMethod.getInstance());
        m_lb_content.setVisibility(View.VISIBLE);
    }

    //设置按钮名字
    private void showButtonName(String buttonname) {
        // An empty or missing label leaves the button's text from the layout unchanged.
        if (buttonname == null || buttonname.length() == 0) {

        } else {
            m_btn_ok.setText(buttonname);
        }
    }

    private void clearContentMessage() {
        m_lb_content.setText("");
    }

    // 开始拉起游戏
    private void startGetStData(final String username, int startGameType) {
        if (null != callback) {
            StartLoginingGameActivity.setCallback(callback);

        }

        Intent intent = new Intent(AdvertisementActivity.this,
                StartLoginingGameActivity.class);

        intent.putExtra("rid", rid);
        intent.putExtra("CallPackageName", mCallAppName);

        Bundle bd = new Bundle();
        intent.putExtra("username", username);
        bd.putInt("startgametype",startGameType);
        intent.putExtras(bd);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes through close() like the close button, so the checkbox preference is saved and
        // the callback fires.
        close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Copies the view's text, removes all of its spans, and puts a MyURLSpan over the range of
     * each original link span. Link taps then go through the sign thread and startWebUrl rather
     * than the default link handling. If the text is not Spannable, only the movement method is
     * set.
     */
    public static void textHtmlClick(final Context context, final TextView textView) {
        LogUtil.i("testadv", "textHtmlClick ！");
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        final CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span from the copy, not just links, so styling such as bold
            // does not carry over; only the new link spans are added back.
            style.clearSpans();
            for (URLSpan url : urls) {
                AdvertisementActivity$MyURLSpan myURLSpan = new AdvertisementActivity$MyURLSpan(url.getURL(), context);
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of a link's range
                // becomes part of the link, while text inserted at its start does not.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }

}
