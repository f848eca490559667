/*
 * Turns a store list answer into a StoreBeanGroup. parse walks the data array in answer order and
 * hands each object to parseItem, which builds a DbStoreBean and reuses one StoreTypeBean per type
 * id for the whole answer. getString and getInt read fields leniently. Each bean goes into the
 * answer-wide list and, under every type it names, into the banner or the ordinary map. Any
 * runtime failure while reading discards everything read so far.
 */
package com.miritix.camera.android.database.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.util.StoreUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the store server's lists, {"code":200,"message":"OK","data":[item...]}, into a
 * StoreBeanGroup grouped the way StoreDataProvider.buildStoreResult groups stored rows: per store
 * type, ordinary items in the primary map and banner items in the secondary map, in answer order.
 * Text that is no such answer gives a group without data.
 */
public class StoreParser {

    public static StoreBeanGroup parse(String json) {
        // LinkedHashMap keeps types in the order they first appear in the answer, so iterating a
        // map follows the server order.
        Map<StoreTypeBean, List<DbStoreBean>> primary = new LinkedHashMap<>();
        Map<StoreTypeBean, List<DbStoreBean>> secondary = new LinkedHashMap<>();
        List<DbStoreBean> all = new ArrayList<>();
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!root.has("data") || !root.get("data").isJsonArray()) {
                return new StoreBeanGroup(primary, secondary, all, true);
            }
            JsonArray data = root.getAsJsonArray("data");
            // Shared across all items, so two items naming type id 7 get the very same
            // StoreTypeBean and land in one list when it is used as a map key.
            Map<Integer, StoreTypeBean> typesById = new LinkedHashMap<>();
            for (int i = 0; i < data.size(); i++) {
                // An entry that is not an object makes getAsJsonObject throw, which ends up in the
                // catch below.
                DbStoreBean bean = parseItem(data.get(i).getAsJsonObject(), typesById);
                // The position counts banners and ordinary items together; for example, the third
                // entry gets 2 whatever its kind.
                bean.setOrderIndex(i);
                all.add(bean);
                // An item with no types is only in all. A banner with types 3 and 5 is added to
                // both of those lists in secondary.
                Map<StoreTypeBean, List<DbStoreBean>> group = bean.isBanner() ? secondary : primary;
                for (StoreTypeBean type : bean.getStoreTypeBeans()) {
                    List<DbStoreBean> list = group.get(type);
                    if (list == null) {
                        list = new ArrayList<>();
                        group.put(type, list);
                    }
                    list.add(bean);
                }
            }
        } catch (RuntimeException e) {
            // Fresh maps rather than primary and secondary, so no half-read items escape after a
            // failure partway through the array.
            return new StoreBeanGroup(new LinkedHashMap<StoreTypeBean, List<DbStoreBean>>(),
                    new LinkedHashMap<StoreTypeBean, List<DbStoreBean>>(), new ArrayList<DbStoreBean>(), true);
        }
        return new StoreBeanGroup(primary, secondary, all, true);
    }

    /**
     * The home flows: the same shape, each item with its flow_type (0 filter, 1 sticker, 2 AR).
     */
    public static StoreBeanGroup parseStoreData(String json) {
        return parse(json);
    }

    /**
     * resType is worked out from the package before the types are read. A new StoreTypeBean
     * therefore takes the resource type of the first item that names its id, and later items with
     * that id reuse it whatever their own package.
     */
    static DbStoreBean parseItem(JsonObject item, Map<Integer, StoreTypeBean> typesById) {
        DbStoreBean bean = new DbStoreBean();
        bean.setServerId(getInt(item, "id"));
        bean.setName(getString(item, "name"));
        bean.setOriginUrl(getString(item, "origin"));
        bean.setEffectUrl(getString(item, "effect"));
        bean.setPreviewUrl(getString(item, "preview"));
        // Only 1 counts as true; a missing, null or empty value reads as 0 and so false. A
        // non-numeric string makes getAsInt throw, which empties the whole parse.
        bean.setBanner(getInt(item, "isbanner") == 1);
        bean.setBannerUrl(getString(item, "banner"));
        bean.setTabUrl(getString(item, "icon"));
        bean.setDownloadFileUrl(getString(item, "file"));
        // A missing or null size gives 0; a numeric string such as "1.5" is also read by
        // getAsFloat.
        bean.setSize(item.has("size") && !item.get("size").isJsonNull() ? item.get("size").getAsFloat() : 0);
        bean.setLock(getInt(item, "lock") == 1);
        bean.setNeedPay(getInt(item, "subscribe") == 1);
        bean.setHot(getInt(item, "hot") == 1);
        bean.setNew(getInt(item, "new") == 1);
        bean.setType(getInt(item, "flow_type"));
        String packageName = getString(item, "package");
        bean.setPackageName(packageName);
        ResourceType resType = StoreUtil.getResourceType(packageName);
        bean.setResType(resType);

        if (item.has("images") && item.get("images").isJsonArray()) {
            JsonArray images = item.getAsJsonArray("images");
            String[] urls = new String[images.size()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = images.get(i).getAsString();
            }
            bean.setStickerImages(urls);
        }

        List<StoreTypeBean> typeBeans = new ArrayList<>();
        if (item.has("type") && item.get("type").isJsonArray()) {
            JsonArray types = item.getAsJsonArray("type");
            for (JsonElement element : types) {
                JsonObject type = element.getAsJsonObject();
                int id = getInt(type, "id");
                StoreTypeBean typeBean = typesById.get(id);
                if (typeBean == null) {
                    typeBean = new StoreTypeBean(resType, id, getString(type, "name"), getString(type, "preview"),
                            getInt(type, "sort"));
                    typesById.put(id, typeBean);
                }
                typeBeans.add(typeBean);
            }
        }
        // typeIds runs parallel to typeBeans, in the item's own order, and keeps duplicates.
        int[] typeIds = new int[typeBeans.size()];
        for (int i = 0; i < typeIds.length; i++) {
            typeIds[i] = typeBeans.get(i).getServerId();
        }
        bean.setStoreType(typeIds);
        bean.setStoreTypeBeans(typeBeans);
        return bean;
    }

    static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A number comes back as its text, for example 20 as "20"; a missing key or JSON null
        // gives null.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * Numbers come both as numbers and as strings ("20"); a missing or empty value reads as 0.
     */
    static int getInt(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // The value is read as text first, so both 20 and "20" give 20, while "" gives 0 instead
        // of failing in getAsInt.
        if (element == null || element.isJsonNull() || element.getAsString().isEmpty()) {
            return 0;
        }
        return element.getAsInt();
    }
}
