/*
 * Runs the refresh as one ordered sequence. It marks every picture path as pending in a shared
 * set, then saves the ad list, then handles notices, then downloads each picture and clears its
 * mark. Because the marks go in before the list is cached, code reading the cache can ask
 * isDownloadFinished about a picture file. A mark is cleared after its attempt whether or not the
 * file was written, so finished means tried, not present.
 */
package com.lenovo.pop.advertise;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.api.HttpMethod;
import com.lenovo.lsf.lenovoid.api.HttpRequestFactory;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.parser.HttpJsonParser;
import com.lenovo.pop.user.UserInfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * Fetches the ads of some slots (and, for a signed-in user, the rich-text notices) on a thread of
 * its own, caches them, and downloads their pictures to <external storage>/<package>/<id>.png and
 * the app icons of an ad to <id>_<i>.png. The listener is called on that same thread, which has
 * no Looper, once every picture is done.
 */
public class AdDownloader {
    private static final String TAG = "AdDownloader";
    private static AdDownloader instance;
    /**
     * Holds the absolute paths of pictures still pending. It is shared by all threads and touched
     * only inside blocks synchronized on the set itself.
     */
    private static final Set<String> downloading = new HashSet<String>();

    public static synchronized AdDownloader getInstance() {
        if (instance == null) {
            instance = new AdDownloader();
        }
        return instance;
    }

    /**
     * True unless the file is waiting to be downloaded.
     */
    public static boolean isDownloadFinished(File file) {
        // A File matches when its absolute path is the same string that pictures recorded.
        synchronized (downloading) {
            return !downloading.contains(file.getAbsolutePath());
        }
    }

    public void requestAdvertise(final Context context, final String appId, final String adwordIds,
            final String version, final OnAuthenListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = UserInfoManager.getInstance().getUserID();
                AdList list = AdvertiseServerApi.fetchAdvertiseInfo(context, appId, adwordIds, userId, version);
                if (list != null) {
                    for (AdvertiseInfo info : list.adList) {
                        for (String[] picture : pictures(context, info)) {
                            synchronized (downloading) {
                                downloading.add(picture[1]);
                            }
                        }
                    }
                    // Reached only when a list came back, so a failed fetch saves and downloads
                    // nothing.
                    AdvertiseCache.saveAdvertiseList(context, list);
                }
                if (!TextUtils.isEmpty(userId)) {
                    AdList notices = AdvertiseServerApi.fetchRichTextAdvertiseInfo(context, appId, userId, version);
                    // Flags are carried over before saving, so the saved notices already hold
                    // them.
                    keepNeverShow(context, notices);
                    AdvertiseCache.saveRichTextAdvertiseList(context, notices);
                }
                if (list != null) {
                    for (AdvertiseInfo info : list.adList) {
                        // pictures runs again and yields the same paths as the marking loop, as
                        // long as the storage directory and package stay the same.
                        for (String[] picture : pictures(context, info)) {
                            download(picture[0], new File(picture[1]));
                            synchronized (downloading) {
                                downloading.remove(picture[1]);
                            }
                        }
                    }
                }
                if (listener != null) {
                    // Success means only that the ad list arrived; the notice fetch has no effect
                    // on it.
                    listener.onFinished(list != null, list != null ? adwordIds : "数据拉取失败");
                }
            }
        }, TAG).start();
    }

    /**
     * The pictures of one ad as {url, file path}.
     */
    private static String[][] pictures(Context context, AdvertiseInfo info) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        // Each app of the ad adds an icon slot: ad id 7 with two apps gives 7.png, 7_0.png and
        // 7_1.png; with no data, only the first.
        List apps = TextUtils.isEmpty(info.getData()) ? null : HttpJsonParser.parseAppInfoList(info.getData());
        int count = apps == null ? 0 : apps.size();
        String[][] pictures = new String[count + 1][];
        pictures[0] = new String[] {info.getImgUrl(), new File(dir, info.getId() + ".png").getAbsolutePath()};
        for (int i = 0; i < count; i++) {
            pictures[i + 1] = new String[] {((AppInfo) apps.get(i)).getIconAddr(),
                    new File(dir, info.getId() + "_" + i + ".png").getAbsolutePath()};
        }
        return pictures;
    }

    private static void download(String url, File file) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FileOutputStream out = null;
        try {
            HttpResponse response = HttpRequestFactory.execute(HttpRequestFactory.create(HttpMethod.GET_METHOD, url), null);
            // Any status but 200 writes nothing and leaves an older file at that path in place.
            if (response.getStatusLine().getStatusCode() != 200) {
                LogUtil.d(TAG, "picture " + url + " answered " + response.getStatusLine());
                return;
            }
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            response.getEntity().writeTo(out);
        } catch (Exception e) {
            LogUtil.d(TAG, "picture " + url + " failed: " + e);
            // Any exception deletes the file, so a failed or partial download leaves no picture,
            // older ones included.
            file.delete();
        } finally {
            try {
                // out is null if the method left before opening it, and the empty catch swallows
                // the exception that close then throws.
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A notice the user asked never to see again stays so in the new list.
     */
    private static void keepNeverShow(Context context, AdList notices) {
        // Loaded before the new list is saved, so these are the previous refresh's notices.
        AdList old = AdvertiseCache.loadRichTextAdvertiseList(context);
        if (old == null || notices == null) {
            return;
        }
        for (AdvertiseInfo info : notices.adList) {
            AdvertiseInfo before = old.getAdvertiseInfo(info.getId());
            // Only a true flag is copied. A notice new since the last refresh, or one whose old
            // flag is false, keeps the value it arrived with.
            if (before != null && before.isShown()) {
                info.setShow(true);
            }
        }
    }
}
