/*
 * Runs one of two RenderScript warp kernels over a bitmap and copies the kernel output back into
 * that same bitmap, which is then returned. Each method builds its own RenderScript context, an
 * input allocation from the bitmap and an output allocation of the same type. It then sets the
 * kernel globals from SlimParams, runs forEach once and destroys every object it created. Both
 * methods are static synchronized, so they share the class lock and only one warp runs at a time.
 * Any Throwable is swallowed, and if it came before the copy the bitmap is returned unchanged.
 */
package com.miritix.camera.android.edit.body.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import com.miritix.camera.android.edit.body.slim.utils.SlimParams;
import com.jb.zcamera.renderscript.RegionWarpScript;
import com.jb.zcamera.renderscript.WarpScript;

public class RenderScriptEffects {

    /**
     * Warps the bitmap in place, limited to the square around the center with the given radius.
     */
    synchronized public static Bitmap applyWarp(Context context, Bitmap bitmap, SlimParams params) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Type type = input.getType();
            // The output has the same element type and dimensions as the input, which lets copyTo
            // write it straight back into the source bitmap.
            Allocation output = Allocation.createTyped(rs, type);
            RegionWarpScript script = new RegionWarpScript(rs);
            script.setInput(input);
            script.setCenterX(params.centerX);
            script.setCenterY(params.centerY);
            script.setStrength(params.strength);
            script.setOffsetX(params.offsetX);
            script.setOffsetY(params.offsetY);
            script.setWidth(width);
            script.setHeight(height);
            // The bounds form the square of side 2 * radius around the center, shrunk by one pixel
            // on each side and truncated to int; for example centerX 100 and radius 20 give minX
            // 81 and maxX 119.
            script.setMinX((int) (params.centerX - params.radius + 1.0));
            script.setMaxX((int) (params.centerX + params.radius - 1.0));
            script.setMinY((int) (params.centerY - params.radius + 1.0));
            script.setMaxY((int) (params.centerY + params.radius - 1.0));
            script.forEach(input, output);
            // The caller's bitmap is overwritten, so the returned reference is the same object
            // that was passed in.
            output.copyTo(bitmap);
            script.destroy();
            type.destroy();
            rs.destroy();
            input.destroy();
            output.destroy();
        } catch (Throwable e) {
        }
        return bitmap;
    }

    /**
     * Warps the bitmap in place over the whole image.
     */
    synchronized public static Bitmap applyRegionWarp(Context context, Bitmap bitmap, SlimParams params, final double renderRegionMax) {
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Type type = input.getType();
            Allocation output = Allocation.createTyped(rs, type);
            WarpScript script = new WarpScript(rs);
            script.setInput(input);
            script.setCenterX(params.centerX);
            script.setCenterY(params.centerY);
            script.setRadius(params.radius);
            script.setStrength(params.strength);
            // Unlike applyWarp, no pixel bounds are computed here; the radius and renderRegionMax
            // go to the kernel as they are.
            script.setRenderRegionMax(renderRegionMax);
            script.setWidth(bitmap.getWidth());
            script.setHeight(bitmap.getHeight());
            script.forEach(input, output);
            output.copyTo(bitmap);
            script.destroy();
            type.destroy();
            rs.destroy();
            input.destroy();
            output.destroy();
        } catch (Throwable th) {
            th.getStackTrace();
        }
        return bitmap;
    }
}
