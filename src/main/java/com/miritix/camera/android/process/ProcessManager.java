/*
 * Finds the name of the current process and tells whether it is the app's main process. The
 * constructor fills the static processName, first from /proc/<pid>/cmdline through readProcessName
 * and, if that gives nothing, from ActivityManager's list of running processes. isMainProcess then
 * compares the result with one fixed name. getInstance creates the single instance lazily, so
 * processName stays null until the first call.
 */
package com.miritix.camera.android.process;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.AppLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

public class ProcessManager {
    public static ProcessManager instance;
    public static String processName;

    public ProcessManager() {
        try {
            int myPid = android.os.Process.myPid();
            processName = readProcessName(myPid);
            // Falls back to matching this pid among the running app processes when cmdline gave
            // nothing.
            if (TextUtils.isEmpty(processName)) {
                Iterator<ActivityManager.RunningAppProcessInfo> it = ((ActivityManager) CameraApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
                while (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo runningAppProcessInfo = it.next();
                    if (runningAppProcessInfo.pid == myPid) {
                        processName = runningAppProcessInfo.processName;
                        break;
                    }
                }
            }
            if (AppLogger.isLoggingEnabled()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("cur process name: ");
                stringBuilder.append(processName);
                AppLogger.logInfo("ProcessManager", stringBuilder.toString());
            }
        } catch (Throwable th) {
        }
    }

    /**
     * The cmdline file holds NUL-separated arguments. readLine returns its content up to a line
     * break, and trim strips the leading and trailing NUL bytes because they sort below the space
     * character. An empty file makes readLine return null, and any failure returns null after
     * closing the reader.
     */
    public static String readProcessName(int pid) {
        BufferedReader reader = null;
        String processName;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable th) {
            try {
                th.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static synchronized ProcessManager getInstance() {
        if (instance == null) {
            instance = new ProcessManager();
        }
        return instance;
    }

    public boolean isMainProcess() {
        // An unknown name counts as main, so a failed lookup never stops main-process work.
        if (TextUtils.isEmpty(processName)) {
            return true;
        }
        return "com.sq.magic.camera".equals(processName);
    }
}
