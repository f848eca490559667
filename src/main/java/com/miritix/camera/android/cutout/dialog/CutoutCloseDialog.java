/*
 * Dialog with two exits from the cutout flow. The home button dismisses it and finishes
 * CutoutTemplateActivity and CutoutCompoundActivity when ActivityStack tracks them. The close
 * button dismisses it and opens BigPhotoActivity from the host activity. The back key and outside
 * touches are disabled, so only these buttons close it.
 */
package com.miritix.camera.android.cutout.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.sq.magic.camera.R;

public class CutoutCloseDialog extends Dialog implements View.OnClickListener {
    public Activity activity;

    public CutoutCloseDialog(Context context) {
        super(context, R.style.gigGuideTheme);
        // The context must be an Activity; it is kept for launching BigPhotoActivity.
        activity = (Activity) context;

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.cutout_close_dialog, null);
        setContentView(rootView);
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
            // Both activities are looked up before either is finished, so the checks below use the
            // stack as it was when the button was tapped.
            Activity templateActivity = ActivityStack.getInstance().findActivity(CutoutTemplateActivity.class);
            Activity cutoutActivity = ActivityStack.getInstance().findActivity(CutoutCompoundActivity.class);
            if (templateActivity != null) {
                ActivityStack.getInstance().finishActivity(CutoutTemplateActivity.class);
            }
            if (cutoutActivity != null) {
                ActivityStack.getInstance().finishActivity(CutoutCompoundActivity.class);
            }
        } else if (id == R.id.close_tv){
            dismiss();
            // Launches from the stored host activity.
            BigPhotoActivity.startBigAct(activity);
        }
    }
}
