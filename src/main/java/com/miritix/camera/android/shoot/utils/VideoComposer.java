/*
 * Concatenates mp4 clips with MediaExtractor and MediaMuxer. For each input path in order, the
 * first video track and the first audio track are found. On the first clip their formats are added
 * to the muxer, which is then started, since tracks cannot be added after that. copyTrack writes
 * each sample with its time shifted by the running offset, and the later end of the clip's video
 * and audio becomes the next clip's offset. One buffer and one BufferInfo are reused for every
 * sample.
 */
package com.miritix.camera.android.shoot.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Joins recorded mp4 clips, one after another, into one mp4 without re-encoding. The video and
 * audio tracks of the first clip give the output's formats; each later clip is shifted by the
 * length of the clips before it.
 */
public class VideoComposer {

    public static void mergeVideos(List<String> inputPaths, String outputPath) throws IOException {
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int videoTrack = -1;
        int audioTrack = -1;
        // Once started is true the muxer's tracks are fixed; later clips only look up their own
        // track indices.
        boolean started = false;
        long offsetUs = 0;
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (String path : inputPaths) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(path);
                    int inVideo = -1;
                    int inAudio = -1;
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime == null) {
                            continue;
                        }
                        // Only the first track of each kind counts; a second video or audio track
                        // in a clip is ignored.
                        if (mime.startsWith("video/") && inVideo < 0) {
                            inVideo = i;
                            if (!started) {
                                videoTrack = muxer.addTrack(format);
                            }
                        } else if (mime.startsWith("audio/") && inAudio < 0) {
                            inAudio = i;
                            if (!started) {
                                audioTrack = muxer.addTrack(format);
                            }
                        }
                    }
                    if (!started) {
                        // A first clip with no usable track leaves nothing to write, so the merge
                        // fails before the muxer starts. A kind missing from the first clip stays
                        // at -1 and is skipped in every later clip, even where that clip has it.
                        if (videoTrack < 0 && audioTrack < 0) {
                            throw new IOException("no video or audio track in " + path);
                        }
                        muxer.start();
                        started = true;
                    }
                    // Starting from the offset keeps it unchanged for a clip with no copyable
                    // samples.
                    long clipEndUs = offsetUs;
                    clipEndUs = Math.max(clipEndUs, copyTrack(extractor, inVideo, muxer, videoTrack, offsetUs, buffer, info));
                    clipEndUs = Math.max(clipEndUs, copyTrack(extractor, inAudio, muxer, audioTrack, offsetUs, buffer, info));
                    // Example: a clip whose video ends at 8.0 s and whose audio ends at 8.02 s,
                    // both on the output timeline, makes the next offset 8.02 s.
                    offsetUs = clipEndUs;
                } finally {
                    extractor.release();
                }
            }
        } finally {
            // stop is only valid on a started muxer; release runs either way, also when a clip
            // fails to open.
            if (started) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /**
     * Copies every sample of one input track and returns the end time of the last one written.
     */
    public static long copyTrack(MediaExtractor extractor, int inTrack, MediaMuxer muxer, int outTrack,
                                 long offsetUs, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (inTrack < 0 || outTrack < 0) {
            return offsetUs;
        }
        // Selecting only this track makes readSampleData return its samples alone, and seeking to
        // 0 starts at the clip's first sync sample.
        extractor.selectTrack(inTrack);
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        long lastUs = offsetUs;
        long frameUs = 0;
        while (true) {
            buffer.clear();
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            // A negative size means the track has no more samples.
            if (info.size < 0) {
                break;
            }
            long sampleUs = extractor.getSampleTime();
            info.presentationTimeUs = offsetUs + sampleUs;
            // Only the sync flag is carried over, as the muxer's key-frame flag.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(outTrack, buffer, info);
            // frameUs keeps the last step between rising timestamps, so the end time covers the
            // last sample's own length. Example: samples at 0, 33,333 and 66,666 µs after an
            // offset of 1,000,000 give lastUs 1,066,666, frameUs 33,333 and a result of 1,099,999.
            // A lone sample at time 0 adds nothing, so the result equals the offset.
            if (info.presentationTimeUs > lastUs) {
                frameUs = info.presentationTimeUs - lastUs;
                lastUs = info.presentationTimeUs;
            }
            extractor.advance();
        }
        // Unselecting lets the other track of the same extractor be copied next on its own.
        extractor.unselectTrack(inTrack);
        return lastUs + frameUs;
    }
}
