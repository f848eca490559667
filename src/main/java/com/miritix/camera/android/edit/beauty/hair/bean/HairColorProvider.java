/*
 * Builds the fixed palette of hair colors, each pairing an icon drawable with an opaque color
 * parsed from a six-digit hex string.
 */
package com.miritix.camera.android.edit.beauty.hair.bean;

import android.graphics.Color;

import com.sq.magic.camera.R;

import java.util.ArrayList;

public class HairColorProvider {
    /**
     * Returns a new list on every call, so a caller may reorder or change it without affecting
     * later calls. It holds 17 entries in the order they are added, which is not the order of the
     * resource numbers.
     */
    public static ArrayList<HairColor> getColors(){
        ArrayList<HairColor> hairColors = new ArrayList<>();
        // Color.parseColor on a #RRGGBB string yields a fully opaque color with alpha 0xFF.
        hairColors.add(new HairColor(R.mipmap.hair_0,Color.parseColor("#131212")));
        hairColors.add(new HairColor(R.mipmap.hair_5,Color.parseColor("#e372c0")));
        hairColors.add(new HairColor(R.mipmap.hair_13,Color.parseColor("#cc77db")));
        hairColors.add(new HairColor(R.mipmap.hair_4,Color.parseColor("#9961de")));
        hairColors.add(new HairColor(R.mipmap.hair_6,Color.parseColor("#cb827f")));

        hairColors.add(new HairColor(R.mipmap.hair_15,Color.parseColor("#a19ddf")));
        hairColors.add(new HairColor(R.mipmap.hair_16,Color.parseColor("#96aebe")));
        hairColors.add(new HairColor(R.mipmap.hair_2,Color.parseColor("#59d3d4")));
        hairColors.add(new HairColor(R.mipmap.hair_1,Color.parseColor("#4885d0")));
        hairColors.add(new HairColor(R.mipmap.hair_11,Color.parseColor("#87b3b7")));

        // This entry has the same color value as hair_16 above, so a color int alone does not
        // identify a single entry.
        hairColors.add(new HairColor(R.mipmap.hair_14,Color.parseColor("#96aebe")));
        hairColors.add(new HairColor(R.mipmap.hair_12,Color.parseColor("#c4d3e2")));
        hairColors.add(new HairColor(R.mipmap.hair_10,Color.parseColor("#e3d3a4")));
        hairColors.add(new HairColor(R.mipmap.hair_9,Color.parseColor("#aea99b")));
        hairColors.add(new HairColor(R.mipmap.hair_8,Color.parseColor("#a8ad97")));
        hairColors.add(new HairColor(R.mipmap.hair_7,Color.parseColor("#af9aa2")));
        hairColors.add(new HairColor(R.mipmap.hair_3,Color.parseColor("#5a6bd6")));
        return hairColors;
    }
}
