/*
 * Runs image segmentation on a bitmap with the HMS ML Kit analyzer and returns the foreground
 * through a SegmentationCallback. The segment method queues a SegmentationTask on
 * AsyncTask.EXECUTOR. The task reports onStart, obtains the static analyzer, wraps the bitmap in
 * an MLFrame and starts asyncAnalyseFrame. The success or failure listener then calls the callback
 * and stops the analyzer, so the following segment call builds a new one.
 */
package com.miritix.camera.android.cutout.helper;

import android.graphics.Bitmap;

import com.miritix.camera.android.util.AsyncTask;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;

import java.io.IOException;

/**
 * Shared singleton. The analyzer is static, so segment calls share one instance until it is
 * stopped and cleared after a result.
 */
public class SegmentationHelper {
    public static MLImageSegmentationAnalyzer analyzer;

    /**
     * Holder-class idiom: the instance is created when SegmentationHelperHolder is first loaded.
     */
    public static SegmentationHelper getInstance() {
        return SegmentationHelperHolder.getInstance();
    }

    public static MLImageSegmentationAnalyzer getAnalyzer() {
        return analyzer;
    }

    /**
     * Returns the value it stored, so it can be used inline.
     */
    public static MLImageSegmentationAnalyzer setAnalyzer(MLImageSegmentationAnalyzer analyzer) {
        SegmentationHelper.analyzer = analyzer;
        return analyzer;
    }

    public void segment(Bitmap bitmap, SegmentationCallback callback) {
        // Returns immediately. The callback methods run later: onStart on the executor, and
        // onSuccess or onError from the ML task's listeners.
        AsyncTask.EXECUTOR.execute(new SegmentationTask(this, callback, bitmap));
    }

    public static class SegmentationHelperHolder {
        public static final SegmentationHelper instance = new SegmentationHelper();

        public static SegmentationHelper getInstance() {
            return instance;
        }
    }

    private class SegmentationTask implements Runnable {
        private final SegmentationCallback callback;
        private final Bitmap bitmap;

        SegmentationTask(SegmentationHelper helper, SegmentationCallback callback, Bitmap bitmap) {
            this.callback = callback;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // onStart is reported before the analyzer is created or the frame is built.
            callback.onStart();

            // The analyzer is created lazily whenever none is currently held.
            if (getAnalyzer() == null) {
                setAnalyzer(MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer());
            }

            MLFrame frame = MLFrame.fromBitmap(bitmap);

            // Analysis is asynchronous; run ends here and the result arrives through the two
            // listeners below.
            Task<MLImageSegmentation> task = getAnalyzer().asyncAnalyseFrame(frame);
            task.addOnSuccessListener(new SegmentationSuccessListener(this));
            task.addOnFailureListener(new SegmentationFailureListener(this));
        }

        private class SegmentationFailureListener implements OnFailureListener {
            private final SegmentationTask task;

            SegmentationFailureListener(SegmentationTask task) {
                this.task = task;
            }

            @Override
            public void onFailure(Exception e) {
                // The exception's toString is appended to a fixed prefix to form the error
                // message.
                task.callback.onError("segmentationanalyzerErr: " + e);

                if (getAnalyzer() != null) {
                    try {
                        // Stop failures are ignored, and the reference is cleared either way, so
                        // the next run creates a fresh analyzer.
                        getAnalyzer().stop();
                    } catch (IOException ignored) {
                    }
                    setAnalyzer(null);
                }
            }
        }

        private class SegmentationSuccessListener implements OnSuccessListener<MLImageSegmentation> {
            private final SegmentationTask task;

            SegmentationSuccessListener(SegmentationTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(MLImageSegmentation segmentation) {
                // Passes on only the foreground bitmap of the segmentation result.
                task.callback.onSuccess(segmentation.foreground);

                if (getAnalyzer() != null) {
                    try {
                        getAnalyzer().stop();
                    } catch (IOException ignored) {
                    }
                    setAnalyzer(null);
                }
            }
        }
    }
}
