/*
 * Checks the recent-sticker list that the StickerFunctionManager singleton keeps. findPackage puts
 * a package at the front of the list, and looking up a name that is already listed moves it to the
 * front. The list holds at most 20 entries, and the panel removes entries by index through
 * removePackage. The list outlives the instance: after releaseInstance, a new getInstance returns
 * the same entries in the same order.
 */
package com.miritix.camera.android.edit.sticker.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.miritix.camera.android.edit.source.sticker.StickerPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerFunctionManagerTest {

    @Test
    public void recentStickersAreNewestFirstCappedAndKept() {
        // Releasing first makes sure the test works on a new instance.
        StickerFunctionManager.releaseInstance();
        StickerFunctionManager manager = StickerFunctionManager.getInstance();
        for (int i = 0; i < 22; i++) {
            manager.findPackage("s" + i, "pkg");
        }
        // The loop adds s0 to s21, newest first, so the 20-entry cap drops s0 and s1. Looking up
        // s5 again moves it to the front, which puts s21 second.
        StickerPackage again = manager.findPackage("s5", "pkg");
        List<StickerPackage> packages = manager.getPackages();
        assertEquals(20, packages.size());
        assertSame(again, packages.get(0));
        assertEquals("s21", packages.get(1).getName());

        // The panel prunes its copy and mirrors each removal by index.
        packages.remove(1);
        // Removing index 1 drops s21, so s20 moves up into second place.
        manager.removePackage(1);
        assertEquals(19, manager.getPackages().size());
        assertEquals("s20", manager.getPackages().get(1).getName());

        StickerFunctionManager.releaseInstance();
        List<StickerPackage> reloaded = StickerFunctionManager.getInstance().getPackages();
        // After a reload the list still has 19 entries with s5 first, so both the removal and the
        // order were kept.
        assertEquals(19, reloaded.size());
        assertEquals("s5", reloaded.get(0).getName());
    }
}
