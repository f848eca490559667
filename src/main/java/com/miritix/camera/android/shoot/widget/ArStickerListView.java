/*
 * Shows one sticker category as a five-column grid and turns its contents into DbStoreBean rows
 * for a PasterAdapter. The constructor that takes a bean list decides by server id: ids 0 (the
 * list held by RecentStickerStore) and -10 (stickers downloaded into the local database) are built
 * on a background executor by loadStickers, and any other id hands the given beans straight to the
 * adapter. Rows are built off the UI thread and applied through runOnUiThread. A selection
 * requested before that is parked in pendingSelect and pendingPasterName and replayed once
 * dataLoaded turns true. Adapter callbacks are forwarded to the OnPasterActionListener along with
 * this view's storeType.
 */
package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.sticker.StickerPackage;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.shoot.adapter.PasterAdapter;
import com.miritix.camera.android.shoot.common.RecentStickerStore;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.FacebookUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载贴纸列表
 */
public class ArStickerListView extends RelativeLayout{

    /**
     * Created in initViews while the base constructor runs, so it is already non-null when any
     * other constructor body starts.
     */
    public PasterAdapter adapter;
    public StoreTypeBean storeTypeBean;
    /**
     * Copied from storeTypeBean by the bean-list constructor and left at 0 otherwise; 0 and -10
     * mark lists built by loadStickers, which changes how selection and deletion behave.
     */
    public int storeServerId;
    public List<StickerPackage> stickers;
    /**
     * Rows shown by the adapter: for ids 0 and -10 loadStickers replaces it with a new list on the
     * background thread, otherwise it is the list passed to the constructor.
     */
    public List<DbStoreBean> storeBeans;
    public ArStickerControlView.OnPasterActionListener stickerControlListener;
    public int storeType;
    /**
     * Set by setSelectPaster while a locally built list is still loading; the UI-thread step of
     * loadStickers consumes it together with pendingPasterName.
     */
    public boolean pendingSelect = false;
    public String pendingPasterName;
    /**
     * Turns true on the UI thread once the adapter has received the built list; reSetMarks clears
     * it again.
     */
    public boolean dataLoaded = false;
    public RecyclerView recyclerView;

    public void setViewList(List<ArStickerListView> viewList) {
    }

    /**
     * Stores type, category and listener but loads nothing: storeServerId stays 0 and storeBeans
     * stays null until initData or loadStickers runs.
     */
    public ArStickerListView(Activity context, int type, StoreTypeBean storeTypeBean,
                             ArStickerControlView.OnPasterActionListener listener) {
        this(context, null);
        this.storeType = type;
        this.storeTypeBean = storeTypeBean;
        this.stickerControlListener = listener;
    }


    public PasterAdapter getAdapter() {
        return adapter;
    }

    public StoreTypeBean getStoreTypeBean() {
        return storeTypeBean;
    }

    /**
     * Only removes the highlight by setting the adapter's selected position to -1; the rows
     * themselves stay.
     */
    public void clearPaster(){
        if (adapter != null){
            adapter.setSelectedPosition(-1);
        }
    }

    /**
     * For id 0 the stickers field is refreshed from RecentStickerStore first; for other ids the
     * current field is passed on, and loadStickers reads it only when the id is 0.
     */
    public synchronized void initData(Activity activity, int serverId){
        if (serverId == 0){
            stickers = RecentStickerStore.getInstance().getStickers();
        }
        loadStickers(activity, stickers, serverId);
    }

    /**
     * Clearing both flags makes a later setSelectPaster wait for the next loadStickers to deliver
     * data instead of selecting right away.
     */
    public void reSetMarks(){
        dataLoaded = false;
        pendingSelect = false;
    }

    /**
     * Store-backed lists (any id other than 0 or -10) already hold their rows, so selection is
     * immediate. Locally built lists select only after dataLoaded; before that the name is saved,
     * and the UI callback in loadStickers calls this method again once dataLoaded is already true.
     */
    public void setSelectPaster(String packageName){
        if (storeServerId != 0 && storeServerId != -10 ){
            selectByPackage(packageName);
        }else{
            if (dataLoaded){
                selectByPackage(packageName);
            }else {
                pendingSelect = true;
                pendingPasterName = packageName;
            }
        }
    }

