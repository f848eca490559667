/*
 * Exercises the sticker and cut-out DAOs through the ResourceDatabase instance obtained from the
 * application context. The sticker test builds downloaded rows with sticker() and reads them back
 * by type and downloaded flag. With names() it checks that the list follows each row's order
 * value. It then checks that a swap of two order values and a delete both show up in later
 * queries. The cut-out test stores tab numbers as int arrays and checks that a query for tab 1
 * matches a whole tab number only.
 */
package com.miritix.camera.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.cutout.CutoutBean;
import com.miritix.camera.android.database.sticker.StickerDao;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.edit.base.ResourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The queries the screens rest on: the local resource list that is reordered and deleted,
 * and the cut-out template tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDaoTest {

    /**
     * Builds a normal sticker row marked downloaded, so it shows up in the downloaded query. Its
     * package name is a fixed prefix plus the name, which is the value findByPackageName is later
     * called with for "c".
     */
    static StickerEntity sticker(String name, int order) {
        StickerEntity entity = new StickerEntity(name, "com.miritix.camera.android.sticker." + name,
                ResourceType.NORMAL_STICKER, order, false, false, false);
        entity.setDownloaded(true);
        return entity;
    }

    /**
     * Reduces query results to their names in list order, so one equality check covers both
     * membership and order.
     */
    static List<String> names(List<StickerEntity> list) {
        List<String> names = new ArrayList<>();
        for (StickerEntity entity : list) {
            names.add(entity.getName());
        }
        return names;
    }

    @Test
    public void localStickersReorderAndDelete() {
        StickerDao dao = ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao();
        // Order values 1, 2 and 3 go in with names a, b and c, so the first read gives a, b, c.
        dao.insertAll(Arrays.asList(sticker("a", 1), sticker("b", 2), sticker("c", 3)));
        List<StickerEntity> local = dao.findByResTypeAndDownloaded(ResourceType.NORMAL_STICKER, true);
        assertEquals(Arrays.asList("a", "b", "c"), names(local));

        // a drag swaps the order values of two rows and stores both, as StickerAdapter does
        StickerEntity first = local.get(0);
        StickerEntity third = local.get(2);
        // Saved before the first set. Without it, first's old value is overwritten and both rows
        // end with order 3.
        int order = first.getOrderIndex();
        first.setOrderIndex(third.getOrderIndex());
        third.setOrderIndex(order);
        // Both rows must be stored, since updating only one would leave two rows sharing order 3.
        // After the swap a has 3 and c has 1, so the query now returns c, b, a.
        dao.updateAll(first, third);
        assertEquals(Arrays.asList("c", "b", "a"), names(dao.findByResTypeAndDownloaded(ResourceType.NORMAL_STICKER, true)));

        // third is the row named c, taken as local.get(2) before the swap, so deleting it leaves b
        // at 2 and a at 3.
        dao.delete(third);
        assertEquals(Arrays.asList("b", "a"), names(dao.findByResTypeAndDownloaded(ResourceType.NORMAL_STICKER, true)));
        // The deleted row is gone from the package lookup too, which gives null rather than
        // throwing.
        assertNull(dao.findByPackageName("com.miritix.camera.android.sticker.c"));
    }

    @Test
    public void cutoutTabQueryMatchesWholeTabNumbers() {
        CutoutBean one = new CutoutBean();
        one.packageName = "one";
        // This bean sits on tabs 1 and 3. The other bean's only tab is 11, which also contains the
        // digit 1, so a single result shows the query matches whole tab numbers.
        one.storeType = new int[]{1, 3};
        CutoutBean eleven = new CutoutBean();
        eleven.packageName = "eleven";
        eleven.storeType = new int[]{11};
        ResourceDatabase.getInstance(CameraApp.getApplication()).cutoutDao().insertAll(Arrays.asList(one, eleven));

        // The tab is handed to queryByType as the text IntArrayConverter.fromIntArray makes from a
        // one-element array, not as a bare number.
        List<CutoutBean> tab1 = ResourceDatabase.getInstance(CameraApp.getApplication()).cutoutDao()
                .queryByType(IntArrayConverter.fromIntArray(new int[]{1}));
        assertEquals(1, tab1.size());
        // getTemplateId gives back the value set as packageName, "one".
        assertEquals("one", tab1.get(0).getTemplateId());
    }
}
