/*
 * Collects the blocks of one collage layout with a default attribute for each block, the aspect
 * ratio it targets, and the union of all block bounds. Blocks and attributes are added in pairs,
 * so index i in one list matches index i in the other.
 */
package com.miritix.camera.android.collage.entity;

import android.graphics.RectF;

import com.miritix.camera.android.collage.entity.attr.BlockAttr;
import com.miritix.camera.android.collage.entity.attr.BlockAttrFactory;

import java.util.ArrayList;

public class CollageLayout {
    public ArrayList<CollageBlock> blocks = new ArrayList<>();
    public ArrayList<BlockAttr> attrs = new ArrayList<>();
    public final RectF bounds = new RectF();
    public Ratios.Ratio ratio;
    public int blockCount;

    public CollageLayout(Ratios.Ratio ratio) {
        this.ratio = ratio;
        blockCount = 0;
    }

    public CollageBlock getBlock(int index) {
        return blocks.get(index);
    }

    /**
     * A high out-of-range index returns null instead of throwing, while getBlock has no such
     * guard; a negative index still reaches the list.
     */
    public BlockAttr getAttr(int index) {
        if (index < blockCount) {
            return attrs.get(index);
        }
        return null;
    }

    public Ratios.Ratio getRatio() {
        return ratio;
    }

    public void addBlock(CollageBlock block) {
        blocks.add(block);
        attrs.add(BlockAttrFactory.createDefault());
        // bounds starts empty, and RectF.union on an empty receiver simply takes the other
        // rectangle, so after the first block the bounds equal that block's bounds.
        bounds.union(block.getBounds());
        blockCount++;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getBlockCount() {
        return blockCount;
    }
}
