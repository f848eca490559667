/*
 * Builds a GPU blend filter chain and runs two background jobs on bitmaps: hair segmentation and
 * colour tinting. segmentHair passes the source pixels to a CaffeMobile hair model. It turns the
 * float mask into a 480x480 red-channel bitmap, scales that back to the source size and hands it
 * to a SegmentCallback held through a weak reference. applyColorFilter normalises a packed colour,
 * builds the filter list with createBlendFilters and passes it, with the bitmap, to
 * FilterImageUtils.
 */
package com.miritix.camera.android.TimeMachine.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.miritix.camera.android.edit.beauty.hair.utils.HairResourceHelper;
import com.miritix.camera.android.edit.beauty.hair.HairEditFragment;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageGrayLightFilter;
import com.miritix.camera.android.filter.core.GPUImageSoftLightColorBlendFilter;
import com.miritix.camera.android.filter.image.FilterImageUtils;
import com.miritix.camera.android.util.AsyncTask;
import com.sh1r0.caffe_android_lib.CaffeMobile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageEffectHelper {

    /**
     * Raw-typed wrapper that returns the same single-group list as buildBlendFilterList.
     */
    public static List createBlendFilters(float[] color) {
        return buildBlendFilterList(color);
    }

    /**
     * The returned list always holds exactly one element, a filter group. The gray-light filter is
     * added to it first and the soft-light colour blend second.
     */
    public static List<GPUImageFilter> buildBlendFilterList(float[] color) {
        List<GPUImageFilter> filterList = new ArrayList<>();
        GPUImageGrayLightFilter grayLightFilter = new GPUImageGrayLightFilter();
        GPUImageSoftLightColorBlendFilter softBlend = new GPUImageSoftLightColorBlendFilter(color);
        GPUImageFilterGroup blendGroup = new GPUImageFilterGroup();
        blendGroup.addFilter(grayLightFilter);
        blendGroup.addFilter(softBlend);
        filterList.add(blendGroup);
        return filterList;
    }

    /**
     * The model work runs in doInBackground and the result is delivered in onPostExecute; a null
     * src gives a null result. Because the callback is held weakly, the receiver can be collected
     * before the task ends, and then the result is dropped.
     */
    public static void segmentHair(final Bitmap src, final WeakReference<SegmentCallback> callback) {
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                if (src != null) {
                    boolean success = true;

                    // The mask size is fixed at 480x480 whatever the source size, and data holds
                    // one float per mask cell.
                    final int desW = 480;
                    final int desH = 480;
                    float[] data = new float[desW * desH];

                    // The model files are copied and the segmenter initialised on every call,
                    // before runSegment. Any Throwable, native errors included, clears success, so
                    // an all-black mask is produced instead of an exception.
                    try {
                        CaffeMobile caffeMobile = new CaffeMobile();
                        HairResourceHelper.copyHairModel();
                        caffeMobile.initHairSegment(HairEditFragment.AUTO_HAIR_DIR);

                        int[] pixels32Array = new int[src.getWidth() * src.getHeight()];
                        src.getPixels(pixels32Array, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
                        caffeMobile.runSegment(pixels32Array, src.getWidth(), src.getHeight(), data);
                        caffeMobile.release();
                    } catch (Throwable e) {
                        success = false;
                    }

                    // Each cell becomes opaque, with (int)(value * 255) in the red channel, and a
                    // zero or negative result gives black. For example, 0.5 gives 127, so
                    // argb(255, 127, 0, 0). After a failure every cell is black.
                    int[] grayArray = new int[desW * desH];
                    for (int i = 0; i < desH; i++) {
                        for (int j = 0; j < desW; j++) {
                            int gray;
                            if(!success) {
                                gray = Color.argb(255, 0, 0, 0);
                            }else {
                                int length = (int)(data[j*desW + i] * 255);
                                if(length > 0) {
                                    gray = Color.argb(255, length, 0, 0);
                                }else {
                                    gray = Color.argb(255, 0, 0, 0);
                                }
                            }
                            grayArray[j * desW + i] = gray;
                        }
                    }

                    Bitmap gray = Bitmap.createBitmap(grayArray, desW, desH, Bitmap.Config.ARGB_8888);
                    Matrix matrix = new Matrix();
                    int srcW = src.getWidth();
                    int srcH = src.getHeight();
                    // Stretches the mask from 480x480 to the source size. For example, a 960x720
                    // source gives scale factors of 2.0 and 1.5, so the output is 960x720;
                    // filter=true smooths the enlarged pixels.
                    matrix.postScale((float) srcW / (float) desW, (float) srcH / (float) desH);
                    return Bitmap.createBitmap(gray, 0, 0, desW, desH, matrix, true);
                }
                return null;
            }

            @Override
            public void onPostExecute(Bitmap result) {
                // If no callback was given, or its referent has been collected, the bitmap is not
                // delivered anywhere.
                if (callback != null) {
                    SegmentCallback call = callback.get();
                    if (call != null) {
                        call.onResult(result);
                    }
                }
            }
        };
        task.execute();
    }

    public static void applyColorFilter(final Bitmap bitmap,final FilterImageUtils.FilterType type, final int color) {
        // Each component is divided by 255 and the array is ordered red, green, blue, alpha, not
        // in packed ARGB order. For example, 0xFF336699 gives {0.2, 0.4, 0.6, 1.0}.
        final float[] argb = {
                Color.red(color) / 255.0f,
                Color.green(color) / 255.0f,
                Color.blue(color) / 255.0f,
                Color.alpha(color) / 255.0f,
        };
        // A null bitmap schedules nothing.
        if (bitmap != null) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    List<GPUImageFilter> filterList = createBlendFilters(argb);
                    // The task returns nothing and onPostExecute only defers to super, so callers
                    // get no completion signal from this method.
                    FilterImageUtils.applyFilters(bitmap, filterList, type);
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            };
            task.execute();
        }
    }
}
