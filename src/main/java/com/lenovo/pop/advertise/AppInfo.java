/*
 * A plain holder for one recommended app: name, icon address, package name, version code and
 * download URL. toString prints every field except the icon address, for logging.
 */
package com.lenovo.pop.advertise;

/**
 * One recommended app of a quit ad.
 */
public class AppInfo {
    /**
     * name and downloadUrl are public and also have setters, so callers may write them either way.
     */
    public String name;
    /** Where the app is downloaded; absent from the built-in list. */
    public String downloadUrl;
    private String iconAddr;
    private String packageName;
    private int versionCode;

    public String getIconAddr() {
        return iconAddr;
    }

    public void setIconAddr(String iconAddr) {
        this.iconAddr = iconAddr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return "AppInfo [name=" + name + ", packageName=" + packageName + ", versionCode=" + versionCode
                + ", downloadUrl=" + downloadUrl + "]";
    }
}
