package com.lenovo.lsf.push.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Where a pushed message's files (images, pop_config.txt) are kept: one folder per message id
 * under the app's files.
 */
public class ResourceDirs {

    public static File getMessageDir(Context context, String messageId) {
        return new File(new File(context.getFilesDir(), "push_res"), messageId);
    }

    /**
     * The message's folder with a trailing separator, or "" when the message has none.
     */
    public static String getMessageResDir(Context context, String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return "";
        }
        File dir = getMessageDir(context, messageId);
        return dir.isDirectory() ? dir.getPath() + File.separator : "";
    }
}
