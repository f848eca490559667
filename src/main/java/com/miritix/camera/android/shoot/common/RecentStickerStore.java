/*
 * Keeps a most-recent-first list of stickers and persists it as JSON in SharedPreferences. Two
 * lists stay in step by index: StickerPackage objects for callers and their map form for Gson. The
 * constructor rebuilds both lists from the stored JSON. addSticker moves or inserts an entry at
 * the front, trims to the limit and saves.
 */
package com.miritix.camera.android.shoot.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.source.sticker.StickerPackage;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.LinkedList;
import java.util.List;

/**
 * 最近使用贴纸存储
 */
public class RecentStickerStore {
    public static RecentStickerStore sInstance;

    public Gson gson = new Gson();

    public LinkedList<StickerPackage> recentStickers;

    public LinkedList<LinkedTreeMap> stickerMaps;

    public final String prefName;
    public final int maxCount;

    /**
     * Defaults to the preference file "ar_sticker_recent" and a limit of 25 entries.
     */
    public RecentStickerStore() {
        this("ar_sticker_recent", 25);
    }

    public RecentStickerStore(String prefName, int maxCount) {
        this.prefName = prefName;
        this.maxCount = maxCount;
        recentStickers = new LinkedList<>();
        String json = getPreferences().getString("pref_ar_recent_sticker_key", null);
        if (json != null) {
            // Gson turns the untyped JSON objects into LinkedTreeMap instances, and each map is
            // wrapped back into a StickerPackage in stored order.
            stickerMaps = gson.fromJson(json, LinkedList.class);
            for (LinkedTreeMap map : stickerMaps) {
                recentStickers.add(new StickerPackage(map));
            }
        } else {
            stickerMaps = new LinkedList<>();
        }
    }

    public static RecentStickerStore getInstance() {
        if (sInstance == null) {
            sInstance = new RecentStickerStore();
        }
        return sInstance;
    }

    public SharedPreferences getPreferences() {
        SharedPreferences pref = CameraApp.getApplication()
                .getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref;
    }

    public void addSticker(String name, String path) {
        StickerPackage sticker = new StickerPackage(name, path);
        int len = recentStickers.size();
        boolean foundSticker = false;
        for (int i = 0; i < len; i++) {
            // A match found by StickerPackage.equals is removed at the same index from both lists,
            // and the new entry is put first in both. The sticker thus moves to the front without
            // a duplicate.
            if (recentStickers.get(i).equals(sticker)) {
                recentStickers.remove(i);
                stickerMaps.remove(i);
                recentStickers.addFirst(sticker);
                stickerMaps.addFirst(sticker.toMap());
                foundSticker = true;
            }
        }
        if (!foundSticker) {
            recentStickers.addFirst(sticker);
            stickerMaps.addFirst(sticker.toMap());
        }
        // Keeps at most maxCount entries and drops the oldest from the end of both lists.
        while (recentStickers.size() > maxCount) {
            recentStickers.removeLast();
            stickerMaps.removeLast();
        }
        save();
    }

    public final void save() {
        Gson gson = new Gson();
        String json = gson.toJson(stickerMaps);
        // apply writes the preferences asynchronously, so save does not block the caller.
        getPreferences().edit().putString("pref_ar_recent_sticker_key", json).apply();
    }

    public List<StickerPackage> getStickers() {
        // Returns the internal list itself, with no copy.
        return recentStickers;
    }
}
