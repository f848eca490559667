/*
 * Loads a photo, starts three background jobs on it (mask segmentation, face landmark detection
 * against a bundled age image, and a hair colour filter), and only when all three have reported
 * builds a GPU filter group that blends their results in the preview. Three ready flags gate
 * applyFilter: each callback stores its result, sets its flag and checks the other two, so
 * whichever finishes last triggers it. Two seek bars then tune the group's base and mask
 * intensities live, and list selection swaps the overlay age image, caching decoded images by
 * position. Saving rebuilds the group with the current strengths off the UI thread, renders the
 * source bitmap and hands it to ImageSaver.
 */
package com.miritix.camera.android.TimeMachine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.miritix.camera.android.TimeMachine.adapter.TimeMachineListAdapter;
import com.miritix.camera.android.TimeMachine.bean.TimeMachineData;
import com.miritix.camera.android.TimeMachine.filter.TimeMachineFilterGroup;
import com.miritix.camera.android.TimeMachine.utils.ImageEffectHelper;
import com.miritix.camera.android.TimeMachine.utils.SegmentCallback;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.edit.util.SaveCallback;
import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.image.FilterImageUtils;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.stasm.FaceLandmarkCallback;
import com.miritix.camera.android.stasm.FaceLandmarkManager;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TimeMachineActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    public static final int MESH_WIDTH = 10;
    public static final int MESH_HEIGHT = 20;

    /**
     * Both defaults are seek bar progress values on a 0 to 100 scale; 50 maps to the 0.5 strengths
     * that hairStrength and ageStrength start with.
     */
    public static final int DEFAULT_HAIR_VALUE = 50;
    public static final int DEFAULT_FACE_VALUE = 50;
    /**
     * Passed as the background colour to the hair colour filter in applyHairColor.
     */
    public static final @ColorInt int BACKGROUND_COLOR = Color.parseColor("#eaeaea");

    // 年龄段的图片
    private int[] ageImageIds = null;

    /**
     * 缓存年龄图片。
     */
    private HashMap<Integer, Bitmap> ageBitmapCache = new HashMap<>();

    private RecyclerView recyclerView;
    private AppCompatSeekBar timeMachineSeekBar, hairSeekBar;
    private GPUImageView gpuImageView;
    private View saveButton;
    private FrameLayout loadingLayout;

    /**
     * Indexes both ageImageIds and the adapter's model labels used for save tracking; it stays 0
     * until the user picks an item.
     */
    private int selectedIndex; // 当前选中项(改变年龄)
    private TimeMachineListAdapter adapter;

    private PhotoSourceBean sourceBean;
    /**
     * The decoded photo. It feeds all three background jobs and is the input that saveImage
     * renders through the filter.
     */
    private Bitmap sourceBitmap;
    /** 偏移后的原图 **/
    private Bitmap resultBitmap;

    /** 内置图片 **/
    private boolean isBuiltInImage;

    /** 染发后的图片 **/
    private Bitmap hairBitmap;
    /** 面部偏移后图片对应的坐标信息 **/
    private TimeMachineData faceBean;

    /** goal filter **/
    private TimeMachineFilterGroup filter;

    /** listen hair filter apply **/
    private FilterImageUtils.ResultCallback<Bitmap> hairColorListener = new FilterImageUtils.ResultCallback<Bitmap>() {
        // Posts to the UI thread so that the flag update and any resulting applyFilter call, which
        // changes view visibility, run there.
        @Override
        public void onResult(final Bitmap result) {
            CameraApp.postRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hairReady = true;
                    hairBitmap = result;
                    if (maskReady && stasmReady) {
                        applyFilter();
                    }
                }
            });
        }
    };

    /** listen face mask segment **/
    private SegmentCallback faceListener = new SegmentCallback() {
        // The segmentation result from segmentHair is kept as resultBitmap and becomes the third
        // input of the filter group.
        @Override
        public void onResult(Bitmap bitmap) {
            maskReady = true;
            resultBitmap = bitmap;
            if (stasmReady && hairReady) {
                applyFilter();
            }
        }
    };

    /** listen face detect **/
    private FaceLandmarkCallback stasmListener = new FaceLandmarkCallback() {
        // A null result still sets the flag, so applyFilter runs anyway and, seeing no face data,
        // disables saving.
        @Override
        public void onResult(TimeMachineData data) {
            stasmReady = true;
            faceBean = data;
            if (maskReady && hairReady) {
                applyFilter();
            }
        }
    };

    /**
     * All start false and each is set only by its own callback; applyFilter needs all three,
     * whatever order they arrive in.
     */
    private boolean maskReady, stasmReady, hairReady;

    private float hairStrength = 0.5f;
    private float ageStrength = 0.5f;

    /**
     * onCreate finishes at once if the bean cannot be read back from the intent.
     */
    public static void startTimeMachineActivity(Context context, PhotoSourceBean bean) {
        Intent intent = new Intent(context, TimeMachineActivity.class);
        intent.putExtra("res_bean", bean);
        context.startActivity(intent);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Without a source bean nothing can be loaded, so the screen closes before any layout is
        // inflated.
        sourceBean = IntentExtras.getResBean(intent);
        if(sourceBean == null) {
            finish();
            return;
        }
        // Views must be bound and the adapter created before loadSourceImage, because its
        // completion uses the views and the age cache.
        setContentView(R.layout.activity_time_machine);
        bindViews();
        initDatas();
        // load source image
        loadSourceImage();
    }

    /**
     * ageBitmapCache is set to null here, and loadSourceImage's completion treats that null as the
     * sign that the screen is gone. Cached age bitmaps are dropped, not recycled.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        ageBitmapCache.clear();
        ageBitmapCache = null;

        if (hairBitmap != null) {
            hairBitmap.recycle();
            hairBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        // release stasm manager
        FaceLandmarkManager.getInstance().release();
    }

    /**
     * While the loading overlay is visible, the back key release is consumed so the screen cannot
     * be left mid-processing.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override public void onBackPressed() {
        // Back goes to the home screen with the argument 2 instead of simply finishing this
        // activity.
        HomeActivity.startActivityWithSingleTop(this, 2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back) {
            // back to home, unless still loading
            if(loadingLayout != null && loadingLayout.getVisibility() == View.GONE) {
                HomeActivity.startActivityWithSingleTop(this, 2);
            }
        } else if(id == R.id.save) {
            // non-VIP users may only save built-in images
            if(!isBuiltInImage && !VipUtil.isVip()) {
                SubscribeActivity.startActivity(this, 14);
                Toast.makeText(this, R.string.time_machine_save_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            // The label is the selected item's model label, or empty if the adapter is missing.
            EventTracker.trackEventLabel(this, "TimeMachineSave",
                    adapter != null ? adapter.getModelLabels()[selectedIndex] : "");
            // With no face data there is no filter to render, so saving is skipped.
            if (faceBean != null) {
                saveImage();
            }
        }
    }

    /**
     * Progress 0 to 100 becomes a 0.0 to 1.0 strength, e.g. 75 gives 0.75. The hair bar drives
     * mask intensity; any other bar drives base intensity. Before the filter exists the method
     * returns early, so the setProgress calls in bindViews leave both strengths at 0.5.
     */
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filter == null) {
            return;
        }
        final float strength = progress * 1.0f / 100;
        if (seekBar == hairSeekBar) {
            hairStrength = strength;
            filter.setMaskIntensity(hairStrength);
        } else {
            ageStrength = strength;
            filter.setBaseIntensity(ageStrength);
        }
        gpuImageView.requestRender();
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void loadSourceImage() {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            public Bitmap doInBackground(Void... params) {
                // isBuiltInImage is set here on the worker thread and later decides whether a
                // non-VIP user may save.
                if (PhotoSourceBean.SourceType.isBuiltIn(sourceBean.getType())) {
                    // 使用内部选中的图片
                    isBuiltInImage = true;
                    return BitmapFactory.decodeResource(getResources(), sourceBean.getResouceId());
                }

                //外部选取的照片需要自行解码
                return PhotoBitmapDecoder.decodeFromUri(sourceBean);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed decode shows a toast and closes the screen, unless it is already
                // finishing.
                if (bitmap == null) {
                    if(isFinishing()) {
                        return;
                    }
                    Toast.makeText(TimeMachineActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The activity was destroyed while decoding; its cache is gone.
                if (ageBitmapCache == null) {
                    return;
                }
                sourceBitmap = bitmap;
                // The preview shows the plain photo at once; the three jobs below then run, and
                // their callbacks meet in applyFilter.
                showPreview(bitmap);
                applyFaceEffect(bitmap);
                detectFace(bitmap);
                applyHairColor(bitmap);
            }
        }.execute();
    }

    /**
     * Called by the last of the three callbacks to arrive; it ends the loading state and enables
     * the bars, then builds the filter only if face data exists.
     */
    private void applyFilter() {
        if (isFinishing()) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        timeMachineSeekBar.setEnabled(true);
        hairSeekBar.setEnabled(true);
        // face bean 为空时，禁用保存按钮
        if (faceBean == null) {
            // Saving stays disabled and dimmed for the rest of this screen because no later step
            // re-enables it.
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.6f);
            Toast.makeText(TimeMachineActivity.this, R.string.face_detect_fail, Toast.LENGTH_SHORT).show();
        } else {
            filter = new TimeMachineFilterGroup(faceBean, hairBitmap, resultBitmap);
            gpuImageView.setFilter(filter);
        }
    }

    /**
     * Shows the overlay, then on a worker thread rebuilds the filter group with the strengths last
     * set by the bars and renders sourceBitmap through it. The save callback hops to the UI
     * thread: on failure the overlay is hidden, and on success control passes to BigPhotoActivity
     * with the overlay left up.
     */
    private void saveImage() {
        new AsyncTask<String, Integer, Boolean>() {

            @Override public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public Boolean doInBackground(String... params) {
                // This replaces the field used by the live preview, so later seek bar changes act
                // on the new group.
                filter = new TimeMachineFilterGroup(faceBean, hairBitmap, resultBitmap);
                filter.setMaskIntensity(hairStrength);
                filter.setBaseIntensity(ageStrength);
                // process bitmap
                Bitmap bitmap = gpuImageView.getGPUImage().processBitmap(sourceBitmap, filter);
                return ImageSaver.save(TimeMachineActivity.this, bitmap, new SaveCallback() {
                    @Override
                    public void onSaved(boolean success, Uri uri) {
                        if(isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isFinishing()) {
                                    return;
                                }
                                if (!success) {
                                    loadingLayout.setVisibility(View.GONE);
                                    return;
                                }
                                BigPhotoActivity.finishAndStaBigAct(TimeMachineActivity.this);
                            }
                        });
                    }
                });
            }

            @Override public void onPostExecute(Boolean result) {
            }
        }.execute();
    }

    /**
     * The bars get their listener before setProgress, so the defaults go through
     * onProgressChanged, which returns early because no filter exists yet. Both stay disabled
     * until applyFilter.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.timemachine_recyclerview);
        gpuImageView = (GPUImageView) findViewById(R.id.gpuImageView);
        timeMachineSeekBar = (AppCompatSeekBar) findViewById(R.id.timemachine_seekbar);
        hairSeekBar = (AppCompatSeekBar) findViewById(R.id.hair_seekbar);
        loadingLayout = (FrameLayout) findViewById(R.id.loading_layout);

        timeMachineSeekBar.setOnSeekBarChangeListener(this);
        hairSeekBar.setOnSeekBarChangeListener(this);
        timeMachineSeekBar.setProgress(DEFAULT_FACE_VALUE);
        hairSeekBar.setProgress(DEFAULT_HAIR_VALUE);

        timeMachineSeekBar.setEnabled(false);
        hairSeekBar.setEnabled(false);

        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
    }

    /**
     * Position in the list indexes ageImageIds, five images from age_50 to age_90.
     */
    public void initDatas() {
        ageImageIds = new int[]{
                R.drawable.age_50,
                R.drawable.age_60,
                R.drawable.age_70,
                R.drawable.age_80,
                R.drawable.age_90
        };

        adapter = new TimeMachineListAdapter(this, new TimeMachineListener() {
            @Override public void onItemSelected(int position) {
                selectedIndex = position;
                // Selections before the filter is built are recorded but change nothing on screen.
                if (filter != null) {
                    // Resetting the bar also fires onProgressChanged, so base intensity returns to
                    // 0.5 before the overlay changes.
                    timeMachineSeekBar.setProgress(DEFAULT_FACE_VALUE);
                    // 采用内部缓存来快速点击切换图片
                    Bitmap bitmap = ageBitmapCache.get(position);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), ageImageIds[position]);
                        ageBitmapCache.put(position, bitmap);
                    }
                    // change age image
                    faceBean.setBitmap(bitmap);
                    ageStrength = timeMachineSeekBar.getProgress() * 1.0f / 100;
                    // reset filter
                    filter.setBaseIntensity(ageStrength);
                    filter.setOverlayBitmap(bitmap);
                    gpuImageView.requestRender();
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // With no item animator, selection changes redraw list items without animation.
        recyclerView.setItemAnimator(null);
    }

    // face change
    private void applyFaceEffect(Bitmap bitmap) {
        // The helper gets only a weak reference, and the listener stays reachable through this
        // field as long as the activity lives.
        ImageEffectHelper.segmentHair(bitmap, new WeakReference<SegmentCallback>(faceListener));
    }

    // detect face feature.
    private void detectFace(Bitmap bitmap) {
        // default age image use loaded image. not have to re-dencode in an AsyncTask.
        Bitmap ageBitmap = ageBitmapCache.get(2);
        if (ageBitmap == null) {
            ageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.age_70);
            ageBitmapCache.put(2, ageBitmap);
        }
        FaceLandmarkManager.getInstance().detect(ageBitmap, bitmap, new WeakReference<FaceLandmarkCallback>(stasmListener));
    }

    // hair dyeing
    private void applyHairColor(Bitmap bitmap) {
        ImageEffectHelper.applyColorFilter(bitmap, hairColorListener, BACKGROUND_COLOR);
    }

    // 根据原图比例，初始化合适的预览框
    private void showPreview(final Bitmap bitmap) {
        if(bitmap == null) {
            return;
        }
        // Posted so it runs after layout, when gpuImageView has a real width and height to fit
        // against.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int style_width = gpuImageView.getWidth();
                int style_height = gpuImageView.getHeight();
                int img_width = bitmap.getWidth();
                int img_height = bitmap.getHeight();
                // If the image is relatively wider, the width is kept and the height shrinks;
                // otherwise the height is kept. E.g. a 1080x1440 view and a 3000x2000 image: 1.5
                // >= 0.75, height = 1080/3000*2000 + 0.5 = 720.5, giving 720. A 1000x2000 image:
                // 0.5 < 0.75, width = 1440/2000*1000 + 0.5, giving 720.
                if (img_width * 1.0f / img_height >= style_width * 1.0f / style_height) {
                    // 按照预览框定宽
                    style_height = (int) (style_width * 1.0f / img_width * img_height + 0.5f);
                } else {
                    // 按照预览框定高
                    style_width = (int) (style_height * 1.0f / img_height * img_width + 0.5f);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
                params.width = style_width;
                params.height = style_height;
                gpuImageView.setLayoutParams(params);
                gpuImageView.setScaleType(GPUImageFilterBase.ScaleType.FIT_CENTER);
                gpuImageView.setImage(bitmap);
            }
        });
    }
}
