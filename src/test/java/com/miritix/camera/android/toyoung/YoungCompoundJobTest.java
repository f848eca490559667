/*
 * Runs the young-face screen end to end. GalleryPick draws a portrait and builds the intent for
 * mode 52, the activity loads the photo and detects a face, and confirming sends it to a local
 * StoreServer whose picture becomes resultBitmap. Each test starts the server and points the
 * static StoreHttpUtils.apiBaseUrl at it, and stops it afterwards. Every wait between user actions
 * goes through GalleryPick.idleUntil with a condition on the activity's fields.
 */
package com.miritix.camera.android.toyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.miritix.camera.android.gallery.GalleryPick;
import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.miritix.camera.android.util.HashUtils;
import com.miritix.camera.android.util.facelib.FaceDetector;
import com.sq.magic.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import storeserver.StoreServer;

/** The young face, from the gallery's mode 52, through the age server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YoungCompoundJobTest {

    /**
     * apiBaseUrl is static, so it is set again for every test to the address of the server started
     * here.
     */
    @Before
    public void server() throws Exception {
        StoreServer.start();
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next @Before can start a new one.
        StoreServer.stop();
    }

    /**
     * face chooses whether the drawn portrait holds a detectable face. 240 by 320 is the size the
     * default photo uses, and the first test's second photo uses 180 by 240.
     */
    static YoungCompoundActivity open(boolean face) throws Exception {
        return open(GalleryPick.portrait(240, 320, face));
    }

    static YoungCompoundActivity open(Bitmap photo) throws Exception {
        GalleryPick.photo(photo);
        // Mode 52 must route to YoungCompoundActivity. The assertion checks this before the
        // activity is built from that same intent.
        Intent intent = GalleryPick.pick(52);
        assertEquals(YoungCompoundActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(YoungCompoundActivity.class, intent).setup().get();
    }

    /** Confirms the photo on the screen and waits for the age server's picture. */
    static void confirm(YoungCompoundActivity young) throws Exception {
        // The confirm button is clicked only once currentBitmap is set. A photo without a face
        // never sets it, as photoWithoutAFaceClosesTheScreen shows.
        GalleryPick.idleUntil(() -> young.currentBitmap != null);
        young.findViewById(R.id.btn_confirm).performClick();
        GalleryPick.idleUntil(() -> young.resultBitmap != null);
    }

    @Test
    public void faceGoesToTheAgeServerAndTheResultIsShownSavedAndShared() throws Exception {
        YoungCompoundActivity young = open(true);
        confirm(young);
        // the server's picture, now on screen, is made from the photo sent
        assertEquals(young.currentBitmap.getWidth(), young.resultBitmap.getWidth());
        // Pixel (120, 128) lies inside both 240-wide bitmaps, and the red channels may differ by
        // at most 8.
        assertEquals(Color.red(young.currentBitmap.getPixel(120, 128)), Color.red(young.resultBitmap.getPixel(120, 128)), 8);
        // another photo gets another picture, made from that photo
        YoungCompoundActivity other = open(GalleryPick.portrait(180, 240, true));
        confirm(other);
        assertEquals(other.currentBitmap.getWidth(), other.resultBitmap.getWidth());
        // The widths are 240 and 180, so a server answering every photo with the same picture
        // would fail here.
        assertNotEquals(young.resultBitmap.getWidth(), other.resultBitmap.getWidth());
        // Each photo's result is cached under its own faceKey, and the two entries must differ.
        assertNotEquals(young.getCachedResult(young.faceKey), other.getCachedResult(other.faceKey));

        young.findViewById(R.id.edit_save).performClick();
        // Waits for resultReady before looking up the newest saved file, whose decoded width must
        // equal the result's.
        GalleryPick.idleUntil(() -> young.resultReady);
        File saved = GalleryPick.newestSaved();
        assertEquals(young.resultBitmap.getWidth(), BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());

        young.findViewById(R.id.edit_share).performClick();
        GalleryPick.idleUntil(() -> shadowOf(young).peekNextStartedActivity() != null);
        Intent share = shadowOf(young).getNextStartedActivity();
        // The share may arrive wrapped in a chooser. Its EXTRA_INTENT is unwrapped so the
        // ACTION_SEND checks hold either way.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must be the very Uri the screen kept in resultUri.
        assertEquals(young.resultUri, share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void photoWithoutAFaceClosesTheScreen() throws Exception {
        YoungCompoundActivity young = open(false);
        // A portrait without a face must make the screen finish on its own, with no currentBitmap
        // and with the toast text asserted below.
        GalleryPick.idleUntil(young::isFinishing);
        assertNull(young.currentBitmap);
        assertEquals("人脸识别失败，请重新选择照片！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultThatFailsToDownloadHidesTheLoading() throws Exception {
        YoungCompoundActivity young = open(true);
        // The cache key below is hashed from the face key of the loaded photo, so currentBitmap
        // must exist before the entry is planted.
        GalleryPick.idleUntil(() -> young.currentBitmap != null);
        // this face's result is cached, but its picture is no longer on the server
        young.cacheResult(HashUtils.hash(FaceDetector.computeFaceKey(young.currentBitmap)),
                StoreServer.baseUrl() + "/no-such-picture.png");
        young.findViewById(R.id.btn_confirm).performClick();
        // A single idle pass runs the click's posted work, so the loading layout is checked while
        // the download is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, young.loadingLayout.getVisibility());
        // A failed download must hide the loading layout again and leave resultBitmap null.
        GalleryPick.idleUntil(() -> young.loadingLayout.getVisibility() != View.VISIBLE);
        assertNull(young.resultBitmap);
    }
}
