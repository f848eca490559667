/*
 * Composes a picked photo under a store frame image. onCreate reads the photo and item list, wires
 * the frame list, loads the current frame, then decodes the photo. Once the frame area has been
 * laid out, the photo is added behind the frame image as a sticker the user can move. Saving draws
 * the whole frame area, photo and frame together, into a new bitmap and hands it to the album
 * saver.
 */
package com.miritix.camera.android.photoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.editnew.StoreItemCompoundActivity;
import com.miritix.camera.android.editnew.StoreItemListAdapter;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.util.ClickUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;

/**
 * One-tap photo frame: the picked photo as a sticker the user moves, sizes and turns under a store
 * frame; the list swaps the frame, save writes what the frame area shows to the album.
 */
public class PhotoFrameCompoundActivity extends StoreItemCompoundActivity implements View.OnClickListener {
    private FrameLayout frameContainer;
    private ImageView frameImage;
    private BitmapSticker photoSticker;

    public static void startPhotoFrameCompoundActivity(Activity activity, PhotoSourceBean photoSource, DbStoreBean item,
                                                       ArrayList<DbStoreBean> items) {
        startWithPhoto(activity, PhotoFrameCompoundActivity.class, photoSource, item, items);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null result means the launch data could not be read; the method then returns before
        // setting a layout or any listener.
        PhotoSourceBean photoSource = readPhotoAndItems();
        if (photoSource == null) {
            return;
        }
        setContentView(R.layout.activity_photo_frame_compound);
        frameContainer = findViewById(R.id.frame_container);
        frameImage = findViewById(R.id.frame_image);
        findViewById(R.id.edit_exit_1).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
        // Tapping an entry in the frame list calls loadFrame with that item.
        showItems(R.id.frame_rv, this::loadFrame);
        if (currentItem != null) {
            loadFrame(currentItem);
        }
        // The post waits until the container has been laid out, because showPhoto divides by its
        // width and height.
        decodePhoto(photoSource, bitmap -> frameContainer.post(() -> showPhoto(bitmap)));
    }

    /** The photo starts fitted inside the frame area, centred. */
    private void showPhoto(Bitmap bitmap) {
        // The scale is the smaller of the two ratios, so the whole photo fits: a 2000x1000 photo
        // in a 1000x1000 area gives 0.5 and a 1000x500 sticker.
        float fit = Math.min(1f * frameContainer.getWidth() / bitmap.getWidth(), 1f * frameContainer.getHeight() / bitmap.getHeight());
        photoSticker = new BitmapSticker(bitmap.getWidth() * fit, bitmap.getHeight() * fit, bitmap);
        // Index 0 puts the photo below the frame image, so the frame draws on top of it.
        frameContainer.addView(photoSticker.getView(), 0);
    }

    private void loadFrame(DbStoreBean item) {
        // currentItem is updated first, so it always names the frame now on screen.
        currentItem = item;
        Glide.with(this).load(StoreItemListAdapter.imageUrlOf(item)).into(frameImage);
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps on the same button are dropped, so one save doesn't write two images.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.edit_exit_1) {
            finish();
        } else if (v.getId() == R.id.edit_save && photoSticker != null) {
            // The bitmap matches the container's size, and drawing the container captures its
            // children as they are shown, photo and frame together.
            Bitmap result = Bitmap.createBitmap(frameContainer.getWidth(), frameContainer.getHeight(), Bitmap.Config.ARGB_8888);
            frameContainer.draw(new Canvas(result));
            saveToAlbum(result);
        }
    }
}
