package com.miritix.camera.android.edit.sticker.util;

/**
 * 需要释放资源的接口定义
 */
public interface Destroyable {
    /**
     * 工作执行完毕,安全释放资源,必须保证{@link #destroy()}执行的安全性
     */
    void destroy();
}
