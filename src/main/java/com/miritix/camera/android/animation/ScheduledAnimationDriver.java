/*
 * Drives an animation by polling the clock about every 33 ms on a single background thread,
 * turning elapsed time into interpolated progress for the listener. start resets the clock and
 * replaces any earlier executor. Each frame reports progress until the elapsed time passes the
 * duration; it then ends and shuts its executor down. Listener callbacks run on that executor
 * thread, not on the caller's.
 */
package com.miritix.camera.android.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ScheduledAnimationDriver : 自定义实现的插补动画驱动
 */
public class ScheduledAnimationDriver implements AnimationDriver {

    /**
     * 1000 / 30F is 33.33, which rounds to 33 ms, about 30 frames a second.
     */
    private static final int FRAME_INTERVAL_MS = Math.round(1000 / 30F);

    /**
     * A no-op default, so callbacks never need a null check; setListener ignores null.
     */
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

    private Interpolator interpolator;
    private ScheduledExecutorService executor;
    private long startTime;
    private long duration;
    private boolean running;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            long currentTime = SystemClock.uptimeMillis();
            long gap = currentTime - startTime;
            // The end is detected only on the first frame past the duration, and that frame sends
            // no update, so the last value may fall short of 1. With a linear interpolator and
            // duration 100, frames near 0, 33, 66, 99 and 132 report up to about 0.99 and then
            // end.
            if (gap > duration) {
                running = false;
                listener.onEnd();
                executor.shutdown();
            } else {
                // Math.min caps interpolators that overshoot above 1.
                float value = Math.min(interpolator.getInterpolation((float) gap / duration), 1.0F);
                listener.onUpdate(value);
            }
        }
    };

    /**
     * 构造方法，使用给定的加速器构造动画
     *
     * @param interpolator 加速器
     */
    public ScheduledAnimationDriver(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void start(long duration) {
        // A negative duration falls back to 150 ms.
        if (duration >= 0)
            this.duration = duration;
        else
            this.duration = 150;
        listener.onStart();
        startTime = SystemClock.uptimeMillis();
        // A shut-down executor cannot be scheduled again, so each start shuts down the old one and
        // creates a new one.
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(frameTask, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancel() {
        if (executor != null) {
            executor.shutdown();
        }
        // onEnd is called even when no animation was running.
        listener.onEnd();
    }

    @Override
    public void setListener(AnimationListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }
}
