/*
 * Stands in for the push service (the separate system app that keeps the push connection and hands
 * each message to the app it is for), which can't be had here. deliver() does what that service
 * does for a pop-up message: it finds the app's registration (written by PushSDK.register), puts
 * the message's files in the app's folder for that message and starts the app's DisplayActivity
 * with the message id and the screen on top.
 */
package pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lenovo.lsf.push.PushSDK;
import com.lenovo.lsf.push.util.ResourceDirs;
import com.lenovo.lsf.support.SettingsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PushService {

    /**
     * Delivers message messageId to the app of context. popConfig becomes pop_config.txt (none
     * when empty); images lists the pictures the message has, of pop_bg, pop_btn_ok and
     * pop_btn_close, comma-separated; each is drawn as a solid block of its own colour. Returns
     * the message's folder, or a note when the app is not registered.
     */
    public static String deliver(Context context, String messageId, String popConfig, String images)
            throws IOException {
        String sid = SettingsUtil.getString(context, PushSDK.sidKey(context.getPackageName()), null);
        if (sid == null) {
            return "not registered: " + context.getPackageName();
        }
        File dir = ResourceDirs.getMessageDir(context, messageId);
        dir.mkdirs();
        if (popConfig.length() > 0) {
            FileOutputStream out = new FileOutputStream(new File(dir, "pop_config.txt"));
            out.write(popConfig.getBytes("UTF-8"));
            out.close();
        }
        for (String name : images.split(",")) {
            name = name.trim();
            if (name.equals("pop_bg")) {
                writeImage(dir, name, 480, 270, Color.rgb(40, 90, 170));
            } else if (name.equals("pop_btn_ok")) {
                writeImage(dir, name, 240, 80, Color.rgb(30, 150, 70));
            } else if (name.equals("pop_btn_close")) {
                writeImage(dir, name, 64, 64, Color.rgb(200, 50, 50));
            }
        }
        Intent intent = new Intent().setClassName(context.getPackageName(),
                "com.lenovo.lsf.push.ui.DisplayActivity");
        intent.putExtra("messagefbid", messageId);
        if (context instanceof Activity) {
            intent.putExtra("topActivity", context.getClass().getName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return dir.getPath() + " for " + sid;
    }

    private static void writeImage(File dir, String name, int width, int height, int color)
            throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
