/*
 * Tracks, per resource type, whether initialization is complete and which listeners wait for it.
 * Completion is read from the presence of the resource database file plus one preference flag per
 * type, so it lasts across restarts without state in this object. Listeners are registered per
 * type and notified on the UI thread through notifyInitFinished.
 */
package com.miritix.camera.android.database;

import android.util.SparseArray;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.preference.PreferenceConfig;

import java.util.ArrayList;
import java.util.List;

public class ResourceInitManager {
    public static String TAG = "ResourceInitManager";
    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each create one.
     */
    public static ResourceInitManager instance;
    /**
     * Keyed by ResourceType.getValue(), so each type's value must be distinct for listeners to
     * stay separate.
     */
    public SparseArray<List<ResourceInitListener>> listeners = new SparseArray<>();

    public static synchronized ResourceInitManager getInstance(){
        if (instance == null){
            instance = new ResourceInitManager();
        }
        return instance;
    }

    /**
     * 拿到读取完成的状态
     */
    public boolean isInitFinished(ResourceType type){
        // Without the database file every type counts as unfinished, whatever its preference flag
        // says.
        boolean exists = CameraApp.getApplication().getDatabasePath("resource.db").exists();//数据库
        if (!exists){
            AppLogger.logDebugWithTag(TAG, "数据库文件不存在");
            return false;
        } else {
            if (type == ResourceType.FILTER){
                //检查滤镜初始化完成
                boolean isFilterInit = PreferenceConfig.isFilterInitSuccess();
                if(isFilterInit){
                    AppLogger.logDebugWithTag(TAG, "滤镜初始化完成");
                    return true;
                }
            } else if (type == ResourceType.NORMAL_STICKER){
                //检查贴纸初始化
                boolean isStickerInit = PreferenceConfig.isStickerInitSuccess();
                if (isStickerInit){
                    AppLogger.logDebugWithTag(TAG, "贴纸初始化完成");
                    return true;
                }
            } else if (type == ResourceType.CHEST_STICKER){
                //检查胸肌贴纸初始化
                boolean chestStickerInit = PreferenceConfig.isChestStickerInitSuccess();
                if (chestStickerInit){
                    AppLogger.logDebugWithTag(TAG, "胸肌贴纸初始化完成");
                    return true;
                }
            } else if (type == ResourceType.MALE_ABS_STICKER){
                //检查男性腹肌贴纸初始化
                boolean maleAbsStickerInit = PreferenceConfig.isMaleAbsStickerInitSuccess();
                if (maleAbsStickerInit){
                    AppLogger.logDebugWithTag(TAG, "胸肌贴纸初始化完成");
                    return true;
                }
            } else if (type == ResourceType.FEMALE_ABS_STICKER){
                //检查腹肌贴纸初始化
                boolean femaleAbsStickerInit = PreferenceConfig.isFemaleAbsStickerInitSuccess();
                if (femaleAbsStickerInit){
                    AppLogger.logDebugWithTag(TAG, "腹肌贴纸初始化完成");
                    return true;
                }
            } else if (type == ResourceType.AR_STICKER){
                //检查ar贴纸初始化完成
                boolean arStickerInit = PreferenceConfig.isArStickerInitSuccess();
                if (arStickerInit){
                    AppLogger.logDebugWithTag(TAG, "AR贴纸初始化完成");
                    return true;
                }
            } else if (type == ResourceType.LIVEFILTER){
                //检查动态壁纸初始化完成
                boolean liveFilterInit = PreferenceConfig.isLiveFilterInitSuccess();
                if (liveFilterInit){
                    AppLogger.logDebugWithTag(TAG, "动态壁纸初始化完成");
                    return true;
                }
            } else if (type == ResourceType.TEXT_TEMPLET){
                //检查文本初始化完成
                boolean textTempletInit = PreferenceConfig.isTextTempletInitSuccess();
                if (textTempletInit){
                    AppLogger.logDebugWithTag(TAG, "文字模版初始化成功");
                    return true;
                }
            } else if (type == ResourceType.TEXT_TYPEFACE){
                //检查文本初始化完成
                boolean textTypefaceInit = PreferenceConfig.isTextTypefaceInitSuccess();
                if (textTypefaceInit){
                    AppLogger.logDebugWithTag(TAG, "文字字体初始化成功");
                    return true;
                }
            } else if (type == ResourceType.CUTOUT_TEMPLATE) {
                // 检查抠图资源初始化
                boolean cutoutTemplateInit = PreferenceConfig.isCutoutInitSuccess();
                if (cutoutTemplateInit) {
                    AppLogger.logDebugWithTag(TAG, "抠图资源初始化成功");
                    return true;
                }
            }
        }

        // Reached when a flag is unset or the type has no branch above, so any other type always
        // reads as unfinished.
        return false;
    }

    public void addListener(ResourceType type, ResourceInitListener listener) {
        // A type's list is created on first registration and never removed, even when it becomes
        // empty.
        List<ResourceInitListener> list = listeners.get(type.getValue());
        if (list == null) {
            list = new ArrayList<ResourceInitListener>();
            listeners.put(type.getValue(), list);
        }

        list.add(listener);
    }

    public void removeListener(ResourceType type, ResourceInitListener listener) {
        List<ResourceInitListener> list = listeners.get(type.getValue());
        if (list == null) {
            return;
        }

        list.remove(listener);
    }

    public void notifyInitFinished(final ResourceType type, final boolean finished) {
        // The listener list is read when the posted runnable runs on the UI thread, not at this
        // call, so listeners added before then are notified too.
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<ResourceInitListener> listenerList = listeners.get(type.getValue());
                if (listenerList == null) {
                    return;
                }

                for (ResourceInitListener listener : listenerList) {
                    listener.onInitFinished(type, finished);
                }
            }
        });
    }
}
