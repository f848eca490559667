/*
 * Checks that a photo shows through the transparent window of a frame image, can be dragged, and
 * is saved. A blue photo and a green frame with a cleared centre square are written out as PNGs
 * and wrapped with the ChangeHairCompoundActivityTest helpers. PhotoFrameCompoundActivity is then
 * launched from the intent its static starter fires. Once the photo view and frame image have
 * loaded, a two-finger touch sequence moves the photo and save is clicked. Pixels of the decoded
 * result are sampled to tell which layer shows through.
 */
package com.miritix.camera.android.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miritix.camera.android.changehair.ChangeHairCompoundActivityTest;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameCompoundActivityTest {

    @Test
    public void photoShowsThroughTheFrameAndIsSaved() throws Exception {
        // A solid blue 300x300 photo, so any result pixel taken from the photo reads strongly
        // blue.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // A green frame with a clear window in the middle.
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        Paint clear = new Paint();
        // CLEAR turns the covered pixels fully transparent instead of painting over them. The
        // rectangle 20..80 of a 100 px frame opens a window over the middle 60% of each side.
        clear.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        new Canvas(frame).drawRect(20, 20, 80, 80, clear);
        DbStoreBean item = ChangeHairCompoundActivityTest.item(ChangeHairCompoundActivityTest.writePng("frame.png", frame));
        ArrayList<DbStoreBean> items = new ArrayList<>();
        items.add(item);

        // Opened as the gallery opens it for a picked photo.
        android.app.Activity gallery = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The static starter is called on a plain activity so that Robolectric records the intent
        // it starts. That recorded intent is then used to build the real
        // PhotoFrameCompoundActivity.
        PhotoFrameCompoundActivity.startPhotoFrameCompoundActivity(gallery,
                ChangeHairCompoundActivityTest.photo(ChangeHairCompoundActivityTest.writePng("p.png", photo)), item, items);
        PhotoFrameCompoundActivity activity = Robolectric.buildActivity(PhotoFrameCompoundActivity.class,
                org.robolectric.Shadows.shadowOf(gallery).getNextStartedActivity()).setup().get();
        FrameLayout container = activity.findViewById(R.id.frame_container);
        ImageView frameImage = activity.findViewById(R.id.frame_image);
        // Loading happens after setup, so the test waits until the container holds two children
        // and the frame image has its drawable.
        ChangeHairCompoundActivityTest.idleUntil(() -> container.getChildCount() == 2 && frameImage.getDrawable() != null);

        // Two fingers on the photo, the first lifts, the second drags on by 10 px: the photo moves 10 px.
        View photoView = container.getChildAt(0);
        // The starting translation is read first, so the drag is checked relative to wherever the
        // photo was first placed.
        float startX = photoView.getTranslationX();
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
        // The pointer index 1 is shifted into the action's index bits: pointer id 1 goes down at
        // 300,300 while id 0 stays at 100,100.
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                0, 100, 100, 1, 300, 300));
        // With no index bits the lifted pointer is index 0, which is id 0, so only id 1 stays down
        // for the moves that follow.
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 100, 100, 1, 300, 300));
        // The first move repeats 300,300, a zero delta. The second moves x to 310, so the expected
        // translation is startX + 10, within 1 px.
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 300, 300));
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 310, 300));
        assertEquals(startX + 10, photoView.getTranslationX(), 1f);

        // The save helper clicks the save button and returns the written file, which is decoded to
        // check the output.
        Bitmap result = BitmapFactory.decodeFile(ChangeHairCompoundActivityTest.save(activity.findViewById(R.id.edit_save)).getAbsolutePath());
        // The output is rendered at the container's width.
        assertEquals(container.getWidth(), result.getWidth());
        // The centre falls inside the cleared window, so it must show the photo's blue. Pixel 3,3
        // lies in the frame's green border.
        int centre = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        int corner = result.getPixel(3, 3);
        assertTrue(Color.blue(centre) > 200 && Color.green(centre) < 60);
        assertTrue(Color.green(corner) > 200 && Color.blue(corner) < 60);
    }

    /** A touch event whose pointers are given as id, x, y. */
    private static MotionEvent touch(int action, float... pointers) {
        // Pointers arrive as flat triples of id, x and y. For example, 6 floats give count 2.
        int count = pointers.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) pointers[3 * i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[3 * i + 1];
            coords[i].y = pointers[3 * i + 2];
        }
        // Down time and event time are 0, meta and button state 0, x and y precision 1, and device
        // id, edge flags, source and flags 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
