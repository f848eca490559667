/*
 * Arranges a set of chosen photos into a collage and saves it. The user can pick a layout, cycle
 * the border width, filter one block, rotate or flip it, and replace a block's photo from the
 * gallery. onCreate reads the photo list from the intent, binds views and builds the filter list
 * either at once or when filter resources finish initialising. It then decodes all photos on a
 * background task, and on success setupTemplets hands the bitmaps and the layouts for that photo
 * count to the collage view. The collage view calls back through the cover-delegate methods to
 * show a floating preview while a block is pressed or dragged, and to open or close the filter
 * panel for one block. One loading dialog is shared by the initial decode, the replacement decode,
 * the save task and the filter-resource wait.
 */
package com.miritix.camera.android.collage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.collage.adapter.CollageTempletAdapter;
import com.miritix.camera.android.collage.edit.ImageFilterProcessor;
import com.miritix.camera.android.collage.entity.CollageLayout;
import com.miritix.camera.android.edit.base.SpacingDecoration;
import com.miritix.camera.android.collage.view.CollageCoverView;
import com.miritix.camera.android.collage.view.SimpleCollageView;
import com.miritix.camera.android.collage.view.SingleBlockView;
import com.miritix.camera.android.database.FilterRepository;
import com.miritix.camera.android.database.ResourceInitListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.filter.adapter.FilterAdapter;
import com.miritix.camera.android.edit.filter.utils.FilterItem;
import com.miritix.camera.android.edit.filter.utils.FilterSelectListener;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.edit.util.SaveCallback;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DialogUtils;
import com.miritix.camera.android.util.RectUtils;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoCollageActivity extends ResourceInistallBaseActivity implements CollageCoverDelegate, View.OnClickListener {
    /**
     * Request code for the store screen; onActivityResult uses it to tell store results apart from
     * the gallery replacement request, which uses 1001.
     */
    public static final int STORE_REQUEST_CODE = 1002;
    public ProgressDialog loadingDialog;
    public AlertDialog exitDialog;
    /**
     * borderImages and borderDistances are parallel arrays indexed by borderIndex, so both must
     * keep the same length: each tap shows the icon at the index and passes the matching distance
     * to the collage view.
     */
    public final int[] borderImages = {
            R.mipmap.collage_border_s,
            R.mipmap.collage_border_m,
            R.mipmap.collage_border_l,
            R.mipmap.collage_border_none
    };
    public final int[] borderDistances = {15, 20, 25, 0};
    /**
     * Shared index into both border arrays; setupTemplets resets it to 0 and onClick advances it
     * modulo the array length.
     */
    public int borderIndex;
    /**
     * Photos from the launching intent, kept index-aligned with bitmaps; a gallery replacement
     * overwrites the entry at the block index returned by the collage view.
     */
    public List<PhotoSourceBean> selectedPhotos;
    public List<Bitmap> bitmaps;
    /**
     * Photo count used as the key into CollageLayouts.layoutsByCount; it is set from the decoded
     * bitmap count just before setupTemplets runs.
     */
    public int templetNumber;
    public SimpleCollageView collageView;
    public ImageView borderImage;
    public FrameLayout bottomContainer;
    public LinearLayout templetLayout;
    public RecyclerView templetList;
    public CollageCoverView coverView;
    /**
     * Touch point stored when a cover appears; moveCollageCover subtracts it from later touches to
     * get the drag offset.
     */
    public float coverX;
    public float coverY;

    /**
     * filterViews, filterRecyclerViews and filterAdjusters grow together, since setupFilterList
     * appends an adapter and view and createFilterView appends its recycler; selectFilter and
     * dataLayout use entry 0.
     */
    public ArrayList<View> filterViews = new ArrayList<>();

    public ArrayList<RecyclerView>filterRecyclerViews =new ArrayList<RecyclerView>();
    public ArrayList<FilterItem> filterAdjusters = new ArrayList<>();

    /**
     * Non-null only while the edit panel is open: showPopView creates it for the pressed block,
     * and closePopView and onDestroy release it and set it to null, so the filter and seek bar
     * callbacks check for null first.
     */
    public ImageFilterProcessor filterEditor;

    public ImageView editCancelButton;
    public ImageView editConfirmButton;
    public TextView tvEditCancel;
    public TextView tvEditConfirm;
    public TextView editName;
    public LinearLayout editLayout;
    public View editOperation;
    public AppCompatSeekBar filterIntensitySeekBar;
    public FrameLayout dataLayout;
    public ImageView galleryButton;
    public CollageTempletAdapter templetAdapter;
    /**
     * Holds the most recently started decode task; the replacement load reassigns it, and
     * onDestroy cancels whichever task it holds.
     */
    public AsyncTask loadTask;

    public ImageView rotateButton;
    public ImageView flipHButton;
    public ImageView flipVButton;
    /**
     * These static helpers let the anonymous listeners and tasks below reach activity members;
     * each one only reads, writes or forwards to the member it names, and the setters return the
     * value they stored.
     */
    public static void reloadFilters(PhotoCollageActivity activity) {
        activity.setupFilterList();
    }

    public static List getSelectedPhotos(PhotoCollageActivity activity) {
        return activity.selectedPhotos;
    }

    public static AlertDialog getExitDialog(PhotoCollageActivity activity) {
        return activity.exitDialog;
    }

    public static List getBitmaps(PhotoCollageActivity activity) {
        return activity.bitmaps;
    }

    public static void refreshTemplets(PhotoCollageActivity activity) {
        activity.setupTemplets();
    }

    public static com.miritix.camera.android.collage.adapter.CollageTempletAdapter getTempletAdapter(PhotoCollageActivity activity) {
        return activity.templetAdapter;
    }

    public static SimpleCollageView getCollageView(PhotoCollageActivity activity) {
        return activity.collageView;
    }

    public static ImageFilterProcessor getFilterEditor(PhotoCollageActivity activity) {
        return activity.filterEditor;
    }

    public static AppCompatSeekBar getIntensitySeekBar(PhotoCollageActivity activity) {
        return activity.filterIntensitySeekBar;
    }

    public static int setTempletNumber(PhotoCollageActivity activity, int number) {
        activity.templetNumber = number;
        return number;
    }

    public static void refreshEditPanel(PhotoCollageActivity thisActivity, boolean filterChanged) {
        thisActivity.updateEditPanel(filterChanged);
    }

    public static List setBitmaps(PhotoCollageActivity thisActivity, List bitmapList) {
        thisActivity.bitmaps = bitmapList;
        return bitmapList;
    }

    @Override
    public void closeCollageCover() {
        // Plays the hide animation; once the cover reports itself invisible, the listener set in
        // setupTemplets clears the change state of every block.
        coverView.startGoneAnimation();
    }

    @Override
    public void closePopView() {
        // Acts only while the edit panel is shown: it swaps back to the layout list, restores the
        // operation row in place of the seek bar, drops the block selection, resets and then
        // releases the filter adapters, and releases the processor. Setting filterEditor to null
        // afterwards makes later filter and seek bar callbacks return early.
        if (editLayout.getVisibility() == View.VISIBLE) {
            editLayout.setVisibility(View.GONE);
            templetLayout.setVisibility(View.VISIBLE);

            editOperation.setVisibility(View.VISIBLE);
            filterIntensitySeekBar.setVisibility(View.GONE);
            collageView.cancelSelectEdit();
            // All adapters are reset first, and only then released in a second loop.
            for (FilterItem filterAdjuster : filterAdjusters) {
                filterAdjuster.resetState(true);
            }
            for (FilterItem filterAdjuster : filterAdjusters) {
                filterAdjuster.release(false);
            }
            filterEditor.release();
            filterEditor = null;
        }

    }

    @Override
    public void showCollageCover(SingleBlockView view, float touchX, float touchY) {
        coverX = touchX;
        coverY = touchY;
        // The cover starts at the pressed block's on-screen rect and grows 1.1 times about the
        // touch point. The touch is relative to the collage view, so that view's left and top are
        // added to put the pivot in the same coordinates as hostRect. Example: a rect
        // (0,0,200,100), touch (50,50) and collage at (0,0) map to (-5,-5,215,105).
        RectF hostRect = RectUtils.getViewRect(view);
        Matrix m = new Matrix();
        RectF rect = collageView.getViewRect();
        m.postScale(1.1f, 1.1f, coverX + rect.left, coverY + rect.top);
        RectF targetRect = new RectF();
        m.mapRect(targetRect, hostRect);
        Bitmap bitmap = view.getCurrentBitmap(200);
        coverView.setImageBitmap(bitmap);
        coverView.startShowAnimation(hostRect, targetRect, hostRect);
    }

    @Override
    public void moveCollageCover(float touchX, float touchY) {
        // The drag offset is the distance from the touch stored at show time; for example, stored
        // (100,80) and current (130,60) give margins (30,-20).
        float mLeftMargin = touchX - coverX;
        float mTopMargin = touchY - coverY;
        coverView.setAddMargin(mLeftMargin, mTopMargin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent ends handling for both request codes, so returning without data changes
        // nothing.
        if (data == null) {
            return;
        }
        // 1001 is the code onClick uses when opening the gallery to replace one block's photo.
        if (requestCode == 1001) {
            final PhotoSourceBean photo = data.getParcelableExtra(Intent.EXTRA_SUBJECT);

            if (photo != null) {
                // The picked photo is decoded off the main thread, and the collage's templet
                // number is passed to decodeForCount as the second parameter.
                loadTask = new AsyncTask<Object, Void, Bitmap>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoading();
                    }

                    @Override
                    public Bitmap doInBackground(Object... params) {
                        return PhotoBitmapDecoder.decodeForCount((PhotoSourceBean) params[0], (Integer) params[1]);
                    }

                    @Override
                    public void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        dismissLoading();
                        // A failed decode leaves the collage and both lists unchanged.
                        if (bitmap == null || getCollageView(PhotoCollageActivity.this) == null) {
                            return;
                        }
                        // A non-negative result is taken as the block index that received the
                        // bitmap; the photo and bitmap lists are updated at that same index so
                        // they stay aligned with the blocks.
                        int index = getCollageView(PhotoCollageActivity.this).changeBitmap(bitmap);
                        if (index >= 0) {
                            getSelectedPhotos(PhotoCollageActivity.this).set(index, photo);
                            getBitmaps(PhotoCollageActivity.this).set(index, bitmap);
                        }
                    }
                };
                loadTask.execute(photo, collageView.getTempletNumber());
            }
        } else if (requestCode == STORE_REQUEST_CODE) {
            String resPackageName = IntentExtras.getResPackageName(data);
            // A non-empty package name returned by the store is selected in the first filter list.
            if (!TextUtils.isEmpty(resPackageName)) {
                selectFilter(resPackageName);
            }

        }
    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Rapid repeated taps are dropped before any branch runs.
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (id == R.id.collage_border) {
            // With four entries the distances cycle 15, 20, 25, 0 and then wrap back to 15.
            borderIndex = (borderIndex + 1) % borderImages.length;
            borderImage.setImageResource(borderImages[borderIndex]);
            collageView.setDistanceProgress(borderDistances[borderIndex]);
            EventTracker.trackEvent(this, "CollageSwitchBorder");
        } else if (id == R.id.edit_cancel || id == R.id.tv_edit_cancel  || id == R.id.back1) {
            showExitDialog();
            EventTracker.trackEvent(this, "CollageCancel");
        } else if (id == R.id.edit_confirm || id == R.id.tv_edit_confirm) {
            // An open exit dialog is dismissed first so it does not stay over the saving progress.
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            saveCollage();
            EventTracker.trackEvent(this, "CollageSave");
        } else if (id == R.id.gallery) {
            GalleryActivity.startGalleryToCollage(this, 1001);
            EventTracker.trackEvent(this, "CollageReplace");
        } else if (id == R.id.rotate) {
            collageView.rotation(90);
            EventTracker.trackEvent(this, "CollageRotate");
        } else if (id == R.id.filp_h) {
            collageView.flip(true);
            EventTracker.trackEvent(this, "CollageFlipH");
        } else if (id == R.id.filp_v) {
            collageView.flip(false);
            EventTracker.trackEvent(this, "CollageFlipV");
        } else if (id == R.id.store) {
            StoreActvity.startActivityForResult(this, STORE_REQUEST_CODE, 6);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match startPhotoCollageActivity. A missing or empty list shows a toast and
        // finishes before setContentView, so no view field is bound; onDestroy's collageView null
        // check covers this case.
        selectedPhotos = getIntent().getParcelableArrayListExtra("extra_collage_data");
        if (selectedPhotos == null || selectedPhotos.size() == 0) {
            Toast.makeText(this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.collage_main);
        bindViews();
        // The filter list is built now, or once the preset filters are in the database.
        if (ResourceInitManager.getInstance().isInitFinished(ResourceType.FILTER)) {
            setupFilterList();
        } else {
            // The listener is removed in onDestroy; when it fires, it builds the list unless the
            // activity is finishing.
            ResourceInitManager.getInstance().addListener(ResourceType.FILTER, databaseListener);
        }

        // Decodes every selected photo on AsyncTask.EXECUTOR. A null result or a count different
        // from the photo count finishes the activity, so later code can assume exactly one bitmap
        // per photo at the same index.
        loadTask = new AsyncTask<Object, Void, ArrayList<Bitmap>>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            public ArrayList<Bitmap> doInBackground(Object... params) {
                return PhotoBitmapDecoder.decodeBatch((ArrayList) params[0]);
            }

            @Override
            public void onPostExecute(ArrayList<Bitmap> bitmaps) {
                super.onPostExecute(bitmaps);
                dismissLoading();
                if (bitmaps == null || bitmaps.size() != getSelectedPhotos(PhotoCollageActivity.this).size()) {
                    // The toast is skipped while finishing, and any Throwable from it is swallowed
                    // so finish() still runs.
                    try {
                        if (!PhotoCollageActivity.this.isFinishing()) {
                            Toast.makeText(PhotoCollageActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable e) {
                        //ignore
                    }
                    finish();
                } else {
                    setBitmaps(PhotoCollageActivity.this, bitmaps);
                    // Here the bitmap count equals the photo count; setupTemplets uses it to
                    // choose the layouts.
                    setTempletNumber(PhotoCollageActivity.this, getBitmaps(PhotoCollageActivity.this).size());
                    refreshTemplets(PhotoCollageActivity.this);
                }
            }
        };
        //noinspection unchecked
        loadTask.executeOnExecutor(AsyncTask.EXECUTOR, selectedPhotos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Adapters get release(true) here, whereas closing the panel passes false.
        for (FilterItem filterAdjuster : filterAdjusters) {
            filterAdjuster.release(true);
        }
        if (collageView != null) {
            collageView.destory();
        }
        if (filterEditor != null) {
            filterEditor.release();
            filterEditor = null;
        }
        // Removal runs whether or not the listener was ever added.
        ResourceInitManager.getInstance().removeListener(ResourceType.FILTER, databaseListener);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed on key up, so the exit dialog, not the system, decides whether
        // to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onUpdateResource(int resourceType) {
        // Only filter resource updates matter; each existing adapter reloads its data.
        if (resourceType==ResourceType.FILTER.getValue()) {
            if (filterAdjusters.size()>0){
                for (FilterItem filterAdjuster : filterAdjusters) {
                    filterAdjuster.reloadData();
                }
            }
        }
    }

    /**
     * Works on the first adapter only: it sets the package, reads that adapter's selected position
     * and scrolls its recycler there. The scroll is posted so it runs on a later main-thread turn,
     * and it is skipped when the position is -1.
     */
    public void selectFilter(String filterPackage) {
        if (filterAdjusters.size()==0){
            return;
        }

        filterAdjusters.get(0).setFilterPkg(filterPackage);
        final RecyclerView recyclerView=filterRecyclerViews.get(0);
        final int position = filterAdjusters.get(0).getSelectedPosition();
        if (recyclerView != null && position != -1){
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(position);
                }
            });
        }
    }


    public void showExitDialog() {
        // The dialog is built once and then reused. Exit finishes the activity and cancel
        // dismisses it; it is cancelable with back but not by touching outside it.
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setMessage(R.string.edit_exit_dialog_content);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }

    }

    public void showLoading() {
        try {
            // Created lazily through DialogUtils and re-shown on later calls; any Throwable from
            // showing or dismissing is printed and swallowed, so callers never fail on the dialog.
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showProgressDialog(this, false, false);
            } else {
                loadingDialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMoveCover(SingleBlockView view, float touchX, float touchY, float locX, float locY) {
        // Unlike showCollageCover, the cover grows from the block rect shifted by (locX, locY) to
        // a rect of the same size centred on the touch in screen coordinates, and the unshifted
        // rect is passed third. Example: a 200x100 block, touch (300,400) and collage at (0,120)
        // give the target (200,470,400,570).
        coverX = touchX;
        coverY = touchY;
        RectF hostRect = RectUtils.getViewRect(view);
        RectF originRect = new RectF(hostRect);
        hostRect.offset(locX, locY);
        float targetW = hostRect.width();
        float targetH = hostRect.height();
        RectF parentRect = collageView.getViewRect();
        RectF targetRect = new RectF(coverX - targetW / 2, coverY - targetH / 2, coverX + targetW / 2, coverY + targetH / 2);
        targetRect.offset(parentRect.left, parentRect.top);
        Bitmap bitmap = view.getCurrentBitmap(200);
        coverView.setImageBitmap(bitmap);
        coverView.startShowAnimation(hostRect, targetRect, originRect);
    }

    @Override
    public void closeCollageCoverAndChangBitmap() {
        // Hides the cover at once, without the animation closeCollageCover plays.
        coverView.setShow(false);
    }

    @Override
    public void showPopView(SingleBlockView currentView) {
        // Tapping while the panel is open closes it. Otherwise the panel replaces the layout list,
        // and a processor is built over the block's source bitmap. Its finish callback reads the
        // result and moves to the UI thread before giving it to the collage view, and the collage
        // immediately shows the processor's source and current result.
        if (editLayout.getVisibility() == View.VISIBLE) {
            closePopView();
        } else {
            editLayout.setVisibility(View.VISIBLE);
            templetLayout.setVisibility(View.GONE);
            filterEditor = new ImageFilterProcessor(currentView.getSourceBitmap(), new ImageFilterProcessor.ProcessCallback() {
                @Override
                public void onFinished() {
                    final Bitmap resultBitmap = getFilterEditor(PhotoCollageActivity.this).getResultBitmap();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCollageView(PhotoCollageActivity.this).changeBitmap(resultBitmap, resultBitmap);
                        }
                    });
                }
            }, true);
            collageView.changeBitmap(filterEditor.getSourceBitmap(), filterEditor.getResultBitmap());
        }

    }

    /**
     * The collage bitmap is rendered on the calling thread as the execute argument, then saved in
     * the background. The success toast and the jump to the big-photo screen happen only when the
     * image was saved to the sdcard and the activity is not finishing. Finishing is checked again
     * inside the posted runnable because it can change before that runs, and onPostExecute always
     * dismisses the loading dialog.
     */
    public final void saveCollage() {
        new AsyncTask<Bitmap, Integer, Boolean>() {
            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public Boolean doInBackground(Bitmap... params) {
                Bitmap collageBitmap = params[0];
                return ImageSaver.saveBitmap(PhotoCollageActivity.this, collageBitmap, new SaveCallback() {
                    @Override
                    public void onSaved(boolean savedToSdcard, Uri uri) {
                        if (!savedToSdcard || isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                Toast.makeText(PhotoCollageActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                                BigPhotoActivity.finishAndStaBigAct(PhotoCollageActivity.this);
                            }
                        });
                    }
                });
            }

            @Override
            public void onPostExecute(Boolean b) {
                dismissLoading();
            }
        }.execute(collageView.getCollageBitmap());
    }

    /**
     * Launch helper; the extra key must match the one onCreate reads.
     */
    public static void startPhotoCollageActivity(Context context, ArrayList<PhotoSourceBean> beans) {
        Intent intent = new Intent(context, PhotoCollageActivity.class);
        intent.putParcelableArrayListExtra("extra_collage_data", beans);
        context.startActivity(intent);
    }

    /**
     * Once filter resources finish initialising, rebuilds the filter list and dismisses the
     * loading dialog unless the activity is finishing.
     */
    public ResourceInitListener databaseListener = new ResourceInitListener() {
        @Override
        public void onInitFinished(ResourceType resourceType, boolean result) {
            if (isFinishing()) {
                return;
            }
            PhotoCollageActivity.reloadFilters(PhotoCollageActivity.this);
            dismissLoading();
        }
    };

    public final void setupTemplets() {
        // Requires bitmaps and templetNumber to be set. The first layout for this count becomes
        // the initial one, so the list for every possible photo count must be non-empty; the
        // border also resets to the first entry.
        ArrayList<CollageLayout> layouts = CollageLayouts.layoutsByCount.get(templetNumber);
        collageView.setSourceBitmaps(bitmaps);
        collageView.setTemplet(layouts.get(0));
        collageView.setCoverDelegate(this);
        borderIndex = 0;
        borderImage.setImageResource(borderImages[0]);
        collageView.setDistanceProgress(borderDistances[borderIndex]);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        templetList.setLayoutManager(layoutManager);
        int margin = getResources().getDimensionPixelSize(R.dimen.collage_start_end_distance);
        int spacing = getResources().getDimensionPixelSize(R.dimen.collage_center_distance);
        templetList.addItemDecoration(new SpacingDecoration(margin, margin, spacing));
        templetAdapter = new CollageTempletAdapter(this, layouts, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each templet item view carries its CollageLayout as its tag; the adapter marks
                // it selected and the collage view switches to it.
                CollageLayout newLayout = (CollageLayout) view.getTag();
                getTempletAdapter(PhotoCollageActivity.this).setSelectedItem(newLayout);
                getCollageView(PhotoCollageActivity.this).setTemplet(newLayout);
            }
        });
        templetList.setAdapter(templetAdapter);
        coverView.setListener(new CollageCoverView.CoverListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!visible) {
                    getCollageView(PhotoCollageActivity.this).setAllViewNotInChange();
                }
            }
        });
        // The border, cancel, confirm, gallery, rotate and flip controls get listeners only here,
        // so they do nothing until decoding succeeds.
        borderImage.setOnClickListener(this);
        editCancelButton.setOnClickListener(this);
        editConfirmButton.setOnClickListener(this);
        tvEditCancel.setOnClickListener(this);
        tvEditConfirm.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        flipHButton.setOnClickListener(this);
        flipVButton.setOnClickListener(this);
    }

    public final void bindViews() {
        ((TextView) findViewById(R.id.back1)).setOnClickListener(this);
        collageView = (SimpleCollageView) findViewById(R.id.simple_collage_view);
        borderImage = (ImageView) findViewById(R.id.collage_border);
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
        templetLayout = (LinearLayout) findViewById(R.id.templet_layout);
        templetList = (RecyclerView) findViewById(R.id.templet_list);
        editCancelButton = (ImageView) findViewById(R.id.edit_cancel);
        editConfirmButton = (ImageView) findViewById(R.id.edit_confirm);
        tvEditCancel = (TextView) findViewById(R.id.tv_edit_cancel);
        tvEditConfirm = (TextView) findViewById(R.id.tv_edit_confirm);
        editName = (TextView) findViewById(R.id.edit_name);
        coverView = (CollageCoverView) findViewById(R.id.collage_cover);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        editOperation = findViewById(R.id.edit_operation);
        dataLayout = (FrameLayout) findViewById(R.id.data_layout);
        findViewById(R.id.store).setOnClickListener(this);
        filterIntensitySeekBar = (AppCompatSeekBar) findViewById(R.id.filter_Intensity_seekbar);
        galleryButton = (ImageView) findViewById(R.id.gallery);
        rotateButton = (ImageView) findViewById(R.id.rotate);
        flipHButton = (ImageView) findViewById(R.id.filp_h);
        flipVButton = (ImageView) findViewById(R.id.filp_v);
    }


    public final void setupFilterList() {

        // Builds one filter adapter over the repository's filters, adds it to filterAdjusters, and
        // shows its view as the only child of dataLayout. A selection reaches the processor only
        // while the panel is open, after which updateEditPanel adjusts the seek bar.
        List<FilterBean> filters = FilterRepository.getFilters();

        FilterAdapter filterAdapter = new FilterAdapter(
                this,
                3,
                filters,
                new FilterSelectListener() {
                    @Override
                    public void onFilterSelected(GPUImageFilter sourceFilter, int filterId, boolean filterChanged) {
                        if (getFilterEditor(PhotoCollageActivity.this) == null) {
                            return;
                        }
                        getFilterEditor(PhotoCollageActivity.this).setFilter(sourceFilter);
                        refreshEditPanel(PhotoCollageActivity.this, filterChanged);
                    }
                });
        filterAdjusters.add(filterAdapter);
        View filterView = createFilterView(filterAdapter);
        filterViews.add(filterView);
        dataLayout.removeAllViews();
        dataLayout.addView(filterViews.get(0));
        filterIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getFilterEditor(PhotoCollageActivity.this) != null) {
                    // Progress 0 to 100 maps to intensity 0 to 1; for example, 75 becomes 0.75.
                    getFilterEditor(PhotoCollageActivity.this).setIntensity((float) getIntensitySeekBar(PhotoCollageActivity.this).getProgress() / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public final View createFilterView(RecyclerView.Adapter filterAdapter) {
        // The recycler is registered in filterRecyclerViews so selectFilter can scroll it; a null
        // item animator makes item changes rebind without animation.
        View filterView = LayoutInflater.from(this).inflate(R.layout.filter_recycle_layout, null);
        RecyclerView recyclerView = (RecyclerView) filterView.findViewById(R.id.recylerview);
        filterRecyclerViews.add(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(filterAdapter);
        recyclerView.setItemAnimator(null);
        return filterView;
    }

    public final void updateEditPanel(boolean filterChanged) {
        // When the filter supports intensity and filterChanged is false, each call toggles between
        // the operation row and the seek bar; a changed filter keeps the current visibility.
        // Without intensity support the operation row is always shown.
        boolean showSeekBar = filterEditor.supportsIntensity();
        if (showSeekBar) {
            if (!filterChanged) {
                if (filterIntensitySeekBar.getVisibility() == View.VISIBLE) {
                    editOperation.setVisibility(View.VISIBLE);
                    filterIntensitySeekBar.setVisibility(View.GONE);
                } else {
                    editOperation.setVisibility(View.GONE);
                    filterIntensitySeekBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            editOperation.setVisibility(View.VISIBLE);
            filterIntensitySeekBar.setVisibility(View.GONE);
        }

        if (showSeekBar) {
            // Intensity is scaled and clamped to 0 to 100 before the cast: 0.5 gives 50, 1.3 gives
            // 100 and -0.2 gives 0.
            int progress = (int) Math.min(100, Math.max(0, filterEditor.getIntensity() * 100));
            filterIntensitySeekBar.setProgress(progress);
        }
    }
}
