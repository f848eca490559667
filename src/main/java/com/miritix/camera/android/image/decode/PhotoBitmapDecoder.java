/*
 * Decodes photos into Bitmaps that stay within the device's canvas and texture size limits. Most
 * decoders first read only the image bounds and swap width and height for 90° or 270° rotation.
 * They then ask the HIGH decode policy for a factor and cap it with computeMaxArea. The resulting
 * area ratio is split into a power-of-two inSampleSize plus a density ratio that BitmapFactory
 * applies during the real decode. The bitmap is then rotated (and, in decodeFromUri and
 * decodeFromPath, enlarged to the screen) by helpers that recycle their input when they make a new
 * bitmap.
 */
package com.miritix.camera.android.image.decode;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.image.decode.policy.DecodePolicies;
import com.miritix.camera.android.image.decode.policy.DecodePolicies.PolicyLevel;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.util.ScreenUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stateless holder of static decode helpers; screen size comes from ScreenUtil, texture limit from
 * PreferenceConfig and density from the application's Resources.
 */
public class PhotoBitmapDecoder {

    /**
     * Decodes through the ContentResolver. The stream is opened up to three times because each
     * decode consumes it: once for bounds, once for pixels, and once more for the fallback retry.
     * Returns null for a null config or when both attempts fail.
     */
    public static Bitmap decodeFromUri(PhotoSourceBean config) {

        Bitmap retVal = null;
        if (null == config) {
            return null;
        }
        ContentResolver resolver = CameraApp.getApplication().getContentResolver();
        Resources res = CameraApp.getApplication().getResources();
        InputStream in0 = null;
        InputStream in1 = null;
        InputStream in2 = null;
        // One Options object is carried through the bounds pass, the real decode and the retry, so
        // the retry inherits the density and config settings chosen here.
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampling = 1;
        try
        {
            options.inJustDecodeBounds = true;
            AppLogger.logErrorWithTag("####11####", "getUri= " + config.getUri());
            AppLogger.logErrorWithTag("####11####", "path= " + config.getPath());
            in0 = resolver.openInputStream(config.getUri());
            // With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight and returns
            // null, so retVal stays null here.
            retVal = BitmapFactory.decodeStream(in0, null, options);
            int mwidth = 0, mheight = 0;
            // The sizes are swapped for quarter turns so the policy and limits see the image as it
            // will be displayed; any other degree keeps the stored orientation.
            if (config.getDegree() == 90 || config.getDegree() == 270) {
                mwidth = options.outHeight;
                mheight = options.outWidth;
            } else {
                mwidth = options.outWidth;
                mheight = options.outHeight;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inDither = false;
            AppLogger.logErrorWithTag("####11####", "createPolicy...");
            // The policy is given the displayed size; its returned factor is treated below as an
            // area ratio, not a side ratio.
            float factor = DecodePolicies.createPolicy(PolicyLevel.HIGH).computeSampleSize(mwidth, mheight);
            AppLogger.logErrorWithTag("####11####", "checkCanvasAndTextureSize...");
            // computeMaxArea only ever raises the factor, up to what the canvas and texture limit
            // require.
            float limit = computeMaxArea(mwidth, mheight, factor);
            AppLogger.logErrorWithTag("####11####", "checkCanvasAndTextureSize_success...");
            // Doubles sampling until its square reaches or passes the limit. Example: limit 10
            // gives 1, 2, 4 (10/16 < 1), and the halving below yields 2. With limit exactly 4 the
            // loop stops at 2 and halving gives 1, leaving the whole ratio to density scaling.
            while (limit / Math.pow(sampling, 2.0) > 1.0) {
                sampling *= 2;
            }
            // Stepping back one power keeps the sample size from overshooting, so the remaining
            // ratio limit/sampling² is at least 1 whenever limit exceeds 1.
            if (sampling != 1) {
                sampling /= 2;
            }
            // When the limit is 1 no density scaling is set and the decode uses the sample size
            // alone; a limit below 1 would make inDensity smaller than the target and enlarge the
            // image.
            if (limit != 1.0f) {
                int density = res.getDisplayMetrics().densityDpi;
                options.inScaled = true;
                // The leftover area ratio becomes a linear density ratio. Example: density 480,
                // limit 10, sampling 2 gives inDensity (int)(480·√2.5 + 1) = 759. The output is
                // scaled by 480/759 ≈ 0.63, and with sampling 2 that totals about 0.316 = 1/√10.
                // The +1 before truncation makes inDensity never smaller than the exact value, so
                // the output errs smaller.
                options.inDensity = (int) (density * Math.sqrt(limit / Math.pow(sampling, 2.0)) + 1f);
                options.inTargetDensity = density;
            }
            options.inSampleSize = sampling;
            // The bounds stream is already consumed, so a fresh stream is opened for the pixel
            // decode.
            if (null != in0) {
                in0.close();
            }
            AppLogger.logErrorWithTag("####11####", "in2_openInputStream...");
            in1 = resolver.openInputStream(config.getUri());
            AppLogger.logErrorWithTag("####11####", "in2_openInputStream_success...");
            AppLogger.logErrorWithTag("####11####", "in2_decodeStream...");
            Bitmap bitmap = BitmapFactory.decodeStream(in1, null, options);
            AppLogger.logErrorWithTag("####11####", "in2_decodeStream_success...");
            AppLogger.logErrorWithTag("####11####", "rotatingAndScale...");
            // rotateAndFit recycles the just-decoded bitmap when it returns a new one and returns
            // null if it fails.
            retVal = rotateAndFit(bitmap, config.mDegree);
            AppLogger.logErrorWithTag("####11####", "rotatingAndScale_success...");
        }
        catch (Throwable e)
        {
            AppLogger.logErrorWithTag("####11####", "sourceToBitmap...001: " + e);
            System.gc();
            e.printStackTrace();
            try
            {
                // The retry doubles the sample size and keeps the density settings. If the first
                // failure came before inJustDecodeBounds was cleared, this decode only reads
                // bounds and yields null. It rotates without screen fitting.
                options.inSampleSize = sampling * 2;
                in2 = resolver.openInputStream(config.getUri());
                retVal = BitmapFactory.decodeStream(in2, null, options);
                // Multiples of 360 are skipped because rotation would only copy the bitmap.
                if (config.mDegree % 360 != 0)
                {
                    retVal = rotateBitmap(retVal, config.mDegree);
                }
            }
            catch (Throwable tr)
            {
                AppLogger.logErrorWithTag("####11####", "sourceToBitmap...002: " + e);
                System.gc();
                tr.printStackTrace();
            }
        }
        finally
        {
            // Every stream that was opened is closed here whatever path was taken, and close
            // errors are swallowed so they never replace the result.
            try
            {
                if (null != in0)
                {
                    in0.close();
                }
                if (null != in1)
                {
                    in1.close();
                }
                if (null != in2)
                {
                    in2.close();
                }
            }
            catch (Throwable e)
            {
            }
        }

        return retVal;
    }

    /**
     * Same two-pass sizing as decodeFromUri but reads the file path directly, so there are no
     * streams to manage. The result is rotated and fitted to the screen, with one retry at double
     * sampling on failure.
     */
    public static Bitmap decodeFromPath(PhotoSourceBean config) {

        Bitmap retVal = null;
        if (null == config) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampling = 1;
        try {
            options.inJustDecodeBounds = true;
            AppLogger.logErrorWithTag("####11####", "getUri= " + config.getUri());
            AppLogger.logErrorWithTag("####11####", "path= " + config.getPath());
            retVal = BitmapFactory.decodeFile(config.getPath(), options);
            int mwidth = 0, mheight = 0;
            if (config.getDegree() == 90 || config.getDegree() == 270) {
                mwidth = options.outHeight;
                mheight = options.outWidth;
            } else {
                mwidth = options.outWidth;
                mheight = options.outHeight;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inDither = false;
            AppLogger.logErrorWithTag("####11####", "createPolicy...");
            float factor = DecodePolicies.createPolicy(PolicyLevel.HIGH).computeSampleSize(mwidth, mheight);
            AppLogger.logErrorWithTag("####11####", "checkCanvasAndTextureSize...");
            float limit = computeMaxArea(mwidth, mheight, factor);
            AppLogger.logErrorWithTag("####11####", "checkCanvasAndTextureSize_success...");
            while (limit / Math.pow(sampling, 2.0) > 1.0) {
                sampling *= 2;
            }
            if (sampling != 1) {
                sampling /= 2;
            }
            // The density is taken from the static application instance here rather than from a
            // local Resources lookup; the arithmetic matches decodeFromUri.
            if (limit != 1.0f) {
                int density = CameraApp.sApp
                        .getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;
                options.inDensity = (int) (density * Math.sqrt(limit / Math.pow(sampling, 2.0)) + 1f);
                options.inTargetDensity = density;
            }
            options.inSampleSize = sampling;
            AppLogger.logErrorWithTag("####11####", "bitmap2_decodeFile...");
            // decodeFile reopens the file, so the bounds pass needs no reset before this decode.
            Bitmap bitmap = BitmapFactory.decodeFile(config.getPath(), options);
            AppLogger.logErrorWithTag("####11####", "bitmap2_decodeFile_success...");
            AppLogger.logErrorWithTag("####11####", "rotatingAndScale...");
            retVal = rotateAndFit(bitmap, config.mDegree);
            AppLogger.logErrorWithTag("####11####", "rotatingAndScale_success...");
        } catch (Throwable e) {
            AppLogger.logErrorWithTag("####11####", "sourceToBitmap...001: " + e);
            System.gc();
            e.printStackTrace();
            // The sample size is doubled before the retry, so if sampling was 1 because the
            // failure came early, the retry uses 2.
            options.inSampleSize = sampling * 2;
            try {
                retVal = BitmapFactory.decodeFile(config.getPath(), options);
                if (config.mDegree % 360 != 0) {
                    retVal = rotateBitmap(retVal, config.mDegree);
                }
            } catch (Throwable tr) {
                AppLogger.logErrorWithTag("####11####", "sourceToBitmap...002: " + e);
                System.gc();
                tr.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Sizes and decodes exactly like decodeFromPath, but the result is only rotated and never
     * enlarged to the screen. This also holds for the fallback path.
     */
    public static Bitmap decodeFromPathRotateIfNeeded(PhotoSourceBean config) {

        Bitmap retVal = null;
        if (null == config) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampling = 1;
        try {
            options.inJustDecodeBounds = true;
            AppLogger.logErrorWithTag("####11####", "getUri= " + config.getUri());
            AppLogger.logErrorWithTag("####11####", "path= " + config.getPath());
            retVal = BitmapFactory.decodeFile(config.getPath(), options);
            int mwidth = 0, mheight = 0;
            if (config.getDegree() == 90 || config.getDegree() == 270) {
                mwidth = options.outHeight;
                mheight = options.outWidth;
            } else {
                mwidth = options.outWidth;
                mheight = options.outHeight;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inDither = false;
            AppLogger.logErrorWithTag("####11####", "createPolicy...");
            float factor = DecodePolicies.createPolicy(PolicyLevel.HIGH).computeSampleSize(mwidth, mheight);
            AppLogger.logErrorWithTag("####11####", "checkCanvasAndTextureSize...");
            float limit = computeMaxArea(mwidth, mheight, factor);
            AppLogger.logErrorWithTag("####11####", "checkCanvasAndTextureSize_success...");
            while (limit / Math.pow(sampling, 2.0) > 1.0) {
                sampling *= 2;
            }
            if (sampling != 1) {
                sampling /= 2;
            }
            if (limit != 1.0f) {
                int density = CameraApp.sApp
                        .getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;
                options.inDensity = (int) (density * Math.sqrt(limit / Math.pow(sampling, 2.0)) + 1f);
                options.inTargetDensity = density;
            }
            options.inSampleSize = sampling;
            AppLogger.logErrorWithTag("####11####", "bitmap2_decodeFile...");
            Bitmap bitmap = BitmapFactory.decodeFile(config.getPath(), options);
            AppLogger.logErrorWithTag("####11####", "bitmap2_decodeFile_success...");
            AppLogger.logErrorWithTag("####11####", "rotatingAndScale...");
            // Only rotates; no scaling to the screen bounds
            if (config.mDegree % 360 != 0)
                bitmap = rotateBitmap(bitmap, config.mDegree);
            retVal = bitmap;
            AppLogger.logErrorWithTag("####11####", "rotatingAndScale_success...");
        } catch (Throwable e) {
            AppLogger.logErrorWithTag("####11####", "sourceToBitmap...001: " + e);
            System.gc();
            e.printStackTrace();
            options.inSampleSize = sampling * 2;
            try {
                retVal = BitmapFactory.decodeFile(config.getPath(), options);
                if (config.mDegree % 360 != 0) {
                    retVal = rotateBitmap(retVal, config.mDegree);
                }
            } catch (Throwable tr) {
                AppLogger.logErrorWithTag("####11####", "sourceToBitmap...002: " + e);
                System.gc();
                tr.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * 解析原始图片,采用不进行二次采样的方式
     */
    public static Bitmap decodeFromPathUnscaled(PhotoSourceBean config){
        // Decodes at full resolution with default options and no size limits, so memory use grows
        // with the image. Any failure, including a failed rotation, leaves null or the last value
        // reached.
        Bitmap retVal = null;
        if (null == config) {
            return null;
        }

        try {

            AppLogger.logErrorWithTag("####11####", "getUri= " + config.getUri());
            AppLogger.logErrorWithTag("####11####", "path= " + config.getPath());
            retVal = BitmapFactory.decodeFile(config.getPath());
            if (config.mDegree % 360 != 0)
                retVal = rotateBitmap(retVal, config.mDegree);
            AppLogger.logErrorWithTag("####11####", "rotatingAndScale_success...");
        } catch (Throwable e) {
            AppLogger.logErrorWithTag("####11####", "sourceToBitmap...001: " + e);
            System.gc();
            e.printStackTrace();
        }
        return retVal;
    }


    /**
     * Returns a linear scale so that both sides fit within the canvas and texture size limits.
     */
    public static float computeScaleLimit(int width, int height, float i) {
        // A fresh Canvas is used only to query the platform's maximum bitmap dimensions.
        final Canvas c = new Canvas();
        final int limCanWidth = c.getMaximumBitmapWidth() / 8;
        final int limCanHeight = c.getMaximumBitmapHeight() / 8;
        // A texture size of 0 means none is recorded, and only the canvas limit applies.
        int textureSize = PreferenceConfig.getMaxTextureSize();
        int restrictSize = textureSize == 0 ? Math.min(limCanWidth, limCanHeight)
                : Math.min(limCanWidth, limCanHeight);
        // restrictSize ends as min(canvas max width/8, canvas max height/8), further capped by the
        // texture size when one is known.
        restrictSize = textureSize == 0 ? restrictSize : Math.min(restrictSize, textureSize);

        final float mw = width;
        final float mh = height;
        final float lim = restrictSize;
        // The factor i is a linear divisor. Example: limit 2048, image 4096×3072, i 1: 4096 >
        // 2048, so i becomes max(2, 1.5) = 2. When the check fires, the new value always exceeds
        // the old, so i is only ever raised.
        if (mw / i > lim || mh / i > lim) {
            final float scaleW = mw * 1.0f / lim;
            final float scaleH = mh * 1.0f / lim;
            i = Math.max(scaleW, scaleH);
        }
        return i;
    }

    /**
     * Rotates about the pivot and, when both displayed sides are smaller than the screen, scales
     * up to fit the screen keeping the aspect ratio. The input bitmap is recycled whenever a
     * different bitmap is returned, so callers must use only the return value. Returns null on any
     * failure, including a null input.
     */
    public static Bitmap rotateAndFit(Bitmap bitmap, float rotate) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();

            // createBitmap sizes the output to the transformed bounds and shifts it to the origin,
            // so the small pivot does not offset the result.
            if (rotate % 360 != 0)
                matrix.postRotate(rotate, 0.5f, 0.5f);

            // The scale is posted after the rotation and so acts on the rotated axes; hence the
            // displayed (swapped) sides are used as bounds for quarter turns.
            int bound1 = width, bound2 = height;
            if (rotate == 90 || rotate == 270) {
                bound1 = height;
                bound2 = width;
            }

            // Enlarge images smaller than the screen to fit it
            if (bound1 < ScreenUtil.screenWidth && bound2 < ScreenUtil.screenHeight) {
                // Width is fitted to the screen width first, and height is derived from the aspect
                // ratio. Example: 500×400 on a 1080×1920 screen gives 1080×864, which fits, so
                // both axes scale by 2.16.
                float factor1 = ScreenUtil.screenWidth;
                float factor2 = (float) bound2 / bound1 * factor1;
                // If fitting the width makes the image too tall, the height is pinned to the
                // screen height instead and the width is derived from it.
                if (factor2 > ScreenUtil.screenHeight) {
                    factor2 = ScreenUtil.screenHeight;
                    factor1 = (float) bound1 / bound2 * factor2;
                }
                matrix.postScale(factor1 / bound1, factor2 / bound2);
            }

            Bitmap bitmap2 = null;
            bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    matrix, true);
            // createBitmap can hand back the source itself when no transform is needed, and that
            // bitmap must not be recycled.
            if (bitmap2 != bitmap) {
                bitmap.recycle();
            }
            return bitmap2;
        } catch (Throwable tr) {
            System.gc();
            tr.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an area ratio so that the decoded image fits within the canvas and texture size limits.
     */
    public static float computeMaxArea(int width, int height, float i) {
        // Uses the same restrictSize derivation as computeScaleLimit.
        final Canvas c = new Canvas();
        final int limCanWidth = c.getMaximumBitmapWidth() / 8;
        final int limCanHeight = c.getMaximumBitmapHeight() / 8;
        int textureSize = PreferenceConfig.getMaxTextureSize();
        int restrictSize = textureSize == 0 ? Math.min(limCanWidth, limCanHeight)
                : Math.min(limCanWidth, limCanHeight);
        restrictSize = textureSize == 0 ? restrictSize : Math.min(restrictSize, textureSize);

        final float mw = width;
        final float mh = height;
        // The limit is squared so it can be compared with squared sides and produce an area ratio.
        final float msa = restrictSize * restrictSize;
        // The factor i is an area divisor. The width test fires at equality and the height test
        // only above it.
        if (width * width / i >= msa || height * height / i > msa) {
            final float max = restrictSize;
            final float scaleW = mw * 1.0f / max;
            final float scaleH = mh * 1.0f / max;
            final float scale = Math.max(scaleW, scaleH);
            // The ratio is squared back into an area ratio. Example: limit 2048, image 4096×3072,
            // i 1: 4096² ≥ 2048², scale max(2, 1.5) = 2, so i becomes 4. The decoder then turns
            // this into sampling 1 with the density halving the sides.
            i = scale * scale;
        }
        return i;
    }

    /**
     * Always builds a rotated copy, and callers skip multiples of 360 themselves. It recycles the
     * input when a different bitmap is returned and returns null on any failure, such as a null
     * input.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate, 0.5f, 0.5f);
            Bitmap bitmap2 = null;
            bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    matrix, true);
            if (bitmap2 != bitmap) {
                bitmap.recycle();
            }
            return bitmap2;
        } catch (Throwable tr) {
            System.gc();
            tr.printStackTrace();
        }
        return null;
    }

    /**
     * Treats a path as an image when a bounds-only decode recognises its format. Empty or null
     * paths and unreadable or unrecognised files give false.
     */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // outMimeType stays null when BitmapFactory cannot identify the file, so it serves as
            // the detection signal without decoding pixels.
            if (options.outMimeType != null) {
                return true;
            }
        } catch (final Throwable tr) {
            tr.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes each source by path, in list order, into one list. A failure on any item, or a null
     * list, makes the whole call return null, and bitmaps decoded so far are dropped without
     * recycling.
     */
    public static ArrayList<Bitmap> decodeBatch(ArrayList<PhotoSourceBean> config) {
        final ContentResolver resolver = CameraApp.getApplication().getContentResolver();
        final Resources res = CameraApp.getApplication().getResources();
        try {
            // The item count scales the height passed to the policy, so each image is sized as one
            // of that many stacked vertically.
            final int lenFactor = config.size();
            final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(
                    lenFactor);
            for (int cpc = 0; cpc < lenFactor; cpc++) {
                final PhotoSourceBean cfg0 = config.get(cpc);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cfg0.getPath(), options);
                int mwidth = 0, mheight = 0;
                if (cfg0.mDegree == 90 || cfg0.mDegree == 270) {
                    mwidth = options.outHeight;
                    mheight = options.outWidth;
                } else {
                    mwidth = options.outWidth;
                    mheight = options.outHeight;
                }
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inDither = false;
                // Example: three 1000×800 images give the policy 1000×2400, so each image gets a
                // larger factor than it would alone.
                float factor = DecodePolicies.createPolicy(PolicyLevel.HIGH).computeSampleSize(mwidth, mheight * lenFactor);

                // The canvas and texture cap is still checked against the single image's own size.
                float limit = computeMaxArea(mwidth, mheight, factor);
                int sampling = 1;
                while (limit / Math.pow(sampling, 2.0) > 1.0) {
                    sampling *= 2;
                }
                if (sampling != 1) {
                    sampling /= 2;
                }
                if (limit != 1.0f) {
                    final int density = res.getDisplayMetrics().densityDpi;
                    options.inScaled = true;
                    options.inDensity = (int) (density
                            * Math.sqrt(limit / Math.pow(sampling, 2.0)) + 1f);
                    options.inTargetDensity = density;
                }
                options.inSampleSize = sampling;
                Bitmap retVal = BitmapFactory.decodeFile(cfg0.getPath(), options);
                if (cfg0.mDegree % 360 != 0) {
                    retVal = rotateBitmap(retVal, cfg0.mDegree);
                }
                // The rotated bitmap or null is added, so list positions stay aligned with the
                // input.
                bitmaps.add(retVal);
            }
            return bitmaps;
        } catch (final Throwable tr) {
            tr.printStackTrace();
        }
        return null;
    }

    /**
     * Single-image form of decodeBatch: pc plays the role of the item count, so the policy sees
     * the height multiplied by pc. Returns null for a null config or any failure.
     */
    public static Bitmap decodeForCount(PhotoSourceBean config, int pc) {
        final Resources res = CameraApp.getApplication().getResources();
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(config.getPath(), options);
            int mwidth = 0;
            int mheight = 0;
            if (config.getDegree() == 90 || config.getDegree() == 270) {
                mwidth = options.outHeight;
                mheight = options.outWidth;
            } else {
                mwidth = options.outWidth;
                mheight = options.outHeight;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inDither = false;
            float factor = DecodePolicies.createPolicy(PolicyLevel.HIGH).computeSampleSize(mwidth, mheight * pc);

            float limit = computeMaxArea(mwidth, mheight, factor);
            int sampling = 1;
            while (limit / Math.pow(sampling, 2.0) > 1.0) {
                sampling *= 2;
            }
            if (sampling != 1) {
                sampling /= 2;
            }
            if (limit != 1.0f) {
                int density = res.getDisplayMetrics().densityDpi;
                options.inScaled = true;
                options.inDensity = (int) (density * Math.sqrt(limit / Math.pow(sampling, 2.0)) + 1f);
                options.inTargetDensity = density;
            }
            options.inSampleSize = sampling;
            Bitmap retVal = BitmapFactory.decodeFile(config.getPath(), options);
            if (config.getDegree() % 360 != 0) {
                retVal = rotateBitmap(retVal, config.getDegree());
            }
            return retVal;

        } catch (final Throwable tr) {
            // Errors are only printed, and the method falls through to return null with no retry.
            tr.printStackTrace();
        }
        return null;
    }


}
