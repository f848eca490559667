/*
 * Shows a chosen photo as a live-wallpaper preview, records a short clip of it through the
 * wallpaper filter and copies that clip into the app's photo folder on request. onCreate reads the
 * launch extras, then either takes the static bitmap handoff for entrance 3 or decodes the photo
 * source in the background. drawToOutput then fits the image to the screen, fitImageToView sizes
 * the preview, and setupFilters chains the loaded filter with a video encoder before startRecord
 * runs. The handler and the save button meet through tempVideoFile and pendingSave, so the export
 * happens whichever of the two comes second.
 */
package com.miritix.camera.android.livewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUVideoEncoderFilter;
import com.miritix.camera.android.filter.utils.ILiveFilter;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.view.WallPaperGpuImageView;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.common.ShootMode;
import com.miritix.camera.android.shoot.common.StoragePaths;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.BitmapUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.util.ScreenUtil;
import com.sq.magic.camera.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * LiveWallpaper Output Activity.
 */

@SuppressWarnings({"NullableProblems", "WeakerAccess", "AccessStaticViaInstance", "unchecked"})
public class WallpaperSaveActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public ImageView toHomeButton;
    public ImageView saveVideoButton;
    public ImageView saveStatusButton;
    public View loadingLayout;
    public WallPaperGpuImageView gpuImageView;

    public PhotoSourceBean photoSource;
    public String zipPath;
    public String packageName;
    // A value of -1 leaves the filter's live speed unchanged. If the extra is missing, it defaults
    // to 0.
    public int speedProgress;
    // The exact value -0.1f leaves the filter's intensity unchanged. If the extra is missing, it
    // defaults to 0.
    public float wallAlpha;
    public Animation rotateAnimation;
    // A screen-sized ARGB_8888 image built by drawToOutput. It is the image that gets previewed,
    // filtered and recorded.
    public Bitmap outputBitmap;

    public GPUVideoEncoderFilter videoEncoder;
    // Set by the handler when recording ends, so a non-null value means a clip is ready to export.
    // Because the field is static, onDestroy clears it so a later instance does not see an old
    // clip.
    public static File tempVideoFile;
    public GPUImageFilterGroup filterGroup;
    public CardView cardView;
    // Static handoff used by entrance 3. drawToOutput recycles whatever bitmap it draws and then
    // sets this field to null.
    public static Bitmap bitmap;
    public MyHandler handler;
    public int entrance;

    //EXTRA
    public static final String ZIP_PATH = "zip_path";

    public static final String PACKAGE_NAME = "package_name";

    public static final String SPEED_PROGRESS = "speed_progress";

    public static final String WALL_ALPHA = "wall_alpha";

    // Set when the user taps save before the recording exists. The handler then exports as soon as
    // the file arrives.
    public boolean pendingSave = false;
    // Keeps exportVideo from copying more than once per activity, because both the click path and
    // the handler can call it.
    public boolean videoSaved = false;


    // Packs the arguments as extras that onCreate reads back, and starts the screen for a result
    // with the given request code.
    public static void startWallpaperSaveActivity(Activity activity, PhotoSourceBean photoSource, String packageName, String zipPath, int speedProgress
            , float wallAlpha, int entrance, int request) {
        Intent intent = new Intent(activity, WallpaperSaveActivity.class);
        intent.putExtra("res_bean", photoSource);
        intent.putExtra(ZIP_PATH, zipPath);
        intent.putExtra(PACKAGE_NAME, packageName);
        intent.putExtra(SPEED_PROGRESS, speedProgress);
        intent.putExtra(WALL_ALPHA, wallAlpha);
        intent.putExtra("extra_entrance", entrance);
        activity.startActivityForResult(intent, request);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        handler = new MyHandler(this);
        entrance = intent.getIntExtra("extra_entrance", -1);
        photoSource = IntentExtras.getResBean(intent);
        zipPath = intent.getStringExtra(ZIP_PATH);
        packageName = intent.getStringExtra(PACKAGE_NAME);
        speedProgress = intent.getIntExtra(SPEED_PROGRESS, 0);
        wallAlpha = intent.getFloatExtra(WALL_ALPHA, 0);
        // Entrance 3 may hand over its image through the static bitmap instead of a photo source
        if (photoSource == null && entrance != 3) {
            finish();
            return;
        }

        setContentView(R.layout.activity_wallpager_save_layout);

        bindViews();
        // Entrance 3 with a bitmap already handed over skips decoding. In every other case the
        // photo source is decoded off the main thread.
        if (entrance == 3 && bitmap != null) {
            showBitmap(bitmap);
        } else {
            loadImage();
        }

    }

    public void loadingAnim(boolean boo) {
        // The rotation is loaded once and reused for every later start and stop.
        if (rotateAnimation == null)
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        if (boo) {
            saveVideoButton.startAnimation(rotateAnimation);
        } else {
            saveVideoButton.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                gpuImageView.destroy();
                finish();
                break;
            }
            case R.id.to_home_iv: {
                HomeActivity.startActivityWithSingleTop(this, 2);
                break;
            }
            case R.id.save_video_iv: {
               // A recorded file is copied right away. Otherwise the save is only marked as
               // pending and a spinner is shown until the handler finishes it.
               if (tempVideoFile != null) {
                   String path=tempVideoFile.getPath();

                   exportVideo(path);
               } else {
                   pendingSave = true;
                   saveVideoButton.setImageResource(R.mipmap.loding_whilte_icon);
                   loadingAnim(true);
               }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // After the static clip reference is cleared, the temporary directory is deleted through
        // FileUtils.
        tempVideoFile = null;
        FileUtils.deleteFile(StoragePaths.tempDir);
    }

    public final void bindViews() {
        backButton = (ImageView) findViewById(R.id.back);
        toHomeButton = (ImageView) findViewById(R.id.to_home_iv);
        saveVideoButton = (ImageView) findViewById(R.id.save_video_iv);
        saveStatusButton = (ImageView) findViewById(R.id.save_status_iv);
        loadingLayout = findViewById(R.id.loading_layout);
        cardView = (CardView) findViewById(R.id.card_image);
        backButton.setOnClickListener(this);
        toHomeButton.setOnClickListener(this);
        saveVideoButton.setOnClickListener(this);

        gpuImageView = (WallPaperGpuImageView) findViewById(R.id.gpuImageView);
    }

    public void startRecord() {
        // Recording starts 1500 ms after the filters are set. Message 1 is sent 5000 ms after
        // that, so it arrives about 6.5 s after setup and ends the recording window.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoEncoder.videoRecord(ShootMode.LIVEWALLPAPER);
                handler.sendEmptyMessageDelayed(1, 5 * 1000);
            }
        }, 1500);
    }

    public final void fitImageToView() {
        // Shrinks one side of the view so that it matches the image's aspect ratio. For example, a
        // 1080x1920 view (ratio 0.5625) with a 1080x2160 image (ratio 0.5) takes the else branch:
        // w = 1920/2160*1080 + 0.5 = 960.5, which truncates to 960, and the height stays 1920.
        // Adding 0.5 before the int cast rounds to the nearest pixel.
        int w = gpuImageView.getWidth(), h = gpuImageView.getHeight()
                , imgW = outputBitmap.getWidth(), imgH = outputBitmap.getHeight();

        float redio = w * 1.0f / h;
        float imgRedio = imgW * 1.0f / imgH;
        // An image that is as wide as the view, or wider in ratio, keeps the full width and gets a
        // smaller height.
        if (imgRedio >= redio) {
            h = (int) (w * 1.0f / imgW * imgH + 0.5f);
        } else {
            w = (int) (h * 1.0f / imgH * imgW + 0.5f);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
        params.width = w;
        params.height = h;
        gpuImageView.setLayoutParams(params);
        gpuImageView.setScaleType(GPUImageFilterBase.ScaleType.FIT_CENTER);
        gpuImageView.setImage(outputBitmap);
        loadingLayout.setVisibility(View.GONE);
        showSaveStatus();
        // The filters are set up only after the image has been set on the view. Recording
        // therefore starts on a view that already shows it.
        setupFilters();
    }

    public final void showBitmap(Bitmap bitmap) {
        drawToOutput(bitmap);
        // On this path showBitmap runs straight from onCreate, before the view has been laid out
        // and while its size is still zero. Sizing is therefore put off by 800 ms.
        if (entrance == 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fitImageToView();
                }
            }, 800);
        } else {
            fitImageToView();
        }
    }

    public final void setupFilters() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter imageFilter = FilterPluginLoader.loadFilter(WallpaperSaveActivity.this, zipPath, packageName);
                // Applying a speed requires the loaded filter to implement ILiveFilter.
                if (speedProgress != -1) {
                    ((ILiveFilter) imageFilter).setLiveSpeed(speedProgress);
                }
                // The check compares the float exactly against the -0.1f marker, so any other
                // value, including 0, sets the intensity.
                if (wallAlpha != -0.1f) {
                    imageFilter.setIntensity(wallAlpha);
                }
                filterGroup = new GPUImageFilterGroup();
                videoEncoder = new GPUVideoEncoderFilter();

                filterGroup.addFilter(imageFilter);
                // The encoder is added after the loaded filter, so it is the last filter in the
                // group.
                filterGroup.addFilter(videoEncoder);
                gpuImageView.setFilter(filterGroup);
                cardView.setCardElevation(DensityUtil.dpToPx(WallpaperSaveActivity.this, 5.0f));
                cardView.setRadius(DensityUtil.dpToPx(WallpaperSaveActivity.this, 5.0f));
                startRecord();
            }
        });

    }

    public final void loadImage() {
        // Decoding runs on a background thread, and the UI work happens in onPostExecute.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                return PhotoBitmapDecoder.decodeFromPath(photoSource);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Nothing is set up once the activity is finishing. A failed decode closes the
                // screen with a toast.
                if (isFinishing()) {
                    return;
                }
                if (bitmap == null) {
                    Toast.makeText(WallpaperSaveActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                showBitmap(bitmap);
            }
        }.execute();
    }

    public final void showSaveStatus() {
        saveStatusButton.setImageResource(R.drawable.ic_confirm_1);
    }

    // Holds the activity only through a weak reference, so delayed messages do not keep a
    // destroyed screen alive. Messages that are still queued are removed in onDestroy.
    public static class MyHandler extends Handler {

        public WeakReference<WallpaperSaveActivity> activityRef;

        public MyHandler(WallpaperSaveActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WallpaperSaveActivity sanpRandomActivity = activityRef.get();
            if (sanpRandomActivity == null) return;
            if (msg.what == 1) {
                // The second videoRecord call, made when the recording window closes, returns the
                // file that gets kept. The first call, in startRecord, ignores its return value.
                tempVideoFile = sanpRandomActivity.videoEncoder.videoRecord(ShootMode.LIVEWALLPAPER);
                if (tempVideoFile != null) {
                    // Exports only if the user has already tapped save. Otherwise a later tap
                    // exports through onClick.
                    if (sanpRandomActivity.pendingSave) {
                        sanpRandomActivity.exportVideo(tempVideoFile.getPath());
                        sanpRandomActivity.loadingAnim(false);
                    }
                }
            }
        }
    }

    public final void exportVideo(String videoPath) {
        if (!videoSaved) {
            videoSaved = true;
            String timeStamp = ImageSaver.formatTime(System.currentTimeMillis());
            // The target name is the app's photo folder plus a fixed prefix, the formatted current
            // time and .mp4.
            String fullPath = AppConstants.appPhotoPath + File.separator + "AplusCamera__" + "wallpager_" + timeStamp + ".mp4";
            FileUtils.copyFile(videoPath, fullPath);
            Toast.makeText(WallpaperSaveActivity.this, R.string.save_wallpager_video_success, Toast.LENGTH_SHORT).show();
            saveVideoButton.setImageResource(R.mipmap.gif_save_ok);
	            File resultFile = new File(fullPath);
            // The media scanner broadcast lets gallery apps list the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(resultFile)));
        }
    }

    public final void drawToOutput(Bitmap bitmap) {
        // Copies the source into a bitmap the size of the screen. srcRect is first adjusted by
        // BitmapUtil to the screen's aspect ratio p (for a 1080x1920 screen, p = 0.5625), and the
        // result is drawn scaled into the full destination rectangle.
        Rect dstRect = new Rect(0, 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        outputBitmap = Bitmap.createBitmap(ScreenUtil.screenWidth, ScreenUtil.screenHeight, Bitmap.Config.ARGB_8888);
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float p = 1.0f * ScreenUtil.screenWidth / ScreenUtil.screenHeight;

        BitmapUtil.cropToAspectRatio(srcRect, p);
        new Canvas(outputBitmap).drawBitmap(bitmap,
                srcRect, dstRect,
                new Paint(Paint.ANTI_ALIAS_FLAG));
        // The input is recycled here, so callers must not use it after this call. The static
        // handoff is cleared whether or not the input was that bitmap.
        bitmap.recycle();
        WallpaperSaveActivity.bitmap = null;
    }
}
