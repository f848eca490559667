/*
 * Holds the chosen store item in currentItem and the full list in items, both set only by
 * readItems. A screen reads its extras with readPhotoAndItems and must stop on a null result. It
 * then hands the photo to decodePhoto and builds its strip with showItems. decodePhoto either
 * delivers a non-null bitmap to the listener or closes the screen. saveToAlbum writes the finished
 * picture and, on success, announces it on the EventBus and shows the saved dialog.
 */
package com.miritix.camera.android.editnew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.edit.util.SaveCallback;
import com.miritix.camera.android.evenbus.event.BusEvent;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.dialog.AppDialogs;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ToastUtil;
import com.sq.magic.camera.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * What the one-tap compound screens (background, hair, frame) share: the picked store item and
 * its list from the intent (and the picked photo for hair and frame), the list row, decoding the photo and saving the result to the album.
 */
public abstract class StoreItemCompoundActivity extends BaseActivity {
    /**
     * Same key strings as ResourcePreviewActivity's.
     */
    public static final String EXTRA_ITEM = "extra_res_item";
    public static final String EXTRA_ITEMS = "extra_res_items";

    protected DbStoreBean currentItem;
    protected ArrayList<DbStoreBean> items;

    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Returns the same intent, so it chains into startActivity.
     */
    protected static Intent putItems(Intent intent, DbStoreBean item, ArrayList<DbStoreBean> items) {
        return intent.putExtra(EXTRA_ITEM, item).putExtra(EXTRA_ITEMS, items);
    }

    /** Starts a compound screen on the picked photo with the picked store item and its list. */
    protected static void startWithPhoto(Activity activity, Class<? extends StoreItemCompoundActivity> screen,
                                         PhotoSourceBean photoSource, DbStoreBean item, ArrayList<DbStoreBean> items) {
        Intent intent = new Intent(activity, screen);
        // readPhotoAndItems reads the photo back through IntentExtras.getResBean.
        intent.putExtra("res_bean", photoSource);
        activity.startActivity(putItems(intent, item, items));
    }

    /** Reads the items and the picked photo; without a photo the screen closes and null is returned. */
    protected PhotoSourceBean readPhotoAndItems() {
        // Items are read first, so they are set even when the photo is missing.
        readItems(getIntent());
        PhotoSourceBean photoSource = IntentExtras.getResBean(getIntent());
        if (photoSource == null) {
            ToastUtil.showToast(R.string.load_image_failed);
            // finish does not stop this method or its caller; the caller must return on null
            // itself.
            finish();
        }
        return photoSource;
    }

    /** Without a picked item the list's first one is used. */
    protected void readItems(Intent intent) {
        currentItem = (DbStoreBean) intent.getSerializableExtra(EXTRA_ITEM);
        // Unchecked cast of the Serializable extra. A missing list becomes an empty one, so later
        // code need not test for null.
        items = (ArrayList<DbStoreBean>) intent.getSerializableExtra(EXTRA_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        if (currentItem == null && !items.isEmpty()) {
            // currentItem stays null only when no item was passed and the list is empty.
            currentItem = items.get(0);
        }
    }

    protected void showItems(int listId, StoreItemListAdapter.OnItemClickListener listener) {
        RecyclerView list = findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter holds this same items list, and a click goes straight to the listener with
        // the tapped bean.
        list.setAdapter(new StoreItemListAdapter(this, items, listener));
    }

    /** Decodes off the main thread; a photo that can't be read closes the screen. */
    protected void decodePhoto(final PhotoSourceBean photoSource, final BitmapListener listener) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                return PhotoBitmapDecoder.decodeFromPath(photoSource);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                // A screen that is already closing gets no bitmap and is not finished twice.
                if (isFinishing()) {
                    return;
                }
                // A photo that fails to decode ends the screen with a toast, so the listener only
                // ever sees a non-null bitmap.
                if (bitmap == null) {
                    ToastUtil.showToast(R.string.load_image_failed);
                    finish();
                    return;
                }
                listener.onBitmap(bitmap);
            }
        }.execute();
    }

    protected void saveToAlbum(Bitmap bitmap) {
        // A null bitmap is ignored silently: no callback and no dialog.
        if (bitmap == null) {
            return;
        }
        // ImageSaver runs synchronously, so the file is written on whichever thread calls
        // saveToAlbum.
        ImageSaver.saveBitmap(this, bitmap, new SaveCallback() {
            @Override
            public void onSaved(boolean success, Uri uri) {
                if (!success) {
                    return;
                }
                // Posted to the UI thread because the callback runs on the caller's thread, which
                // need not be the main one.
                runOnUiThread(() -> {
                    // The BusEvent goes out even if the screen is finishing; only the dialog needs
                    // a live activity.
                    EventBus.getDefault().post(new BusEvent());
                    if (!isFinishing()) {
                        AppDialogs.showImgSaveSuccessDialog(StoreItemCompoundActivity.this, null, null);
                    }
                });
            }
        });
    }
}
