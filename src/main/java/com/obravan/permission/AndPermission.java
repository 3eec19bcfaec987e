package com.obravan.permission;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class AndPermission {
    /**
     * A content:// uri from the app's FileProvider (authority "&lt;package name&gt;.fileprovider") on
     * API 24 and later, where file:// uris may not leave the app; a file:// uri before.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
