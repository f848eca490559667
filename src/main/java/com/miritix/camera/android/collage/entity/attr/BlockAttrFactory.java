/*
 * Returns a new BlockAttr on each call, so no two blocks share one.
 */
package com.miritix.camera.android.collage.entity.attr;

public class BlockAttrFactory {
    public static BlockAttr createDefault() {
        return new BlockAttr();
    }
}
