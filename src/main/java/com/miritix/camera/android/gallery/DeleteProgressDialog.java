/*
 * Shows a dialog with no title that cannot be cancelled, built from a layout holding a progress
 * bar. onCreate sets up the content, and onStart then makes the window full width, centers it and
 * makes it transparent.
 */
package com.miritix.camera.android.gallery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sq.magic.camera.R;

/**
 * 删除时显示的进度Dialog
 */
public class DeleteProgressDialog extends Dialog implements View.OnClickListener{
  
  public Context context;

  public DeleteProgressDialog(@NonNull Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
     

    }
  }

  @Nullable
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This must run before setContentView, because Android throws if a window feature is requested
    // after content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    View rootView = View.inflate(context, R.layout.delete_ing_layout, null);
    setContentView(rootView);
    ContentLoadingProgressBar proBar = rootView.findViewById(R.id.pro_bar);
    // Neither the back key nor touches outside the dialog dismiss it, so whoever shows it must
    // call dismiss when the work ends.
    setCancelable(false);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The window attributes are changed here in onStart, after onCreate has already set the
    // content.
    Window window = this.getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.gravity = Gravity.CENTER;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(params);
    window.setBackgroundDrawable(new ColorDrawable( 0));
    window.setBackgroundDrawableResource(R.color.transparent);
  }
}
