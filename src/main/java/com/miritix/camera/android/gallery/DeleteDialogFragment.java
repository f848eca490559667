/*
 * Confirmation dialog for deleting a photo. The delete button calls the registered DeleteListener
 * and then dismisses the dialog, while cancel only dismisses it. Both buttons ignore rapid repeat
 * taps through ClickUtil. onStart centres the window, sizes it to the screen width less 30 dp and
 * gives it a transparent background.
 */
package com.miritix.camera.android.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.sq.magic.camera.R;

public class DeleteDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set through setListener after creation and not stored in the arguments, so a dialog the
     * system recreates has no listener and its delete button only dismisses.
     */
    public DeleteListener listener;

    public static DeleteDialogFragment newInstance() {
        Bundle args = new Bundle();
        DeleteDialogFragment fragment = new DeleteDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_cel:
                dismiss();
                break;
            case R.id.tv_del:
                if (listener != null) {
                    listener.delete();
                }
                dismiss();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delete_dialog, container, false);
        view.findViewById(R.id.tv_del).setOnClickListener(this);
        view.findViewById(R.id.tv_cel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is the screen width less 30 dp, which the centre gravity splits into 15 dp on
        // each side.
        params.width = ScreenUtil.screenWidth - DensityUtil.dpToPx(getContext(), 30f);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.transparent);
    }

    public interface DeleteListener {
        void delete();
    }
}
