/*
 * Base activity that receives resource-package broadcasts for stickers, filters and AR stickers.
 * It routes each event by the package name's prefix to empty hook methods that subclasses can
 * override to refresh their UI. The listener is registered with ResourceBroadcasts in onCreate and
 * unregistered in onDestroy, alongside adding and removing this activity as a VipUtil listener.
 * Delete, download and sort events are posted to the UI thread, while watch-video events run on
 * whichever thread delivers them.
 */
package com.miritix.camera.android.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.vip.util.VipSubscribeListener;
import com.miritix.camera.android.vip.util.VipUtil;

/**
 * 资源包安装基类，供贴纸包，滤镜包等安装释放后及时更新界面使用
 */
public class ResourceInistallBaseActivity extends BaseActivity implements VipSubscribeListener {
    /**
     * 贴纸包安装监听广播
     */
    public ResourceBroadcasts.ResourceEventListener installListener = new ResourceBroadcasts.ResourceEventListener() {
        @Override
        public void onResourceDelete(final String name) {
            // Posting to the UI thread lets the hooks touch views regardless of which thread
            // delivered the broadcast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(name)) {
                        // Names matching none of the three prefixes are ignored. For example, a
                        // name starting with "com.filter.plugins" reaches onFilterDelete only.
                        if (name.startsWith("com.miritix.camera.android.sticker")) {
                            onStickerDelete(name);
                        } else if (name.startsWith("com.filter.plugins")) {
                            onFilterDelete(name);
                        } else if (name.startsWith("com.miritix.camera.android.arsticker")) {
                            onArStickerDelete(name);
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadFinish(final String name) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(name)) {
                        if (name.startsWith("com.miritix.camera.android.sticker")) {
                            // For stickers the install hook runs before the UI refresh, whereas
                            // for filters and AR stickers onUpdateResource runs first.
                            onStickerInstalled(name);
                            onUpdateResource(ResourceType.NORMAL_STICKER.getValue());
                        } else if (name.startsWith("com.filter.plugins")) {
                            onUpdateResource(ResourceType.FILTER.getValue());
                            onFilterInstalled(name);
                        } else if (name.startsWith("com.miritix.camera.android.arsticker")) {
                            onUpdateResource(ResourceType.AR_STICKER.getValue());
                            onArStickerInstalled(name);
                        }
                    }
                }
            });

        }

        @Override
        public void onWatchVideoFinish(String name) {
            // Unlike the other callbacks, this one is not wrapped in runOnUiThread. Overrides of
            // the video-watch hooks and of onUpdateResource therefore run on the delivering
            // thread.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name)) {
                if (name.startsWith("com.miritix.camera.android.sticker")) {
                    stickerVideoWatch(name);
                    onUpdateResource(ResourceType.NORMAL_STICKER.getValue());
                } else if (name.startsWith("com.filter.plugins")) {
                    filterVideoWatch(name);
                    onUpdateResource(ResourceType.FILTER.getValue());
                } else if (name.startsWith("com.miritix.camera.android.arsticker")) {
                    arStickerVideoWatch(name);
                    onUpdateResource(ResourceType.AR_STICKER.getValue());
                }
            }
        }

        @Override
        public void onSortResource(final int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 means no specific resource type changed
                    if (type != -1) {
                        // Every other type value is forwarded unchanged.
                        onUpdateResource(type);
                    }

                }
            });

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //vip
        VipUtil.addListener(this);
        // installListener is a field, so the same instance registered here is the one passed to
        // unregisterReceiver in onDestroy.
        ResourceBroadcasts.registerReceiver(this, installListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //vip
        VipUtil.removeListener(this);
        ResourceBroadcasts.unregisterReceiver(this, installListener);
    }

    /**
     * Default no-op hooks, called with the full package name. They run on the UI thread, except
     * for the three video-watch hooks.
     */
    public void onStickerDelete(String name) {}

    public void onStickerInstalled(String name) {}

    public void onFilterDelete(String name) {}

    public void onFilterInstalled(String name) {}

    public void onArStickerDelete(String name) {}

    public void onArStickerInstalled(String name) {}

    public void stickerVideoWatch(String name){}

    public void filterVideoWatch(String name){}

    public void arStickerVideoWatch(String name){}

    /**
     * Receives a ResourceType value from download and video-watch events, or the raw type from
     * sort events.
     */
    public void onUpdateResource(int resourceType) {
        // 更新界面
    }


    /**
     * A successful VIP subscription triggers nothing here.
     */
    @Override
    public void subSuccess() {
    }

}
