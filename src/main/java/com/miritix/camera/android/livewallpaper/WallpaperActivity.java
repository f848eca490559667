/*
 * Lets the user pick a live filter for a photo, preview it on a GPU view, set its intensity and
 * speed, and then install the app's GL live wallpaper service. The photo is decoded in the
 * background, or taken from the static bitmap when entered from the editor. It is cropped to the
 * screen's aspect ratio and fitted into the preview, and choosing a filter in the adapter resyncs
 * the two sliders. The set button either broadcasts the change to a running service, or opens the
 * system live wallpaper chooser with request 1. When that result or the change broadcast arrives,
 * saveWallpaper opens the save screen with request 2; the saving and changeHandled flags let this
 * happen only once until that screen returns.
 */
package com.miritix.camera.android.livewallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.edit.filter.utils.FilterSelectListener;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.ILiveFilter;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.adapter.WallpaperAdapter;
import com.miritix.camera.android.livewallpaper.service.GlWallpaperService;
import com.miritix.camera.android.livewallpaper.view.WallPaperGpuImageView;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.BitmapUtil;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.util.ServiceChecker;
import com.miritix.camera.android.util.TaskRunner;
import com.sq.magic.camera.R;

import java.util.List;

/**
 * description ：动态壁纸
 */

public class WallpaperActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * This activity registers for this action, and sendWallPaperChangeBrocast sends it.
     */
    public static final String ACTION_WALLPAPER_CHANGE_SUCCESS = "action.wallpaper.change.success";

    private PhotoSourceBean photoSource;
    private GPUImageFilter filter;
    private int liveSpeed = -1;//-1未改变
    /**
     * Stays at -0.1 until the alpha slider reports progress; it is passed as is to the save
     * screen.
     */
    private float intensity = -0.1f;

    private RecyclerView recyclerView;
    private WallPaperGpuImageView gpuImageView;
    private LinearLayout identifyLayout;
    private AppCompatSeekBar alphaSeekBar;
    private AppCompatSeekBar speedSeekBar;
    private WallpaperAdapter adapter;
    private View alphaLayout;
    private View speedLayout;
    private View loadingLayout;
    private View completeLayout;
    private ImageView completeIcon;

    private boolean completeShown;

    /**
     * Static, so callers can hand in a bitmap before starting the activity, as the editor entrance
     * does. It is copied for the save screen, and recycled and cleared in onDestroy.
     */
    public static Bitmap bitmap;
    /**
     * Screen-sized copy of the photo, shown in the preview and given to the wallpaper service.
     */
    private Bitmap fittedBitmap;
    /**
     * Name of the last filter applied; the set button uses it to tell a new selection from a
     * resend of settings.
     */
    private String currentPath;

    private IntentFilter receiverFilter;
    private WallpaperChangeReceiver changeReceiver;
    /**
     * Set when the save screen is opened and cleared when it returns with request 2, so it opens
     * only once.
     */
    private boolean saving = false;
    /**
     * Read from "extra_entrance"; it is -1 when that extra is missing.
     */
    private int entrance;
    public static final int ENTRACE_HOME_CAMER = 2;
    public static final int ENTRACE_EDIT = 3;
    public static final int ENTRACE_HOME_EDIT = 1;
    /**
     * Lets only the first change broadcast start saveWallpaper until the save screen returns.
     */
    private boolean changeHandled = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The editor entrance may arrive without a photo source because it can use the static
        // bitmap; every other entrance needs a source.
        entrance = intent.getIntExtra("extra_entrance", -1);
        photoSource = IntentExtras.getResBean(intent);
        if (photoSource == null && entrance != ENTRACE_EDIT) {
            finish();
            return;
        }

        setContentView(R.layout.activity_wallpaper_layout);
        bindViews();

        EventTracker.trackEvent(this, "WallEditEnt");
        // If a bitmap was handed in, decoding is skipped; otherwise the photo is loaded in the
        // background.
        if (entrance == ENTRACE_EDIT && bitmap != null) {
            loadingLayout.setVisibility(View.GONE);
            setupBitmap(bitmap);
        } else
            loadPhoto();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on a visible completion overlay only hides the overlay and consumes the key.
            if (completeShown && completeLayout.getVisibility() == View.VISIBLE) {
                completeLayout.setVisibility(View.GONE);
                return true;
            } else {
                // From the editor entrance, the home activity is brought forward before the
                // default back handling runs.
                if (entrance == ENTRACE_EDIT)
                    HomeActivity.startActivityWithSingleTop(this, 2);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerChangeReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver is nulled after unregistering, so the next onStart creates a fresh one.
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
            changeReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.setIconAnimationEnabled(true);

        // Clearing the static bitmap makes a later editor entry without a new bitmap fall back to
        // loadPhoto.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        filter = null;

        AppLogger.logInfo("TAG", "--------------------WallpaperActivity-onDestroy");
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.wallpaper_recyclerview);
        gpuImageView = (WallPaperGpuImageView) findViewById(R.id.gpuImageView);
        identifyLayout = (LinearLayout) findViewById(R.id.identify_layout);
        alphaSeekBar = (AppCompatSeekBar) findViewById(R.id.wallper_alpha_seekbar);
        speedSeekBar = (AppCompatSeekBar) findViewById(R.id.wallper_wallper_speed);
        alphaLayout = findViewById(R.id.alpha_layout);
        speedLayout = findViewById(R.id.speed_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        completeLayout = findViewById(R.id.set_wallpaper_complete_layout);
        completeIcon = (ImageView) findViewById(R.id.wallpaper_complete_icon);

        // The sliders stay hidden until initDatas has a filter to adjust.
        alphaLayout.setVisibility(View.GONE);
        speedLayout.setVisibility(View.GONE);

        alphaSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar.setOnSeekBarChangeListener(this);

        completeLayout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.back1).setOnClickListener(this);
        findViewById(R.id.set_wallpaper).setOnClickListener(this);
        findViewById(R.id.function_name).setOnClickListener(this);
    }

    @SuppressWarnings({"UnusedAssignment", "unchecked"})
    public void initDatas() {
        // The filter list is read on the calling thread, which is the main thread when called
        // through setupBitmap.
        List<LiveFilterBean> fxBeanList = ResourceDatabase.getInstance(this).liveFilterDao().getAllFilters();
        adapter = new WallpaperAdapter(this, fxBeanList, new FilterSelectListener() {
            @Override
            public void onFilterSelected(GPUImageFilter newFilter, int oldPosition, boolean isBy) {
                // isBy decides whether the sliders are reset from the new filter's own values; the
                // panels are shown either way.
                setFilter(newFilter);
                gpuImageView.setFilter(filter);
                alphaLayout.setVisibility(View.VISIBLE);
                speedLayout.setVisibility(View.VISIBLE);
                updateAlpha(isBy);
                updateSpeed(isBy);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        // The preview starts with the adapter's current selection, and true makes the sliders show
        // that filter's values.
        filter = adapter.createSelectedFilter();
        gpuImageView.setFilter(filter);

        alphaLayout.setVisibility(View.VISIBLE);
        speedLayout.setVisibility(View.VISIBLE);
        updateAlpha(true);
        updateSpeed(true);
    }

    private void updateSpeed(boolean isSelf) {
        // Only ILiveFilter exposes a speed; for other filters the speed slider keeps its previous
        // progress.
        if (filter instanceof ILiveFilter && isSelf) {
            int speed = ((ILiveFilter) filter).getLiveSpeed();
            speedSeekBar.setProgress(speed);
        }
    }

    private void updateAlpha(boolean isSelf) {
        if (FilterPluginLoader.supportsIntensity(filter)) {
            alphaSeekBar.setVisibility(View.VISIBLE);
            if (filter != null && isSelf) {
                // Intensity in 0 to 1 maps to progress 0 to 100, clamped and truncated: 0.655
                // gives 65, and 1.3 gives 100.
                alphaSeekBar.setProgress((int) (Math.min(100f, Math.max(0f, filter.getIntensity() * 100f))));
            }
        } else {
            alphaSeekBar.setVisibility(View.GONE);
        }
    }

    private void loadPhoto() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                // Decoding runs off the main thread; onPostExecute runs back on the UI side.
                return PhotoBitmapDecoder.decodeFromPath(photoSource);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Nothing is set up once the activity is closing.
                if (isFinishing())
                    return;
                // A failed decode shows a toast and closes the screen.
                if (bitmap == null) {
                    Toast.makeText(WallpaperActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                setupBitmap(bitmap);
            }
        }.execute();
    }

    private void setupBitmap(Bitmap bitmap) {
        // Order matters: initDatas sets the filter and adapter, composeFittedBitmap fills
        // fittedBitmap, and fitPreview reads that field.
        initDatas();
        composeFittedBitmap(bitmap);
        fitPreview(fittedBitmap);
        registerChangeReceiver();
    }

    private void composeFittedBitmap(Bitmap bitmap) {
        Rect screenRect = new Rect(0, 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        fittedBitmap = Bitmap.createBitmap(ScreenUtil.screenWidth, ScreenUtil.screenHeight, Bitmap.Config.ARGB_8888);

        Rect dimageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // dimageRect goes to cropToAspectRatio with the screen's width/height ratio and is then
        // used as the source rectangle, drawn stretched onto the full screen rectangle.
        BitmapUtil.cropToAspectRatio(dimageRect, ScreenUtil.screenWidth * 1f / ScreenUtil.screenHeight);

        Canvas canvas = new Canvas(fittedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bitmap, dimageRect, screenRect, paint);
    }

    private void fitPreview(final Bitmap bitmap) {
        if (bitmap == null)
            return;

        // Posting waits until layout has run, so the view's width and height are known. The
        // runnable reads the fittedBitmap field, and the parameter is used only for the null
        // check.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int w1 = gpuImageView.getWidth();
                int h1 = gpuImageView.getHeight();

                int w2 = fittedBitmap.getWidth();
                int h2 = fittedBitmap.getHeight();

                float r1 = w2 * 1f / h2;
                float r2 = w1 * 1f / h1;

                int w3, h3;

                // Fits the bitmap inside the view while keeping its ratio. For a 1080x1600 view
                // (0.675) and a 1080x1920 bitmap (0.5625), the bitmap is relatively taller, so h3
                // = 1600 and w3 = 1600 / 1920 * 1080 + 0.5, truncated to 900.
                if (r1 >= r2) {
                    w3 = w1;
                    h3 = (int) (1.0f * w1 / w2 * h2 + 0.5f);
                } else {
                    h3 = h1;
                    w3 = (int) (1.f * h1 / h2 * w2 + 0.5f);
                }


                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
                lp.width = w3;
                lp.height = h3;


                gpuImageView.setLayoutParams(lp);
                gpuImageView.setScaleType(GPUImageFilterBase.ScaleType.FIT_CENTER);
                gpuImageView.setImage(fittedBitmap);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated taps on the same id within the debounce window are ignored.
        if (ClickUtil.isFastClick(id))
            return;

        if (id == R.id.back || id == R.id.back1) {
            EventTracker.trackEvent(this, "BackHomeCli");
            if (entrance == ENTRACE_EDIT)
                HomeActivity.startActivityWithSingleTop(this, 2);
            finish();
        } else if (id == R.id.set_wallpaper || id == R.id.function_name) { //设置
            // The adapter exists only after the photo has been set up, so taps before that do
            // nothing.
            if (adapter == null)
                return;

            boolean hasWallpaperService = ServiceChecker.isServiceRunning(this, GlWallpaperService.class.getName());
            float speed = PreferenceConfig.getLiveWallpaperSpeedValue();
            float alpha = PreferenceConfig.getLiveWallpaperAlphaValue();
            String pkgName = adapter.getSelectedName();
            // The wallpaper is applied when the selection differs from the last one applied, or
            // when the service is not running. Otherwise it is applied only if a saved speed or
            // alpha differs from the sliders: saved alpha 0.5 with the slider at 60 gives 0.6, so
            // it reapplies. The float comparisons are exact.
            if (!TextUtils.isEmpty(pkgName) && (!pkgName.equals(currentPath) || !hasWallpaperService))
                applyWallpaper(hasWallpaperService, pkgName);
            else if (!TextUtils.isEmpty(pkgName) && pkgName.equals(currentPath) && (speed != speedSeekBar.getProgress() || alpha != (alphaSeekBar.getProgress() * 1.0f / 100))) {
                applyWallpaper(hasWallpaperService, pkgName);
            }
        } else if (id == R.id.set_wallpaper_complete_layout) {
            if (completeShown && completeLayout.getVisibility() == View.VISIBLE)
                completeLayout.setVisibility(View.GONE);
        }
    }

    private void applyWallpaper(boolean hasWallpaperService, String pkgName) {
        // The applied name is recorded first, so the next tap can tell it is the same selection.
        currentPath = pkgName;
        // The service takes the bitmap through a static field, and a copy is also saved in the
        // background.
        GlWallpaperService.bitmap = fittedBitmap;
        saveBitmapAsync(GlWallpaperService.bitmap);
        PreferenceConfig.setLiveWallpaperSpeedValue(speedSeekBar.getProgress());
        // Alpha is stored as a fraction: progress 60 becomes 0.6.
        PreferenceConfig.setLiveWallpaperAlphaValue(alphaSeekBar.getProgress() * 1.0f / 100);
        EventTracker.trackEventValues(this, "WallpaperSetCli", pkgName, speedSeekBar.getProgress() + "", alphaSeekBar.getProgress() + "");
        // A running service is told by broadcast. Otherwise the name is stored and the system
        // chooser opens with request 1, whose result leads to saveWallpaper.
        if (hasWallpaperService)
            GlWallpaperService.sendWallPaperChangeBrocast(this, pkgName);
        else {
            PreferenceConfig.setLiveWallpaperPkgName(pkgName);
            setLiveWallpaper(this, 1);
        }
    }

    private void saveBitmapAsync(final Bitmap bitmap) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the TaskRunner, so the UI thread does not wait for the file write.
                ImageSaver.save(bitmap);
            }
        });
    }

    /**
     * The broadcast reaches WallpaperChangeReceiver while this activity is registered, and that
     * starts saveWallpaper.
     */
    public static void sendWallPaperChangeBrocast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_WALLPAPER_CHANGE_SUCCESS);
        context.sendBroadcast(intent);
    }


    public static void setLiveWallpaper(Activity act, int request) {
        try {
            Intent intent = new Intent();
            // Opens the system live wallpaper chooser with this app's GlWallpaperService
            // preselected; any failure is only printed.
            intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(act.getApplicationContext().getPackageName(), GlWallpaperService.class.getCanonicalName()));
            act.startActivityForResult(intent, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWallPaperActivity(Context context, PhotoSourceBean resBean, int entrance) {
        Intent intent = new Intent(context, WallpaperActivity.class);
        intent.putExtra("res_bean", resBean);
        // onCreate reads this extra back as the entrance.
        intent.putExtra("extra_entrance", entrance);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is handled whatever the result code. The 500 ms delay runs saveWallpaper after
        // returning from the chooser.
        if (requestCode == 1) {
            if(gpuImageView != null){
                gpuImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveWallpaper();
                    }
                }, 500);
            }
        } else if(requestCode == 2){
            // The save screen has returned, so both one-shot guards are cleared and a later apply
            // can open it again.
            saving = false;
            changeHandled = false;
        }
    }

    /**
     * Synchronized, and guarded by saving, so the delayed result and the broadcast can't both open
     * the save screen.
     */
    private synchronized void saveWallpaper(){
        LiveFilterBean resourceBean = adapter.getSelectedItem();
        if (resourceBean != null && !saving) {
            saving = true;

            String pkgName = resourceBean.getPackageName();
            String zipPath = resourceBean.getZipPath();
            if (bitmap != null && !bitmap.isRecycled())
                WallpaperSaveActivity.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Passes the slider values, or their initial values if no slider reported progress,
            // and request 2, whose result clears the guards.
            WallpaperSaveActivity.startWallpaperSaveActivity(this, photoSource, pkgName, zipPath, liveSpeed, intensity, entrance, 2);
        }

        // The success event is logged even when the guard skipped opening the save screen.
        if (adapter != null)
            EventTracker.trackEventValues(this, "WallpaperSetSuccess", adapter.getSelectedName(), speedSeekBar.getProgress() + "", alphaSeekBar.getProgress() + "");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Progress is ignored until a filter exists. It also fires when updateAlpha or updateSpeed
        // set the progress and the value changes, so the fields follow the selected filter.
        if (filter != null) {
            if (seekBar == speedSeekBar) {
                if (filter instanceof ILiveFilter) {
                    liveSpeed = i;
                    ((ILiveFilter) filter).setLiveSpeed(i);
                }

            } else if (seekBar == alphaSeekBar) {
                // Progress 65 becomes intensity 0.65.
                intensity = (float) i / 100;
                filter.setIntensity(intensity);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void setFilter(GPUImageFilter newFilter) {
        filter = newFilter;
    }

    //BroadCast
    private void registerChangeReceiver() {
        if (changeReceiver == null)
            changeReceiver = new WallpaperChangeReceiver();

        if (receiverFilter == null)
            receiverFilter = new IntentFilter();

        // The same action is added to the same filter each time this runs; onStart and setupBitmap
        // both call it.
        receiverFilter.addAction(ACTION_WALLPAPER_CHANGE_SUCCESS);
        registerReceiver(changeReceiver, receiverFilter);
    }

    private class WallpaperChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;
            String action = intent.getAction();
            if (TextUtils.equals(action, ACTION_WALLPAPER_CHANGE_SUCCESS)) {
                // Only the first broadcast is handled until request 2 clears changeHandled.
                if (changeHandled)
                    return;
                changeHandled = true;
                AppLogger.logInfo("TAG", "--------------------WallPaperChangeSuccessBrocastReceiver:onReceive:" + action);

                saveWallpaper();
            }
        }
    }
}
