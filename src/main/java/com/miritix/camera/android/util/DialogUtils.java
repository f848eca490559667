/*
 * Builds a spinner progress dialog with the given cancel settings and shows it at once.
 */
package com.miritix.camera.android.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {
    /** Creates and shows a spinning progress dialog; callers show it again on later uses. */
    public static ProgressDialog showProgressDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // The dialog is already showing when it is returned, so the caller only needs the
        // reference to dismiss it.
        dialog.show();
        return dialog;
    }
}
