/*
 * A BitmapDrawable that paints its protected bitmap field at the canvas origin using the
 * drawable's own paint. The field is not assigned in this class, so draw paints nothing until some
 * other code sets it.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class AdvertisementActivity$URLDrawable extends BitmapDrawable {

    // image to draw; nothing is drawn while it is null
    protected Bitmap bitmap;
    final AdvertisementActivity activity;

    public AdvertisementActivity$URLDrawable(AdvertisementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            // The bitmap is drawn unscaled at (0,0), and the drawable's bounds are not applied.
            canvas.drawBitmap(bitmap, 0, 0, getPaint());
        }
    }
}
