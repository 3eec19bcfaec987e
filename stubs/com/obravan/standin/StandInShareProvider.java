/*
 * Stands in for the third-party social share SDK, which can't be had here. launchShare hands the
 * title, the text with its link and the image to the system's share sheet (ACTION_SEND), as the
 * SDK's share panel offers them to the apps that share. An image path that names no file is
 * refused (0) and nothing is shared; without an image the text alone is shared.
 */
package com.obravan.standin;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.permission.AndPermission;
import com.obravan.plugins.share.ShareProvider;

import java.io.File;

public class StandInShareProvider extends ShareProvider {

    @Override
    public int launchShare(GameActivity activity, String title, String content, String link, String image) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(link) ? content : content + " " + link);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(image)) {
            File file = new File(image);
            if (!file.isFile()) {
                Log.w(TAG, "Share image not found => " + image);
                return 0;
            }
            send.putExtra(Intent.EXTRA_STREAM, AndPermission.getFileUri(activity, file));
            send.setType("image/*");
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(send, title));
        return 1;
    }
}
