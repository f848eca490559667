/*
 * Confirmation dialog that can close the cutout screen. One button only dismisses the dialog. The
 * other dismisses it and then finishes CutoutActivity through the shared ActivityStack, if that
 * activity is currently tracked.
 */
package com.miritix.camera.android.cutout.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.cutout.ui.CutoutActivity;
import com.sq.magic.camera.R;

public class CutoutActivityCloseDialog extends Dialog implements View.OnClickListener {
    public Activity activity;

    public CutoutActivityCloseDialog(Context context) {
        super(context, R.style.gigGuideTheme);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        activity = (Activity) context;

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.cutout_activity_close_dialog, null);
        setContentView(rootView);
        // With both the back key and outside touches disabled, the dialog stays open until one of
        // its two buttons is tapped.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        bindViews(rootView);
    }

    public final void bindViews(View rootView) {
        View homeTv = rootView.findViewById(R.id.home_tv);
        TextView closeTv = rootView.findViewById(R.id.close_tv);
        homeTv.setOnClickListener(this);
        closeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.home_tv) {
            dismiss();
        } else if (id == R.id.close_tv){
            dismiss();
            if (ActivityStack.getInstance().findActivity(CutoutActivity.class) != null) {
                ActivityStack.getInstance().finishActivity(CutoutActivity.class);
            }
        }
    }
}
