/*
 * A clickable text span that acts only when its URL is non-empty. It starts a background thread
 * that calls SdkUtil.addRequestIDSign and opens the URL with PopWindowApi.startWebUrl.
 * AdvertisementActivity.textHtmlClick creates these spans to replace the plain link spans in a
 * TextView.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.api.PopWindowApi;

class AdvertisementActivity$MyURLSpan extends ClickableSpan {

    private String mUrl;
    private Context mContext;

    AdvertisementActivity$MyURLSpan(String url, Context context) {
        mContext = context;
        this.mUrl = url;
    }

    @Override
    public void onClick(View widget) {
        if (null!=mUrl &&mUrl.length()>0) {
            LogUtil.i("testadv", "MyURLSpan onClick ！");
            // The sign call runs on its own thread, and startWebUrl is called immediately
            // afterwards without waiting for it.
            Thread temp = new Thread(new Runnable() {
                @Override
                public void run() {
                    SdkUtil.addRequestIDSign(mContext);
                }
            });
            temp.start();
            PopWindowApi.startWebUrl(mContext,mUrl);
        }
    }
}
