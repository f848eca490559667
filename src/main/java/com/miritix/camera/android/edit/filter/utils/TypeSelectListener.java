/*
 * Callback that receives the index of the tapped filter category.
 */
package com.miritix.camera.android.edit.filter.utils;

/**
 * 类型选择回调
 */
public interface TypeSelectListener {

    void onTypeSelected(int position);

}
