/*
 * Turns a raw list of AppInfo objects into grid cells for a FlexibleActivity or a QuiteActivity
 * host, whichever constructor was used. getView reuses or inflates a cell, shows the item's name,
 * and tries to replace the default icon with a PNG on external storage. A decodable PNG clears the
 * host's bShowDefaultPhoto flag. A cell click opens the item's downloadUrl and finishes the host.
 * For QuiteActivity it uses an ACTION_VIEW intent, and for FlexibleActivity it uses
 * PopWindowApi.startWebUrl.
 */
package com.lenovo.pop.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.advertise.AppInfo;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.pop.utility.ResourceProxy;

import java.io.File;
import java.util.List;

/**
 * Grid of AppInfo entries for ids "5" and "7", on FlexibleActivity or QuiteActivity. Icons are
 * read from files named after the activity's adid and the item position.
 */
class AppsGridAdapter extends BaseAdapter {
    // 列表项数据
    private final List mItems;
    // 上下文环境
    private Context mContext;
    /**
     * Exactly one of activity and quiteActivity is non-null, set by the chosen constructor.
     * getView and the click handler branch on which one is set.
     */
    final FlexibleActivity activity;
    final QuiteActivity quiteActivity;

    public AppsGridAdapter(FlexibleActivity activity, Context context, List items) {
        this.activity = activity;
        this.quiteActivity = null;
        mItems = items;
        mContext = context;
    }

    public AppsGridAdapter(QuiteActivity quiteActivity, Context context, List items) {
        this.activity = null;
        this.quiteActivity = quiteActivity;
        mItems = items;
        mContext = context;
    }

    @Override
    public int getCount() {
        // The list is stored as passed in, not copied, so the grid's size tracks that same list
        // object.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the AppInfo; getView reads the item from mItems itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only brand-new cells are inflated; a recycled convertView keeps its layout and is
        // refilled below.
        if (convertView == null) {

            convertView = View.inflate(mContext,
                    ResourceProxy.getResource(mContext, "layout", "introduce_one_key_download_grid_item"), null);
        }

        TextView name = (TextView) convertView.findViewById(ResourceProxy.getResource(mContext, "id",
                "category_label"));
        ImageView icon = (ImageView) convertView.findViewById(ResourceProxy.getResource(mContext, "id",
                "category_icon"));

        // The list is raw, so every element must be an AppInfo or this cast throws.
        final AppInfo info = (AppInfo) mItems.get(position);

        // With adid "5" at position 2, the file is named "5_2.png" inside a folder named after the
        // package on external storage.
        String imgPath = Environment.getExternalStorageDirectory() + File.separator
                + mContext.getPackageName() + File.separator
                + (activity != null ? activity.adid : quiteActivity.adid) + "_" + position + ".png";

        // Concatenation means imgPath is never empty. A missing or undecodable file leaves the
        // icon on the layout's default picture.
        icon.setImageResource(ResourceProxy.getResource(mContext, "drawable", "com_lenovo_pop_icon"));
        if (!TextUtils.isEmpty(imgPath)) {
            File f = new File(imgPath);
            if (f.exists()) {
                Bitmap bmb = BitmapFactory.decodeFile(imgPath);
                // The flag lives on the host, not on the cell, so one decodable icon anywhere in
                // the grid clears it.
                if (bmb != null) {
                    if (activity != null) {
                        activity.bShowDefaultPhoto = false;
                    } else {
                        quiteActivity.bShowDefaultPhoto = false;
                    }
                    icon.setImageBitmap(bmb);
                }
            }
        }

        name.setText(info.name);
        // The tag records the cell's current position, which changes when the cell is recycled.
        convertView.setTag(position);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // QuiteActivity host: fires the analytics event, then launches an ACTION_VIEW
                // intent instead of PopWindowApi.
                if (quiteActivity != null) {
                    try {
                        AnalyticsDataHelper.trackEvent("gamesdk_activity",
                                "pop_quit_activity_click_downloadapp");
                        String urlS = info.downloadUrl;
                        if (TextUtils.isEmpty(urlS)) {
                            return;
                        }
                        if (!urlS.toLowerCase().startsWith("http")) {
                            urlS = "http://" + info.downloadUrl;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlS));

                        // If startActivity throws, for example when no app can handle the intent,
                        // the catch logs it and finish is skipped, so the host stays open.
                        mContext.startActivity(intent);
                        quiteActivity.finish();
                    } catch (Exception e) {
                        LogUtil.d("QuiteActivity", "advertise flexiable activity open url exception" + e);
                    }
                    return;
                }
                // FlexibleActivity host: an empty downloadUrl returns without finishing.
                LogUtil.d("FlexibleActivity", "start web url :" + info.downloadUrl);
                try {
                    if (TextUtils.isEmpty(info.downloadUrl)) {
                        return;
                    }

                    String url = info.downloadUrl;
                    if (!url.toLowerCase().startsWith("http")) {
                        url = "http://" + url;
                    }

                    PopWindowApi.startWebUrl(activity, url);
                    // Runs only if startWebUrl returned without throwing; on an exception the host
                    // stays open.
                    activity.finish();
                } catch (Exception e) {
                    LogUtil.e("FlexibleActivity", "Start web url RutimeException, info " + info.toString());
                }
            }
        });
        return convertView;
    }
}
