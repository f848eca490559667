/*
 * Shows its layout as a full-width panel pinned to the bottom of the screen and closes itself
 * after 2.5 seconds.
 */
package com.miritix.camera.android.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.android.base.BaseActivity;
import com.sq.magic.camera.R;

public class CheckPerActivity extends BaseActivity{
	public Handler handler = new Handler();
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.open_notifi_dialog_layout);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The delayed task skips finish if the activity is already finishing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isFinishing()) {
					finish();
				}
			}
		},2500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping pending callbacks keeps the delayed finish from running after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
