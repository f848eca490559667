/*
 * Single drawing step that renders itself onto a given Canvas.
 */
package com.miritix.camera.android.edit.sticker.operation;

import android.graphics.Canvas;

/**
 * 画图操作
 */
public interface DrawOperation {
    void draw(Canvas canvas);
}
