/*
 * Builds the art filter chosen in the filter list. The list position is looked up in
 * ArtFilterAdapter.ARTFILTER_NAMES, and the resulting display name selects which filter class to
 * construct with the given Context. Because the switch keys on the name rather than the index,
 * reordering the names array keeps each name bound to its filter. Renaming an entry without
 * changing its case label leaves that position unmatched.
 */
package com.miritix.camera.android.artfilter.utils;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.adapter.ArtFilterAdapter;
import com.miritix.camera.android.artfilter.filters.artfilter10_coal.CoalFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter11_waterfilter.WaterArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter12_flow.FlowArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter13_bold.BoldArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter1_oil.OilFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter2_ring.RingFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter3_pixy.PixyArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter4_lively.LivelyArtFilter;
import com.miritix.camera.android.artfilter.filters.artfilter5_paint.PaintFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter6_obama.ObamaFilter;
import com.miritix.camera.android.artfilter.filters.artfilter7_comics.ComicsFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter8_grain.GrainFilterGroup;
import com.miritix.camera.android.artfilter.filters.artfilter9_scribble.ScribbleFilterGroup;

public class FilterFactory {

    /**
     * Returns null when the name at position matches no case label. A position outside the names
     * array throws ArrayIndexOutOfBoundsException, and a null entry makes the String switch throw
     * NullPointerException.
     */
    public static AdjustableFilterGroup createFilter(Context context, int position) {
        AdjustableFilterGroup artFilterObject = null;
        // Whatever index holds "Watercolor" yields a WaterArtFilter, for example, wherever that
        // entry sits in the array.
        String filterName = ArtFilterAdapter.ARTFILTER_NAMES[position];
        switch (filterName) {
            case "Oil":
                artFilterObject = new OilFilterGroup(context);
                break;
            case "Cartoon":
                artFilterObject = new RingFilterGroup(context);
                break;
            case "Wave":
                artFilterObject = new FlowArtFilter(context);
                break;
            case "Watercolor":
                artFilterObject = new WaterArtFilter(context);
                break;
            case "Paint 1":
                artFilterObject = new BoldArtFilter(context);
                break;
            case "Paint 2":
                artFilterObject = new PaintFilterGroup(context);
                break;
            case "Comics":
                artFilterObject = new ComicsFilterGroup(context);
                break;
            case "POP 1":
                // "POP 1", "Gold" and "POP 2" all construct ObamaFilter. Only these cases also
                // receive the position, so it is the sole input that differs among the three.
                artFilterObject = new ObamaFilter(context, position);
                break;
            case "Retro":
                artFilterObject = new PixyArtFilter(context);
                break;
            case "Grain":
                artFilterObject = new GrainFilterGroup(context);
                break;
            case "Gold"://"Gold",=Obama
                artFilterObject = new ObamaFilter(context, position);
                break;
            case "Sketch"://"Sketch",=lively
                artFilterObject = new LivelyArtFilter(context);
                break;
            case "Coal"://"Coal"
                artFilterObject = new CoalFilterGroup(context);
                break;
            case "Scribble":
                artFilterObject = new ScribbleFilterGroup(context);
                break;
            case "POP 2":
                artFilterObject = new ObamaFilter(context, position);
                break;
        }
        // Null here means the name fell through every case, so the caller gets no filter for that
        // position.
        return artFilterObject;
    }
}
