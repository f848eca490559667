/*
 * Keeps one shared store of the editor's recent stickers, created on the first getInstance and
 * dropped by releaseInstance. Callers read a copy of the list, remove entries by index and record
 * new uses through findPackage. Both removals and additions work on the base store's lists and
 * save.
 */
package com.miritix.camera.android.edit.sticker.function;

import com.miritix.camera.android.edit.source.sticker.StickerPackage;
import com.miritix.camera.android.shoot.common.RecentStickerStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's recently used stickers, newest first, at most 20, kept in preferences: the camera's
 * recent-sticker store under its own file.
 */
public class StickerFunctionManager extends RecentStickerStore {
    public static StickerFunctionManager sManager;

    public StickerFunctionManager() {
        super("edit_sticker_recent", 20);
    }

    public static StickerFunctionManager getInstance() {
        if (sManager == null) {
            sManager = new StickerFunctionManager();
        }
        return sManager;
    }

    /**
     * Drops the in-memory lists; the next getInstance reads preferences again.
     */
    public static void releaseInstance() {
        sManager = null;
    }

    /**
     * A copy, so callers may prune it while mirroring the removals through removePackage.
     */
    public List<StickerPackage> getPackages() {
        return new ArrayList<>(getStickers());
    }

    public void removePackage(int index) {
        // Removes the same index from both lists so they stay aligned, then writes the change at
        // once.
        recentStickers.remove(index);
        stickerMaps.remove(index);
        save();
    }

    /**
     * Records the sticker as the newest one and returns its entry.
     */
    public StickerPackage findPackage(String name, String packageName) {
        addSticker(name, packageName);
        return recentStickers.getFirst();
    }
}
