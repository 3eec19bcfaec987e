/*
 * Carries the state of one HTTP download or post task between its caller and the download thread:
 * the source URL, the method, the body to post, where to write the result, and running byte
 * counts. The constructor derives the temporary and config paths from the save path. The thread
 * later reads the URL, method and post data, fills in the total size, and adds to the downloaded
 * count as bytes arrive. The two progress methods turn these counts into whole percentages.
 */
package com.lenovo.pay.mobile.utils;

import android.content.Context;

import java.util.Map;

public class HttpDownloadData {


    private String url;                                         //下载地址

    private String filePath;                                    //文件存放地址

    private int httpMethod;                                     //1: GET   其他: POST

    private String configFilePath;                              //下载文件配置参数地址（.dat文件）

    private String tmpFilePath;                                 //临时下载文件地址（.tmp文件）

    private String fileSavePath;                                //下载文件地址

    private String postData;                                    //post 数据

    private long fileSize;                                      //下载文件大小

    private long downloadSize;                                  //已下载文件大小

    private Context context;                                    //上下文对象

    private HttpDownloadCallback finishCallback;                //下载回调对象

    private String postProtocolName; // post 传输协议参数

    private Map params;

    private long postfileSize;
    private long postSize;

    /**
     * Derives sibling paths by suffix, so a save path of "x.apk" gives "x.apk.dat" and
     * "x.apk.tmp". Sizes start at 0, which the thread reads as "total not yet known".
     */
    public HttpDownloadData(Context context, String url, String fileSavePath, int httpMethod) {
        this.context = context;
        this.url = url;
        this.fileSavePath = fileSavePath;
        this.configFilePath = fileSavePath + ".dat";
        this.tmpFilePath = fileSavePath + ".tmp";
        this.httpMethod = httpMethod;
        this.postData = null;
        this.fileSize = 0;
        this.downloadSize = 0;
        this.postfileSize = 0;
        this.postSize = 0;
    }

    public Context getContext() {
        return context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Only the save path changes here. The .dat and .tmp paths set in the constructor keep the old
     * base name unless they are set as well.
     */
    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getFileSavePath() {
        return this.fileSavePath;
    }

    public void setTmpFilePath(String tmpFilePath) {
        this.tmpFilePath = tmpFilePath;
    }

    public String getTmpFilePath() {
        return this.tmpFilePath;
    }

    public void setconfigFilePath(String fileSavePath) {
        this.configFilePath = fileSavePath;
    }

    public String getconfigFilePath() {
        return this.configFilePath;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public int getHttpMethod() {
        return this.httpMethod;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return this.postData;
    }

    public void setCallback(HttpDownloadCallback callback) {
        this.finishCallback = callback;
    }

    public HttpDownloadCallback getCallback() {
        return this.finishCallback;
    }

    /**
     * The thread writes the size from the response only when this is still 0, so a value set here
     * beforehand takes precedence.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return this.fileSize;
    }


    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getDownloadSize() {
        return this.downloadSize;
    }

    /**
     * Integer percentage, truncated: 512 of 2048 bytes gives 51200 / 2048 = 25. A zero total
     * returns 0 instead of dividing by zero.
     */
    public int getDownloadProgress() {
        return this.fileSize != 0 ? (int) (this.downloadSize * 100 / fileSize) : 0;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public String getPostProtocolName() {
        return postProtocolName;
    }

    public void setPostProtocolName(String postProtocolName) {
        this.postProtocolName = postProtocolName;
    }

    public long getPostFileSize() {
        return postfileSize;
    }

    public void setPostFileSize(long fileSize) {
        this.postfileSize = fileSize;
    }

    public long getPostSize() {
        return postSize;
    }

    public void setPostSize(long postSize) {
        this.postSize = postSize;
    }

    /**
     * Same calculation as the download progress, but over the posted byte counts, again returning
     * 0 when the total is 0.
     */
    public int getPostProgress() {
        return this.postfileSize != 0 ? (int) (this.postSize * 100 / postfileSize) : 0;
    }
}
