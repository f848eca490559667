/*
 * Attaches the loaded materials to one tab's list on the UI thread and restores the initial
 * selection for the tab the screen was opened from.
 */
package com.miritix.camera.android.cutout.ui;

import com.miritix.camera.android.cutout.adapter.CutoutMaterialAdapter;
import com.miritix.camera.android.database.cutout.CutoutBean;

import java.util.List;

class CutoutResultUpdater implements Runnable{
    final CutoutDataLoader loader;
    final List beans;

    CutoutResultUpdater(CutoutDataLoader loader, List beans) {
        this.loader = loader;
        this.beans = beans;
    }

    @Override
    public void run() {
        CutoutMaterialAdapter adapter = new CutoutMaterialAdapter(loader.activity, loader.cutoutIndex
                , CutoutCompoundActivity.getTemplateSelector(
                loader.activity));

        loader.recyclerView.setAdapter(adapter);
        // Tab 0 gets an entry carrying only the name 纯色 at index 0, the solid-colour choice,
        // moving every material one position down; onCreate offsets the incoming position to
        // match.
        if (loader.cutoutIndex == 0) {
            CutoutBean colorBean = new CutoutBean();
            colorBean.setName("纯色");
            beans.add(0, colorBean);
        }

        adapter.setMaterials(beans);
        // Only the entry tab restores its selection; positions above 5 are scrolled to so the
        // highlighted item is visible.
        if(CutoutCompoundActivity.getInitialTab(loader.activity) ==loader.cutoutIndex){//从此层进入抠图
            adapter.selectPosition(CutoutCompoundActivity.getCutoutPosition(loader.activity));
            if(CutoutCompoundActivity.getCutoutPosition(loader.activity)>5){
                loader.recyclerView.scrollToPosition(CutoutCompoundActivity.getCutoutPosition(loader.activity));
            }
        }
    }
}
