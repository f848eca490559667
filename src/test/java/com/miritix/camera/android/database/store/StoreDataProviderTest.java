/*
 * Checks where StoreDataProvider gets a store tab's beans when each source is or is not reachable.
 * load() starts a request and pumps the Robolectric main looper until the listener fires or 15
 * seconds pass, then returns the group. packages() reduces a group to its package names so two
 * groups can be compared. Pointing the static StoreHttpUtils.apiBaseUrl at a port with no listener
 * makes the network step fail, which forces the provider to fall back. The server is stopped after
 * every test, whether or not that test started it.
 */
package com.miritix.camera.android.database.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.util.StoreHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import storeserver.StoreServer;

/**
 * A store tab's data comes from the store server, then from the database, then from the
 * built-in lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDataProviderTest {

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    static StoreBeanGroup load(ResourceType type) throws InterruptedException {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still has to hand back the group.
        final StoreBeanGroup[] result = new StoreBeanGroup[1];
        // held here: the provider keeps its listeners weakly
        StoreDataProvider.StoreDataListener listener = new StoreDataProvider.StoreDataListener() {
            @Override
            public void onStoreDataLoaded(ResourceType dataType, StoreBeanGroup storeBeanGroup) {
                result[0] = storeBeanGroup;
            }
        };
        // The listener stays referenced from this frame until the wait below ends, so it cannot be
        // collected before the callback arrives.
        new StoreDataProvider().load(type, true, listener);
        long end = System.currentTimeMillis() + 15000;
        // Each pass runs whatever the background load has posted to the main looper, then sleeps
        // 20 ms so worker threads can progress. The loop ends on a result or after 15000 ms, and
        // the assert after it fails the test on timeout.
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the listener heard a result", result[0]);
        return result[0];
    }

    static Set<String> packages(StoreBeanGroup group) {
        Set<String> names = new HashSet<>();
        for (DbStoreBean bean : group.getStoreBeans()) {
            names.add(bean.getPackageName());
        }
        return names;
    }

    /**
     * Binds port 0 so the system picks a free port, and reads that port before try-with-resources
     * closes the socket. The returned address then points at a port that nothing listens on, so
     * requests to it fail.
     */
    static String closedAddress() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort();
        }
    }

    @Test
    public void loadsFromTheServerThenFromTheDatabase() throws Exception {
        StoreServer.start();
        // apiBaseUrl is static, so every later request in this JVM goes to the local server until
        // it is assigned again.
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();

        StoreBeanGroup fromServer = load(ResourceType.NORMAL_STICKER);
        assertTrue(packages(fromServer).contains("com.miritix.camera.android.sticker.candy"));
        // The server's list is saved as it loads: two normal sticker rows are in the store table
        // afterwards.
        assertEquals(2, ResourceDatabase.getInstance(CameraApp.getApplication()).storeDao()
                .queryByResType(ResourceType.NORMAL_STICKER).size());

        StoreServer.stop();
        // With the server stopped and the base URL on a closed port, this load can only be served
        // from the rows saved above.
        StoreHttpUtils.apiBaseUrl = closedAddress();
        StoreBeanGroup fromDatabase = load(ResourceType.NORMAL_STICKER);
        assertEquals(packages(fromServer), packages(fromDatabase));
        // the banner item keeps its place in the secondary group
        assertEquals(1, fromDatabase.getSecondaryStoreMap().values().iterator().next().size());
    }

    @Test
    public void fallsBackToTheBuiltInListAndKeepsIt() throws Exception {
        // No server is started, so the network step for the filter tab fails, yet the load below
        // still returns data containing galaxy1.
        StoreHttpUtils.apiBaseUrl = closedAddress();

        StoreBeanGroup builtIn = load(ResourceType.FILTER);
        assertTrue(builtIn.hasStoreData());
        assertTrue(packages(builtIn).contains("com.filter.plugins.galaxy1"));
        // The built-in list is written to the database: the stored filter row count equals the
        // number of beans returned.
        assertEquals(builtIn.getStoreBeans().size(), ResourceDatabase.getInstance(CameraApp.getApplication())
                .storeDao().queryByResType(ResourceType.FILTER).size());
    }
}
