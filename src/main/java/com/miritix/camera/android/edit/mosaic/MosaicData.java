/*
 * One static list is filled once when the class loads and is shared by every reader. The list's
 * order is the order shown on screen, and MosaicEditController selects index 0 on every visit, so
 * the first entry is the default style. Each entry pairs a name and a MosaicType with a drawable,
 * passed in both image slots.
 */
package com.miritix.camera.android.edit.mosaic;

import com.miritix.camera.android.edit.mosaic.bean.MosaicBean;
import com.miritix.camera.android.edit.mosaic.bean.MosaicType;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The mosaic styles offered in the mosaic list, in list order; the eraser comes last.
 */
public class MosaicData {

    /**
     * Public and mutable; anything added or removed here changes every later reader's list and
     * indices.
     */
    public static List<MosaicBean> mosaicBeans = new ArrayList<>();

    static {
        // Square comes first, so it is the style each visit starts with.
        mosaicBeans.add(new MosaicBean("square", MosaicType.SQUARE, R.drawable.mosaic_square, R.drawable.mosaic_square));
        mosaicBeans.add(new MosaicBean("circle", MosaicType.CIRCLE, R.drawable.mosaic_circle, R.drawable.mosaic_circle));
        mosaicBeans.add(new MosaicBean("hexagon", MosaicType.HEXAGON, R.drawable.mosaic_hexagon, R.drawable.mosaic_hexagon));
        mosaicBeans.add(new MosaicBean("triangle", MosaicType.TRIANGLE, R.drawable.mosaic_triangle, R.drawable.mosaic_triangle));
        mosaicBeans.add(new MosaicBean("figure", MosaicType.FIGURE, R.drawable.mosaic_figure, R.drawable.mosaic_figure));
        mosaicBeans.add(new MosaicBean("diagonal", MosaicType.DIAGONAL, R.drawable.mosaic_diagonal, R.drawable.mosaic_diagonal));
        mosaicBeans.add(new MosaicBean("rhombus", MosaicType.RHOMBUS, R.drawable.mosaic_rhombus, R.drawable.mosaic_rhombus));
        mosaicBeans.add(new MosaicBean("small_brush", MosaicType.SMALL_BRUSH, R.drawable.mosaic_small_brush, R.drawable.mosaic_small_brush));
        mosaicBeans.add(new MosaicBean("big_brush", MosaicType.BIG_BRUSH, R.drawable.mosaic_big_brush, R.drawable.mosaic_big_brush));
        // Kept last; MosaicEngine treats ERASER as bringing back the original pixels.
        mosaicBeans.add(new MosaicBean("eraser", MosaicType.ERASER, R.drawable.mosaic_eraser, R.drawable.mosaic_eraser));
    }
}
