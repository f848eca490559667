/*
 * Contract that each filter list adapter implements so the host view can drive them all the same
 * way: select by package, clear or reset the selection, toggle comparison, release, and report the
 * chosen filter, its position and its package.
 */
package com.miritix.camera.android.edit.filter.utils;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * 滤镜item
 */
public interface FilterItem<T> {

    /**
     * 重置item数据
     */
    void refreshData();

    /**
     * 重新刷新数据
     */
    void reloadData();

    /**
     * 设置当前选中项
     * @param pkg
     */
    void setFilterPkg(String pkg);

    /**
     * 重置选中项
     * @param isClear 是否清除选中操作
     */
    void resetState(boolean isClear);

    /**
     * 切换对比
     * @param isCompare  true 对比 false 取消
     */
    void onCompare(boolean isCompare);

    void release(boolean isSave);

    /**
     * 返回滤镜
     */
    GPUImageFilter getFilter();

    /**
     * 当前选中的position
     */
    int getSelectedPosition();

    String getFilterPkg();



}
