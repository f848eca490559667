/*
 * Holds the update offer parsed from the store server's reply: version code and name, change
 * notes, whether the update is forced, and the download address, each read through its own getter.
 */
package com.miritix.camera.android.main.bean;

/**
 * The newest app version the store server offers (Gson bean).
 */
public class UpdateConfigBean {
    private int versionCode;
    private String versionName;
    private String modifyContent;
    /** 1 when the update is forced. */
    private int updateStatus;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getModifyContent() {
        return modifyContent;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
