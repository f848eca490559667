/*
 * Decodes the cut-out saved by the previous screen and shows it as a sticker on a white canvas of
 * its size. Each chosen store background is then swapped in as the edit view's image while the
 * sticker stays. The inherited item list drives loadBackground, and currentItem is the shared
 * marker that tells a late image load whether it is still wanted.
 */
package com.miritix.camera.android.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.miritix.camera.android.cutout.dialog.CutoutBackDialog;
import com.miritix.camera.android.cutout.widget.CutoutEditView;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.editnew.StoreItemCompoundActivity;
import com.miritix.camera.android.editnew.StoreItemListAdapter;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.ToastUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;

/**
 * The change-background result: the one-tap cut-out over a store background. The list below
 * swaps the background, "more" opens the template library with this cut-out, save writes the
 * composition to the album.
 */
public class CutoutCompoundNewActivity extends StoreItemCompoundActivity implements View.OnClickListener {
    private CutoutEditView editView;
    private String cutoutPath;
    private CutoutBackDialog exitDialog;

    /**
     * The cut-out's file path travels in the intent next to the store items that putItems adds.
     */
    public static void startCutoutResultActivity(Activity activity, DbStoreBean item, ArrayList<DbStoreBean> items,
                                                 int requestCode, String cutoutPath) {
        Intent intent = new Intent(activity, CutoutCompoundNewActivity.class);
        intent.putExtra(CutoutActivity.CUTOUT_PATH, cutoutPath);
        activity.startActivityForResult(putItems(intent, item, items), requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The items must be read from the intent before showItems and the currentItem check below
        // use them.
        readItems(getIntent());
        cutoutPath = getIntent().getStringExtra(CutoutActivity.CUTOUT_PATH);
        final Bitmap cutout = TextUtils.isEmpty(cutoutPath) ? null : BitmapFactory.decodeFile(cutoutPath);
        // An empty path or an undecodable file ends the screen before any layout is set, so
        // nothing below runs with a null cut-out.
        if (cutout == null) {
            ToastUtil.showToast(R.string.load_image_failed);
            finish();
            return;
        }
        setContentView(R.layout.activity_cutout_compound_new);
        editView = findViewById(R.id.cutout_edit_view);
        findViewById(R.id.edit_exit_1).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
        findViewById(R.id.cutout_more).setOnClickListener(this);

        // Until a background arrives the cut-out stands on white, at its own size.
        Bitmap white = Bitmap.createBitmap(cutout.getWidth(), cutout.getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        editView.setImageBitmap(white);
        // Posted so that initialising and adding the sticker run after onCreate returns, once the
        // view is attached.
        editView.post(() -> {
            editView.onInit();
            editView.addNormalSticker("cuout", "cuout", cutout, true);
        });
        // Picking an item in the list loads it as the background; an item already chosen is loaded
        // at once.
        showItems(R.id.cutout_rv, this::loadBackground);
        if (currentItem != null) {
            loadBackground(currentItem);
        }
    }

    private void loadBackground(final DbStoreBean item) {
        // Set before the load starts, so a slower earlier load can tell it has been superseded.
        currentItem = item;
        Glide.with(this).asBitmap().load(StoreItemListAdapter.imageUrlOf(item)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Results for an item that is no longer current, or that arrive while the screen
                // closes, are dropped, so quick taps show only the last choice.
                if (item != currentItem || isFinishing()) {
                    return;
                }
                // The image must be set first: onInit and countScaleAndDo fit the view to it, and
                // refreshSticker then lays the handles out for the new fit.
                editView.setImageBitmap(resource);
                editView.onInit();
                editView.countScaleAndDo();
                editView.refreshSticker();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The dialog is made once and reused; back never closes the screen directly, the dialog
        // decides.
        if (exitDialog == null) {
            exitDialog = new CutoutBackDialog(this);
        }
        exitDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Repeated quick taps on the same button are ignored.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        int id = v.getId();
        if (id == R.id.edit_exit_1) {
            onBackPressed();
        } else if (id == R.id.cutout_more) {
            // The template library is opened with the same cut-out file path.
            CutoutTemplateActivity.startCutoutTemplateActivity(this, true, cutoutPath);
        } else if (id == R.id.edit_save) {
            saveToAlbum(editView.getFinalBitmap());
        }
    }
}
