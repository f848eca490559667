/*
 * Calls StoreHttpUtils and ChangeAgeApi directly and waits for their callbacks, which arrive
 * through the main looper. waitFor idles that looper until a flag set by the callback turns true,
 * failing after ten seconds, and fetchAdConfig wraps this for the ad config request. The tests
 * check that the ad config callback fires with null when the base URL names a closed port and with
 * the server's values otherwise. They also check that a visitor login stores a token and user data
 * that a later user-info request agrees with, and that the age request answers with a URL under
 * the server's files path. Each test sets StoreHttpUtils.apiBaseUrl itself, and tearDown stops the
 * server.
 */
package com.miritix.camera.android.store.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.miritix.camera.android.main.bean.AdConfigBean;
import com.miritix.camera.android.main.bean.UserInfoBean;
import com.miritix.camera.android.update.AdConfigCallback;
import com.miritix.camera.android.util.facelib.FaceDetector;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import storeserver.StoreServer;

/**
 * The store server requests: the ad config the splash waits on, the visitor login of the
 * settings screen and the age service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreHttpUtilsTest {

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    /**
     * Polls the called flag, idling the main looper each round so callbacks posted there run, for
     * up to 10 seconds. It tests the flag rather than the result, so a callback that delivers null
     * still counts as called.
     */
    static void waitFor(AtomicReference<?> result, boolean[] called) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!called[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the callback ran", called[0]);
    }

    static AdConfigBean fetchAdConfig() throws InterruptedException {
        final AtomicReference<AdConfigBean> result = new AtomicReference<>();
        // A one-element array lets the anonymous callback set a flag the enclosing method reads.
        final boolean[] called = new boolean[1];
        StoreHttpUtils.fetchAdConfig(new AdConfigCallback() {
            @Override
            public void onAdConfigLoaded(AdConfigBean bean) {
                result.set(bean);
                called[0] = true;
            }
        });
        waitFor(result, called);
        return result.get();
    }

    @Test
    public void adConfigAlwaysCallsBack() throws Exception {
        // Port 0 binds any free port; the socket closes when the try block ends, so the URL names
        // a port nothing listens on and the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            StoreHttpUtils.apiBaseUrl = "http://localhost:" + socket.getLocalPort() + "/closed";
        }
        // A failed request must still call back, with null.
        assertNull(fetchAdConfig());

        StoreServer.start();
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
        assertEquals(30, fetchAdConfig().getHot_start_time());
    }

    @Test
    public void visitorLoginIsKeptForUserInfo() throws Exception {
        StoreServer.start();
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
        final AtomicReference<UserInfoBean> login = new AtomicReference<>();
        final boolean[] loggedIn = new boolean[1];
        StoreHttpUtils.requestVisitorLogin(new UserInfoListener() {
            @Override
            public void onUserInfo(UserInfoBean userInfoBean) {
                login.set(userInfoBean);
                loggedIn[0] = true;
            }
        });
        waitFor(login, loggedIn);
        assertNotNull(login.get());
        // Login must leave a non-empty token and stored user data whose parsed id matches the
        // login's.
        assertFalse(TokenProvider.getToken().isEmpty());
        assertEquals(login.get().getId(), TokenProvider.parseUserInfo(TokenProvider.getUserData()).getId());

        final AtomicReference<UserInfoBean> info = new AtomicReference<>();
        final boolean[] answered = new boolean[1];
        // Issued after the login, so it runs with the token the login stored; the answer must name
        // the same user.
        StoreHttpUtils.getUserInfo(new UserInfoListener() {
            @Override
            public void onUserInfo(UserInfoBean userInfoBean) {
                info.set(userInfoBean);
                answered[0] = true;
            }
        });
        waitFor(info, answered);
        assertEquals(login.get().getId(), info.get().getId());
        assertEquals("Visitor", info.get().getUser_nickname());
    }

    @Test
    public void ageServiceAnswersWithTheChangedPhoto() throws Exception {
        StoreServer.start();
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
        final AtomicReference<String> url = new AtomicReference<>();
        final boolean[] called = new boolean[1];
        // A 4 by 3 ARGB bitmap is enough input for computeFaceKey.
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // onItemRemoved carries the result path and onItemSelected the error; both set called, so
        // waitFor returns on either outcome and the url check tells them apart.
        ChangeAgeApi.requestChangeAgePic(FaceDetector.computeFaceKey(photo), "[{\"Age\":10}]", new StringActionListener() {
            @Override
            public void onItemSelected(String error) {
                called[0] = true;
            }

            @Override
            public void onItemRemoved(String path) {
                url.set(path);
                called[0] = true;
            }
        });
        waitFor(url, called);
        // The url is the assertion message, so a failure shows what came back, or null after an
        // error.
        assertTrue(url.get(), url.get().startsWith(StoreServer.baseUrl() + "/files/"));
    }
}
