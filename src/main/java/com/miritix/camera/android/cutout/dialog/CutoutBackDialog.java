/*
 * Asks the user to confirm leaving the compound screens. The yes button dismisses the dialog and
 * then either hands the click to an OnConfirmListener or, when none is set, finishes
 * CutoutCompoundActivity and CutoutCompoundNewActivity through ActivityStack. The no button only
 * dismisses. The listener is a public field read at click time, so it must be assigned before the
 * user taps yes.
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
import com.miritix.camera.android.cutout.ui.CutoutCompoundNewActivity;
import com.sq.magic.camera.R;

public class CutoutBackDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the clicked yes button view; may stay null.
     */
    public OnConfirmListener listener;
    public Activity activity;

    public CutoutBackDialog(Context context) {
        super(context, R.style.gigGuideTheme);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        activity = (Activity) context;

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.cutout_back_dialog, null);
        setContentView(rootView);
        // The dialog cannot be cancelled by the back key or an outside touch, so one of the
        // buttons must decide.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        bindViews(rootView);
    }

    public interface OnConfirmListener {
        void onConfirm(View view);
    }

    public final void bindViews(View rootView) {
        View yes = rootView.findViewById(R.id.back_yes);
        TextView no = rootView.findViewById(R.id.back_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.back_yes) {
            dismiss();
            // Without a listener, confirming closes the open compound screens
            if (listener == null) {
                // Each activity is finished only if ActivityStack still holds it. Both checks run,
                // so both screens close when both are open.
                if (ActivityStack.getInstance().findActivity(CutoutCompoundActivity.class) != null) {
                    ActivityStack.getInstance().finishActivity(CutoutCompoundActivity.class);
                }
                if (ActivityStack.getInstance().findActivity(CutoutCompoundNewActivity.class) != null) {
                    ActivityStack.getInstance().finishActivity(CutoutCompoundNewActivity.class);
                }
            } else {
                listener.onConfirm(v);
            }
        } else if (id == R.id.back_no){
            dismiss();
        }
    }
}
