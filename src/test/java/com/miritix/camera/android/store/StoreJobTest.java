/*
 * Tests open the store screens the way their callers do, against a local StoreServer whose base
 * URL is placed in StoreHttpUtils.apiBaseUrl before each test. After each test the server stops
 * and the ResourceDatabase singleton is closed and cleared. openStore launches StoreActvity
 * through its own startActivityForResult from a plain caller Activity, then builds the activity
 * from the intent that was started. Background work is awaited with waitUntil, which pumps the
 * main looper, and rows are found by visible name with row. The tests cover downloading and
 * installing a sticker from its detail screen, applying an installed item back to its caller, the
 * locked-item ad and VIP routes, and a filter detail opened without data.
 */
package com.miritix.camera.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.adapter.FilterListAdapter;
import com.miritix.camera.android.store.adapter.StoreListAdapter;
import com.miritix.camera.android.store.detail.FilterDetailActivity;
import com.miritix.camera.android.store.detail.StickerDetailActivity;
import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import storeserver.StoreServer;

/** The store screens, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {

    @Before
    public void startServer() throws Exception {
        // The base URL is read only after start, and the static field is reset every test so each
        // store request reaches this server.
        StoreServer.start();
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
    }

    @After
    public void tearDown() {
        StoreServer.stop();
        // Clearing the singleton makes the next test's getInstance build a new instance instead of
        // reusing one that holds this test's inserted rows.
        if (ResourceDatabase.instance != null) {
            ResourceDatabase.instance.close();
            ResourceDatabase.instance = null;
        }
    }

    /**
     * Gives the condition up to 20000 ms; each pass advances the looper clock by 50 ms and sleeps
     * 20 ms of real time for background threads, and the last call turns a timeout into a failed
     * assertion.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // the downloader's messages to the UI thread are delayed: let the looper's clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The store as a caller opens it for a result (entrance as the caller passes it). */
    static StoreActvity openStore(int entrance) {
        // A set-up plain Activity acts as the caller, so the store's start request is recorded on
        // its shadow and the store is built from exactly that intent, made visible so its lists
        // lay out.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StoreActvity.startActivityForResult(caller, 10001, entrance);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(StoreActvity.class, intent).setup().visible().get();
    }

    static RecyclerView list(android.support.v4.app.Fragment tab) {
        // Valid only after the tab's view exists; each caller first waits for the tab's
        // pagerAdapter.
        return tab.getView().findViewById(R.id.store_recylerview);
    }

    static void bindDownloader() throws Exception {
        CameraApp app = CameraApp.getApplication();
        // Robolectric starts no service on bindService: hand the downloader its service's binder.
        FileDownloadService.SeparateProcessService service =
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        // Any bindService for this component name now connects straight to the service's binder,
        // so isServiceConnected can become true.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        FileDownloader.getImpl().bindService();
        waitUntil(() -> FileDownloader.getImpl().isServiceConnected());
        // Registers a filesystem of 4096 blocks of 4096 bytes, 16 MiB all free, at the parent of
        // the resource root, so StatFs queries on that directory see this space.
        ShadowStatFs.registerStats(new File(AssetResourceManager.rootDir).getParentFile(), 4096, 4096, 4096);
    }

    /** The list row (StoreListAdapter) showing the item of this name, once the list is laid out. */
    static StoreListAdapter.ItemViewHolder row(RecyclerView list, String name) {
        // Idling first lets pending adapter updates lay out; only attached children are searched,
        // and names are compared with contentEquals because getText returns a CharSequence.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof StoreListAdapter.ItemViewHolder
                    && name.contentEquals(((StoreListAdapter.ItemViewHolder) holder).nameText.getText())) {
                return (StoreListAdapter.ItemViewHolder) holder;
            }
        }
        throw new AssertionError("no row " + name + " among " + list.getChildCount());
    }

    @Test
    public void stickerTabFromTheServerADownloadFromItsDetailInstallsItAndTheTabUpdates() throws Exception {
        bindDownloader();
        // StickerEditPanel opens the store at the sticker tab (entrance 3)
        final StoreActvity store = openStore(StoreUtil.EntranceType.EDIT_STICKER);
        // The sticker entrance gives the store a single tab.
        assertEquals(1, store.adapter.getCount());
        waitUntil(() -> store.stickerFragment.pagerAdapter != null);
        RecyclerView stickers = list(store.stickerFragment);
        StoreListAdapter.ItemViewHolder candy = row(stickers, "Candy");
        // Not yet installed, Candy's button reads as free.
        assertEquals(store.getString(R.string.store_free), candy.downloadText.getText().toString());

        candy.icon.performClick();
        Intent detailIntent = shadowOf(store).getNextStartedActivity();
        assertEquals(StickerDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        final StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, detailIntent)
                .setup().get();
        assertEquals("Candy", detail.nameText.getText().toString());

        final String[] finished = new String[1];
        // The receiver is registered before the download starts so the finish broadcast's package
        // name cannot be missed.
        LocalBroadcastManager.getInstance(store).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] = intent.getStringExtra("package_name");
            }
        }, new IntentFilter("action.download.finish"));
        detail.downloadLayout.performClick();
        // asked for again while it downloads, the second caller is told when it is done
        final boolean[] joined = new boolean[1];
        // The same storeBean is requested again while the first download runs; onCompleted firing
        // on this second listener shows it joined the running download.
        ResourceDownloader.getInstance().startStoreDownload(detail.storeBean, new DownloadListener() {
            public int getOwnerId() { return 0; }
            public void onProgress(BaseDownloadTask task, int progress) { }
            public void onError(BaseDownloadTask task, Throwable e) { }
            public void onCompleted(BaseDownloadTask task) { joined[0] = true; }
        });
        String packageName = "com.miritix.camera.android.sticker.candy";
        // Both the broadcast and the joined listener must arrive before the install is checked.
        waitUntil(() -> finished[0] != null);
        waitUntil(() -> joined[0]);
        assertEquals(packageName, finished[0]);
        StickerEntity installed = ResourceDatabase.getInstance(store).stickerDao().findByPackageName(packageName);
        assertTrue(installed.isDownloaded());
        // The saved zip must have the same byte length as the file the server sends.
        assertEquals(new File("stubs/storeserver/files/sticker-candy.zip").length(), new File(installed.getZipPath()).length());
        final String apply = store.getString(R.string.store_apply);
        // The detail's button turns to apply first; the store's own row follows on its own.
        waitUntil(() -> apply.contentEquals(detail.downloadText.getText()));
        // the store, listening for installs, shows the item ready to apply
        waitUntil(() -> apply.contentEquals(row(list(store.stickerFragment), "Candy").downloadText.getText()));

        // with the server gone a download fails and the button offers it again
        StoreServer.stop();
        // With the server stopped, the button is disabled while the attempt runs, enabled again
        // after it fails, shows free again, and leaves no database row.
        final StoreListAdapter.ItemViewHolder faceDeco = row(list(store.stickerFragment), "Face Deco");
        faceDeco.downloadLayout.performClick();
        assertFalse(faceDeco.downloadLayout.isEnabled());
        waitUntil(() -> faceDeco.downloadLayout.isEnabled());
        assertEquals(store.getString(R.string.store_free), faceDeco.downloadText.getText().toString());
        assertNull(ResourceDatabase.getInstance(store).stickerDao().findByPackageName("com.miritix.camera.android.sticker.facedeco"));
    }

    @Test
    public void anInstalledItemIsAppliedAndTheStoreReturnsItToItsCaller() throws Exception {
        // Inserting a downloaded Candy before the store opens makes its row read apply, with no
        // downloader bound.
        StickerEntity local = new StickerEntity("Candy", "com.miritix.camera.android.sticker.candy",
                ResourceType.NORMAL_STICKER, 0, false, false, false);
        local.setDownloaded(true);
        ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao().insert(local);
        final StoreActvity store = openStore(StoreUtil.EntranceType.EDIT_STICKER);
        waitUntil(() -> store.stickerFragment.pagerAdapter != null);
        StoreListAdapter.ItemViewHolder candy = row(list(store.stickerFragment), "Candy");
        assertEquals(store.getString(R.string.store_apply), candy.downloadText.getText().toString());

        // Tapping apply on an installed item finishes the store at once with RESULT_OK.
        candy.downloadLayout.performClick();
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        // read as StickerEditPanel and FilterEditPage read it
        Intent result = shadowOf(store).getResultIntent();
        assertEquals("com.miritix.camera.android.sticker.candy", IntentExtras.getResPackageName(result));
        assertEquals(ResourceType.NORMAL_STICKER, IntentExtras.getResType(result));
        // The result also carries the tab's StoreTypeBean, whose server id is checked as 30.
        assertEquals(30, IntentExtras.getStoreTypeBean(result).getServerId());
    }

    /** The AR tab as ArStickerControlView opens it; Crown is locked on the server. */
    static StoreListAdapter.ItemViewHolder crown() throws Exception {
        // The AR entrance opens the store on its AR sticker tab.
        final StoreActvity store = openStore(StoreUtil.EntranceType.CAMERA_AR);
        waitUntil(() -> store.arStickerFragment.pagerAdapter != null);
        return row(list(store.arStickerFragment), "Crown");
    }

    @Test
    public void aLockedItemAsksForTheAdWhichFillsNothingAndAWatchedUnlockLastsItsTime() throws Exception {
        StoreListAdapter.ItemViewHolder crown = crown();
        // A tap on a locked item shows a ResourceLockDialog instead of downloading.
        crown.downloadLayout.performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock instanceof ResourceLockDialog && lock.isShowing());
        lock.findViewById(R.id.watch_video).performClick();
        // Idling runs what the watch tap posted; afterwards the dialog is still open, the button
        // enabled, and the AR table empty.
        ShadowLooper.idleMainLooper();
        // the reward ad stand-in has no fill: nothing is unlocked or downloaded
        assertTrue(lock.isShowing());
        assertTrue(crown.downloadLayout.isEnabled());
        assertTrue(ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().queryAll().isEmpty());
        lock.findViewById(R.id.close_img).performClick();
        assertFalse(lock.isShowing());

        // installed, with an unlock still within its time: applied without the ad
        ArStickerBean local = new ArStickerBean("Crown", "com.miritix.camera.android.arsticker.crown",
                ResourceType.AR_STICKER, 0, false, false, true);
        // The unlock time is stored as a string of milliseconds, now plus FacebookUtil.timeOffset;
        // with it the tap applies Crown without showing the dialog.
        local.setWatchVideoTime(String.valueOf(System.currentTimeMillis() + FacebookUtil.timeOffset));
        ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().insert(local);
        // A fresh store is opened, and the row's context is that store, which is why the cast
        // below holds.
        crown = crown();
        crown.downloadLayout.performClick();
        StoreActvity store = (StoreActvity) crown.itemView.getContext();
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals("com.miritix.camera.android.arsticker.crown",
                IntentExtras.getResPackageName(shadowOf(store).getResultIntent()));
    }

    @Test
    public void joiningVipFromALockedItemOpensTheSubscriptionWhichStaysUnpaid() throws Exception {
        StoreListAdapter.ItemViewHolder crown = crown();
        StoreActvity store = (StoreActvity) crown.itemView.getContext();
        crown.downloadLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.join_vip).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        // The lock dialog's VIP route opens the subscription with source 24; the filter detail
        // below uses 4.
        assertEquals(24, intent.getIntExtra(SubscribeActivity.EXTRA_FROM, -1));
        final SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        final String fail = subscribe.getString(R.string.sub_google_play_init_fail);
        // The wait ends only when the status shows the billing init-failure text, and no VIP state
        // results.
        waitUntil(() -> fail.contentEquals(subscribe.statusView.getText()));
        assertFalse(VipUtil.isVip());
        // still locked: the next tap asks for the ad again
        ShadowDialog.reset();
        crown.downloadLayout.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResourceLockDialog);

        // a VIP-only filter (Sunset, in the LIGHT row of the filter tab as FilterOperationView opens it)
        final StoreActvity filters = openStore(StoreUtil.EntranceType.EDIT_FILTER);
        waitUntil(() -> filters.filterFragment.pagerAdapter != null);
        Intent detailIntent = null;
        RecyclerView rows = list(filters.filterFragment);
        // Each banner tap starts one detail activity, and its intent is consumed at once; the loop
        // keeps the one whose type bean is named LIGHT.
        for (int i = 0; i < rows.getChildCount() && detailIntent == null; i++) {
            ((FilterListAdapter.ItemViewHolder) rows.getChildViewHolder(rows.getChildAt(i))).bannerImage.performClick();
            Intent next = shadowOf(filters).getNextStartedActivity();
            if ("LIGHT".equals(((StoreTypeBean) next.getSerializableExtra(FilterDetailActivity.EXTRA_TYPE_BEAN)).getName())) {
                detailIntent = next;
            }
        }
        FilterDetailActivity detail = Robolectric.buildActivity(FilterDetailActivity.class, detailIntent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 of the LIGHT detail is tapped; this must open SubscribeActivity rather than
        // download, and no Sunset row may appear afterwards.
        detail.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_layout).performClick();
        Intent vip = shadowOf(detail).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(4, vip.getIntExtra(SubscribeActivity.EXTRA_FROM, -1));
        ShadowLooper.idleMainLooper();
        assertNull(ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao()
                .findByPackageName("com.filter.plugins.sunset"));
    }

    @Test
    public void aFilterDetailOpenedWithoutItsDataFinishes() {
        // A bare intent has no type bean extra, and the detail finishes during setup.
        assertTrue(Robolectric.buildActivity(FilterDetailActivity.class, new Intent()).setup().get().isFinishing());
    }
}
