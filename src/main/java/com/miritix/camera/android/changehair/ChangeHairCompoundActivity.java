/*
 * A change-hair screen built on StoreItemCompoundActivity. onCreate reads the photo and items
 * through the base and stops if there is no photo. Otherwise it wires the list, which calls
 * loadHair on a pick, and decodes the photo. A hairstyle is applied only once the photo is in the
 * view, either from the decode callback or from a later pick. currentItem, shared with the base,
 * decides which download may still apply.
 */
package com.miritix.camera.android.changehair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.editnew.StoreItemCompoundActivity;
import com.miritix.camera.android.editnew.StoreItemListAdapter;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.util.ClickUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;

/**
 * One-tap change hair: the picked photo with a store hairstyle over it, which the user moves and
 * sizes; the list swaps the hairstyle in its place, save writes the result to the album.
 */
public class ChangeHairCompoundActivity extends StoreItemCompoundActivity implements View.OnClickListener {
    private StickerEditView editView;

    public static void startChangeHairCompoundActivity(Activity activity, PhotoSourceBean photoSource, DbStoreBean item,
                                                       ArrayList<DbStoreBean> items) {
        // Starts this screen through the base helper, passing the photo, the first hairstyle and
        // the list to choose from.
        startWithPhoto(activity, ChangeHairCompoundActivity.class, photoSource, item, items);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoSourceBean photoSource = readPhotoAndItems();
        // With a null photo, the screen gets no layout; the views and listeners below are never
        // set up.
        if (photoSource == null) {
            return;
        }
        setContentView(R.layout.activity_change_hair_compound);
        editView = findViewById(R.id.hair_edit_view);
        findViewById(R.id.edit_exit_1).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
        // A pick in the list goes to loadHair with the picked item.
        showItems(R.id.hair_rv, this::loadHair);
        // The first hairstyle is applied only after the photo bitmap is set, because loadHair
        // drops its result while the view has no image.
        decodePhoto(photoSource, bitmap -> {
            editView.setImageBitmap(bitmap);
            if (currentItem != null) {
                loadHair(currentItem);
            }
        });
    }

    private void loadHair(final DbStoreBean item) {
        // Set before the download starts, so a later pick replaces it and the earlier download's
        // result is ignored.
        currentItem = item;
        Glide.with(this).asBitmap().load(StoreItemListAdapter.imageUrlOf(item)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Drops a result that is stale, arrives while the screen is finishing, or comes
                // before the photo. Example: the user picks A, then B; if A's bitmap arrives last,
                // it finds currentItem == B and is discarded. The comparison is by identity.
                if (item != currentItem || isFinishing() || editView.getImageBitmap() == null) {
                    return;
                }
                editView.addReplaceSticker(item.getName(), item.getPackageName(), resource, ResourceType.NORMAL_STICKER, true, true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil reports as too quick for this view id are ignored.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.edit_exit_1) {
            finish();
        } else if (v.getId() == R.id.edit_save) {
            // Saves the bitmap composed by the edit view, through the base class.
            saveToAlbum(editView.getFinalBitmap());
        }
    }
}
