/*
 * Shows a just-captured photo or video for confirmation, then lets the user retake, edit, share or
 * save it. onCreate reads the media type, path, filter name, image scale mode and orientation from
 * the launching Intent. initViews must run before setupPreview, because setupPreview styles and
 * fills the views it looks up. Photos are shown in an ImageView added to the container, and videos
 * in a looping VideoView sized from the file's metadata. onClick branches on previewType for each
 * button, and the paused flag links onPause to onStart so a paused video restarts.
 */
package com.miritix.camera.android.shoot;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.common.StoragePaths;
import com.miritix.camera.android.shoot.utils.DisplayUtil;
import com.miritix.camera.android.shoot.utils.FileProviderUtil;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.FileUtils;
import com.sq.magic.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public ImageView shareButton;
    public ImageView saveButton;
    /**
     * Holds PREVIEW_PHOTO or PREVIEW_VIDEO, and defaults to PREVIEW_PHOTO when the launching
     * intent carries no extra.
     */
    public int previewType;
    public final static int PREVIEW_PHOTO = 0;
    public final static int PREVIEW_VIDEO = 1;
    public String previewPath, videoDuration,artFilterName;
    public VideoView videoView;
    public RelativeLayout previewContainer;
    /**
     * Set by onPause and cleared by onStart once it has restarted the video.
     */
    public boolean paused = false;
    public TextView backText, shareText, pageTitle, galleryBack;
    /**
     * imageType 0 stretches the photo with FIT_XY, and any other value uses FIT_START.
     * photoOrientation is read as degrees, and only 0, 90, 180 or 270 produce an EXIF orientation
     * tag in saveMedia.
     */
    public int previewMarginTop, previewMarginBottom, imageType,photoOrientation;

    /**
     * Static accessor used by the completion listener in videoPlayer to reach this activity's
     * state.
     */
    public static String getPreviewPath(PreviewActivity activity) {
        return activity.previewPath;
    }

    public static VideoView getVideoView(PreviewActivity activity) {
        return activity.videoView;
    }

    /**
     * Gets the media uri.
     *
     * @param cxt  the ctx
     * @param file the file
     * @return the image content uri
     */
    public static Uri getImageContentUri(Context cxt, File file) {
        String filePath = file.getAbsolutePath();
        // Looks for a MediaStore image row whose DATA column equals the file's absolute path.
        Cursor cursor = cxt.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{filePath},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // With no row, an existing file is inserted into MediaStore and the insert's uri is
            // returned. A missing file yields null, which callers pass on into the PhotoSourceBean
            // unchecked.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return cxt.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    public final void setupPreview() {
        AnalyticsEvents.logEventPairs("shooting_confirm_page_show");
        // The stored margins choose the colour scheme. A zero top margin makes the title white,
        // otherwise black. A zero bottom margin tints the retake and confirm icons and labels
        // white, otherwise black.
        previewMarginTop = PrefsUtil.getInt(PreviewActivity.this, "preview_margin_top");
        previewMarginBottom = PrefsUtil.getInt(PreviewActivity.this, "preview_margin_bottom");
        switch (previewType) {
            case PREVIEW_PHOTO:
                if (previewMarginTop == 0) {
                    pageTitle.setTextColor(Color.WHITE);
                } else {
                    pageTitle.setTextColor(Color.BLACK);
                }
                if (previewMarginBottom == 0) {
                    DisplayUtil.tintImage(R.mipmap.ic_take_once_more, R.color.icon_white, backButton, this);
                    DisplayUtil.tintImage(R.mipmap.ic_confirm_this, R.color.icon_white, shareButton, this);
                    backText.setTextColor(Color.WHITE);
                    shareText.setTextColor(Color.WHITE);
                } else {
                    DisplayUtil.tintImage(R.mipmap.ic_take_once_more, R.color.icon_black, backButton,this);
                    DisplayUtil.tintImage(R.mipmap.ic_confirm_this, R.color.icon_black, shareButton, this);
                    backText.setTextColor(Color.BLACK);
                    shareText.setTextColor(Color.BLACK);
                }
                saveButton.setVisibility(View.GONE);// 图片不需要保存操作
                saveButton.setImageResource(R.mipmap.preview_complete_beauty_icon);

                // The layout params are read only after addView, because a view has none until it
                // is added; RelativeLayout then supplies its own params type, which makes the cast
                // valid.
                ImageView imageView = new ImageView(this);
                imageView.setImageURI(Uri.parse(previewPath));
                if (imageType == 0)
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                else
                    imageView.setScaleType(ImageView.ScaleType.FIT_START);
                previewContainer.addView(imageView);
                RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                parames.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                parames.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                // Only the top margin is applied, which pushes the image down by the stored
                // amount.
                parames.topMargin = previewMarginTop;
                imageView.setLayoutParams(parames);
                break;
            case PREVIEW_VIDEO:
                saveButton.setImageResource(R.mipmap.photo_download_icon);
                shareButton.setImageResource(R.mipmap.preview_share);
                // The width and height read here decide whether playback starts at all. If either
                // is missing, no VideoView is created and videoView stays null, which onStart and
                // onDestroy check for.
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                try {
                    retr.setDataSource(previewPath);
                    String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    if(height != null && width != null) {
                        // videoPlayer must run before setVideoSize, because setVideoSize replaces
                        // the layout params of the VideoView created here.
                        videoPlayer();//开始播放视频
                        //获取视频时长
                        videoDuration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        setVideoSize(width, height);

                    }
                } catch (Exception e) {
                    // Any failure, such as an unreadable path or non-numeric dimensions thrown by
                    // setVideoSize, is only logged and leaves the preview empty.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public final void initViews() {
        previewContainer = (RelativeLayout) findViewById(R.id.preview_container);
        backButton = (ImageView) findViewById(R.id.preview_back_iv);
        shareButton = (ImageView) findViewById(R.id.preview_share_iv);
        saveButton = (ImageView) findViewById(R.id.preview_save_iv);
        galleryBack = (TextView) findViewById(R.id.iv_gall_back);
        pageTitle = (TextView) findViewById(R.id.tv_page_title);
        backText = (TextView) findViewById(R.id.tv_preview_back);
        shareText = (TextView) findViewById(R.id.tv_preview_share);
        // Each of the six clickable views routes to onClick, which dispatches on the view id.
        galleryBack.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    public final void saveMedia() {

        try {
            // The destination is the app photo directory plus a fixed prefix and a formatted
            // timestamp. The extension is .jpg for photos and .mp4 for anything else.
            String destPath = AppConstants.appPhotoPath + File.separator + "AplusCamera_" + ImageSaver.formatTimestamp(System.currentTimeMillis()) + (previewType == PREVIEW_PHOTO ? ".jpg" : ".mp4");
            OutputStream os = null;
            String SrcPath = previewPath;
            if (previewType == PREVIEW_PHOTO) {
                // The photo is decoded to a bitmap and re-encoded instead of being copied. Its
                // orientation is therefore written separately afterwards as an EXIF tag.
                Bitmap bp = BitmapFactory.decodeFile(SrcPath);
                byte[] buffer = ImageSaver.bitmapToBytes(bp, 100);
                FileUtils.prepareFile(destPath, false);
                os = new FileOutputStream(destPath);
                os.write(buffer);
                os.flush();
                os.close();

                // EXIF is opened on the destination file, so the stream above must already be
                // closed. saveAttributes then rewrites that file in place.
                ExifInterface srcAttrs = new ExifInterface(destPath);
                // For example, photoOrientation 90 becomes ORIENTATION_ROTATE_90. Values outside
                // the four handled ones leave the orientation tag unset.
                if (photoOrientation == 0) {
                    srcAttrs.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                } else if (photoOrientation == 90) {
                    srcAttrs.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                } else if (photoOrientation == 180) {
                    srcAttrs.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
                } else if (photoOrientation == 270) {
                    srcAttrs.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
                }

                // EXIF expects this colon-separated date layout. Locale.US keeps the digits ASCII
                // whatever the device locale.
                srcAttrs.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())));

                srcAttrs.setAttribute(ExifInterface.TAG_MAKE, "AplusCamera");
                srcAttrs.saveAttributes();

            } else if (previewType == PREVIEW_VIDEO) {
                FileUtils.copyFile(SrcPath, destPath);
            }

            File srcFile = new File(destPath);
            Toast.makeText(PreviewActivity.this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
            // The media scanner broadcast makes the new file visible to gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(srcFile)));
            // Only a saved video reports RESULT_OK to the caller, carrying the save_video flag. A
            // photo save just finishes.
            if (previewType == PREVIEW_VIDEO) {
                Intent intent = new Intent(PreviewActivity.this, HomeActivity.class);
                intent.putExtra("save_video", true);
                setResult(RESULT_OK, intent);
            }

            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.preview_share_iv:
            case R.id.tv_preview_share:
                AnalyticsEvents.logEventPairs("just_this_one_click");
                // Confirming a photo hands its MediaStore uri and path to the photo editor with
                // mode 3, then closes this preview.
                if (previewType == PREVIEW_PHOTO) {
                    Uri uri = getImageContentUri(this, new File(previewPath));

                    PhotoSourceBean bean = new PhotoSourceBean();
                    bean.setDegree(0);
                    bean.setPath(previewPath);
                    bean.setDate(System.currentTimeMillis());
                    bean.setUri(uri);

                    PhotoEditActivity.startPhotoEditActivity(this, bean, 3);
                    onBackPressed();
                } else {
                    // A video is shared as a FileProvider uri with a read grant through a chooser.
                    // The preview closes even if building the share intent throws.
                    EventTracker.trackEvent(this, "ForwardCli");
                    try {
                        Uri uri = FileProviderUtil.getUriForFile(this, new File(previewPath));
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.getExtras().getString(Intent.EXTRA_STREAM);
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onBackPressed();

                }


                break;
            case R.id.iv_gall_back:
            case R.id.preview_back_iv:
            case R.id.tv_preview_back:
                // Retake only closes this screen, returning to whatever launched it.
                AnalyticsEvents.logEventPairs("retake_photo_click");
                onBackPressed();
                break;
            case R.id.preview_save_iv:
                // The photo save branch also opens the editor, but its bean carries no path,
                // unlike the confirm branch. The video branch writes a copy through saveMedia.
                if (previewType == PREVIEW_PHOTO) {
                    if(!TextUtils.isEmpty(artFilterName)) {
                        EventTracker.trackEventLabel(this,"ArtFilterPhotoSaveCli",artFilterName);
                    }
                    EventTracker.trackEvent(this, "OperationCli");
                    Uri uri = getImageContentUri(this, new File(previewPath));
                    PhotoSourceBean bean = new PhotoSourceBean();
                    bean.setDegree(0);
                    bean.setDate(System.currentTimeMillis());
                    bean.setUri(uri);
                    PhotoEditActivity.startPhotoEditActivity(this, bean, 3);
                } else {
                    if(!TextUtils.isEmpty(artFilterName)) {
                        EventTracker.trackEventLabel(this,"ArtFilterVideoSaveCli",artFilterName);
                    }
                    // videoDuration is the metadata duration string in milliseconds. It is null if
                    // setupPreview never reached playback.
                    EventTracker.trackEventLabel(this,"VideoSaveCli",videoDuration);
                    saveMedia();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_preview_layout);
        hideBottomUIMenu();
        Intent intent = getIntent();
        if (intent != null) {
            // Every extra has a default except the two strings, which stay null when absent.
            previewType = intent.getIntExtra("previewType", PREVIEW_PHOTO);
            previewPath = intent.getStringExtra("previewPath");
            artFilterName = intent.getStringExtra("use_artfilter_name");
            imageType = intent.getIntExtra("preview_image_type", 0);
            photoOrientation = intent.getIntExtra("photo_orientation", 0);
        }
        initViews();
        setupPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // videoView is null for photos and for videos whose metadata could not be read.
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh start after onCreate does nothing here because paused is still false. Only a
        // return after onPause restarts playback.
        if (paused && videoView != null){
            videoView.start();
            paused = false;
        }
        // The bottom UI is hidden again each time the activity becomes visible, as well as in
        // onCreate.
        hideBottomUIMenu();
    }

    public void videoPlayer() {
        // The view is added with default params; setVideoSize later replaces them with fitted
        // dimensions.
        videoView = new VideoView(this);
        previewContainer.addView(videoView);
        videoView.setVideoPath(previewPath);
        videoView.start();

        // Playback starts both here and again in onPrepared with looping on. The completion
        // listener also reloads the path and restarts, so the video keeps repeating.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
                player.setLooping(true);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                getVideoView(PreviewActivity.this).setVideoPath(getPreviewPath(PreviewActivity.this));
                getVideoView(PreviewActivity.this).start();
            }
        });
    }

    /*
    设置VideoView界面大小
     */
    public final void setVideoSize(String width, String height) {

        // The parsed dimensions throw NumberFormatException on non-numeric metadata, which
        // setupPreview catches. The video is then scaled to fit inside the default frame, whose
        // width and height swap in landscape.
        int videoW = Integer.parseInt(width);
        int videoH = Integer.parseInt(height);
        float scale = 0f;
        if(Configuration.ORIENTATION_PORTRAIT == this.getResources().getConfiguration().orientation){
            // The larger ratio wins so both sides fit. For example, a 1280x720 video with defaults
            // of 720 and 1280 gives scale max(1.78, 0.56) = 1.78, and a view size of 720x405.
            scale = Math.max((float)videoW / StoragePaths.defaultWidth, (float)videoH /StoragePaths.defaultHeight);
        }else{
            scale = Math.max((float)videoW / StoragePaths.defaultHeight, (float)videoH /StoragePaths.defaultWidth);
        }
        // Rounding up keeps a side from landing one pixel short of the frame after the float
        // division.
        videoW = (int)Math.ceil((float) videoW / scale);
        videoH = (int)Math.ceil((float) videoH / scale);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoW, videoH);
        // As with photos, only the stored top margin offsets the video.
        lp.topMargin = previewMarginTop;
        videoView.setLayoutParams(lp);
    }

}
