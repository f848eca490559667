/*
 * Boots the app under Robolectric with native graphics and steps it forward until it rests on one
 * screen, then records that screen to files. Each step runs the main looper, clicks the confirm
 * button of any dialog that is showing, builds the Activity named by the next started Intent and
 * logs intents that leave the app. The loop ends when the current Activity is not finishing after
 * the first few steps, or after 50 steps. The local store server is started first, its address is
 * given to StoreHttpUtils, and it is stopped once the screen has been written.
 */
package com.miritix.camera.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import storeserver.StoreServer;

/**
 * The start command (README): `mvn -B test -Dtest=StartApp`. It starts the app as Android does,
 * with the Application the manifest names and its launcher Activity, the store server stand-in
 * running on this machine, and lets it go where it goes on its own, answering the first-run
 * privacy dialog as a user would. It writes what the user then sees, a picture of the screen and
 * its visible text, to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CameraApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreServer.start();
        // The base URL is set before any Activity is built, so every store request the app makes
        // goes to the local server.
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
        CameraApp app = CameraApp.getApplication();
        // The device: a phone with its external storage mounted and OpenGL ES 2.0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // The launcher Activity is read from the manifest's launch intent rather than named here,
        // so the run follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the Activity through create, start, resume and becoming visible, as a real
        // launch would.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        for (int step = 0; step < 50; step++) {
            settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog can return a dialog that has already been dismissed, so it counts
            // only while showing and holding the confirm button; after the click the loop settles
            // again before checking anything else.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_confirm) != null) {
                dialog.findViewById(R.id.tv_confirm).performClick();
                continue;
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent with no component is implicit and targets something outside the app; it is
            // logged and skipped, and the current screen stays.
            if (next != null && next.getComponent() == null) {
                System.out.println("start: leaves the app for " + next);
                continue;
            }
            if (next != null) {
                Class<? extends Activity> target =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // From now on only the newly built Activity is checked for started intents.
                screen = Robolectric.buildActivity(target, next).setup().get();
                continue;
            }
            // The first six steps always continue, giving screens that finish and move on time to
            // do so; after that, a screen that is not finishing is taken as the resting screen. If
            // 50 steps pass, the current screen is written anyway.
            if (!screen.isFinishing() && step > 5) {
                break;
            }
        }
        write(screen);
        StoreServer.stop();
    }

    /**
     * Five rounds of idling the main looper and sleeping 100 ms let background work post to the
     * main thread, and a last idle runs whatever was posted.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void write(Activity screen) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        View root = screen.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from failing when the decor view has never been laid
        // out and has zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled white first, so transparent parts of the window come out white in
        // the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter text = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            text.println("screen: " + screen.getClass().getName());
            visibleText(root, text);
        }
        System.out.println("start: " + screen.getClass().getSimpleName() + " -> " + new File(dir, "screen.png").getAbsolutePath());
    }

    /**
     * A view that is not VISIBLE is skipped along with all its children, so only text a user could
     * see is listed, depth first in child order.
     */
    private static void visibleText(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleText(group.getChildAt(i), out);
            }
        }
    }
}
