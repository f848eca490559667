package com.miritix.camera.android.changehair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.edit.util.SaveCallback;
import com.miritix.camera.android.editnew.StoreItemListAdapter;
import com.miritix.camera.android.evenbus.event.BusEvent;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.dialog.AppDialogs;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.ToastUtil;
import com.sq.magic.camera.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * One-tap change hair: the picked photo with a store hairstyle over it, which the user moves and
 * sizes; the list swaps the hairstyle in its place, save writes the result to the album.
 */
public class ChangeHairCompoundActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ITEM = "extra_res_item";
    public static final String EXTRA_ITEMS = "extra_res_items";

    private StickerEditView editView;
    private PhotoSourceBean photoSource;
    private DbStoreBean currentItem;
    private ArrayList<DbStoreBean> items;

    public static void startChangeHairCompoundActivity(Activity activity, PhotoSourceBean photoSource, DbStoreBean item,
                                                       ArrayList<DbStoreBean> items) {
        Intent intent = new Intent(activity, ChangeHairCompoundActivity.class);
        intent.putExtra("res_bean", photoSource);
        intent.putExtra(EXTRA_ITEM, item);
        intent.putExtra(EXTRA_ITEMS, items);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        photoSource = IntentExtras.getResBean(intent);
        currentItem = (DbStoreBean) intent.getSerializableExtra(EXTRA_ITEM);
        items = (ArrayList<DbStoreBean>) intent.getSerializableExtra(EXTRA_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        if (currentItem == null && !items.isEmpty()) {
            currentItem = items.get(0);
        }
        if (photoSource == null) {
            ToastUtil.showToast(R.string.load_image_failed);
            finish();
            return;
        }
        setContentView(R.layout.activity_change_hair_compound);
        editView = findViewById(R.id.hair_edit_view);
        findViewById(R.id.edit_exit_1).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
        RecyclerView list = findViewById(R.id.hair_rv);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new StoreItemListAdapter(this, items, this::loadHair));
        decodePhoto();
    }

    private void decodePhoto() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                return PhotoBitmapDecoder.decodeFromPath(photoSource);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if (isFinishing()) {
                    return;
                }
                if (bitmap == null) {
                    ToastUtil.showToast(R.string.load_image_failed);
                    finish();
                    return;
                }
                editView.setImageBitmap(bitmap);
                if (currentItem != null) {
                    loadHair(currentItem);
                }
            }
        }.execute();
    }

    private void loadHair(final DbStoreBean item) {
        currentItem = item;
        Glide.with(this).asBitmap().load(StoreItemListAdapter.imageUrlOf(item)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (item != currentItem || isFinishing() || editView.getImageBitmap() == null) {
                    return;
                }
                editView.addReplaceSticker(item.getName(), item.getPackageName(), resource, ResourceType.NORMAL_STICKER, true, true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.edit_exit_1) {
            finish();
        } else if (v.getId() == R.id.edit_save) {
            Bitmap result = editView.getFinalBitmap();
            if (result == null) {
                return;
            }
            ImageSaver.saveBitmap(this, result, new SaveCallback() {
                @Override
                public void onSaved(boolean success, Uri uri) {
                    runOnUiThread(() -> {
                        EventBus.getDefault().post(new BusEvent());
                        if (!isFinishing()) {
                            AppDialogs.showImgSaveSuccessDialog(ChangeHairCompoundActivity.this, null, null);
                        }
                    });
                }
            });
        }
    }
}
