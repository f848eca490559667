/*
 * A screen that decodes a photo off the main thread, sizes a GPUImageView to the photo's aspect
 * ratio, and previews it through an AdjustableFilterGroup that FilterFactory builds from the index
 * picked in a horizontal list. Two seek bars, visible only when the current filter reports
 * support, push values into the live filter, and a compare button shows an unfiltered preview
 * while it is held. Saving requires VIP: it rebuilds the filter from filterIndex plus the stored
 * slider values, renders the full bitmap in the background and writes it through ImageSaver.
 * onCreate binds views before initDatas and loadBitmap, because both use them.
 */
package com.miritix.camera.android.artfilter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.miritix.camera.android.analytics.AppsFlyerEvents;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.artfilter.adapter.ArtFilterAdapter;
import com.miritix.camera.android.artfilter.utils.FilterFactory;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.edit.util.SaveCallback;
import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.vip.util.VipSubscribeListener;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

public class ArtFilterActivity extends BaseActivity implements View.OnClickListener, SeekBar
        .OnSeekBarChangeListener, VipSubscribeListener {

    /**
     * Values for the entrance argument, sent as the extra_entrance extra and as the analytics
     * label.
     */
    public static final int ENTRACE_HOME_EDIT = 1;
    public static final int ENTRACE_HOME_CAMER = 2;
    public RecyclerView recyclerView;
    public ArtFilterAdapter adapter;
    public GPUImageView gpuImageView;
    public LinearLayout loadingLayout;
    public PhotoSourceBean photoSource;
    public Bitmap bitmap;
    public AdjustableFilterGroup filter;
    public ImageView saveButton;
    /**
     * FilterFactory index of the filter shown; buildAdjustedFilter and the save analytics labels
     * read it.
     */
    public int filterIndex = 0;
    public ImageView loadingImage;
    /**
     * An unfiltered pass shown while the compare button is held.
     */
    public GPUImageFilter originalFilter;

    public View saturationLayout;
    public AppCompatSeekBar saturationSeekBar;
    public View contrastLayout;
    public AppCompatSeekBar contrastSeekBar;
    /**
     * Last progress of each seek bar, kept so that buildAdjustedFilter can reapply it to a freshly
     * created filter.
     */
    public int saturation;
    public int contrast;
    /**
     * Index recorded by the adapter's setSaturation callback; it is applied only in subSuccess.
     */
    public int pendingFilterIndex;

    public static void startArtFilterActivity(Context context, PhotoSourceBean photoSourceBean, int
            entrance) {
        Intent intent = new Intent(context, ArtFilterActivity.class);
        intent.putExtra("res_bean", photoSourceBean);
        intent.putExtra("extra_entrance", entrance);
        context.startActivity(intent);
        EventTracker.trackEventLabel(context, "ArtFilterEditEnt", entrance + "");
    }

    /**
     * Decodes in the background and handles the result on the UI thread. If decoding fails while
     * the activity is already finishing, the check falls through, and displayImage then returns at
     * once on null.
     */
    public final void loadBitmap() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                return PhotoBitmapDecoder.decodeFromUri(photoSource);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                ArtFilterActivity.this.bitmap = bitmap;
                if ((bitmap == null || bitmap.isRecycled()) && !isFinishing()) {
                    Toast.makeText(ArtFilterActivity.this, R.string.load_image_failed, Toast
                            .LENGTH_SHORT).show();
                    finish();
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                displayImage(bitmap);
            }
        }.execute();
    }

    public final void initDatas() {
        // The setSaturation callback only records an index for later. The setContrast callback
        // switches filters at once: it builds the filter, resets the sliders to the filter's
        // values and renders.
        adapter = new ArtFilterAdapter(this, new AdjustmentListener() {
            @Override
            public void setSaturation(int saturation) {
                pendingFilterIndex = saturation;
            }

            @Override
            public void setContrast(int contrast) {
                filterIndex = contrast;
                filter = FilterFactory.createFilter(ArtFilterActivity.this, contrast);
                updateControls(filter);
                gpuImageView.setFilter(filter);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager
                .HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, selection changes redraw items without change animations.
        recyclerView.setItemAnimator(null);
    }

    public final void saveImage() {

        new AsyncTask<String, Integer, Boolean>() {
            @Override
            public void onPreExecute() {
                // The overlay also swallows touches (see bindViews), blocking other input until
                // the save ends.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public Boolean doInBackground(String... params) {
                // A fresh filter built from filterIndex and the stored slider values, so the live
                // preview filter is not handed to the offscreen render.
                AdjustableFilterGroup targetFilter = buildAdjustedFilter();
                Bitmap saveBitmap = gpuImageView.getGPUImage().processBitmap(bitmap, targetFilter);
                return ImageSaver.saveBitmap(ArtFilterActivity.this, saveBitmap, new SaveCallback() {
                    @Override
                    public void onSaved(final boolean success, final Uri uri) {
                        // The callback may arrive off the UI thread, so finishing is checked both
                        // before posting and again once on the UI thread.
                        if (isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                // On failure only the overlay is hidden, with no message; on
                                // success the overlay stays visible while the screen moves on.
                                if (!success) {
                                    loadingLayout.setVisibility(View.GONE);
                                    return;
                                }
                                Toast.makeText(ArtFilterActivity.this, R.string.success, Toast
                                        .LENGTH_SHORT).show();
                                AppsFlyerEvents.trackEventLabel(ArtFilterActivity.this,
                                        "ArtFilterSaveSucc", filterIndex + "");
                                BigPhotoActivity.finishAndStaBigAct(ArtFilterActivity.this);
                            }
                        });
                    }
                });
            }

            // The result is unused; all UI reactions come from the SaveCallback.
            @Override
            public void onPostExecute(Boolean aBoolean) {
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.save) {
            // Non-VIP users get the subscribe screen and a toast, and nothing is saved.
            if (!VipUtil.isVip()) {
                SubscribeActivity.startActivity(this, 15);
                Toast.makeText(this, R.string.time_machine_save_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            saveImage();
            EventTracker.trackEventLabel(this, "ArtFilterSave", filterIndex + "");
            AppsFlyerEvents.trackEventLabel(this, "ArtFilterSaveCli", filterIndex + "");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Finishing here happens before setContentView, so no views are bound and no VIP listener
        // is registered.
        if (intent == null) {
            finish();
            return;
        }
        photoSource = IntentExtras.getResBean(intent);
        if (photoSource == null) {
            finish();
            return;
        }
        originalFilter = new GPUImageFilter();
        setContentView(R.layout.activity_art_filter);
        bindViews();
        initDatas();
        loadBitmap();
        // Paired with removeListener in onDestroy; subSuccess arrives through this registration.
        VipUtil.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VipUtil.removeListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindViews() {

        recyclerView = (RecyclerView) findViewById(R.id.artfilter_recyclerview);
        gpuImageView = (GPUImageView) findViewById(R.id.imageView);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingImage = (ImageView) findViewById(R.id.loading_img);

        saturationLayout = findViewById(R.id.saturation_layout);
        saturationSeekBar = (AppCompatSeekBar) findViewById(R.id.saturation_seekbar);
        contrastLayout = findViewById(R.id.contrast_layout);
        contrastSeekBar = (AppCompatSeekBar) findViewById(R.id.contrast_seekbar);

        saturationSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        // Consuming every touch keeps the controls underneath inert while loading or saving.
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.compare).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (filter != null) {
                    // The masked action 0 is down, 1 is up and 3 is cancel. A press shows the
                    // original, and a release rebuilds the filter from filterIndex and the stored
                    // values instead of restoring the previous instance.
                    int action = (motionEvent.getAction() & 255);
                    if (action == 0) {
                        gpuImageView.setFilter(originalFilter);
                    } else if (action == 1 || action == 3) {
                        filter = buildAdjustedFilter();
                        gpuImageView.setFilter(filter);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Mirrors onProgressChanged: the saturation value goes to setSaturation and the contrast value
     * goes to setIntensity, each only when the filter reports support. Returns null when the
     * factory does.
     */
    public final AdjustableFilterGroup buildAdjustedFilter() {
        AdjustableFilterGroup newFilter = FilterFactory.createFilter(ArtFilterActivity.this,
                filterIndex);
        if (newFilter != null) {
            boolean paramSaturation = newFilter.hasSaturation();
            boolean paramContrast = newFilter.hasContrast();
            if (paramSaturation) {
                newFilter.setSaturation(saturation);
            }
            if (paramContrast) {
                newFilter.setIntensity(contrast);
            }
        }
        return newFilter;
    }

    public final void displayImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Posted so that the view's size is read after layout has had a chance to run, rather than
        // during onPostExecute.
        recyclerView.post(new Runnable() {
            public void run() {
                int viewWidth = (int) (gpuImageView.getWidth() * 1.0f);
                int viewHeight = (int) (gpuImageView.getHeight() * 1.0f);

                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int targetWidth = viewWidth;
                int targetHeight = viewHeight;
                // A relatively wider image fills the width. Example: view 1080x1440 and bitmap
                // 4000x3000 give 1.33 >= 0.75, so the height becomes 1080 / 4000 * 3000 + 0.5 =
                // 810.5, truncated to 810. A taller image fills the height: view 1080x1200 and
                // bitmap 3000x4000 give a width of 1200 / 4000 * 3000 + 0.5 = 900.
                if (1.0f * bitmapWidth / bitmapHeight >= 1.0f * viewWidth / viewHeight) {
                    targetHeight = (int) (viewWidth * 1.0f / bitmapWidth * bitmapHeight + 0.5f);
                } else {
                    targetWidth = (int) (viewHeight * 1.0f / bitmapHeight * bitmapWidth + 0.5f);
                }

                // The cast requires the view's parent to be a FrameLayout.
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
                lps.width = targetWidth;
                lps.height = targetHeight;
                gpuImageView.setLayoutParams(lps);
                gpuImageView.setScaleType(GPUImageFilterBase.ScaleType.FIT_CENTER);
                gpuImageView.setImage(bitmap);

                // Posted again so the first filter, index 0, is set after the image is in place.
                gpuImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        filter = FilterFactory.createFilter(ArtFilterActivity.this, 0);
                        updateControls(filter);
                        gpuImageView.setFilter(filter);

                    }
                });
            }
        });
    }

    /**
     * Shows each slider only when the filter supports it, then seeds its position. setProgress
     * notifies onProgressChanged when the value changes, which writes the position back into the
     * filter and the saturation and contrast fields.
     */
    public final void updateControls(AdjustableFilterGroup filter) {
        if (filter != null) {
            boolean isSaturationAdjustable = filter.hasSaturation();
            boolean isContrastAdjustable = filter.hasContrast();

            saturationLayout.setVisibility(isSaturationAdjustable ? View.VISIBLE : View.GONE);
            contrastLayout.setVisibility(isContrastAdjustable ? View.VISIBLE : View.GONE);

            if (isSaturationAdjustable) {
                int progress = toProgress(filter.getIntensity(), true);
                saturationSeekBar.setProgress(progress);
            }

            if (isContrastAdjustable) {
                int progress = toProgress(filter.getSaturation(), false);
                contrastSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * The saturation scale is value * 50, so 1.0 gives 50 and 2.0 gives 100. The other scale maps
     * about 0.4..1.6 onto 0..100. Both casts truncate, so a result just below a whole number drops
     * to the lower one.
     */
    public final int toProgress(float value, boolean isSaturation) {
        if (isSaturation) {
            return (int) (value * 100 * 1.0f / 2);
        } else {
            return (int) ((value - 0.4) * 100 / 1.2000000000000002);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filter != null) {
            if (seekBar == saturationSeekBar) {
                saturation = progress;
                filter.setSaturation(progress);
            } else if (seekBar == contrastSeekBar) {
                contrast = progress;
                filter.setIntensity(progress);
            }
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void subSuccess() {
        if (adapter != null) {
            adapter.updateSelection(pendingFilterIndex);
        }

        if (gpuImageView != null) {
            filterIndex = pendingFilterIndex;
            filter = FilterFactory.createFilter(this, filterIndex);
            updateControls(filter);
            gpuImageView.setFilter(filter);
        }
    }
}
