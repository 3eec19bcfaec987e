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
import com.lenovo.pop.utility.ResourceProxy;

import java.io.File;
import java.util.List;

/**
 * Grid of downloadable apps for quit ads. Items must be AppInfo.
 */
class AppsGridAdapter extends BaseAdapter {
	final QuiteActivity activity;
	private final List mItems;
	
	private Context mContext;

	public AppsGridAdapter(QuiteActivity quiteActivity, Context context,
			List items) {
		activity = quiteActivity;
		mItems = items;
		mContext = context;
	}

	public int getCount() {
		return mItems.size();
	}

	/**
	 * Returns the position, not the AppInfo.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext, ResourceProxy.getResource(
					mContext, "layout", "introduce_one_key_download_grid_item"),
					null);
		}

		TextView textView = (TextView) convertView.findViewById(ResourceProxy
				.getResource(mContext, "id", "category_label"));

		ImageView imageView = (ImageView) convertView.findViewById(ResourceProxy
				.getResource(mContext, "id", "category_icon"));

		final AppInfo stu = (AppInfo) mItems.get(position);

		// The icon is read from external storage. For adid "5" at position 2 the path is
		// <storage>/<package>/5_2.png. The path is never empty.
		String mImagePath = Environment.getExternalStorageDirectory()
				+ File.separator + activity.context.getPackageName()
				+ File.separator + activity.adid + "_" + position + ".png";

		if (!TextUtils.isEmpty(mImagePath)) {
			File mImage = new File(mImagePath);
			if (mImage.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
				// There is no else branch, so a recycled cell keeps its previous image when this
				// file is missing or fails to decode.
				if (bitmap != null) {
					activity.bShowDefaultPhoto = false;
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		textView.setText(stu.name);

		convertView.setTag(position);

		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
                try {
				AnalyticsDataHelper.trackEvent("gamesdk_activity",
						"pop_quit_activity_click_downloadapp");
				String urlS  = stu.downloadUrl.toLowerCase();
				if(!urlS.startsWith("http"))
				{
					urlS = "http://" + stu.downloadUrl;
				}
				Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse( urlS));
				 
				 mContext.startActivity(intent);
                 activity.finish();
                } catch (Exception e) {
  					LogUtil.d("QuiteActivity", "advertise flexiable activity open url exception" + e);
  				}

			}
		});

		return convertView;

	}
}
