/*
 * Checks a remote update configuration against the installed version code. When the remote code is
 * newer, it gives the app-update library's download manager the apk details so it can prompt and
 * download. checkForUpdate fetches the config, stores it statically and passes it to
 * showUpdateDialog, and needsUpdate compares it with getCurrentVersionCode. The forced-upgrade
 * flag, notification channel and dialog colors are all set before the download starts.
 */
package com.miritix.camera.android.update;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.bean.UpdateConfigBean;
import com.miritix.camera.android.setting.AboutActivity;
import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.miritix.camera.android.util.ToastUtil;
import com.sq.magic.camera.R;

public class UpdateManager {

    public static UpdateConfigBean updateConfig;

    public static UpdateManager instance;

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkForUpdate(Activity activity) {
        StoreHttpUtils.fetchUpdateConfig(new UpdateConfigCallback() {
            @Override
            public void onUpdateConfigLoaded(UpdateConfigBean config) {
                // Stored before the dialog logic runs, so the last fetched config is kept even
                // when no update is needed.
                updateConfig = config;
                UpdateManager.this.showUpdateDialog(activity, config);
            }
        });
    }

    public final NotificationChannel createNotificationChannel() {
        NotificationChannel channel = null;
        // Notification channels exist only from API 26, so older devices get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("1548721", "appUpgrade", NotificationManager.IMPORTANCE_LOW);
            // No sound, so the download notifications stay silent.
            channel.setSound(null, null);
        }
        return channel;
    }

    public void showUpdateDialog(Activity activity, UpdateConfigBean config) {

        if (!needsUpdate(config)) {
            // Only the about screen gets a toast saying the app is already up to date; other
            // callers return silently.
            if (activity instanceof AboutActivity) {
                ToastUtil.showToast("已经是最新版本！");
            }
            return;
        }

        int versionCode = config.getVersionCode();
        String versionName = config.getVersionName();
        String modifyContent = config.getModifyContent();

        NotificationChannel channel = createNotificationChannel();
        com.azhon.appupdate.config.UpdateConfiguration configuration = new com.azhon.appupdate.config.UpdateConfiguration();
        configuration.setNotificationChannel(channel);
        configuration.setJumpInstallPage(true);
        configuration.setShowNotification(true);
        configuration.setDialogImage(R.drawable.bg_app_update_dialog);
        configuration.setDialogButtonColor(CameraApp.sApp.getResources().getColor(R.color.bgEndColor));
        configuration.setDialogProgressBarColor(CameraApp.sApp.getResources().getColor(R.color.bgEndColor));
        configuration.setShowBgdToast(false);
        configuration.setDialogButtonTextColor(-1);
        configuration.setUsePlatform(true);
        configuration.setEnableLog(false);
        // An update status of 1 makes the upgrade forced.
        configuration.setForcedUpgrade(config.getUpdateStatus() == 1);
        com.azhon.appupdate.manager.DownloadManager manager = com.azhon.appupdate.manager.DownloadManager.getInstance(activity);
        manager.setApkName("lequpai_upgrade.apk");
        manager.setApkUrl(config.getDownloadUrl());
        manager.setSmallIcon(R.mipmap.ic_launcher);
        manager.setShowNewerToast(true);
        manager.setConfiguration(configuration);
        manager.setApkVersionCode(versionCode);
        manager.setApkVersionName(versionName);
        manager.setApkDescription(modifyContent);
        // Hands off to the library, which uses the configuration above; the analytics event is
        // logged right after this call returns.
        manager.download();

        AnalyticsEvents.logEventPairs("check_for_update_pop_show", new Pair[0]);
    }

    //是否需要更新
    public boolean needsUpdate(UpdateConfigBean config) {
        // A missing config never counts as an update.
        if (config == null) {
            return false;
        }
        int newVersionCode = config.getVersionCode();
        AppLogger.logErrorWithTag("CAMERA_APP_AD", "newVersionCode: " + newVersionCode);
        // For example, remote 12 against installed 11 gives true, and equal codes give false.
        return newVersionCode > getCurrentVersionCode();
    }

    public final long getCurrentVersionCode() {
        // Stays 1 if the package lookup fails.
        long versionCode = 1;
        try {
            PackageInfo pi = CameraApp.sApp.getPackageManager()
                    .getPackageInfo(CameraApp.sApp.getPackageName(), 1);
            // From API 28 the long version code is read; older releases only offer the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
