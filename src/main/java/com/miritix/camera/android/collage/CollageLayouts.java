/*
 * Builds a fixed catalogue of collage layouts once, when the class is first initialized, and files
 * it in one shared lookup keyed by the integers 1 to 9. Each layout is tagged with one of three
 * Ratios.Ratio constants and holds CollageBlock shapes. Each block is given as three or four
 * PointF corners whose coordinates lie between 0 and 1 on both axes. In every layout the blocks
 * fill the unit square edge to edge with no gap or overlap, so scaling all corners by a frame's
 * width and height gives shapes that cover that frame. Within every list the RATIO_1_1 layouts
 * come first, then RATIO_3_4, then RATIO_4_3, and all the work happens in the static initializer.
 */
package com.miritix.camera.android.collage;

import android.graphics.PointF;
import android.util.SparseArray;

import com.miritix.camera.android.collage.entity.CollageBlock;
import com.miritix.camera.android.collage.entity.CollageLayout;
import com.miritix.camera.android.collage.entity.Ratios;

import java.util.ArrayList;

/**
 * Has only static data, so nothing here needs an instance; the catalogue is complete before any
 * code can read the field, because the static block runs during class initialization.
 */
public class CollageLayouts {
    /**
     * Maps a small integer key to a list of layouts. Keys 1 through 9 are filled below, and
     * SparseArray.get returns null for any other key, such as 0 or 10, so callers must handle a
     * missing list. For keys 2 to 9 the key equals the block count of every layout in its list.
     * The field is final, but the map and its lists can still be changed, and any change is seen
     * by every later reader.
     */
    public static final SparseArray<ArrayList<CollageLayout>> layoutsByCount = new SparseArray<ArrayList<CollageLayout>>();
    static{
        // Key-1 list, built up by the eight add calls that follow.
        ArrayList<CollageLayout> layouts1 = new ArrayList<CollageLayout>();
        // A single block whose corners are the four corners of the square, so it covers the whole
        // area with area 1.
        CollageLayout layout11 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        // Corners run (0,0), (1,0), (1,1), (0,1), walking around the outline. Every four-corner
        // block in this file keeps that same turning direction. Each corner is a fresh PointF, so
        // no two blocks share a point object.
        layout11.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1)));      
        layouts1.add(layout11);
        
        // Two full-width bands that meet at y = 0.5, the first spanning y 0 to 0.5 and the second
        // 0.5 to 1, each of area 0.5. Both blocks spell out the shared edge with equal values,
        // which keeps them flush.
        CollageLayout layout12 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout12.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout12.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0, 1)));
        layouts1.add(layout12);
        
        // Four equal cells made by the two cuts x = 0.5 and y = 0.5, added row by row: the two
        // cells with y from 0 to 0.5 first, then the two below. Each has area 0.25.
        CollageLayout layout13 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout13.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout13.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout13.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout13.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts1.add(layout13);
        
        // Two full-height columns split at x = 0.5, with the left column (x 0 to 0.5) added first.
        CollageLayout layout14 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout14.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout14.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts1.add(layout14);
        
        // The same two-band split at y = 0.5 as layout12, but tagged RATIO_3_4; the block corners
        // are unchanged and only the tag differs.
        CollageLayout layout32 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout32.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout32.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0, 1)));
        layouts1.add(layout32);
        
        // The same two-column split as layout14, tagged RATIO_3_4. Its blocks and points are new
        // objects, so editing layout14 does not touch this one.
        CollageLayout layout33 = new CollageLayout(Ratios.Ratio.RATIO_3_4);      
        layout33.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout33.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts1.add(layout33);
        
        // Two bands at y = 0.5 again, now tagged RATIO_4_3, so key 1 carries the band split under
        // all three tags.
        CollageLayout layout52 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout52.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout52.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0, 1)));
        layouts1.add(layout52);
        
        // Two columns at x = 0.5 under RATIO_4_3, the eighth and last layout in the key-1 list.
        CollageLayout layout53 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout53.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout53.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts1.add(layout53);
        
        // Stores the key-1 list. Of its eight layouts, layout11 has one block, layout13 has four,
        // and the other six have two each.
        layoutsByCount.put(1, layouts1);
        //-----------2 blocks---------
        ArrayList<CollageLayout> layouts2 = new ArrayList<CollageLayout>();
        // Starts the key-2 list, where every layout has exactly two blocks. This one is two bands
        // at y = 0.5, each of area 0.5.
        CollageLayout layout21 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout21.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout21.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0, 1))); 
        layouts2.add(layout21);
        
        // Two columns at x = 0.5, each of area 0.5.
        CollageLayout layout22 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout22.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout22.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0.5f, 1)));   
        layouts2.add(layout22);
        
        // A slanted two-way split whose shared edge runs from (0, 1/3) to (1, 2/3). The first
        // block is a trapezoid of height 1/3 at x = 0 and 2/3 at x = 1, so its area is the mean
        // height, (1/3 + 2/3) / 2 = 0.5. Both parts are therefore equal despite the slant.
        CollageLayout layout23 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        // The literals 1/3.0f and 2/3.0f must stay floating point; written as 1/3 with integer
        // operands, the division would give 0 and flatten the edge.
        layout23.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 2/3.0f), new PointF(0, 1/3.0f)));
        // The lower block repeats the same two edge points, (0, 1/3.0f) and (1, 2/3.0f), so both
        // trapezoids share one exact float edge; its heights are 2/3 at x = 0 and 1/3 at x = 1.
        layout23.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0, 1)));
        layouts2.add(layout23);
        
        // The RATIO_3_4 version of the y = 0.5 band split; it is a separate object from
        // layout31_1, which appears under key 3.
        CollageLayout layout31 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout31.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0, 1))); 
        layouts2.add(layout31);
        
        // The RATIO_3_4 version of the two-column split at x = 0.5.
        CollageLayout layout34 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout34.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout34.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0.5f, 1)));   
        layouts2.add(layout34);
        
        // The RATIO_3_4 version of the slanted split, with the same corners as layout23, so both
        // parts again have area 0.5.
        CollageLayout layout35 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout35.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 2/3.0f), new PointF(0, 1/3.0f)));
        layout35.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0, 1)));
        layouts2.add(layout35);
        
        // The RATIO_4_3 version of the y = 0.5 band split.
        CollageLayout layout51 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout51.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout51.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0, 1))); 
        layouts2.add(layout51);
        
        // The RATIO_4_3 version of the two-column split.
        CollageLayout layout54 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout54.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout54.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0.5f, 1)));   
        layouts2.add(layout54);
        
        // The RATIO_4_3 slanted split. It closes a list of nine layouts, three for each tag, in
        // the order bands, columns, slant within each tag.
        CollageLayout layout55 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout55.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 2/3.0f), new PointF(0, 1/3.0f)));
        layout55.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0, 1)));
        layouts2.add(layout55);
        
        // Stores the nine two-block layouts under key 2.
        layoutsByCount.put(2, layouts2);
        //-----------3 blocks---------
        ArrayList<CollageLayout> layouts3 = new ArrayList<CollageLayout>();
        // Starts the key-3 list, where every layout has three blocks. A full-height left column (x
        // 0 to 0.5, area 0.5) comes first, then the right half cut at y = 0.5 into two cells of
        // area 0.25 each.
        CollageLayout layout31_1 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout31_1.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_1.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout31_1.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));        
        layouts3.add(layout31_1);

        // A full-width band over y 0 to 0.5, added first, then the lower half cut at x = 0.5 into
        // two cells of area 0.25.
        CollageLayout layout31_2 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout31_2.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout31_2.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_2.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts3.add(layout31_2);
        
       
        // The reverse of layout31_2: the upper half is cut into two cells at x = 0.5, and the
        // full-width band covering y 0.5 to 1 is added last.
        CollageLayout layout31_3 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout31_3.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout31_3.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout31_3.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0, 1)));
        layouts3.add(layout31_3);
        
        // Three triangles instead of quadrilaterals, so each CollageBlock here gets three PointF
        // corners instead of four.
        CollageLayout layout31_4 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        // The half of the square where y ≥ x, bounded by the diagonal from (0,0) to (1,1); its
        // area is 0.5.
        layout31_4.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 1), new PointF(0, 1)));
        // Both remaining triangles have the centre (0.5, 0.5) as apex. This one sits on the y = 0
        // edge with base 1 and height 0.5, so its area is 0.25.
        layout31_4.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(0.5f, 0.5f)));
        // Sits on the x = 1 edge, also with area 0.25, so the three areas sum to 0.5 + 0.25 + 0.25
        // = 1.
        layout31_4.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0), new PointF(1, 1)));
        layouts3.add(layout31_4);
        
        CollageLayout layout31_5 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        // Three cut values shared by the next three blocks; x0 and x2 are also used as y values
        // below, as in (1, x0) and (0, x2).
        float x0 = 1 / 3.0f;
        float x1 = 1 / 2.0f;
        float x2 = 2 / 3.0f;
        // The first block runs from (0,0) and (x0, 0) down to the centre (x1, 0.5) and across to
        // (0, x2). By the shoelace formula its area is 1/6 + 1/3 halved, which is 1/4.
        layout31_5.addBlock(new CollageBlock(new PointF(0, 0), new PointF(x0, 0), new PointF(x1, 0.5f), new PointF(0, x2)));
        // Shares the edge from (x0, 0) to the centre with the first block and fills the corner
        // region at x = 1, also with area 1/4.
        layout31_5.addBlock(new CollageBlock(new PointF(x0, 0), new PointF(1, 0), new PointF(1, x0), new PointF(x1, 0.5f)));
        // The lower block's top edge runs from (0, 2/3) to (1, 1/3); at x = 0.5 that line gives y
        // = 2/3 − (1/3)(0.5) = 0.5, so it passes through the centre where the two upper blocks
        // meet. This trapezoid has heights 1/3 and 2/3, so its area is 0.5.
        layout31_5.addBlock(new CollageBlock(new PointF(0, x2), new PointF(1, x0), new PointF(1, 1), new PointF(0, 1)));
        layouts3.add(layout31_5);
        
        // Uses layout31_2's corners under RATIO_3_4: a band over the upper half, then two cells
        // below.
        CollageLayout layout31_6 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout31_6.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_6.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts3.add(layout31_6);
        
        // Uses layout31_1's corners under RATIO_3_4: a tall left column, then the right half in
        // two.
        CollageLayout layout31_7 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_7.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout31_7.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts3.add(layout31_7);
        
        // Three full-width bands cut at y = 1/3 and y = 2/3, each of area 1/3. Neighbouring blocks
        // repeat the same 1/3.0f and 2/3.0f expressions, so each shared edge has the same float
        // value on both sides.
        CollageLayout layout31_8 = new CollageLayout(Ratios.Ratio.RATIO_3_4);               
        layout31_8.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0, 1/3.0f)));
        layout31_8.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0, 2/3.0f)));
        layout31_8.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0, 1)));
        layouts3.add(layout31_8);
        
        // Three full-height columns cut at x = 1/3 and 2/3 under RATIO_4_3, each of area 1/3,
        // added from x = 0 outward.
        CollageLayout layout31_9 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout31_9.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout31_9.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout31_9.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts3.add(layout31_9);
        
        // Uses layout31_2's corners under RATIO_4_3.
        CollageLayout layout31_10 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout31_10.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout31_10.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_10.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts3.add(layout31_10);
        
        // Three slanted strips. Both cut lines move 0.2 toward x = 0 between y = 0 and y = 1, from
        // (0.4,0) to (0.2,1) and from (0.8,0) to (0.6,1), so they stay parallel. Widths along y =
        // 0 are 0.4, 0.4, 0.2 and along y = 1 are 0.2, 0.4, 0.4, giving areas 0.3, 0.4 and 0.3.
        CollageLayout layout31_11 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout31_11.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.4f, 0), new PointF(0.2f, 1), new PointF(0, 1)));
        // The middle strip is a parallelogram, 0.4 wide at both ends; that keeps its area at 0.4
        // even though it leans.
        layout31_11.addBlock(new CollageBlock(new PointF(0.4f, 0), new PointF(0.8f, 0), new PointF(0.6f, 1), new PointF(0.2f, 1)));
        layout31_11.addBlock(new CollageBlock(new PointF(0.8f, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0.6f, 1)));
        layouts3.add(layout31_11);
        
        // Stores the eleven three-block layouts under key 3: five RATIO_1_1, three RATIO_3_4 and
        // three RATIO_4_3.
        layoutsByCount.put(3, layouts3);
      //-----------4 blocks---------
        ArrayList<CollageLayout> layouts4 = new ArrayList<CollageLayout>();
        // Starts the key-4 list, where every layout has four blocks. A 2 × 2 grid cut at x = 0.5
        // and y = 0.5, added row by row, each cell of area 0.25.
        CollageLayout layout41_1 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout41_1.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout41_1.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout41_1.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout41_1.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts4.add(layout41_1);
        
        // A full-height left half of area 0.5 beside a right half cut into three rows at y = 1/3
        // and 2/3, each of area 1/6.
        CollageLayout layout41_2 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout41_2.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout41_2.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.5f, 1/3.0f)));
        layout41_2.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout41_2.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts4.add(layout41_2);
        
        // Staggered rows: the upper half is cut at x = 1/3 and the lower half at x = 2/3. Widths
        // run 1/3 then 2/3 above and 2/3 then 1/3 below, giving areas 1/6, 1/3, 1/3 and 1/6.
        CollageLayout layout41_3 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout41_3.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        layout41_3.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(1/3.0f, 0.5f)));
        layout41_3.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 1), new PointF(0, 1)));
        layout41_3.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts4.add(layout41_3);
        
        // Four triangles that meet at the centre (0.5, 0.5), one on each edge of the square. Each
        // has base 1 and height 0.5, so each has area 0.25.
        CollageLayout layout41_4 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        // The y = 0 edge triangle comes first, then the x = 0 edge, then the x = 1 edge, and the y
        // = 1 edge last.
        layout41_4.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(0.5f, 0.5f)));
        layout41_4.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0.5f), new PointF(0, 1)));
        layout41_4.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0), new PointF(1, 1)));
        layout41_4.addBlock(new CollageBlock(new PointF(0, 1), new PointF(0.5f, 0.5f), new PointF(1, 1)));
        layouts4.add(layout41_4);
        
        // Uses layout41_1's 2 × 2 grid under RATIO_3_4, with the same row-by-row order.
        CollageLayout layout31_6_4 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_6_4.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout31_6_4.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout31_6_4.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_6_4.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts4.add(layout31_6_4);
        
        // Uses layout41_2's corners under RATIO_3_4: a full-height left half and three stacked
        // cells on the right.
        CollageLayout layout31_10_4 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_10_4.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_10_4.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.5f, 1/3.0f)));
        layout31_10_4.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout31_10_4.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts4.add(layout31_10_4);
        
        // Uses layout41_3's staggered rows under RATIO_3_4, with cuts at x = 1/3 above and x = 2/3
        // below.
        CollageLayout layout31_11_4 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_11_4.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        layout31_11_4.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(1/3.0f, 0.5f)));
        layout31_11_4.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 1), new PointF(0, 1)));
        layout31_11_4.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts4.add(layout31_11_4);
        
        // Uses layout41_2's corners under RATIO_4_3.
        CollageLayout layout53_4 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout53_4.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout53_4.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.5f, 1/3.0f)));
        layout53_4.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout53_4.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts4.add(layout53_4);
        
        // Built column by column. The left half is cut at y = 0.5 and its two cells are added
        // first; the right half is cut lower, at y = 2/3.
        CollageLayout layout51_4 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout51_4.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout51_4.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        // The upper right cell spans y 0 to 2/3, so its area of 0.5 × 2/3 = 1/3 is twice that of
        // the lower right cell, 0.5 × 1/3 = 1/6.
        layout51_4.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout51_4.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts4.add(layout51_4);
        
        // Stores the nine four-block layouts under key 4.
        layoutsByCount.put(4, layouts4);
        
        //-----------5 blocks---------
        ArrayList<CollageLayout> layouts5 = new ArrayList<CollageLayout>();
        // Starts the key-5 list, where every layout has five blocks. The upper half holds three
        // columns of width 1/3 (area 1/6 each) and the lower half two of width 0.5 (area 0.25
        // each).
        CollageLayout layout11_5 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout11_5.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        layout11_5.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 0.5f), new PointF(1/3.0f, 0.5f)));
        layout11_5.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(2/3.0f, 0.5f)));
        // The x = 0.5 cut on the lower half does not line up with the 1/3 and 2/3 cuts above it,
        // so no vertical edge runs through the whole square.
        layout11_5.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout11_5.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts5.add(layout11_5);
        
        // The left half is cut at y = 0.5 and the right half into thirds.
        CollageLayout layout12_5 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout12_5.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        // Blocks go in as left upper, right top, left lower, right middle, right bottom, so list
        // position does not follow a single column.
        layout12_5.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.5f, 1/3.0f)));
        layout12_5.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout12_5.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout12_5.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts5.add(layout12_5);
        
        // Two cells on the upper half and three equal columns on the lower half, layout11_5 turned
        // top to bottom.
        CollageLayout layout13_5 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout13_5.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout13_5.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout13_5.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout13_5.addBlock(new CollageBlock(new PointF(1/3.0f, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout13_5.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts5.add(layout13_5);
        
        // A pinwheel around a centre square of side 1/3. A tall 1/3 × 2/3 block sits on the x = 0
        // edge and a wide 2/3 × 1/3 block on the y = 0 edge.
        CollageLayout layout14_5 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout14_5.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout14_5.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(1/3.0f, 1/3.0f)));
        // The centre square, x and y from 1/3 to 2/3, has area 1/9; the four surrounding
        // rectangles have area 2/9 each, and 4 × 2/9 + 1/9 = 1.
        layout14_5.addBlock(new CollageBlock(new PointF(1/3.0f, 1/3.0f), new PointF(2/3.0f, 1/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(1/3.0f, 2/3.0f)));
        layout14_5.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        // The last arm is the wide block on the y = 1 edge, from x = 0 to 2/3; it meets the tall x
        // = 1 block at x = 2/3.
        layout14_5.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(2/3.0f, 1), new PointF(0, 1)));
        layouts5.add(layout14_5);
        
        // Uses layout12_5's corners and block order under RATIO_3_4.
        CollageLayout layout31_6_5 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_6_5.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout31_6_5.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.5f, 1/3.0f)));
        layout31_6_5.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_6_5.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout31_6_5.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts5.add(layout31_6_5);
        
        // Uses layout13_5's corners under RATIO_3_4.
        CollageLayout layout31_10_5 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_10_5.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout31_10_5.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout31_10_5.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout31_10_5.addBlock(new CollageBlock(new PointF(1/3.0f, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout31_10_5.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts5.add(layout31_10_5);
        
        // Uses layout12_5's corners and interleaved order under RATIO_4_3.
        CollageLayout layout51_5 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout51_5.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout51_5.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.5f, 1/3.0f)));
        layout51_5.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout51_5.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout51_5.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts5.add(layout51_5);
        
        // Uses layout13_5's corners under RATIO_4_3.
        CollageLayout layout52_5 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout52_5.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout52_5.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout52_5.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout52_5.addBlock(new CollageBlock(new PointF(1/3.0f, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout52_5.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts5.add(layout52_5);
        
        // Stores the eight five-block layouts under key 5.
        layoutsByCount.put(5, layouts5);
        
        //-----------6 blocks---------
        ArrayList<CollageLayout> layouts6 = new ArrayList<CollageLayout>();
        // Starts the key-6 list, where every layout has six blocks. Two columns by three rows, cut
        // at x = 0.5 and at y = 1/3 and 2/3, added row by row; each cell is 0.5 × 1/3 = 1/6.
        CollageLayout layout11_6 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout11_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout11_6.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.5f, 1/3.0f)));
        layout11_6.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(0.5f, 1/3.0f), new PointF(0.5f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout11_6.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout11_6.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(0.5f, 2/3.0f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout11_6.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts6.add(layout11_6);
        
        // The left half is cut at y = 0.5 and the right half into four rows of height 0.25.
        CollageLayout layout12_6 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        // The order runs through the upper half first (left cell, then two right quarters) and
        // then the lower half in the same pattern, so index 3 is the lower left cell.
        layout12_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout12_6.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.25f), new PointF(0.5f, 0.25f)));
        layout12_6.addBlock(new CollageBlock(new PointF(0.5f, 0.25f), new PointF(1, 0.25f), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout12_6.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout12_6.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 0.75f), new PointF(0.5f, 0.75f)));
        layout12_6.addBlock(new CollageBlock(new PointF(0.5f, 0.75f), new PointF(1, 0.75f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts6.add(layout12_6);
        
        // Two halves on the upper half, then four columns of width 0.25 on the lower half, each
        // 0.125 in area.
        CollageLayout layout13_6 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout13_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout13_6.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout13_6.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.25f, 0.5f), new PointF(0.25f, 1), new PointF(0, 1)));
        layout13_6.addBlock(new CollageBlock(new PointF(0.25f, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0.25f, 1)));
        layout13_6.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(0.75f, 0.5f), new PointF(0.75f, 1), new PointF(0.5f, 1)));
        layout13_6.addBlock(new CollageBlock(new PointF(0.75f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.75f, 1)));
        layouts6.add(layout13_6);
        
        // Three columns by two rows, cut at x = 1/3, 2/3 and y = 0.5; the six cells of area 1/6
        // are added row by row.
        CollageLayout layout15_6 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout15_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        layout15_6.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 0.5f), new PointF(1/3.0f, 0.5f)));
        layout15_6.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(2/3.0f, 0.5f)));
        layout15_6.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout15_6.addBlock(new CollageBlock(new PointF(1/3.0f, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout15_6.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts6.add(layout15_6);
        
        // Mirrored rows. The upper half is a 0.5-wide cell then two 0.25-wide cells; the lower
        // half is two 0.25-wide cells then a 0.5-wide cell. Areas are 0.25, 0.125, 0.125, 0.125,
        // 0.125 and 0.25.
        CollageLayout layout14_6 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout14_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout14_6.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(0.75f, 0), new PointF(0.75f, 0.5f), new PointF(0.5f, 0.5f)));
        layout14_6.addBlock(new CollageBlock(new PointF(0.75f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.75f, 0.5f)));
        layout14_6.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.25f, 0.5f), new PointF(0.25f, 1), new PointF(0, 1)));
        layout14_6.addBlock(new CollageBlock(new PointF(0.25f, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0.25f, 1)));
        layout14_6.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts6.add(layout14_6);
        
        // Uses layout11_6's 2 × 3 grid under RATIO_3_4.
        CollageLayout layout31_6_6 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_6_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout31_6_6.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.5f, 1/3.0f)));
        layout31_6_6.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(0.5f, 1/3.0f), new PointF(0.5f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout31_6_6.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout31_6_6.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(0.5f, 2/3.0f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_6_6.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts6.add(layout31_6_6);
        
        // Uses layout12_6's corners and interleaved order under RATIO_3_4.
        CollageLayout layout31_10_6 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_10_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout31_10_6.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 0.25f), new PointF(0.5f, 0.25f)));
        layout31_10_6.addBlock(new CollageBlock(new PointF(0.5f, 0.25f), new PointF(1, 0.25f), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout31_10_6.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_10_6.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 0.75f), new PointF(0.5f, 0.75f)));
        layout31_10_6.addBlock(new CollageBlock(new PointF(0.5f, 0.75f), new PointF(1, 0.75f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts6.add(layout31_10_6);
        
        // Uses layout15_6's 3 × 2 grid under RATIO_4_3.
        CollageLayout layout51_6 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout51_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        layout51_6.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 0.5f), new PointF(1/3.0f, 0.5f)));
        layout51_6.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(2/3.0f, 0.5f)));
        layout51_6.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout51_6.addBlock(new CollageBlock(new PointF(1/3.0f, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout51_6.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(2/3.0f, 1)));        
        layouts6.add(layout51_6);
        
        // Three columns of width 1/3, each cut at its own height: y = 2/3 in the left column, 1/2
        // in the middle and 1/3 on the right, so the cut moves toward y = 0 going right. The three
        // upper cells are added first, then the three lower ones.
        CollageLayout layout52_6 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout52_6.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        // 1/2.0f equals 0.5f exactly, so this middle cut lines up with any edge written as 0.5f.
        layout52_6.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1/2.0f), new PointF(1/3.0f, 1/2.0f)));
        layout52_6.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        // Areas are 2/9 and 1/9 in the left column, 1/6 and 1/6 in the middle, and 1/9 and 2/9 on
        // the right.
        layout52_6.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(1/3.0f, 1), new PointF(0, 1)));       
        layout52_6.addBlock(new CollageBlock(new PointF(1/3.0f, 1/2.0f), new PointF(2/3.0f, 1/2.0f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout52_6.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1))); 
        layouts6.add(layout52_6);
        
        // Stores the nine six-block layouts under key 6.
        layoutsByCount.put(6, layouts6);
        
      //-----------7 blocks---------
        ArrayList<CollageLayout> layouts7 = new ArrayList<CollageLayout>();
        // Starts the key-7 list, where every layout has seven blocks. The two columns with x below
        // 2/3 are cut at y = 0.5, while the column from 2/3 to 1 is cut into thirds.
        CollageLayout layout11_7 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout11_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        layout11_7.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 0.5f), new PointF(1/3.0f, 0.5f)));
        // The order is upper left, upper middle, right top, right middle, lower left, lower
        // middle, right bottom, so the right column's three cells are split across the list.
        layout11_7.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout11_7.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout11_7.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout11_7.addBlock(new CollageBlock(new PointF(1/3.0f, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout11_7.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts7.add(layout11_7);
        
        // A full-height left half (area 0.5) beside a 2 × 3 grid on the right half, with columns
        // at 0.5–0.75 and 0.75–1 and rows at thirds. Each small cell is 0.25 × 1/3 = 1/12, and 0.5
        // + 6/12 = 1.
        CollageLayout layout12_7 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout12_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 1)));
        layout12_7.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(0.75f, 0), new PointF(0.75f, 1/3.0f), new PointF(0.5f, 1/3.0f)));
        layout12_7.addBlock(new CollageBlock(new PointF(0.75f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.75f, 1/3.0f)));
        layout12_7.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(0.75f, 1/3.0f), new PointF(0.75f, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout12_7.addBlock(new CollageBlock(new PointF(0.75f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.75f, 2/3.0f)));
        layout12_7.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(0.75f, 2/3.0f), new PointF(0.75f, 1), new PointF(0.5f, 1)));
        layout12_7.addBlock(new CollageBlock(new PointF(0.75f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.75f, 1)));
        layouts7.add(layout12_7);
        
        // A full-width band over y 0 to 0.5, then three columns by two rows below it, with the
        // rows split at y = 3/4; each small cell is 1/3 × 1/4 = 1/12.
        CollageLayout layout13_7 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout13_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0, 0.5f)));
        layout13_7.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 3/4.0f), new PointF(0, 3/4.0f)));
        layout13_7.addBlock(new CollageBlock(new PointF(1/3.0f, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 3/4.0f), new PointF(1/3.0f, 3/4.0f)));
        layout13_7.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 3/4.0f), new PointF(2/3.0f, 3/4.0f)));
        layout13_7.addBlock(new CollageBlock(new PointF(0, 3/4.0f), new PointF(1/3.0f, 3/4.0f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout13_7.addBlock(new CollageBlock(new PointF(1/3.0f, 3/4.0f), new PointF(2/3.0f, 3/4.0f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout13_7.addBlock(new CollageBlock(new PointF(2/3.0f, 3/4.0f), new PointF(1, 3/4.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts7.add(layout13_7);
        
        // Three rows of height 1/3. The upper row is a 1/3 cell then a 2/3 cell, the middle row
        // three 1/3 cells, and the lower row a 2/3 cell then a 1/3 cell, for 2 + 3 + 2 = 7 blocks.
        CollageLayout layout14_7 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout14_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout14_7.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(1/3.0f, 1/3.0f)));
        layout14_7.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1/3.0f, 1/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout14_7.addBlock(new CollageBlock(new PointF(1/3.0f, 1/3.0f), new PointF(2/3.0f, 1/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(1/3.0f, 2/3.0f)));
        layout14_7.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout14_7.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(2/3.0f, 1), new PointF(0, 1)));
        layout14_7.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts7.add(layout14_7);
        
        // A full-width band over y 0 to 0.25, then three rows of height 0.25, each cut at x = 0.5.
        CollageLayout layout31_6_7 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_6_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1/4.0f), new PointF(0, 1/4.0f)));
        layout31_6_7.addBlock(new CollageBlock(new PointF(0, 1/4.0f), new PointF(0.5f, 1/4.0f), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        // 0.25f is written here where neighbouring corners use 1/4.0f; both are exactly one
        // quarter in float, so the edges still meet.
        layout31_6_7.addBlock(new CollageBlock(new PointF(0.5f, 0.25f), new PointF(1, 1/4.0f), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout31_6_7.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 0.75f), new PointF(0, 0.75f)));
        layout31_6_7.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 0.75f), new PointF(0.5f, 0.75f)));
        layout31_6_7.addBlock(new CollageBlock(new PointF(0, 0.75f), new PointF(0.5f, 0.75f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_6_7.addBlock(new CollageBlock(new PointF(0.5f, 0.75f), new PointF(1, 0.75f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts7.add(layout31_6_7);
        
        // Uses layout11_7's corners and block order under RATIO_3_4.
        CollageLayout layout31_10_7 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_10_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        layout31_10_7.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 0.5f), new PointF(1/3.0f, 0.5f)));
        layout31_10_7.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout31_10_7.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout31_10_7.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout31_10_7.addBlock(new CollageBlock(new PointF(1/3.0f, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout31_10_7.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts7.add(layout31_10_7);
        
        // Full-width strips over y 0–0.25 and 0.75–1, with three columns at x = 1/3 and 2/3
        // between them. The outer columns are cut at y = 0.5, while the centre one stays whole.
        CollageLayout layout31_11_7 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_11_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1/4.0f), new PointF(0, 1/4.0f)));
        layout31_11_7.addBlock(new CollageBlock(new PointF(0, 1/4.0f), new PointF(1/3.0f, 1/4.0f), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        layout31_11_7.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 3/4.0f), new PointF(0, 3/4.0f)));
        // The centre block spans y 0.25 to 0.75 beside two stacked cells on each side. The order
        // is top, left pair, centre, right pair, bottom, which is 1 + 2 + 1 + 2 + 1.
        layout31_11_7.addBlock(new CollageBlock(new PointF(1/3.0f, 1/4.0f), new PointF(2/3.0f, 1/4.0f), new PointF(2/3.0f, 3/4.0f), new PointF(1/3.0f, 3/4.0f)));
        layout31_11_7.addBlock(new CollageBlock(new PointF(2/3.0f, 1/4.0f), new PointF(1, 1/4.0f), new PointF(1, 0.5f), new PointF(2/3.0f, 0.5f)));        
        layout31_11_7.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 3/4.0f), new PointF(2/3.0f, 3/4.0f)));
        layout31_11_7.addBlock(new CollageBlock(new PointF(0, 3/4.0f), new PointF(1, 3/4.0f), new PointF(1, 1), new PointF(0, 1)));
        layouts7.add(layout31_11_7);
        
        // Built column by column: the left column (x 0–1/3) in thirds, then the whole middle
        // column, then the right column in thirds. The centre has area 1/3 and each of the six
        // small cells 1/9.
        CollageLayout layout51_7 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout51_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout51_7.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1/3.0f, 1/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout51_7.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout51_7.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout51_7.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout51_7.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout51_7.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts7.add(layout51_7);
        
        // Uses layout14_7's three uneven rows under RATIO_4_3.
        CollageLayout layout52_7 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout52_7.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout52_7.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(1/3.0f, 1/3.0f)));
        layout52_7.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(2/3.0f, 1/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout52_7.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout52_7.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout52_7.addBlock(new CollageBlock(new PointF(1/3.0f, 2/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout52_7.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts7.add(layout52_7);
        
        // Stores the nine seven-block layouts under key 7.
        layoutsByCount.put(7, layouts7);
        
      //-----------8 blocks---------
        ArrayList<CollageLayout> layouts8 = new ArrayList<CollageLayout>();
        // Starts the key-8 list, where every layout has eight blocks. The outer columns (x 0–1/3
        // and 2/3–1) are cut into thirds, and the middle column is cut at y = 0.5.
        CollageLayout layout11_8 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout11_8.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        // The middle column's upper cell comes second, so the order is left top, middle upper,
        // right top, left middle, middle lower, left bottom, right middle, right bottom; it
        // follows neither rows nor columns.
        layout11_8.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1/2.0f), new PointF(1/3.0f, 1/2.0f)));
        layout11_8.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout11_8.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1/3.0f, 1/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout11_8.addBlock(new CollageBlock(new PointF(1/3.0f, 1/2.0f), new PointF(2/3.0f, 1/2.0f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout11_8.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout11_8.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout11_8.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts8.add(layout11_8);
        
        // Rows at thirds: three cells on the upper row, two halves on the middle row and three
        // cells on the lower row, for 3 + 2 + 3 = 8.
        CollageLayout layout12_8 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout12_8.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout12_8.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1/3.0f), new PointF(1/3.0f, 1/3.0f)));
        layout12_8.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout12_8.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(0.5f, 1/3.0f), new PointF(0.5f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout12_8.addBlock(new CollageBlock(new PointF(0.5f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.5f, 2/3.0f)));
        layout12_8.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout12_8.addBlock(new CollageBlock(new PointF(1/3.0f, 2/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout12_8.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts8.add(layout12_8);
        
        // Four columns of width 0.25 by two rows split at y = 0.5; each cell has area 0.125, and
        // they are added row by row.
        CollageLayout layout14_8 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout14_8.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.25f, 0), new PointF(0.25f, 0.5f), new PointF(0, 0.5f)));
        layout14_8.addBlock(new CollageBlock(new PointF(0.25f, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0.25f, 0.5f)));
        layout14_8.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(0.75f, 0), new PointF(0.75f, 0.5f), new PointF(0.5f, 0.5f)));
        layout14_8.addBlock(new CollageBlock(new PointF(0.75f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.75f, 0.5f)));
        layout14_8.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.25f, 0.5f), new PointF(0.25f, 1), new PointF(0, 1)));
        layout14_8.addBlock(new CollageBlock(new PointF(0.25f, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0.25f, 1)));
        layout14_8.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(0.75f, 0.5f), new PointF(0.75f, 1), new PointF(0.5f, 1)));
        layout14_8.addBlock(new CollageBlock(new PointF(0.75f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.75f, 1)));
        layouts8.add(layout14_8);
        
        // A 3 × 3 grid of 1/9 cells, except that the lower row's first two cells are merged into
        // one block.
        CollageLayout layout13_8 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout13_8.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout13_8.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1/3.0f), new PointF(1/3.0f, 1/3.0f)));
        layout13_8.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout13_8.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1/3.0f, 1/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout13_8.addBlock(new CollageBlock(new PointF(1/3.0f, 1/3.0f), new PointF(2/3.0f, 1/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(1/3.0f, 2/3.0f)));
        layout13_8.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        // The merged block runs from x = 0 to 2/3 with area 2/9, which brings the count from nine
        // to eight.
        layout13_8.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(2/3.0f, 1), new PointF(0, 1)));
        layout13_8.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts8.add(layout13_8);
        
        // Two columns at x = 0.5 by four rows of height 0.25, added row by row. As in
        // layout31_6_7, the fourth block mixes 0.25f and 1/4.0f, which are the same float.
        CollageLayout layout31_6_8 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_6_8.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.5f, 0), new PointF(0.5f, 1/4.0f), new PointF(0, 1/4.0f)));
        layout31_6_8.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(1, 0), new PointF(1, 1/4.0f), new PointF(0.5f, 1/4.0f)));
        layout31_6_8.addBlock(new CollageBlock(new PointF(0, 1/4.0f), new PointF(0.5f, 1/4.0f), new PointF(0.5f, 0.5f), new PointF(0, 0.5f)));
        layout31_6_8.addBlock(new CollageBlock(new PointF(0.5f, 0.25f), new PointF(1, 1/4.0f), new PointF(1, 0.5f), new PointF(0.5f, 0.5f)));
        layout31_6_8.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 0.75f), new PointF(0, 0.75f)));
        layout31_6_8.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(1, 0.5f), new PointF(1, 0.75f), new PointF(0.5f, 0.75f)));
        layout31_6_8.addBlock(new CollageBlock(new PointF(0, 0.75f), new PointF(0.5f, 0.75f), new PointF(0.5f, 1), new PointF(0, 1)));
        layout31_6_8.addBlock(new CollageBlock(new PointF(0.5f, 0.75f), new PointF(1, 0.75f), new PointF(1, 1), new PointF(0.5f, 1)));
        layouts8.add(layout31_6_8);
        
        // Full-width strips over y 0–0.25 and 0.75–1 around two rows (0.25–0.5 and 0.5–0.75) of
        // three columns, for 1 + 3 + 3 + 1 = 8.
        CollageLayout layout31_10_8 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_10_8.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1/4.0f), new PointF(0, 1/4.0f)));
        layout31_10_8.addBlock(new CollageBlock(new PointF(0, 1/4.0f), new PointF(1/3.0f, 1/4.0f), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        layout31_10_8.addBlock(new CollageBlock(new PointF(1/3.0f, 1/4.0f), new PointF(2/3.0f, 1/4.0f), new PointF(2/3.0f, 0.5f), new PointF(1/3.0f, 0.5f)));
        layout31_10_8.addBlock(new CollageBlock(new PointF(2/3.0f, 1/4.0f), new PointF(1, 1/4.0f), new PointF(1, 0.5f), new PointF(2/3.0f, 0.5f)));
        layout31_10_8.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 0.75f), new PointF(0, 0.75f)));
        layout31_10_8.addBlock(new CollageBlock(new PointF(1/3.0f, 0.5f), new PointF(2/3.0f, 0.5f), new PointF(2/3.0f, 0.75f), new PointF(1/3.0f, 0.75f)));
        layout31_10_8.addBlock(new CollageBlock(new PointF(2/3.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 0.75f), new PointF(2/3.0f, 0.75f)));
        layout31_10_8.addBlock(new CollageBlock(new PointF(0, 0.75f), new PointF(1, 0.75f), new PointF(1, 1), new PointF(0, 1)));
        layouts8.add(layout31_10_8);
        
        // The left column (x 0–1/3) is cut at y = 0.5 and the other two columns into thirds.
        CollageLayout layout51_8 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout51_8.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 0.5f), new PointF(0, 0.5f)));
        // The order is left upper, middle top, right top, middle middle, right middle, left lower,
        // middle bottom, right bottom.
        layout51_8.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1/3.0f), new PointF(1/3.0f, 1/3.0f)));
        layout51_8.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout51_8.addBlock(new CollageBlock(new PointF(1/3.0f, 1/3.0f), new PointF(2/3.0f, 1/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(1/3.0f, 2/3.0f)));
        layout51_8.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout51_8.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/3.0f, 0.5f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout51_8.addBlock(new CollageBlock(new PointF(1/3.0f, 2/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout51_8.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts8.add(layout51_8);
        
        // Uses layout14_8's 4 × 2 grid under RATIO_4_3.
        CollageLayout layout52_8 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout52_8.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.25f, 0), new PointF(0.25f, 0.5f), new PointF(0, 0.5f)));
        layout52_8.addBlock(new CollageBlock(new PointF(0.25f, 0), new PointF(0.5f, 0), new PointF(0.5f, 0.5f), new PointF(0.25f, 0.5f)));
        layout52_8.addBlock(new CollageBlock(new PointF(0.5f, 0), new PointF(0.75f, 0), new PointF(0.75f, 0.5f), new PointF(0.5f, 0.5f)));
        layout52_8.addBlock(new CollageBlock(new PointF(0.75f, 0), new PointF(1, 0), new PointF(1, 0.5f), new PointF(0.75f, 0.5f)));
        layout52_8.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(0.25f, 0.5f), new PointF(0.25f, 1), new PointF(0, 1)));
        layout52_8.addBlock(new CollageBlock(new PointF(0.25f, 0.5f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1), new PointF(0.25f, 1)));
        layout52_8.addBlock(new CollageBlock(new PointF(0.5f, 0.5f), new PointF(0.75f, 0.5f), new PointF(0.75f, 1), new PointF(0.5f, 1)));
        layout52_8.addBlock(new CollageBlock(new PointF(0.75f, 0.5f), new PointF(1, 0.5f), new PointF(1, 1), new PointF(0.75f, 1)));
        layouts8.add(layout52_8);
        
        // Stores the eight eight-block layouts under key 8.
        layoutsByCount.put(8, layouts8);
        //-----------9 blocks---------
        ArrayList<CollageLayout> layouts9 = new ArrayList<CollageLayout>();
        // Starts the key-9 list, where every layout has nine blocks. A plain 3 × 3 grid of 1/9
        // cells, added row by row; every cut is the same 1/3.0f or 2/3.0f expression on both sides
        // of an edge.
        CollageLayout layout11_9 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout11_9.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout11_9.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1/3.0f), new PointF(1/3.0f, 1/3.0f)));
        layout11_9.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout11_9.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1/3.0f, 1/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout11_9.addBlock(new CollageBlock(new PointF(1/3.0f, 1/3.0f), new PointF(2/3.0f, 1/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(1/3.0f, 2/3.0f)));
        layout11_9.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout11_9.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout11_9.addBlock(new CollageBlock(new PointF(1/3.0f, 2/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout11_9.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts9.add(layout11_9);
        
        // Rows at thirds with more cells on each row: two halves on top, three thirds in the
        // middle and four quarters on the bottom, for 2 + 3 + 4 = 9.
        CollageLayout layout12_9 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout12_9.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/2.0f, 0), new PointF(1/2.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout12_9.addBlock(new CollageBlock(new PointF(1/2.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(1/2.0f, 1/3.0f)));
        layout12_9.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1/3.0f, 1/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout12_9.addBlock(new CollageBlock(new PointF(1/3.0f, 1/3.0f), new PointF(2/3.0f, 1/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(1/3.0f, 2/3.0f)));
        layout12_9.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout12_9.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(0.25f, 2/3.0f), new PointF(0.25f, 1), new PointF(0, 1)));
        layout12_9.addBlock(new CollageBlock(new PointF(0.25f, 2/3.0f), new PointF(0.5f, 2/3.0f), new PointF(0.5f, 1), new PointF(0.25f, 1)));
        layout12_9.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(0.75f, 2/3.0f), new PointF(0.75f, 1), new PointF(0.5f, 1)));
        layout12_9.addBlock(new CollageBlock(new PointF(0.75f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.75f, 1)));
        layouts9.add(layout12_9);
        
        // The upper two thirds hold a large centre block with a pair of cells on each side, each
        // cell 0.25 wide and 1/3 tall; the lower third holds four quarter-width cells.
        CollageLayout layout14_9 = new CollageLayout(Ratios.Ratio.RATIO_1_1);
        layout14_9.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.25f, 0), new PointF(0.25f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout14_9.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(0.25f, 1/3.0f), new PointF(0.25f, 2/3.0f), new PointF(0, 2/3.0f)));
        // The centre block spans x 0.25–0.75 and y 0–2/3 for an area of 1/3. It is added between
        // the two left cells and the two right cells, and the count is 2 + 1 + 2 + 4 = 9.
        layout14_9.addBlock(new CollageBlock(new PointF(0.25f, 0), new PointF(0.75f, 0), new PointF(0.75f, 2/3.0f), new PointF(0.25f, 2/3.0f)));
        layout14_9.addBlock(new CollageBlock(new PointF(0.75f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.75f, 1/3.0f)));
        layout14_9.addBlock(new CollageBlock(new PointF(0.75f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.75f, 2/3.0f)));
        layout14_9.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(0.25f, 2/3.0f), new PointF(0.25f, 1), new PointF(0, 1)));
        layout14_9.addBlock(new CollageBlock(new PointF(0.25f, 2/3.0f), new PointF(0.5f, 2/3.0f), new PointF(0.5f, 1), new PointF(0.25f, 1)));
        layout14_9.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(0.75f, 2/3.0f), new PointF(0.75f, 1), new PointF(0.5f, 1)));
        layout14_9.addBlock(new CollageBlock(new PointF(0.75f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.75f, 1)));
        layouts9.add(layout14_9);
        
        // Uses layout11_9's 3 × 3 grid under RATIO_3_4.
        CollageLayout layout31_6_9 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_6_9.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout31_6_9.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1/3.0f), new PointF(1/3.0f, 1/3.0f)));
        layout31_6_9.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout31_6_9.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1/3.0f, 1/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout31_6_9.addBlock(new CollageBlock(new PointF(1/3.0f, 1/3.0f), new PointF(2/3.0f, 1/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(1/3.0f, 2/3.0f)));
        layout31_6_9.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout31_6_9.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout31_6_9.addBlock(new CollageBlock(new PointF(1/3.0f, 2/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout31_6_9.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts9.add(layout31_6_9);
        
        // A top row of height 0.25 holds three cells of width 1/3, then three rows of height 0.25
        // are each cut at x = 0.5, for 3 + 6 = 9.
        CollageLayout layout31_10_9 = new CollageLayout(Ratios.Ratio.RATIO_3_4);
        layout31_10_9.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/4.0f), new PointF(0, 1/4.0f)));
        layout31_10_9.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1/4.0f), new PointF(1/3.0f, 1/4.0f)));
        layout31_10_9.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/4.0f), new PointF(2/3.0f, 1/4.0f)));
        layout31_10_9.addBlock(new CollageBlock(new PointF(0, 1/4.0f), new PointF(1/2.0f, 1/4.0f), new PointF(1/2.0f, 0.5f), new PointF(0, 0.5f)));
        layout31_10_9.addBlock(new CollageBlock(new PointF(1/2.0f, 1/4.0f), new PointF(1, 1/4.0f), new PointF(1, 0.5f), new PointF(1/2.0f, 0.5f)));
        layout31_10_9.addBlock(new CollageBlock(new PointF(0, 0.5f), new PointF(1/2.0f, 0.5f), new PointF(1/2.0f, 3/4.0f), new PointF(0, 3/4.0f)));
        layout31_10_9.addBlock(new CollageBlock(new PointF(1/2.0f, 0.5f), new PointF(1, 0.5f), new PointF(1, 3/4.0f), new PointF(1/2.0f, 3/4.0f)));
        layout31_10_9.addBlock(new CollageBlock(new PointF(0, 3/4.0f), new PointF(1/2.0f, 3/4.0f), new PointF(1/2.0f, 1), new PointF(0, 1)));
        layout31_10_9.addBlock(new CollageBlock(new PointF(1/2.0f, 3/4.0f), new PointF(1, 3/4.0f), new PointF(1, 1), new PointF(1/2.0f, 1)));
        layouts9.add(layout31_10_9);
        
        // Uses layout11_9's 3 × 3 grid under RATIO_4_3.
        CollageLayout layout51_9 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout51_9.addBlock(new CollageBlock(new PointF(0, 0), new PointF(1/3.0f, 0), new PointF(1/3.0f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout51_9.addBlock(new CollageBlock(new PointF(1/3.0f, 0), new PointF(2/3.0f, 0), new PointF(2/3.0f, 1/3.0f), new PointF(1/3.0f, 1/3.0f)));
        layout51_9.addBlock(new CollageBlock(new PointF(2/3.0f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(2/3.0f, 1/3.0f)));
        layout51_9.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(1/3.0f, 1/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout51_9.addBlock(new CollageBlock(new PointF(1/3.0f, 1/3.0f), new PointF(2/3.0f, 1/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(1/3.0f, 2/3.0f)));
        layout51_9.addBlock(new CollageBlock(new PointF(2/3.0f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(2/3.0f, 2/3.0f)));
        layout51_9.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(1/3.0f, 2/3.0f), new PointF(1/3.0f, 1), new PointF(0, 1)));
        layout51_9.addBlock(new CollageBlock(new PointF(1/3.0f, 2/3.0f), new PointF(2/3.0f, 2/3.0f), new PointF(2/3.0f, 1), new PointF(1/3.0f, 1)));
        layout51_9.addBlock(new CollageBlock(new PointF(2/3.0f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(2/3.0f, 1)));
        layouts9.add(layout51_9);
        
        // Uses layout14_9's corners and block order under RATIO_4_3, including the large centre
        // block with area 1/3.
        CollageLayout layout52_9 = new CollageLayout(Ratios.Ratio.RATIO_4_3);
        layout52_9.addBlock(new CollageBlock(new PointF(0, 0), new PointF(0.25f, 0), new PointF(0.25f, 1/3.0f), new PointF(0, 1/3.0f)));
        layout52_9.addBlock(new CollageBlock(new PointF(0, 1/3.0f), new PointF(0.25f, 1/3.0f), new PointF(0.25f, 2/3.0f), new PointF(0, 2/3.0f)));
        layout52_9.addBlock(new CollageBlock(new PointF(0.25f, 0), new PointF(0.75f, 0), new PointF(0.75f, 2/3.0f), new PointF(0.25f, 2/3.0f)));
        layout52_9.addBlock(new CollageBlock(new PointF(0.75f, 0), new PointF(1, 0), new PointF(1, 1/3.0f), new PointF(0.75f, 1/3.0f)));
        layout52_9.addBlock(new CollageBlock(new PointF(0.75f, 1/3.0f), new PointF(1, 1/3.0f), new PointF(1, 2/3.0f), new PointF(0.75f, 2/3.0f)));
        layout52_9.addBlock(new CollageBlock(new PointF(0, 2/3.0f), new PointF(0.25f, 2/3.0f), new PointF(0.25f, 1), new PointF(0, 1)));
        layout52_9.addBlock(new CollageBlock(new PointF(0.25f, 2/3.0f), new PointF(0.5f, 2/3.0f), new PointF(0.5f, 1), new PointF(0.25f, 1)));
        layout52_9.addBlock(new CollageBlock(new PointF(0.5f, 2/3.0f), new PointF(0.75f, 2/3.0f), new PointF(0.75f, 1), new PointF(0.5f, 1)));
        layout52_9.addBlock(new CollageBlock(new PointF(0.75f, 2/3.0f), new PointF(1, 2/3.0f), new PointF(1, 1), new PointF(0.75f, 1)));
        layouts9.add(layout52_9);        
        
        // Stores the seven nine-block layouts under key 9, the highest key filled, so
        // SparseArray.get for 10 or more returns null.
        layoutsByCount.put(9, layouts9);
    }
}
