/*
 * Dialog that listens for view clicks and reports every activity result as handled; its click
 * handler does nothing and dismiss only defers to Dialog.
 */
package com.miritix.camera.android.subscribe;

import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

public class SubscribeDialog extends Dialog implements View.OnClickListener {

    protected SubscribeDialog() {
        super(null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
