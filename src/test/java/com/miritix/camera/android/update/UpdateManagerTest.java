/*
 * Checks UpdateManager's decision to prompt, using update configs that Gson parses from a JSON
 * string. Robolectric's ShadowDialog shows whether a dialog was created. UpdateManager is reached
 * through getInstance, so both tests use the same instance.
 */
package com.miritix.camera.android.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.Gson;
import com.miritix.camera.android.main.bean.UpdateConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Only a newer version on the server brings the update prompt; a forced one can't be put off. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * Goes through Gson so the field names match the server JSON. Only versionCode and
     * updateStatus vary, and updateStatus 1 is what the forced test passes.
     */
    private static UpdateConfigBean config(int versionCode, int updateStatus) {
        return new Gson().fromJson("{\"versionCode\":" + versionCode + ",\"versionName\":\"2.0\",\"modifyContent\":\"new\","
                + "\"updateStatus\":" + updateStatus + ",\"downloadUrl\":\"http://localhost/app.apk\"}", UpdateConfigBean.class);
    }

    @Test
    public void sameVersionBringsNoPrompt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // versionCode 1 must count as the app's own version, so no dialog is created at all.
        UpdateManager.getInstance().showUpdateDialog(activity, config(1, 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedNewerVersionPromptsWithoutWayOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UpdateManager.getInstance().needsUpdate(config(2, 1)));
        UpdateManager.getInstance().showUpdateDialog(activity, config(2, 1));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Back is pressed on the forced prompt and it must stay showing.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        // A null config must report no update rather than throw.
        assertFalse(UpdateManager.getInstance().needsUpdate(null));
    }
}
