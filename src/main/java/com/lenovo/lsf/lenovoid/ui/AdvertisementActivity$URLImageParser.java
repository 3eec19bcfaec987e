/*
 * Html.ImageGetter for turning a notice's HTML into styled text; each call starts a load through
 * the ImageLoader singleton and returns without waiting, and the drawable it hands back is filled
 * later.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Gives each <img> of a notice an empty drawable at once and fills it when ImageLoader has the
 * picture, then lays the text out again.
 */
class AdvertisementActivity$URLImageParser implements Html.ImageGetter {

    final AdvertisementActivity activity;
    private final TextView textView;

    AdvertisementActivity$URLImageParser(AdvertisementActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Html wraps the returned drawable in the text's image span, so filling this same object
        // later changes what the text shows.
        final AdvertisementActivity$URLDrawable drawable = new AdvertisementActivity$URLDrawable(activity);
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                drawable.bitmap = loadedImage;
                // Bounds become the bitmap's own pixel size; a 300 by 200 picture gets bounds 0,0
                // to 300,200.
                drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                // Giving the TextView its own text again makes it lay out and draw the spans anew,
                // so the new bounds and bitmap take effect.
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }
}
