package com.miritix.camera.android.animation;

/**
 * AnimationDriver : 动画驱动
 */
public interface AnimationDriver {

    /**
     * 动画开始
     *
     * @param duration 动画播放时长，ms
     */
    void start(long duration);

    /**
     * 动画取消
     */
    void cancel();

    /**
     * 设置动画监听
     *
     * @param listener AnimationListener
     */
    void setListener(AnimationListener listener);
}
