// Stand-in for the app-update library's update configuration (com.azhon.appupdate.config.UpdateConfiguration,
// with the setters the app calls): it holds the settings the prompt and the download use.
package com.azhon.appupdate.config;

import android.app.NotificationChannel;

/**
 * Every flag starts false and every colour and image 0 in this stub, while the library starts with
 * the notification shown and the install page opened.
 */
public class UpdateConfiguration {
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

    public UpdateConfiguration setNotificationChannel(NotificationChannel channel) {
        notificationChannel = channel;
        return this;
    }

    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    public UpdateConfiguration setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public UpdateConfiguration setDialogImage(int dialogImage) {
        this.dialogImage = dialogImage;
        return this;
    }

    public UpdateConfiguration setDialogButtonColor(int dialogButtonColor) {
        this.dialogButtonColor = dialogButtonColor;
        return this;
    }

    public UpdateConfiguration setDialogProgressBarColor(int dialogProgressBarColor) {
        this.dialogProgressBarColor = dialogProgressBarColor;
        return this;
    }

    public UpdateConfiguration setDialogButtonTextColor(int dialogButtonTextColor) {
        this.dialogButtonTextColor = dialogButtonTextColor;
        return this;
    }

    public UpdateConfiguration setShowBgdToast(boolean showBgdToast) {
        this.showBgdToast = showBgdToast;
        return this;
    }

    public UpdateConfiguration setUsePlatform(boolean usePlatform) {
        this.usePlatform = usePlatform;
        return this;
    }

    public UpdateConfiguration setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public UpdateConfiguration setForcedUpgrade(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }
}
