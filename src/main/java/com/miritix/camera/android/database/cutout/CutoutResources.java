/*
 * Seeds tb_cutout from the bundled templates. It lists the cut-out assets and pairs each TEMPLATES
 * entry with the asset of the same package name. It builds a bean for each match and writes them
 * all in one insert. It then records success in preferences and tells ResourceInitManager that
 * this resource type is ready.
 */
package com.miritix.camera.android.database.cutout;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.StringPair;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.preference.PreferenceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset cut-out templates: one background picture each in the assets' cutout/ folder, named
 * after the template's package. Tabs 1 to 4 are 实景, 卡通, 趣味, 艺术.
 */
public class CutoutResources {
    /**
     * Each entry holds the package name, the display name and the tab number as text; its array
     * index becomes the order index.
     */
    public static final String[][] TEMPLATES = {
            {"com.miritix.camera.android.cutout.beach", "Beach", "1"},
            {"com.miritix.camera.android.cutout.cartoon", "Cartoon", "2"},
            {"com.miritix.camera.android.cutout.party", "Party", "3"},
            {"com.miritix.camera.android.cutout.canvas", "Canvas", "4"},
    };

    /**
     * Copies the pictures out and writes one row per template that has its picture; the picture
     * is both the cover and the background.
     */
    public static void loadCutoutTemplates() {
        List<StringPair> pairs = AssetResourceManager.listAssetResources(CameraApp.getApplication(),
                ResourceType.CUTOUT_TEMPLATE);
        // Without an asset list nothing is written, and neither the preference nor the init
        // notification is set.
        if (pairs == null) {
            return;
        }
        List<CutoutBean> beans = new ArrayList<>();
        for (int i = 0; i < TEMPLATES.length; i++) {
            for (StringPair pair : pairs) {
                if (TEMPLATES[i][0].equals(pair.getFirst())) {
                    CutoutBean bean = new CutoutBean();
                    bean.packageName = TEMPLATES[i][0];
                    bean.name = TEMPLATES[i][1];
                    // The tab text is parsed into a one-element array, e.g. "3" gives {3}, by
                    // which queryByType later finds the row.
                    bean.storeType = new int[]{Integer.parseInt(TEMPLATES[i][2])};
                    bean.zipPath = pair.getSecond();
                    bean.iconPath = pair.getSecond();
                    bean.operationPhotoPath = pair.getSecond();
                    bean.download = true;
                    // Order comes from the TEMPLATES index, not from how many beans were kept, so
                    // a template without a picture leaves a gap. With cartoon missing, party still
                    // gets 2.
                    bean.orderIndex = i;
                    beans.add(bean);
                }
            }
        }
        // id stays 0, so each row gets a fresh id, and an existing row with the same package name
        // is replaced.
        ResourceDatabase.getInstance(CameraApp.getApplication()).cutoutDao().insertAll(beans);
        // Set only after the insert returns, so a failed insert leaves the flag unset.
        PreferenceConfig.setCutoutInitSuccess(true);
        ResourceInitManager.getInstance().notifyInitFinished(ResourceType.CUTOUT_TEMPLATE, true);
    }
}
