/*
 * Implements the driver on a single ValueAnimator running from 0 to 1. It registers itself as both
 * the animator's listener and its update listener and forwards start, update and end to the
 * AnimationListener. Unlike the scheduled driver, timing and frame callbacks come from the Android
 * animation framework, on the thread whose looper runs the animator.
 */
package com.miritix.camera.android.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

/**
 * ValueAnimatorDriver : 使用ValueAnimator实现的动画驱动
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ValueAnimatorDriver implements AnimationDriver, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator animator;
    private AnimationListener listener = new AnimationListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(float value) {
        }

        @Override
        public void onEnd() {
        }
    };

    /**
     * 构造方法，使用给定的Interpolator初始化动画
     *
     * @param interpolator 动画加速器
     */
    public ValueAnimatorDriver(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addListener(this);
        animator.addUpdateListener(this);
        // The interpolator shapes the fraction that onAnimationUpdate forwards.
        animator.setInterpolator(interpolator);
    }

    @Override
    public void start(long duration) {
        // A negative duration falls back to 150 ms, the same as in ScheduledAnimationDriver.
        if (duration >= 0)
            animator.setDuration(duration);
        else
            animator.setDuration(150);
        animator.start();
    }

    /**
     * A cancel is reported through onEnd as well, since AnimationListener has no separate cancel
     * callback.
     */
    public void onAnimationCancel(Animator animation) {
        listener.onEnd();
    }

    public void onAnimationEnd(Animator animation) {
        listener.onEnd();
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        // getAnimatedFraction is the interpolated fraction, which equals the animated value here
        // because the range is 0 to 1.
        listener.onUpdate(animation.getAnimatedFraction());
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void setListener(AnimationListener listener) {
        // A null listener is ignored, keeping the no-op default.
        if (listener != null)
            this.listener = listener;
    }
}
