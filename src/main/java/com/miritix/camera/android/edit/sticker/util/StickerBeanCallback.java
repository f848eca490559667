/*
 * Single-method callback that receives one sticker bean for processing.
 */
package com.miritix.camera.android.edit.sticker.util;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

public interface StickerBeanCallback {
    void accept(AbstractStickerBean bean);
}
