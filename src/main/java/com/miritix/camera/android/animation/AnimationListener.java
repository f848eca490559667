package com.miritix.camera.android.animation;

/**
 * AnimationListener : 动画监听
 */
public interface AnimationListener {

    /**
     * 动画开始回调方法
     */
    void onStart();

    /**
     * 动画值变化监听
     *
     * @param value 当前动画进度百分值：0.00f ~ 1.00f
     */
    void onUpdate(float value);

    /**
     * 动画结束回调方法
     */
    void onEnd();
}
