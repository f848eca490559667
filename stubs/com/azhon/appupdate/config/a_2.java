// Stand-in for the app-update library's update configuration (the class the app names
// com.azhon.appupdate.config.a_2): it holds the settings the prompt and the download use.
package com.azhon.appupdate.config;

import android.app.NotificationChannel;

public class a_2 {
    public NotificationChannel notificationChannel;
    public boolean jumpInstallPage;
    public boolean showNotification;
    public int dialogImage;
    public int dialogButtonColor;
    public int dialogProgressBarColor;
    public int dialogButtonTextColor;
    public boolean showBgdToast;
    public boolean usePlatform;
    public boolean enableLog;
    public boolean forcedUpgrade;

    public a_2 a(NotificationChannel channel) {
        notificationChannel = channel;
        return this;
    }

    public a_2 a(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    public a_2 c(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public a_2 c(int dialogImage) {
        this.dialogImage = dialogImage;
        return this;
    }

    public a_2 a(int dialogButtonColor) {
        this.dialogButtonColor = dialogButtonColor;
        return this;
    }

    public a_2 d(int dialogProgressBarColor) {
        this.dialogProgressBarColor = dialogProgressBarColor;
        return this;
    }

    public a_2 b(int dialogButtonTextColor) {
        this.dialogButtonTextColor = dialogButtonTextColor;
        return this;
    }

    public a_2 f(boolean showBgdToast) {
        this.showBgdToast = showBgdToast;
        return this;
    }

    public a_2 e(boolean usePlatform) {
        this.usePlatform = usePlatform;
        return this;
    }

    public a_2 d(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public a_2 b(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }
}
