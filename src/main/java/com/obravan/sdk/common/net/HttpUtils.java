/*
 * Two blocking HTTP helpers that report failure by returning null instead of throwing. doPost
 * form-encodes a map into a UTF-8 POST body and returns the response text only for status 200.
 * downloadFile streams a URL into a file, reports byte progress to an optional listener, and
 * returns the file's absolute path. Both run network I/O on the calling thread, which Android
 * rejects on the main thread by default.
 */
package com.obravan.sdk.common.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.obravan.updater.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
    private static final String TAG = "Landlord";

    public static String doPost(Context context, String url, int timeout, int cto, Map<String, String> params) {
        try {
            URL urlConn = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection)urlConn.openConnection();
            // Both timeouts are in milliseconds: timeout limits each read, cto limits connecting.
            httpURLConnection.setReadTimeout(timeout);

            httpURLConnection.setConnectTimeout(cto);
            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);

            // Uri.Builder is used only to percent-encode the pairs in map iteration order, e.g.
            // {a=1, b=x y} becomes "a=1&b=x%20y"; an empty map gives a null query, sent as an
            // empty body.
            Uri.Builder builder = new Uri.Builder();
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> kv = iter.next();
                builder.appendQueryParameter(kv.getKey(), kv.getValue());
            }

            String query = builder.build().getEncodedQuery();

            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "utf-8"));
            writer.write(query == null ? "" : query);
            writer.flush();
            writer.close();
            outputStream.close();

            int code = httpURLConnection.getResponseCode();

            Log.d(TAG, "POST RESULT : " + code + " => " + url);

            // Any other status, including other 2xx codes, falls through to return null without
            // reading the body.
            if (code == HttpURLConnection.HTTP_OK) {
                StringBuffer sb = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String s = "";
                while ((s = br.readLine()) != null) {
                    // Each line gets "\n" appended, so a non-empty result always ends with a
                    // newline and CRLF endings come back as LF.
                    sb.append(s + "\n");
                }
                br.close();
                httpURLConnection.disconnect();

                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "POST FAIL => " + e.getMessage());
        }

        return null;
    }

    public static String downloadFile(Context context, String downloadUrl, String savePath, ProgressListener listener) {
        // On a later failure the partly written file stays at savePath, since nothing here deletes
        // it again.
        FileUtils.deleteFile(savePath);

        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;

        try {
            File file = new File(savePath);

            // Throws FileNotFoundException if the parent directory doesn't exist, which ends in
            // onDownloadFailed and a null result.
            fos = new FileOutputStream(file);

            URL urlConn = new URL(downloadUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlConn.openConnection();

            // 设置超时间为5秒
            httpURLConnection.setConnectTimeout(5 * 1000);

            // 获取文件大小
            long totalSize = httpURLConnection.getContentLength();

            // totalSize is -1 when the response has no Content-Length, so listeners must handle a
            // negative total; newSize counts bytes actually written.
            long newSize = 0L;
            int len = 0;
            byte[] buf = new byte[8192];

            is = httpURLConnection.getInputStream();
            bis = new BufferedInputStream(is);

            while ((len = bis.read(buf)) != -1) {
                fos.write(buf, 0, len);

                newSize += len;

                if (listener != null) {
                    // Called once per chunk of up to 8192 bytes, e.g. a 20000-byte body yields
                    // totals such as 8192, 16384, 20000.
                    listener.onDownloadProgress(newSize, totalSize);
                }
            }

            // An HTTP error status makes getInputStream throw earlier, so this runs only after a
            // successful body has been fully copied.
            if (listener != null) {
                listener.onDownloadFinished();
            }

            Log.d(TAG, "DOWNLOAD FINISHED => " + file.getAbsolutePath() + " [ " + newSize + " / " + totalSize + " ]");

            return file.getAbsolutePath();

        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "UPDATE DOWNLOAD FAIL => " + e);
            if (listener != null) {
                listener.onDownloadFailed();
            }
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }
}
