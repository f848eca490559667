/*
 * Holds sticker UI size constants and helpers that report name, install, lock and pay state for
 * either a DbStoreBean or a StickerEntity passed as Object. Each helper checks DbStoreBean first,
 * then StickerEntity, and returns null or false for null or any other type.
 */
package com.miritix.camera.android.edit.sticker.util;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.util.DensityUtil;
import com.sq.magic.camera.R;

public class StickerUtils {
    /**
     * These static fields are resolved once, when the class is first loaded, from the
     * application's resources. CameraApp.getApplication() must already return the application at
     * that point, and the values don't follow later configuration changes.
     */
    public static final int BUTTON_SIZE = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_sticker_operation_button_size);
    public static final int CIRCLE_SIZE = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_sticker_operation_circle_size);
    public static final int TOUCH_ADD_SIZE = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.touch_add_size);
    public static final int SMALLEST_SIZE = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);
    /**
     * 180 dp converted to pixels once through DensityUtil.
     */
    public static final int DEFAULT_WIDTH = DensityUtil.dpToPx(CameraApp.getApplication(), 180.0f);

    public static String getPackageName2(Object bean) {
        if (bean == null) {
            return null;
        }

        if (bean instanceof DbStoreBean) {
            return ((DbStoreBean)bean).getPackageName();
        }

        if (bean instanceof StickerEntity) {
            return ((StickerEntity)bean).getPackageName();
        }

        return null;
    }

    public static boolean isInstalled(Object bean) {
        if (bean == null) {
            return false;
        }

        if (bean instanceof DbStoreBean) {
            final DbStoreBean dbStoreBean = (DbStoreBean)bean;
            // A store bean counts as installed only if its install flag is set and a local sticker
            // bean is attached; if either is missing, the result is false.
            return dbStoreBean.isInstall() && dbStoreBean.getLocalStickerBean() != null;
        }

        if (bean instanceof StickerEntity) {
            // Entities rely solely on the downloaded flag.
            return ((StickerEntity)bean).isDownloaded();
        }

        return false;
    }

    public static boolean isLocked(Object bean) {
        if (bean == null) {
            return false;
        }

        if (bean instanceof DbStoreBean) {
            return ((DbStoreBean)bean).isLock();
        }

        if (bean instanceof StickerEntity) {
            return ((StickerEntity)bean).isLocked();
        }

        return false;
    }

    public static boolean isNeedPay2(Object bean) {
        if (bean == null) {
            return false;
        }

        if (bean instanceof DbStoreBean) {
            return ((DbStoreBean)bean).isNeedPay();
        }

        if (bean instanceof StickerEntity) {
            return ((StickerEntity)bean).isNeedPay();
        }

        return false;
    }
}
