/*
 * A serializable bean for one ad: id, validity window, image and link, button text, HTML body,
 * recommended-app JSON and login pop-up kind. Each field has a setter named after the server
 * field. Several getters use other names: getId reads adwordId, getStartTime reads beginTime,
 * isShown reads show, getData reads app, getContent reads html, getType reads loginAdType and
 * getVcoinCode reads vcoinEventId. Search by field name when tracing where a value comes from.
 */
package com.lenovo.pop.advertise;

import java.io.Serializable;

/**
 * One ad or notice as the server sends it (see HttpJsonParser.parseAdvertiseInfo). Times are in
 * milliseconds.
 */
public class AdvertiseInfo implements Serializable {
    /**
     * Kept fixed, so Java serialization still reads instances written before a compatible field
     * change, such as an added field.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Read back through getId. AdList compares it exactly in getAdvertiseInfo and ignoring case in
     * updateAdvertise.
     */
    private String adwordId;
    private String version;
    /**
     * Forms the millisecond window together with endTime. It is 0 until set, because a long field
     * defaults to 0.
     */
    private long beginTime;
    private long endTime;
    /** Set once the user asked never to see this notice again. */
    private boolean show;
    private String imgUrl;
    private String webUrl;
    private String buttonName;
    private String adwordType;
    /** The recommended apps, a JSON array as text (HttpJsonParser.parseAppInfoList). */
    private String app;
    private String appAdwordId;
    private String vbActivityId;
    private String html;
    /**
     * Kept as the raw text; getShowButton converts it only when read.
     */
    private String showButton;
    private String title;
    /** 0 picture and link, 1 v-coin reward, 2 activation code. */
    private int loginAdType;
    private String activeCode;
    private String vcoinEventId;
    /**
     * Starts true, so an ad counts as valid until setValid(false) is called.
     */
    private boolean valid = true;

    public String getId() {
        return adwordId;
    }

    public void setAdwordId(String adwordId) {
        this.adwordId = adwordId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getStartTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isShown() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void setAdwordType(String adwordType) {
        this.adwordType = adwordType;
    }

    public String getData() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getAppAdwordId() {
        return appAdwordId;
    }

    public void setAppAdwordId(String appAdwordId) {
        this.appAdwordId = appAdwordId;
    }

    public String getVbActivityId() {
        return vbActivityId;
    }

    public void setVbActivityId(String vbActivityId) {
        this.vbActivityId = vbActivityId;
    }

    public String getContent() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * The server sends "true" or "false" as text.
     */
    public boolean getShowButton() {
        // Boolean.parseBoolean ignores case and returns false for null or any other text. For
        // example, "TRUE" gives true, while "yes" or a value never set gives false.
        return Boolean.parseBoolean(showButton);
    }

    public void setShowButton(String showButton) {
        this.showButton = showButton;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        // A loginAdType never set reads 0, the picture-and-link kind.
        return loginAdType;
    }

    public void setLoginAdType(int loginAdType) {
        this.loginAdType = loginAdType;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getVcoinCode() {
        return vcoinEventId;
    }

    public void setVcoinEventId(String vcoinEventId) {
        this.vcoinEventId = vcoinEventId;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
