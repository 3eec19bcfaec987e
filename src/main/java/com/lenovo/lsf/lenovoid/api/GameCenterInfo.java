/*
 * Mutable holder for one game center entry: its GameCenterType, a URL and an isNew flag. Each
 * stays null or false until its setter runs.
 */
package com.lenovo.lsf.lenovoid.api;

public class GameCenterInfo {
    private GameCenterType type;
    private String url;
    private boolean isNew;

    public GameCenterType getType() {
        return type;
    }

    public void setType(GameCenterType type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
