/*
 * Runs one HTTP download on a background thread and reports each outcome as an integer code posted
 * to a handler bound to the main looper. run checks for an active network; startDownload then
 * sends a GET, or a POST with the request's body, and takes the total size from Content-Length or
 * Content-Range. It streams the body into the temporary file while updating the shared
 * HttpDownloadData, and fileOperate then moves the temporary file to the save path. Exceptions are
 * mapped to codes, and the finally block releases the streams and connection.
 */
package com.lenovo.pay.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;

public class HttpDownloadThread extends Thread {

    HttpDownloadData httpRequest;                                       //下载任务对象
    private FileOutputStream fos;                                       //文件输出流
    private File targetFile;                                            //临时下载文件对象（.tmp）
    /**
     * Bound to the main looper, so result messages are handled on the main thread, not on this
     * one.
     */
    private HttpFinishHandler myHttpFinishHandle = new HttpFinishHandler(this, Looper.getMainLooper());
    /**
     * Starts at 0, so the first chunk read always triggers a progress message.
     */
    private long oldTimeTicks; // 用于更新进度条的更新

    public HttpDownloadThread(HttpDownloadData httpRequest) {
        this.httpRequest = httpRequest;
    }

    @Override
    public void run() {
        // Locks the request object for the whole download, so two threads given the same
        // HttpDownloadData run one after the other.
        synchronized (this.httpRequest) {
            ConnectivityManager cm;
            cm = (ConnectivityManager) this.httpRequest.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {

                this.startDownload();
            }else
            {
                // With no active or available network, code 5 is sent and no connection is
                // attempted.
                sendResultMsg(5);
            }
            return;
        }
    }

    public void startDownload() {
        HttpURLConnection con = null;
        InputStream is = null;

        try {
            URL url = new URL(this.httpRequest.getUrl());

            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(25 * 1000);
            con.setReadTimeout(45 * 1000);

            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Accept-Language", "zh-CN");
            con.setRequestProperty("Content-type", "application/json;charset=UTF-8");
            //GET
            if (this.httpRequest.getHttpMethod() == 1) {
                con.setRequestMethod("GET");
            }
            //POST
            else {
                /* POST setting */
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                con.connect();

                // A null post body makes writeBytes throw NullPointerException. That lands in the
                // generic catch and is reported as code 3.
                DataOutputStream out = new DataOutputStream(con.getOutputStream());
                String content = this.httpRequest.getPostData();
                out.writeBytes(content);
                out.flush();
                out.close();
            }

            // Any status other than 200, including 206, is reported as code 3 and nothing is
            // written.
            if (con.getResponseCode() != 200) {
                sendResultMsg(3);                                   //网络连接异常
                return;
            }

            int intFileSize = con.getContentLength();

            // A preset file size is kept; the response fills it in only while it is still 0.
            if (intFileSize > 0) {
                if (this.httpRequest.getFileSize() == 0) {
                    this.httpRequest.setFileSize(intFileSize);
                }
            }
            //从Content-Range中获取文件长度
            else {
                String contentRange = con.getHeaderField("Content-Range");
                if (contentRange == null || contentRange.equals("")) {
                    sendResultMsg(6);                               //文件长度异常
                    return;
                }
                // Takes the text after the slash, so "bytes 0-99/1000" yields 1000. A non-numeric
                // total such as "*" throws and ends as code 3.
                String strFileSize = contentRange.substring(contentRange.indexOf("/") + 1);
                if (Integer.parseInt(strFileSize) <= 0) {
                    sendResultMsg(6);                               //文件长度异常
                    return;
                } else {
                    if (this.httpRequest.getFileSize() == 0) {
                        this.httpRequest.setFileSize(Integer.parseInt(strFileSize));
                    }
                }
            }

            targetFile = new File(this.httpRequest.getTmpFilePath());

            // Opens the file without append, so any earlier temporary file is overwritten from the
            // start.
            fos = new FileOutputStream(targetFile);

            is = con.getInputStream();
            int intLen = 0;
            byte[] buffer = new byte[2 * 1024];

            while ((intLen = is.read(buffer)) != -1) {

                fos.write(buffer, 0, intLen);
                this.httpRequest.setDownloadSize(
                        this.httpRequest.getDownloadSize() + intLen);

                // Limits progress messages (code 8) to at most one per second of wall-clock time.
                if (Calendar.getInstance().getTimeInMillis() - oldTimeTicks >= 1000) {
                    oldTimeTicks = Calendar.getInstance().getTimeInMillis();
                    sendResultMsg(8);
                }
            }

            is.close();
            fos.close();
            con.disconnect();
            fileOperate();
            return;
        } catch (ConnectException e) {
            sendResultMsg(1);
        } catch (SocketTimeoutException e) {
            sendResultMsg(2);
        } catch (IOException e) {
            String result = e.getMessage();
            // An IOException whose message mentions a CRC mismatch gets its own code, 13, instead
            // of the generic 3.
            if (result != null && result.contains("CRC mismatch")) {
                sendResultMsg(13);
                return;
            }

            sendResultMsg(3);
        } catch (Exception e) {
            sendResultMsg(3);
        } finally {
            // Closing again after the normal-path closes is harmless. Errors from close are
            // ignored, so they cannot replace the code already sent.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
            if (con != null) con.disconnect();
        }
    }

    public HttpDownloadData getRequest() {
        return this.httpRequest;
    }

    /**
     * Progress and final results share one channel: message what 4113, with the code under the
     * bundle's "result" key.
     */
    public void sendResultMsg(int result) {
        Message resultMsg = new Message();
        resultMsg.what = 4113;                                      //下载结果消息
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("result", result);
        resultMsg.setData(resultBundle);
        myHttpFinishHandle.sendMessage(resultMsg);
    }

    /**
     * 临时文件操作
     * 删除旧的下载文件，将临时文件重命名为下载文件
     * 下载临时文件删除
     */
    private void fileOperate() {
        File tmpFile;

        // If the temporary file is empty, nothing is moved and no result message is sent at all.
        File fileTemp = new File(this.httpRequest.getTmpFilePath());
        if (fileTemp.length() > 0) {
            File tmpfile = new File(this.httpRequest.getFileSavePath());
            if (tmpfile.exists()) {
                tmpfile.delete();
            }
            tmpFile = new File(this.httpRequest.getTmpFilePath());
            if (tmpFile.exists()) {
                // The old file was deleted first so the rename can take its place. A failed rename
                // is reported as code 3, and the temporary file stays where it is.
                if (!tmpFile.renameTo(new File(this.httpRequest.getFileSavePath()))) {
                    sendResultMsg(3);
                    return;
                }
            }
            tmpFile.delete();
            // Code 0 is sent only after the temporary file has been moved to the save path.
            sendResultMsg(0);
        }
    }

}
