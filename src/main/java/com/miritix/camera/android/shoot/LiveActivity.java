/*
 * Plays a recorded live clip in a looping video view and offers back, save and share buttons.
 * Playback follows the activity lifecycle: started on resume, paused on pause, stopped on destroy.
 * Saving copies the file into the app photo folder, tells the media scanner and closes the screen;
 * sharing hands the same file to a chooser through a content URI.
 */
package com.miritix.camera.android.shoot;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.shoot.utils.FileProviderUtil;
import com.miritix.camera.android.util.FileUtils;
import com.sq.magic.camera.R;

import java.io.File;

/**
 * Shows the live clip just recorded (extra "previewPath") playing in a loop, and saves it to the
 * app's album or shares it. artFilterName is the art filter the clip was shot with, if any.
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A static field, so whatever was set before launch is read here when saving, and it keeps its
     * value after this screen closes.
     */
    public static String artFilterName;

    public String previewPath;
    public VideoView videoView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        hideBottomUIMenu();
        previewPath = getIntent().getStringExtra("previewPath");
        videoView = (VideoView) findViewById(R.id.live_video_view);
        findViewById(R.id.live_back_tv).setOnClickListener(this);
        findViewById(R.id.live_save_tv).setOnClickListener(this);
        findViewById(R.id.live_share_tv).setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Looping is set on every prepare, so the clip starts over from the beginning
                // after it ends.
                player.setLooping(true);
                player.start();
            }
        });
        // With no path the view stays empty, and both save and share return without doing
        // anything.
        if (previewPath != null) {
            videoView.setVideoPath(previewPath);
            videoView.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also restarts playback after a pause; on first load the prepared listener starts it as
        // well.
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping playback releases the player when the screen goes away.
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.live_back_tv) {
            finish();
        } else if (id == R.id.live_save_tv) {
            saveLive();
        } else if (id == R.id.live_share_tv) {
            shareLive();
        }
    }

    /**
     * Copies the clip into the album as AplusCamera_<time>.mp4 and has the media scanner add it.
     */
    public final String saveLive() {
        if (previewPath == null) {
            return null;
        }
        // The save event is sent only for clips shot with an art filter, with the filter name as
        // its label.
        if (!TextUtils.isEmpty(artFilterName)) {
            EventTracker.trackEventLabel(this, "ArtFilterVideoSaveCli", artFilterName);
        }
        // The name carries the save time, so each save gets its own file in the app photo folder.
        String destPath = AppConstants.appPhotoPath + File.separator + "AplusCamera_"
                + ImageSaver.formatTimestamp(System.currentTimeMillis()) + ".mp4";
        // A failed copy returns null with no toast and leaves the screen open.
        if (!FileUtils.copyFile(previewPath, destPath)) {
            return null;
        }
        // The scan broadcast makes the new file appear in galleries.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destPath))));
        Toast.makeText(this, R.string.live_saved, Toast.LENGTH_SHORT).show();
        // On success the screen closes and the new path is returned.
        finish();
        return destPath;
    }

    public final void shareLive() {
        if (previewPath == null) {
            return;
        }
        // A file provider content URI is used rather than a file URI, and the read grant below
        // lets the receiving app open it.
        Uri uri = FileProviderUtil.getUriForFile(this, new File(previewPath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.live_share)));
    }
}
