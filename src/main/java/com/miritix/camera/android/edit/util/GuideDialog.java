/*
 * setContent stores the content, and it is only turned into views in onCreate, which the platform
 * runs the first time the dialog is shown. So setContent must be called before the first show;
 * later calls do not refresh a dialog that has already been created. The button's only action is
 * dismiss.
 */
package com.miritix.camera.android.edit.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sq.magic.camera.R;

/**
 * A "how to use" dialog: a picture from a raw resource, a title, a text and one button that
 * closes it.
 */
public class GuideDialog extends Dialog {

    /**
     * 0 means no picture, and onCreate then hides the image view.
     */
    private int rawResId;
    private String title;
    private String content;
    private String buttonText;

    public GuideDialog(Context context) {
        super(context);
    }

    public void setContent(int rawResId, String title, String content, String buttonText) {
        this.rawResId = rawResId;
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_dialog_layout);
        ImageView image = (ImageView) findViewById(R.id.guide_image);
        // Decoded at full size on the main thread. A resource that fails to decode leaves null,
        // and the image view is hidden rather than left blank.
        Bitmap bitmap = rawResId == 0 ? null
                : BitmapFactory.decodeStream(getContext().getResources().openRawResource(rawResId));
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.guide_title)).setText(title);
        ((TextView) findViewById(R.id.guide_content)).setText(content);
        TextView button = (TextView) findViewById(R.id.guide_button);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
