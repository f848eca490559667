// Stand-in for the app-update library's download manager (com.azhon.appupdate.manager.DownloadManager,
// with the methods the app calls): download() shows the update prompt (version, description; no
// cancel when the update is forced) and its update button fetches the APK from the update server
// into the app's external files, through the served FileDownloader. Installing is left to the
// system.
package com.azhon.appupdate.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownloadManager {
    private static DownloadManager instance;

    public final Context context;
    public String apkName;
    public String apkUrl;
    public int smallIcon;
    public boolean showNewerToast;
    public com.azhon.appupdate.config.UpdateConfiguration configuration = new com.azhon.appupdate.config.UpdateConfiguration();
    public int apkVersionCode;
    public String apkVersionName;
    public String apkDescription;
    /** The prompt last shown, and the file the update is saved to. */
    public AlertDialog dialog;
    public File apkFile;
    public boolean downloaded;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public DownloadManager setConfiguration(com.azhon.appupdate.config.UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    /** Shows the update prompt. */
    public void download() {
        // The prompt is shown whatever apkVersionCode is, and showNewerToast is never used, unlike
        // the library, which first compares apkVersionCode with the installed version and shows
        // the prompt only for a newer one.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(apkVersionName)
                .setMessage(apkDescription)
                .setCancelable(!configuration.forcedUpgrade)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        fetch();
                    }
                });
        if (!configuration.forcedUpgrade) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        dialog = builder.show();
    }

    private void fetch() {
        apkFile = new File(context.getExternalFilesDir(null), apkName);
        FileDownloader.setup(context.getApplicationContext());
        FileDownloader.getImpl().create(apkUrl).setPath(apkFile.getPath()).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Only the flag is set here: this stub neither posts a download notification nor
                // opens the install page, which the library does when a download completes and
                // showNotification and jumpInstallPage are set.
                downloaded = true;
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();
    }
}
