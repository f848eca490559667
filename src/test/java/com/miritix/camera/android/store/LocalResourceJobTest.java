/*
 * Drives the local resource screen end to end under Robolectric. setUp starts the local store
 * server, points StoreHttpUtils at it and records every sort and delete broadcast into heard.
 * installed seeds downloaded stickers into the database, each with a real zip on disk. The test
 * opens the store at the sticker tab, follows its local button into LocalResourceActivity, moves a
 * row through ItemMoveCallback and checks the database order and the sort broadcast. It then
 * selects and deletes one row and checks the list, database, zip file, delete broadcast and the
 * store's label. tearDown stops the server and drops the shared ResourceDatabase instance so the
 * next test starts without it.
 */
package com.miritix.camera.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.sticker.StickerDao;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.adapter.LocalResourceAdapter;
import com.miritix.camera.android.store.util.ItemMoveCallback;
import com.miritix.camera.android.store.util.StoreUtil;
import com.sq.magic.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

/** The local resource screen, opened from the store: list, reorder by drag, delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalResourceJobTest {
    /**
     * Each broadcast is kept as "action package_name"; string concatenation turns a missing extra
     * into the word null, so a sort broadcast without a package appears as "action.sort.resource
     * null".
     */
    final List<String> heard = new ArrayList<>();

    /**
     * The server must be running and apiBaseUrl set before any store screen is opened, since the
     * store loads its tabs from that URL. The receiver is registered on the application's
     * LocalBroadcastManager, so it hears broadcasts sent from any activity the test opens.
     */
    @Before
    public void setUp() throws Exception {
        StoreServer.start();
        com.miritix.camera.android.store.util.StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
        LocalBroadcastManager.getInstance(CameraApp.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction() + " " + intent.getStringExtra("package_name"));
            }
        }, new IntentFilter("action.sort.resource") {{
            // Double-brace initialisation: an anonymous IntentFilter subclass adds the second
            // action in its initialiser, so one receiver hears both sort and delete.
            addAction("action.delete.resource");
        }});
    }

    @After
    public void tearDown() {
        StoreServer.stop();
        // The shared database instance outlives a test; closing it and clearing the static field
        // keeps one test's rows away from the next.
        if (ResourceDatabase.instance != null) {
            ResourceDatabase.instance.close();
            ResourceDatabase.instance = null;
        }
    }

    /**
     * Builds a downloaded NORMAL_STICKER with the given order and copies the fixture zip to
     * filesDir/<packageName>.zip, so a later delete has a real file to remove. Files.copy without
     * a replace option throws if the target exists, so each package name can be installed only
     * once per test.
     */
    static StickerEntity installed(String name, String packageName, int order) throws Exception {
        StickerEntity sticker = new StickerEntity(name, packageName, ResourceType.NORMAL_STICKER, order, false, false, false);
        sticker.setDownloaded(true);
        File zip = new File(CameraApp.getApplication().getFilesDir(), packageName + ".zip");
        Files.copy(new File("stubs/storeserver/files/sticker-candy.zip").toPath(), zip.toPath());
        sticker.setZipPath(zip.getPath());
        ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao().insert(sticker);
        return sticker;
    }

    @Test
    public void listsReordersByDragAndDeletesThenTheStoreUpdates() throws Exception {
        // Candy gets order 0 and Face Deco 1; the first list check expects Candy at position 0.
        installed("Candy", "com.miritix.camera.android.sticker.candy", 0);
        installed("Face Deco", "com.miritix.camera.android.sticker.facedeco", 1);
        final StoreActvity store = StoreJobTest.openStore(StoreUtil.EntranceType.EDIT_STICKER);
        // Waits until the sticker tab's pager adapter exists, which happens only after the tab has
        // its data from the server.
        StoreJobTest.waitUntil(() -> store.stickerFragment.pagerAdapter != null);
        store.findViewById(R.id.store_local).performClick();
        // Robolectric records the started intent instead of launching it, so the local screen is
        // built by hand from that intent.
        Intent intent = shadowOf(store).getNextStartedActivity();
        ActivityController<LocalResourceActivity> controller =
                Robolectric.buildActivity(LocalResourceActivity.class, intent).setup().visible();
        LocalResourceActivity local = controller.get();
        RecyclerView list = local.stickerView.recyclerView;
        // Idling the main looper lets the RecyclerView lay out its rows before child counts and
        // view holders are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Candy", name(list, 0));

        // a long-press drag moves Candy below Face Deco: the touch helper's callback reports the move
        new ItemMoveCallback(local.stickerView.adapter).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        // The new order must already be in the database right after onMove, before any pause, with
        // Face Deco now first.
        StickerDao dao = ResourceDatabase.getInstance(local).stickerDao();
        List<StickerEntity> order = dao.findByResTypeAndDownloaded(ResourceType.NORMAL_STICKER, true);
        assertEquals("Face Deco", order.get(0).getName());
        assertEquals("Candy", order.get(1).getName());
        // The sort broadcast is checked only after pausing and idling the looper; it carries no
        // package_name. resume brings the screen back for the delete steps.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains("action.sort.resource null"));
        controller.resume();

        // nothing selected: delete asks nothing
        local.stickerView.deleteButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        // select Candy (now second), delete, confirm
        ((LocalResourceAdapter.LocalViewHolder) list.findViewHolderForAdapterPosition(1)).selectImage.performClick();
        assertTrue(local.stickerView.deleteButton.isEnabled());
        local.stickerView.deleteButton.performClick();
        // The confirmation is taken as the latest dialog Robolectric recorded, so no other dialog
        // may open between the click and this line.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion's posted work before the list, database, file and broadcast are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(dao.findByPackageName("com.miritix.camera.android.sticker.candy"));
        // The zip that installed copied must be gone, so the delete removes the file as well as
        // the row.
        assertFalse(new File(CameraApp.getApplication().getFilesDir(), "com.miritix.camera.android.sticker.candy.zip").exists());
        assertTrue(heard.contains("action.delete.resource com.miritix.camera.android.sticker.candy"));
        // the store, listening for deletes, offers Candy for download again
        assertEquals(store.getString(R.string.store_free),
                StoreJobTest.row(StoreJobTest.list(store.stickerFragment), "Candy").downloadText.getText().toString());
    }

    /**
     * Returns the name label of the row bound at an adapter position;
     * findViewHolderForAdapterPosition gives null for a position not laid out, and the cast call
     * would then throw.
     */
    static String name(RecyclerView list, int position) {
        return ((LocalResourceAdapter.LocalViewHolder) list.findViewHolderForAdapterPosition(position)).nameText.getText().toString();
    }
}
