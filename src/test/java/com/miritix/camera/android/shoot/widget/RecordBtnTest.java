/*
 * Checks RecordBtn's timing state as the camera page drives it. setRecordStatus moves between
 * RECORDING, STOP and END, setSecond supplies elapsed milliseconds, and stopTimes keeps one mark
 * per paused segment. The counter fields show which callbacks fire, and setUp builds a fresh
 * button for each test.
 */
package com.miritix.camera.android.shoot.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.shoot.common.RecordState;
import com.miritix.camera.android.shoot.common.ShootMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordBtnTest {

    private RecordBtn btn;
    /**
     * Counts of onStopRecord, onLiveRecord and click callbacks, read by the assertions.
     */
    private int stops;
    private int lives;
    private int clicks;

    @Before
    public void setUp() {
        btn = new RecordBtn(RuntimeEnvironment.getApplication());
        btn.setOnRecordListener(new RecordBtn.OnRecordListener() {
            @Override
            public void onStartRecord() {
            }

            @Override
            public void onStopRecord() {
                stops++;
            }

            @Override
            public void onLiveRecord() {
                lives++;
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
            }
        });
    }

    /** Clip segments as the camera page drives them: record, pause, record, delete last, finish. */
    @Test
    public void clipsMarkSegmentsAndDeleteLastGivesBackTheTimeBefore() {
        btn.setRecordType(ShootMode.VIDEO);
        btn.setMax(60000);
        // Each STOP after a RECORDING appends the latest setSecond value, so two segments leave
        // the marks 3000 and 5500.
        btn.setRecordStatus(RecordState.RECORDING);
        btn.setSecond(3000L);
        btn.setRecordStatus(RecordState.STOP);
        btn.setRecordStatus(RecordState.RECORDING);
        btn.setSecond(5500L);
        btn.setRecordStatus(RecordState.STOP);
        assertEquals(Arrays.asList(3000L, 5500L), btn.stopTimes);

        // deleteStopTime removes the last mark and returns the new last one, or 0 when none is
        // left. From [3000, 5500] it returns 3000 and sets getSecond to 3000; from [3000] it
        // returns 0; an empty list gives 0 again instead of failing.
        assertEquals(Long.valueOf(3000L), btn.deleteStopTime());
        assertEquals(3000L, btn.getSecond());
        assertEquals(Long.valueOf(0L), btn.deleteStopTime());
        assertEquals(Long.valueOf(0L), btn.deleteStopTime());

        // Finish from a pause marks the end again; back from the preview the repeat goes.
        btn.setRecordStatus(RecordState.RECORDING);
        btn.setSecond(2000L);
        btn.setRecordStatus(RecordState.STOP);
        // END from a pause records the end mark a second time. The first deleteOne removes that
        // repeat and the second changes nothing, leaving [2000].
        btn.setRecordStatus(RecordState.END);
        btn.setRecordStatus(RecordState.STOP);
        btn.deleteOne();
        assertEquals(Arrays.asList(2000L), btn.stopTimes);
        btn.deleteOne();
        assertEquals(Arrays.asList(2000L), btn.stopTimes);
        // None of these status changes reaches onStopRecord.
        assertEquals(0, stops);
    }

    /** The timer stops the recording once when it reaches the maximum (60 s video, 3.8 s live). */
    @Test
    public void reachingTheMaximumStopsTheRecordingOnce() {
        btn.setRecordType(ShootMode.LIVE);
        btn.setMax(3800);
        // A time past the maximum while not recording calls nothing.
        btn.setSecond(4000L);
        assertEquals("not recording: no stop", 0, stops);
        btn.reSetVideoMode();
        btn.setRecordStatus(RecordState.RECORDING);
        btn.setSecond(3700L);
        assertEquals(0, stops);
        // 3700 is below the 3800 maximum and calls nothing; 3800 followed by 3900 gives one
        // onStopRecord in total, not one for every tick at or past the maximum.
        btn.setSecond(3800L);
        btn.setSecond(3900L);
        assertEquals(1, stops);
    }

    /** A tap starts the live clip in live mode and is a click (photo, video) otherwise. */
    @Test
    public void tapStartsLiveClipInLiveModeAndClicksOtherwise() {
        // With no record type set, a tap is an ordinary click. In LIVE mode it calls onLiveRecord
        // instead, and once recording has started a tap does neither.
        tap();
        assertEquals(1, clicks);
        assertEquals(0, lives);
        btn.setRecordType(ShootMode.LIVE);
        tap();
        assertEquals(1, lives);
        btn.setRecordStatus(RecordState.RECORDING);
        tap();
        assertEquals(1, lives);
        assertEquals(1, clicks);
    }

    /**
     * A down and an up at the same point 10 ms apart, passed straight to onTouchEvent, form a tap
     * without a window.
     */
    private void tap() {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0);
        btn.onTouchEvent(down);
        btn.onTouchEvent(up);
    }
}
