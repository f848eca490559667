package com.miritix.camera.android.photoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.base.IntentExtras;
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
 * One-tap photo frame: the picked photo as a sticker the user moves, sizes and turns under a store
 * frame; the list swaps the frame, save writes what the frame area shows to the album.
 */
public class PhotoFrameCompoundActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ITEM = "extra_res_item";
    public static final String EXTRA_ITEMS = "extra_res_items";

    private FrameLayout frameContainer;
    private ImageView frameImage;
    private PhotoSourceBean photoSource;
    private DbStoreBean currentItem;
    private ArrayList<DbStoreBean> items;
    private BitmapSticker photoSticker;

    public static void startPhotoFrameCompoundActivity(Activity activity, PhotoSourceBean photoSource, DbStoreBean item,
                                                       ArrayList<DbStoreBean> items) {
        Intent intent = new Intent(activity, PhotoFrameCompoundActivity.class);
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
        setContentView(R.layout.activity_photo_frame_compound);
        frameContainer = findViewById(R.id.frame_container);
        frameImage = findViewById(R.id.frame_image);
        findViewById(R.id.edit_exit_1).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
        RecyclerView list = findViewById(R.id.frame_rv);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new StoreItemListAdapter(this, items, this::loadFrame));
        if (currentItem != null) {
            loadFrame(currentItem);
        }
        decodePhoto();
    }

    private void decodePhoto() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                return PhotoBitmapDecoder.decodeFromPath(photoSource);
            }

            @Override
            public void onPostExecute(final Bitmap bitmap) {
                if (isFinishing()) {
                    return;
                }
                if (bitmap == null) {
                    ToastUtil.showToast(R.string.load_image_failed);
                    finish();
                    return;
                }
                frameContainer.post(() -> showPhoto(bitmap));
            }
        }.execute();
    }

    /** The photo starts fitted inside the frame area, centred. */
    private void showPhoto(Bitmap bitmap) {
        float fit = Math.min(1f * frameContainer.getWidth() / bitmap.getWidth(), 1f * frameContainer.getHeight() / bitmap.getHeight());
        photoSticker = new BitmapSticker(bitmap.getWidth() * fit, bitmap.getHeight() * fit, bitmap);
        frameContainer.addView(photoSticker.getView(), 0);
    }

    private void loadFrame(DbStoreBean item) {
        currentItem = item;
        Glide.with(this).load(StoreItemListAdapter.imageUrlOf(item)).into(frameImage);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.edit_exit_1) {
            finish();
        } else if (v.getId() == R.id.edit_save && photoSticker != null) {
            Bitmap result = Bitmap.createBitmap(frameContainer.getWidth(), frameContainer.getHeight(), Bitmap.Config.ARGB_8888);
            frameContainer.draw(new Canvas(result));
            ImageSaver.saveBitmap(this, result, new SaveCallback() {
                @Override
                public void onSaved(boolean success, Uri uri) {
                    runOnUiThread(() -> {
                        EventBus.getDefault().post(new BusEvent());
                        if (!isFinishing()) {
                            AppDialogs.showImgSaveSuccessDialog(PhotoFrameCompoundActivity.this, null, null);
                        }
                    });
                }
            });
        }
    }
}
