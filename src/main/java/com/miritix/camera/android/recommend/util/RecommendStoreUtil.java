/*
 * Finds a recommendation item for a resource type and reports it through a weakly held
 * StoreBeanCallback. requestStoreBeans fetches the type's list from the server with OkHttp. If
 * that fails, gives no data or returns a non-200 code, it reads the local database or the built-in
 * data. selectRandomBean then picks a random free item whose package was not shown in the last
 * three days. The shown records are kept in RecommendPrefs as one "day,package,day,package"
 * string. parseShownRecords and saveRecords convert that string to and from RecommendStoreBean
 * lists, and isBeanAvailable prunes the records on each check.
 */
package com.miritix.camera.android.recommend.util;

import static com.miritix.camera.android.recommend.service.RecommendAlarmService.TAG;

import android.text.TextUtils;
import android.util.SparseArray;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.store.StoreDataProvider;
import com.miritix.camera.android.database.store.StoreParser;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.recommend.RecommendPrefs;
import com.miritix.camera.android.recommend.bean.RecommendStoreBean;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecommendStoreUtil {
    /**
     * Keys are ResourceType values and values are server paths appended to the base URL. Only
     * these three types are registered.
     */
    public static SparseArray<Object> pathByType = new SparseArray<>();

    static {
        pathByType.put(ResourceType.AR_STICKER.getValue(), "/v1/dynamics");
        pathByType.put(ResourceType.NORMAL_STICKER.getValue(), "/v1/stickers");
        pathByType.put(ResourceType.FILTER.getValue(), "/v1/filters");
    }

    public static StoreBeanGroup loadStoreBeanGroup(ResourceType resType) {

        StoreBeanGroup beanGroup;
        beanGroup = queryStoreBeanGroup(resType);
        return beanGroup;
    }

    /**
     * If the primary map has no entries, the callback is not called.
     */
    public static void selectRandomBean(StoreBeanGroup beanGroup, WeakReference<StoreBeanCallback> callback) {

        // With no store data the callback gets null.
        if (beanGroup == null || !beanGroup.hasStoreData()) {
            notifyCallback(null, callback);
            return;
        }

        Map <StoreTypeBean, List <DbStoreBean>> primaryMap = beanGroup.getPrimaryStoreMap();
        DbStoreBean storeBean;
        boolean flag = false;
        int forIndex = 0;
        int mapSize = primaryMap.size();
        List <StoreTypeBean> beans = new ArrayList <>();
        List <DbStoreBean> storeBeans;
        if (mapSize > 0) {
            // The keys are copied into a list so that a random index can address a group.
            for (StoreTypeBean storeTypeBean : primaryMap.keySet()) {
                beans.add(storeTypeBean);
            }
            // Each pass picks a random group, then a random item in it. Every pick counts toward
            // forIndex; a paid or recently shown free item is retried.
            while (!flag) {
                AppLogger.logDebugWithTag(TAG, "开始遍历筛选数据");
                try {
                    int i = new Random().nextInt(mapSize);
                    StoreTypeBean storeTypeBean = beans.get(i);
                    storeBeans = primaryMap.get(storeTypeBean);

                    // An empty group makes nextInt(0) throw. The catch below then ends the search
                    // with null.
                    int randomIndex = new Random().nextInt(storeBeans.size());
                    storeBean = storeBeans.get(randomIndex);
                    if (!storeBean.isNeedPay()) { // 如果不需要付费，执行下列操作，检查素材的有效性
                        String shownRecords = RecommendPrefs.getShownRecords();
                        AppLogger.logDebugWithTag(TAG, "上-次展示的过的数据为 ： " + shownRecords);
                        // With no records at all, the first free pick is accepted without any
                        // history check.
                        if (TextUtils.isEmpty(shownRecords)) {
                            notifyCallback(storeBean, callback);
                            flag = true;
                        } else {    //如果有记录，则需要遍历记录
                            // Each check also prunes expired entries from the stored records and
                            // saves the result.
                            if (isBeanAvailable(shownRecords, storeBean.getPackageName())) {
                                notifyCallback(storeBean, callback);
                                flag = true;
                            }
                        }
                    }
                    forIndex++;
                    AppLogger.logDebugWithTag(TAG, "循环遍历筛选数据次数为 ：" + forIndex);
                    // Reached on the 11th pick, which is then used if it is free, even if it was
                    // shown recently; a paid one gives null.
                    if (!flag && forIndex > 10) {
                        notifyCallback(storeBean.isNeedPay() ? null : storeBean, callback);
                        AppLogger.logDebugWithTag(TAG, "循环查找有效数据超过10次，停止循环,采用当前随机生成的素材数据");
                        flag = true;
                    }
                } catch (Exception e) {
                    // The callback itself runs inside this try, so an exception it throws lands
                    // here and it is then called a second time, with null.
                    notifyCallback(null, callback);
                    flag = true;
                }
            }
        }
    }

    public static void pickStoreBean(StoreBeanGroup storeResult, WeakReference callback) {
        selectRandomBean(storeResult, callback);
    }

    /**
     * The request is asynchronous, and both OkHttp callbacks run off the caller's thread. A new
     * client is created for each call.
     */
    public static void requestStoreBeans(final ResourceType resType, final WeakReference <StoreBeanCallback> callback) {
        String url = StoreDataProvider.getBaseUrl() + pathByType.get(resType.getValue());

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url)
                                               .get()
                                               .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    // Local data is used only if the "resource.db" file exists; otherwise the
                    // callback gets null. An exception here is only printed, and no callback is
                    // made.
                    if (CameraApp.getApplication()
                                 .getDatabasePath("resource.db")
                                 .exists()) {
                        pickStoreBean(loadStoreBeanGroup(resType), callback);
                    } else {
                        notifyCallback(null, callback);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                StoreBeanGroup storeBeanGroup;
                if (response.code() == 200) {
                    // 拉取, 解析, 转换
                    String result = response.body()
                                            .string();
                    storeBeanGroup = StoreParser.parse(result);

                    // An empty server result also falls back to local data.
                    if (!storeBeanGroup.hasStoreData()) {
                        storeBeanGroup = loadStoreBeanGroup(resType);
                    }
                } else {
                    //读本地库中数据
                    storeBeanGroup = loadStoreBeanGroup(resType);
                }

                pickStoreBean(storeBeanGroup, callback);
            }
        });
    }

    // 检查该素材是否在清单里面
    public static boolean isBeanAvailable(String preRecords, String curPkgName) {
        try {
            ArrayList <RecommendStoreBean> removeList = new ArrayList <>();
            ArrayList <RecommendStoreBean> preRecordsList = parseShownRecords(preRecords);
            long currentTimeMillis = System.currentTimeMillis();
            final Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(currentTimeMillis);
            int currentDay = instance.get(Calendar.DAY_OF_YEAR);

            //存入的bean有过期时间，只有三天
            for (int i = 0; i < preRecordsList.size(); i++) {
                RecommendStoreBean itemBean = preRecordsList.get(i);
                boolean isOverDue = !(currentDay - itemBean.getDay() < 3 && currentDay - itemBean.getDay()
                        >= 0);

                if (isOverDue) {
                    AppLogger.logDebugWithTag(TAG, "isOverDue ： " + isOverDue);
                    removeList.add(itemBean);
                }
            }

            //拿出剩下未过期的记录，组装成本次有效的list
            preRecordsList.removeAll(removeList);
            saveRecords(preRecordsList);
            //拿出的item和set作比较，不在预期记录清单的，则不需要再走请求流程
            RecommendStoreBean handleBean = new RecommendStoreBean(currentDay, curPkgName);
            // Matching uses RecommendStoreBean.equals, which compares only the package, so the day
            // given here does not matter.
            if (!preRecordsList.contains(handleBean)) {
                AppLogger.logDebugWithTag(TAG, "该素材有效  ");
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logDebugWithTag(TAG, "Exception : checkIsAvailableAndRefleshSP");
        }
        AppLogger.logDebugWithTag(TAG, "该素材有无效，重新遍历");
        return false;
    }

    /**
     * Stored rows for the type are used when there are any; otherwise the built-in data for the
     * type is used.
     */
    public static StoreBeanGroup queryStoreBeanGroup(ResourceType resType) {
        StoreBeanGroup storeBeanGroup;
        List <DbStoreBean> dbStoreBeans = ResourceDatabase.getInstance(CameraApp.getApplication())
                                                          .storeDao()
                                                          .queryByResType(resType);
        if (dbStoreBeans == null || dbStoreBeans.size() == 0) {
            //读取内置数据
            storeBeanGroup = StoreDataProvider.builtinStoreResult(resType);
        } else {
            storeBeanGroup = StoreDataProvider.getInstance()
                                              .buildStoreResult(resType, dbStoreBeans);
        }
        return storeBeanGroup;
    }

    /**
     * Even positions hold day numbers and odd positions hold package names. "120,com.a,121,com.b"
     * yields two beans, and a trailing day with no package is dropped. A non-numeric day,
     * including the empty string, throws, and the whole result is then empty.
     */
    public static ArrayList <RecommendStoreBean> parseShownRecords(String preRecords) {
        //传过来的还是之前的字符串记录
        RecommendStoreBean recommendStoreBean = null;
        ArrayList <RecommendStoreBean> recommendStoreBeans = new ArrayList <>();

        try {
            //拿出该字符串解析得到的数组
            String[] preRecordsArray = preRecords.split(",");
            AppLogger.logDebugWithTag(TAG, "上-次展示的过的数据为 ： " + Arrays.toString(preRecordsArray));
            for (int i = 0; i < preRecordsArray.length; i++) {
                if (i % 2 == 0) {
                    recommendStoreBean = new RecommendStoreBean();
                    recommendStoreBean.setDay(Integer.parseInt(preRecordsArray[i]));
                } else {
                    recommendStoreBean.setPkgName(preRecordsArray[i]);
                    recommendStoreBeans.add(recommendStoreBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recommendStoreBeans.clear();
        }
        return recommendStoreBeans;
    }

    /**
     * Writes the reverse of parseShownRecords' format, putting commas between values and none at
     * the end.
     */
    public static void saveRecords(ArrayList <RecommendStoreBean> recommendStoreBeans) {
        StringBuffer preRecordsBuilder = new StringBuffer();
        //将当前的真实记录重新按照规定的字符串存入
        for (int i = 0; i < recommendStoreBeans.size(); i++) {
            RecommendStoreBean itemBean = recommendStoreBeans.get(i);
            preRecordsBuilder.append(itemBean.getDay());
            preRecordsBuilder.append(",");
            preRecordsBuilder.append(itemBean.getPkgName());
            if (i != recommendStoreBeans.size() - 1) {
                preRecordsBuilder.append(",");
            }
        }
        AppLogger.logDebugWithTag(TAG, "剔除三天前的数据后：" + recommendStoreBeans.toString());
        //当存入的数据为空时，则存入空的字符串
        RecommendPrefs.saveShownRecords(preRecordsBuilder.toString());
    }

    /**
     * A null reference or a callback that has already been collected drops the result silently.
     */
    public static void notifyCallback(DbStoreBean storeBean, WeakReference <StoreBeanCallback> callback) {
        if (callback != null) {
            StoreBeanCallback realCallback = callback.get();
            if (realCallback != null) {
                realCallback.onStoreBeanLoaded(storeBean);
            }
        }
    }
}
