package com.miritix.camera.android.edit.filter.utils;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * 滤镜选择监听
 */
public interface FilterSelectListener {

    /**
     * item选中时回调
     */
    void onFilterSelected(GPUImageFilter filter, int position, boolean skipEffect);


}