    /**
     * Scans every row and passes each position whose package name equals the argument to the
     * adapter as both selected item and selected position. A null list, a null name or an empty
     * list do nothing, and any exception is printed and swallowed.
     */
    public final void selectByPackage(String packageName){
        try{
            if (storeBeans == null || packageName == null || storeBeans.size() <= 0){
                return;
            }
            for (int i = 0; i < storeBeans.size(); i++) {
                if (packageName.equals(storeBeans.get(i).getPackageName())){
                    adapter.onItemSelected(i);
                    adapter.setSelectedPosition(i);
                }
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Applies an install-state change to the rows matching packageName. On deletion, store-backed
     * lists keep the row and mark it not installed, while locally built lists (ids 0 and -10)
     * remove it and ask the adapter to select name instead. Otherwise a free-video unlock stores
     * the current time plus FacebookUtil.timeOffset as a string, and a plain install marks the row
     * installed.
     */
    public void updatePaster(String packageName, boolean deleted, String name ,boolean isFreeVideo) {
        try{
            // With no rows loaded the update is dropped; a null packageName throws inside the try
            // and is only printed.
            if (storeBeans == null || storeBeans.size() <= 0){
                return;
            }
            for (int i = 0; i < storeBeans.size(); i++) {
                if (packageName.equals(storeBeans.get(i).getPackageName())){
                    if (deleted){
                        if (storeServerId != 0 && storeServerId != -10 ){
                            storeBeans.get(i).setInstall(false);
                        }else {
                            storeBeans.remove(i);
                            adapter.notifyDataSetChanged();
                            adapter.selectByName(name);
                        }
                    }else{
                        if(isFreeVideo){
                            storeBeans.get(i).setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "");
                        }else {
                            storeBeans.get(i).setInstall(true);
                        }
                    }
                    // Runs after every matched row, whichever branch changed it.
                    adapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-null storeTypeBean. For ids 0 and -10 the passed beans are stored but then
     * replaced by the list loadStickers builds; for any other id they are shown as given.
     */
    public ArStickerListView(Activity activity, int type, StoreTypeBean storeTypeBean,
                             List<DbStoreBean> beans, ArStickerControlView.OnPasterActionListener listener) {
        this(activity,null);
        this.stickerControlListener = listener;
        this.storeBeans = beans;
        this.storeType = type;
        this.storeTypeBean = storeTypeBean;
        this.storeServerId = storeTypeBean.getServerId();

        if (storeTypeBean.getServerId() == 0 || storeTypeBean.getServerId() == -10){
            initData(activity, storeTypeBean.getServerId());
        }else {
            adapter.setData(beans, activity);
        }
    }

    /**
     * Builds the rows on AsyncTask.EXECUTOR and hands them to the adapter on the UI thread. Id 0
     * turns each sticker package known to the AR sticker table into an installed row; id -10 lists
     * every downloaded sticker behind a leading store entry; other ids get only the padding rows.
     * The synchronized modifier covers only the submission, and the stickers parameter shadows the
     * field.
     */
    public final synchronized void loadStickers(Activity activity, List<StickerPackage> stickers, int serverId){
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The field is replaced rather than cleared, so a list given to the constructor is
                // never modified here.
                storeBeans = new ArrayList<>();
                if (serverId == 0){
                    // An empty or missing sticker list ends the task here, before padding and
                    // before the UI callback, so dataLoaded keeps its previous value.
                    if (stickers == null || stickers.size() <= 0){
                        return;
                    }
                    for (StickerPackage stickerPackage : stickers) {
                        // Packages with no record in the local table produce no row.
                        ArStickerBean localArStickerBean = ResourceDatabase.getInstance(getContext()).arStickerDao().getByPackageName(stickerPackage.getPackageName());
                        if (localArStickerBean != null){
                            DbStoreBean storeBean = new DbStoreBean();
                            storeBean.setInstall(true);
                            storeBean.setTabUrl(localArStickerBean.getIconPath());
                            storeBean.setNeedPay(localArStickerBean.isNeedPay());
                            storeBean.setName(localArStickerBean.getName());
                            storeBean.setLock(localArStickerBean.isLocked());
                            storeBean.setResType(ResourceType.AR_STICKER);
                            storeBean.setNew(localArStickerBean.isNewSticker());
                            storeBean.setPackageName(localArStickerBean.getPackageName());
                            storeBean.setLocalArStickerBean(localArStickerBean);
                            if (localArStickerBean != null){
                                storeBeans.add(storeBean);
                            }else {
                                return;
                            }
                        }
                    }
                }else if (serverId == -10){
                    // The installed list always starts with a store entry of type -1001 at index
                    // 0, ahead of every bean that getStickersByDownload(true) returns.
                    DbStoreBean dbStoreBean = new DbStoreBean();
                    dbStoreBean.setType(-1001);
                    dbStoreBean.setName("gostore");
                    dbStoreBean.setPackageName("com.miritix.camera.android.arsticker.gostore");
                    dbStoreBean.setInstall(true);
                    storeBeans.add(0,dbStoreBean);
                    List<ArStickerBean> arStickerBeans = ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().getStickersByDownload(true);
                    // A null result ends the task before padding and the UI callback, leaving only
                    // the store entry in storeBeans.
                    if (arStickerBeans == null ){
                        return;
                    }
                    // Unlike the id 0 rows, these also carry the sticker's watch-video time.
                    List<DbStoreBean> asTemp = new ArrayList<>();
                    for (ArStickerBean arStickerBean : arStickerBeans) {
                        DbStoreBean storeBean = new DbStoreBean();
                        storeBean.setInstall(true);
                        storeBean.setTabUrl(arStickerBean.getIconPath());
                        storeBean.setNeedPay(arStickerBean.isNeedPay());
                        storeBean.setName(arStickerBean.getName());
                        storeBean.setPackageName(arStickerBean.getPackageName());
                        storeBean.setLock(arStickerBean.isLocked());
                        storeBean.setResType(ResourceType.AR_STICKER);
                        storeBean.setNew(arStickerBean.isNewSticker());
                        storeBean.setLocalArStickerBean(arStickerBean);
                        storeBean.setWatchVideoTime(arStickerBean.getWatchVideoTime());
                        asTemp.add(storeBean);
                    }
                    storeBeans.addAll(asTemp);
                }

                // Five blank beans are appended, matching the span count of 5 set in initViews;
                // for example 7 stickers plus the store entry make 8 entries, and padding brings
                // the list to 13.
                storeBeans.add(new DbStoreBean());
                storeBeans.add(new DbStoreBean());
                storeBeans.add(new DbStoreBean());
                storeBeans.add(new DbStoreBean());
                storeBeans.add(new DbStoreBean());

                // Adapter updates and the flag change are posted to the activity because this code
                // is running on the executor thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting dataLoaded before replaying makes setSelectPaster take its
                        // immediate branch instead of parking the name again.
                        dataLoaded = true;
                        adapter.setData(storeBeans, activity);
                        if (pendingSelect){
                            pendingSelect = false;
                            setSelectPaster(pendingPasterName);
                            AppLogger.logInfo("TAG","----------------------loadDatas-:" + pendingPasterName);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both custom constructors also end up here with null attributes.
     */
    public ArStickerListView(@NonNull Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public ArStickerListView(@NonNull Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.paster_ar_recycler_layout, this);
        initViews(context);
    }

    /**
     * Attaches a five-column grid with a new PasterAdapter and forwards its three callbacks to
     * stickerControlListener. The listener is read only when a callback fires, so it must be set
     * before the first event; the layout-only constructors leave it null.
     */
    private void initViews(Context context) {
        recyclerView = (RecyclerView) findViewById(R.id.ar_list_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PasterAdapter(context);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new PasterAdapter.PasterSelectListener() {
            @Override
            public void onBeanClicked(DbStoreBean bean, int position) {
                // Clicks also pass this view's storeType along with the bean and position.
                stickerControlListener.onPasterClicked(bean, position, storeType);
            }

            @Override
            public void onBeanSelected(DbStoreBean bean) {
                stickerControlListener.onPasterDownloaded(bean);
            }

            @Override
            public void onPositionSelected(int position) {
                stickerControlListener.onPositionChanged(position);
            }
        });
    }
}
