package com.miritix.camera.android.collage.entity.attr;

/** Per-block settings of a collage layout, one per block. */
public class BlockAttr {
}
