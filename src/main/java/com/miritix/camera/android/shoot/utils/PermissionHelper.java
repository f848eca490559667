/*
 * Answers whether audio can really be recorded. The runtime grant is checked first; then the
 * microphone is opened briefly with AudioRecord, and the answer is whether recording actually
 * started. One shared instance is created lazily through getInstance.
 */
package com.miritix.camera.android.shoot.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;

/**
 * Checks that sound can be recorded before a video starts. Before Android 6 a refused
 * permission only shows when the microphone is opened, so the check opens it.
 */
public class PermissionHelper {

    public static PermissionHelper instance;

    /**
     * Synchronized so that two first callers do not create two instances.
     */
    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public boolean checkRecordPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // getMinBufferSize returns a negative error code for an unsupported configuration; the
        // Math.max below still gives a 4096-byte buffer then.
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096));
            audioRecord.startRecording();
            // The state is read before stop, so it shows whether startRecording took effect.
            boolean recording = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            audioRecord.stop();
            return recording;
        } catch (Exception e) {
            return false;
        } finally {
            // The recorder is released on every path, the failing ones included, so the microphone
            // is free for the real recording.
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }
}
