/*
 * Posts a recommendation notification for a random store item when an alarm starts this service.
 * onStartCommand checks that there is an intent, that the user is not VIP, that no request is in
 * flight, that canShowNow passes and that storage permission is granted. It then sets isNotifying
 * and calls requestResource, which passes a weakly referenced callback to
 * RecommendStoreUtil.requestStoreBeans. That callback runs on the network callback thread with an
 * item or null. prepareNotification downloads the item's images in blocking calls on that thread
 * and builds a notification; sendNotification posts it, appends a shown record and tracks the
 * event.
 */
package com.miritix.camera.android.recommend.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.miritix.camera.android.analytics.AppsFlyerEvents;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.push.NotificationIconHelper;
import com.miritix.camera.android.recommend.RecommendManager;
import com.miritix.camera.android.recommend.RecommendPrefs;
import com.miritix.camera.android.recommend.RecommendTextHelper;
import com.miritix.camera.android.recommend.RecommendActivity;
import com.miritix.camera.android.recommend.bean.RecommendStoreBean;
import com.miritix.camera.android.recommend.receiver.NotificationBroadcastReceiver;
import com.miritix.camera.android.recommend.util.RecommendStoreUtil;
import com.miritix.camera.android.recommend.util.StoreBeanCallback;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.vip.util.VipUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class RecommendAlarmService extends Service {
    /**
     * RecommendStoreUtil also uses this value as its log tag, through a static import.
     */
    public static final String TAG = "RecommendMannager";
    /**
     * attachIntents stores the chosen DbStoreBean under this key in the intent that opens
     * RecommendActivity.
     */
    public static final String INTENT_EXTRA_BEAN = "intent_extra_bean";


    /**
     * Set each time an alarm gets past the VIP and in-flight checks. It is read only to log the
     * elapsed time in sendNotification.
     */
    public long    lastStartTime;
    /**
     * True from just before the request until the attempt ends. It is cleared by the callback, by
     * prepareNotification when no images came back, and by sendNotification; while it is set, new
     * starts return at once.
     */
    public boolean isNotifying;

    /**
     * Called on the OkHttp callback thread through RecommendStoreUtil. Whatever came of it,
     * isNotifying is cleared afterwards so the next alarm can try again.
     */
    public StoreBeanCallback callback = new StoreBeanCallback() {
        @Override
        public void onStoreBeanLoaded(DbStoreBean storeBean) {
            if (storeBean != null) {
                prepareNotification(storeBean);
            }
            isNotifying = false;
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        AppLogger.logDebugWithTag(TAG, "oncreat");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, and those starts do nothing; VIP users
        // get no recommendations.
        if (intent != null && !VipUtil.isVip()) {
            if (isNotifying) {
                return START_STICKY;
            }
            AppLogger.logDebugWithTag(TAG, "onStartCommand  闹钟抵达");

            // This is recorded before canShowNow, so starts rejected by the time rules or by the
            // permission check still update it.
            lastStartTime = System.currentTimeMillis();

            if (!canShowNow()) {
                return START_STICKY;
            }

            if (ContextCompat.checkSelfPermission(CameraApp.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //缺少权限，不进行操作。
                return START_STICKY;
            }

            // The flag is set before the asynchronous request, so an alarm arriving before the
            // callback returns at the isNotifying check.
            isNotifying = true;
            requestResource();
        }

        return START_STICKY;
    }

    /**
     * Both RecommendPrefs rules must pass, and the interval is checked first. The hour is the
     * local 0–23 hour of day, so at 21:30 isHourAllowed receives 21.
     */
    public final boolean canShowNow() {
        long currentTimeMillis = System.currentTimeMillis();
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTimeMillis);
        int hourOfDay = instance.get(Calendar.HOUR_OF_DAY);

        if (RecommendPrefs.isIntervalPassed(currentTimeMillis)) {
            AppLogger.logDebugWithTag(TAG, "间隔时间符合");
            if (RecommendPrefs.isHourAllowed(hourOfDay)) {
                // 满足间隔时间==》 再满足允许弹出的小时范围内
                AppLogger.logDebugWithTag(TAG, "在允许弹出的时间里");
                return true;
            }
        }

        AppLogger.logDebugWithTag(TAG, "间隔时间不符合或者不在弹出的时间范围内");
        return false;

    }

    /**
     * Filters use the tab URL as the large icon; other types use the preview URL. The effect URL
     * is always the big picture. Without a large icon URL nothing is shown, and the callback
     * clears isNotifying after this returns.
     */
    public final void prepareNotification(final DbStoreBean storeBean) {
        if (storeBean == null) {
            return;
        }

        ResourceType resType = StoreUtil.getResourceType(storeBean.getPackageName());
        String largeIconUrl = storeBean.getPreviewUrl();
        String bigPicUrl = storeBean.getEffectUrl();
        if (resType == ResourceType.FILTER) { //如果是滤镜类，用tabUrl作为largeIcon
            largeIconUrl = storeBean.getTabUrl();
        }

        if (TextUtils.isEmpty(largeIconUrl)) {
            return;
        }

        ArrayList<Bitmap> bitmaps = downloadBitmaps(largeIconUrl, bigPicUrl);

        // downloadBitmaps returns either an empty list, after an exception, or exactly two entries
        // that may be null. Null entries are rejected by the build methods.
        if (bitmaps == null || bitmaps.size() <= 0) {
            isNotifying = false;
            return;
        }

        // Index 0 holds the large icon and index 1 the big picture, following the order in
        // downloadBitmaps. Other resource types post nothing.
        if (resType == ResourceType.FILTER || resType == ResourceType.NORMAL_STICKER) {    //滤镜和静态贴纸显示大图
            buildBigPictureNotification(bitmaps.get(0), bitmaps.get(1), resType, storeBean);
        } else if (resType == ResourceType.AR_STICKER) {        //动态贴纸显示Icon
            buildIconNotification(bitmaps.get(0), resType, storeBean);
        }
    }

    public final void requestResource() {
        Random random = new Random();
        // nextInt(3) gives 0, 1 or 2 with equal odds: 0 selects FILTER, 1 selects NORMAL_STICKER
        // and 2 keeps the AR_STICKER default.
        int randomSeed = random.nextInt(3);
        ResourceType resType = ResourceType.AR_STICKER; // default

        if (randomSeed == 0) {
            resType = ResourceType.FILTER;
            AppLogger.logDebugWithTag(TAG, "开始请求滤镜资源");
        } else if (randomSeed == 1) {
            resType = ResourceType.NORMAL_STICKER;
            AppLogger.logDebugWithTag(TAG, "开始请求静态贴纸资源");
        } else {
            AppLogger.logDebugWithTag(TAG, "开始请求动态贴纸资源");
        }

        // The service holds the callback field strongly, so this reference stays resolvable for as
        // long as the service instance is alive.
        WeakReference<StoreBeanCallback> callbackRef = new WeakReference<>(callback);

        RecommendStoreUtil.requestStoreBeans(resType, callbackRef);

    }

    /**
     * Runs two blocking GETs in sequence and decodes a body only on HTTP 200; an empty URL or any
     * other code leaves that slot null. Both adds come after both downloads. An exception in
     * either download, such as a timeout, therefore leaves the list empty and drops a bitmap that
     * was already decoded.
     */
    public final ArrayList<Bitmap> downloadBitmaps(String largeIconUrl, String bigPicUrl) {
        Bitmap largeBitmap = null;
        Bitmap bigBitmap = null;
        InputStream in;
        URL pictureUrl;
        HttpURLConnection connection;
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(largeIconUrl)) {
                pictureUrl = new URL(largeIconUrl);
                connection = (HttpURLConnection) pictureUrl.openConnection();
                // 10 * 1000 ms = 10 s connect timeout and 10 s read timeout.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.setRequestMethod("GET");
                // 获得结果码
                if (connection.getResponseCode() == 200) {
                    in = connection.getInputStream();
                    largeBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
            }

            if (!TextUtils.isEmpty(bigPicUrl)) {
                pictureUrl = new URL(bigPicUrl);
                connection = (HttpURLConnection) pictureUrl.openConnection();
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.setRequestMethod("GET");
                // 获得结果码
                if (connection.getResponseCode() == 200) {
                    in = connection.getInputStream();
                    // 将网址下载的图片转 bitmap
                    bigBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
            }

            bitmaps.add(largeBitmap);
            bitmaps.add(bigBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmaps;
    }

    /**
     * If either image is missing, nothing is posted. texts[0] is used as the title and texts[1] as
     * the content and summary text.
     */
    public final void buildBigPictureNotification(Bitmap largeBitmap, Bitmap bigPicture, ResourceType resType, DbStoreBean bean) {
        if (largeBitmap == null || bigPicture == null) {
            return;
        }

        Context context = CameraApp.getApplication();
        String[] texts = RecommendTextHelper.getTextsByType(resType);
        NotificationCompat.Builder builder = buildNotification(texts[0], texts[1]);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(texts[0])
                       .setSummaryText(texts[1])
                       .bigPicture(bigPicture);

        builder.setLargeIcon(largeBitmap);
        builder.setStyle(bigPictureStyle);

        sendNotification(bean, context, builder);
    }

    /**
     * Animated stickers get only a large icon and no expanded picture; a null icon posts nothing.
     */
    public final void buildIconNotification(Bitmap iconBitmap, ResourceType resType, DbStoreBean bean) {
        if (iconBitmap == null) {
            return;
        }

        Context context = CameraApp.getApplication();
        String[] texts = RecommendTextHelper.getTextsByType(resType);
        NotificationCompat.Builder builder = buildNotification(texts[0], texts[1]);

        builder.setLargeIcon(iconBitmap);
        sendNotification(bean, context, builder);
    }

    /**
     * Uses the "recommend" channel id. Auto-cancel removes the notification when the user taps it.
     */
    public final NotificationCompat.Builder buildNotification(String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CameraApp.getApplication(),
                                                                            "recommend");
        builder.setAutoCancel(true)
               .setTicker(title)
               .setContentTitle(title)
               .setContentText(content)
               .setSmallIcon(NotificationIconHelper.getNotificationIconRes());
        return builder;
    }

    /**
     * Posts the notification, then records it and tracks it. isNotifying is cleared here before
     * the callback clears it again on return.
     */
    public final void sendNotification(DbStoreBean bean, Context context, NotificationCompat.Builder builder) {
        long now = System.currentTimeMillis();
        AppLogger.logDebugWithTag(TAG, "sendNotification:" + (now - lastStartTime));
        attachIntents(context, builder, bean);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // These flags are ORed in after build, so vibration and sound are added to whatever
        // defaults the builder set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The id is random in 0–99, so a new notification usually appears alongside earlier ones.
        // It replaces an earlier one only when the id repeats.
        manager.notify(new Random().nextInt(100), notification);

        // Saving the record right after posting lets later selections skip this package for the
        // next three days.
        saveShownRecord(bean);
        isNotifying = false;

        String category = RecommendTextHelper.getCategory(bean.getPackageName());
        EventTracker.trackEventLabel(this, "PushShow", category);

        AppsFlyerEvents.trackEventLabel(this, "PushShow", category);
        RecommendManager.getInstance().refresh();
    }

    /**
     * A tap opens RecommendActivity with the bean; a swipe sends the cancel broadcast. Request
     * codes are random in 0–999, so notifications usually get distinct PendingIntents. With
     * FLAG_UPDATE_CURRENT, a repeated code overwrites the extras of the earlier intent.
     */
    public static void attachIntents(Context context, NotificationCompat.Builder builder, DbStoreBean bean) {

        Intent shotCutIntent = new Intent(context, RecommendActivity.class);
        shotCutIntent.putExtra(INTENT_EXTRA_BEAN, bean);
        PendingIntent shotCutPendingIntent = PendingIntent.getActivity(context,
                                                                       new Random().nextInt(1000),
                                                                       shotCutIntent,
                                                                       PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(shotCutPendingIntent);

        Intent deleteIntent = new Intent(context, NotificationBroadcastReceiver.class);
        deleteIntent.setAction(NotificationBroadcastReceiver.RECOMMEND_NOTIFICATION_CANCEL);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context,
                                                                       new Random().nextInt(1000),
                                                                       deleteIntent,
                                                                       PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(deletePendingIntent);
    }

    /**
     * Reads and parses the stored records, appends today's day of year with this package, and
     * writes the whole list back. For example, stored "120,com.a" with package com.b on day 121
     * becomes "120,com.a,121,com.b". Duplicates are not removed here.
     */
    public final void saveShownRecord(DbStoreBean bean) {
        AppLogger.logDebugWithTag(TAG, "弹通知并且立马将该素材存入");
        ArrayList<RecommendStoreBean> recommendStoreBeans = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTimeMillis);
        int day = instance.get(Calendar.DAY_OF_YEAR);
        final String shownRecordsStr = RecommendPrefs.getShownRecords();

        if (!TextUtils.isEmpty(shownRecordsStr)) {
            recommendStoreBeans = RecommendStoreUtil.parseShownRecords(shownRecordsStr);
        }

        //将本次弹出的记录加入清单
        RecommendStoreBean recommendStoreBean = new RecommendStoreBean(day, bean.getPackageName());
        recommendStoreBeans.add(recommendStoreBean);

        //添加完记录后，将所有的清单付给它
        RecommendStoreUtil.saveRecords(recommendStoreBeans);
    }
}
