/*
 * Shows the device's photos and videos in a three-column grid with a folder drop-down,
 * multi-select share and delete, collage picking, single-photo picking and a subscription mask
 * with a looping video. onCreate reads the launch extras, binds views and calls refreshPhotos.
 * refreshPhotos starts two independent background loads, one for the current bucket and one for
 * the folders. Their results meet in photoList, recentPhotos and folderDatas through
 * addRecentFolder and setupGridAdapter. albumOrEditType, read from the intent, decides which extra
 * grid entries loadPhotos adds and how taps are handled. A BusEvent or a confirmed delete reloads
 * photos and folders in a single background pass.
 */
package com.miritix.camera.android.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.ABTestConfig;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.changehair.ChangeHairCompoundActivity;
import com.miritix.camera.android.photoframe.PhotoFrameCompoundActivity;
import com.miritix.camera.android.collage.PhotoCollageActivity;
import com.miritix.camera.android.collage.utils.CollagePhotoListener;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.cutout.ui.CutoutActivity;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.evenbus.event.BusEvent;
import com.miritix.camera.android.gallery.adapter.FolderAdapter;
import com.miritix.camera.android.gallery.adapter.GalleryAdapter;
import com.miritix.camera.android.gallery.data.AlbumFolderBean;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.source.PhotoSourceLoader;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.ui.NewMainFragment;
import com.miritix.camera.android.photoframe.PhotoFrameCompoundActivity;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.update.AdConfigManager;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.util.ShareUtil;
import com.miritix.camera.android.vip.util.VipSubscribeListener;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the listener for several callbacks: the delete confirmation dialog calls delete(),
 * photo taps in types 30 and 31 reach onCollagePhotoSelected, and a finished subscription reaches
 * subSuccess.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener ,DeleteDialogFragment.DeleteListener ,CollagePhotoListener,VipSubscribeListener {
    /**
     * onActivityResult matches this request code against the four RESULT_HOME_* codes below, and
     * each pairing takes its own branch.
     */
    public static final int REQUSET_HOME_CODE = 30001;
    public static final int RESULT_HOME_BACKGROUND_CODE = 30003;
    public static final int RESULT_HOME_CHANGE_HAIR_CODE = 30004;
    public static final int RESULT_HOME_FORE_CODE = 30002;
    public static final int RESULT_HOME_PHOTO_FRAME_CODE = 30005;

    private GalleryAdapter galleryAdapter;
    private View collageSelectLayout;
    private TextView collageStartTv;
    private TextView collageNumberTv;
    private LinearLayout selectedPhotosLayout;
    private HorizontalScrollView selectedPhotoScrollView;

    /**
     * Created only in type 30, with a capacity of 9 to match the limit in onCollagePhotoSelected.
     * It stays null in every other type, and the collage_start listener is attached only in that
     * type.
     */
    private ArrayList<PhotoSourceBean> collagePhotos;
    private TextView collageSelectTip;
    private RecyclerView allAlbumRv;
    private RecyclerView galleryRv;
    private View noPhotoLayout;
    private FolderAdapter folderAdapter;
    /**
     * Holds the list the grid currently shows, replaced on every load. Outside hasSpecialMode,
     * loadPhotos puts an extra entry at index 0, and startBigPhotoActivity relies on that
     * position.
     */
    private List<PhotoSourceBean> photoList;
    private View dropDownLayout;
    private View dropDownView;
    private View unselectLayout;
    private View selectLayout;
    private View moreLayout;
    private View loadingLayout;
    /**
     * Holds the folders for the drop-down. addRecentFolder may insert a recent-photos folder at
     * index 0.
     */
    private List<AlbumFolderBean> folderDatas;
    private Animation topInAnim;
    private Animation topOutAnim;
    private TextView titleTv;
    private TextView selectCountTv;
    /**
     * Tracks the size of selectedList. setSelectMode resets it to 0, and the delete button does
     * nothing while it is 0.
     */
    private int selectedCount;
    /**
     * Serves as a display label and also as the bucket-id sentinel that loadPhotos and
     * addRecentFolder compare against. It is read from resources once, when the class loads.
     */
    public static final String RECENT_IMG = CameraApp.getApplication().getString(R.string.gallery_Recent);
    private DeleteProgressDialog deleteDialog;

    private int albumOrEditType;
    private TextView titleGalleryTv;
    private TextView selectGalleryTv;
    private LinearLayout adLayout;
    /**
     * Starts at the recent-photos sentinel, so the first load queries recent media rather than a
     * folder.
     */
    private String currentBucketId = RECENT_IMG;

    /**
     * Kept apart from photoList so addRecentFolder can count the recent entries and pick a cover
     * while another folder is on screen.
     */
    private ArrayList<PhotoSourceBean> recentPhotos = new ArrayList<>();
    /**
     * The first checked item makes this field refer to selectedList itself, so from then on both
     * names point to one list.
     */
    private List<PhotoSourceBean> shareSelectedList = new ArrayList<>();
    private List<PhotoSourceBean> selectedList = new ArrayList<>();

    /**
     * Set to true by the start listeners of the shared in and out animations and back to false by
     * their end listeners. While it is true, showFolderDrop and showTimeMachineDrop ignore
     * requests, so only one such animation runs at a time.
     */
    private boolean isAnimating;
    private View subTopMaskLayout;
    private VideoView timeMachineVideo;
    private View sub50SelectBg;
    private View sub70SelectBg;
    private View sub90SelectBg;
    private Animation arrowRightAnim;
    private Animation arrowLeftAnim;
    private ImageView timeMachineMaskRightIv;

    /**
     * Holds three drawable ids that addTimeMachineItems turns into grid entries of type 4 in type
     * 35.
     */
    private int[] collageModelResIds = new int[]{R.drawable.gallery_model1, R.drawable.gallery_model2, R.drawable.gallery_model3};
    private View faceswapLoadingLayout;
    private ImageView faceswapLoadingImg;
    private AnimationDrawable loadingAnimDrawable;
    private FrameLayout faceswapFailLayout;
    private String pkgName;
    private StoreTypeBean storeTypeBean;
    /**
     * Stays -1 when the launch intent has no "res_type" extra.
     */
    private int resType;

    /**
     * Activity启动方法
     */
    public static void startGalleryActivity(Activity activity, int albumOrEditType) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        // Every launcher writes the same extra keys that readIntentExtras reads, so a renamed key
        // has to change in both places.
        intent.putExtra("type_album_or_edit",albumOrEditType);
        activity.startActivity(intent);
    }

    /**
     * Activity启动方法
     */
    public static void startGalleryForResultActivity(Activity activity, int albumOrEditType,int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type_album_or_edit",albumOrEditType);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Activity启动方法
     * 拼图
     */
    public static void startGalleryToCollage(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        // Passes 31, which isSelectPhotoType matches. A tapped photo is then sent back as this
        // activity's result through onCollagePhotoSelected.
        intent.putExtra("type_album_or_edit",31);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Activity启动方法
     */
    public static void startGalleryActivity(Activity activity, int albumOrEditType, int resType, String pkgName, StoreTypeBean storeTypeBean) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type_album_or_edit",albumOrEditType);
        intent.putExtra("res_package_name",pkgName);
        intent.putExtra("extra_res_store_type_bean",storeTypeBean);
        intent.putExtra("res_type",resType);
        activity.startActivity(intent);
    }

    /**
     * Activity启动方法
     * @param activity Activity
     * @param albumOrEditType 相册入口or编辑入口
     * @param resType 资源类型
     * @param pkgName 资源包名
     * @param requestCode startActivityForResult方法的requestCode
     */
    public static void startGalleryForResultActivity(Activity activity, int albumOrEditType, int resType, String pkgName, int requestCode) {
        // Delegates with a null store-type bean. readIntentExtras then gets null back from
        // getSerializableExtra.
        startGalleryForResultActivity(activity, albumOrEditType, resType, pkgName, null, requestCode);
    }

    /**
     * Activity启动方法
     * @param activity Activity
     * @param albumOrEditType 相册入口or编辑入口
     * @param resType 资源类型
     * @param pkgName 资源包名
     * @param requestCode startActivityForResult方法的requestCode
     */
    public static void startGalleryForResultActivity(Activity activity, int albumOrEditType, int resType, String pkgName, StoreTypeBean storeTypeBean, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type_album_or_edit",albumOrEditType);
        intent.putExtra("res_package_name",pkgName);
        intent.putExtra("extra_res_store_type_bean", storeTypeBean);
        intent.putExtra("res_type",resType);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Activity启动方法
     * @param activity Activity
     * @param albumOrEditType 相册入口或编辑入口
     * @param resType 资源类型
     * @param pkgName 资源包名
     */
    public static void startGalleryActivity(Activity activity, int albumOrEditType, int resType, String pkgName) {
        // Delegates with a null store-type bean and starts the activity without expecting a
        // result.
        startGalleryActivity(activity, albumOrEditType, resType, pkgName, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The order matters: readIntentExtras must run before bindViews, because setupCollageMode
        // reads albumOrEditType, and bindViews must run before refreshPhotos, whose callbacks
        // touch the views.
        ActivityStack.getInstance().addActivity(this);
        VipUtil.addListener(this);
        readIntentExtras();
        bindViews();
        refreshPhotos();
        AnalyticsEvents.logEventPairs("album_page_show");
        // Registration lets refleshDataEvent receive BusEvent posts. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * 读取Intent内容
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // A value of 0 marks plain album mode. Any other value makes isCollageMode true.
        albumOrEditType = intent.getIntExtra("type_album_or_edit",0);
        pkgName = intent.getStringExtra("res_package_name");
        storeTypeBean = (StoreTypeBean) intent.getSerializableExtra("extra_res_store_type_bean");
        resType = intent.getIntExtra("res_type",-1);
    }

    /**
     * 判断是否编辑入口
     */
    private boolean isCollageMode(){
        // Returns true for every nonzero type, not only type 30. The result is passed to the photo
        // and folder queries and hides the "more" button.
        return !(albumOrEditType == 0);
    }

    /**
     * 判断是否人脸互换
     */
    private boolean isFortyType(){
        return (albumOrEditType == 40);
    }

    private boolean isSixType(){
        return (albumOrEditType == 6);
    }

    private boolean isTwentyTwoType(){
        return (albumOrEditType == 22);
    }

    private boolean isTwentyFiveType(){
        return (albumOrEditType == 25);
    }

    private boolean isThirtySixType(){
        return (albumOrEditType == 36);
    }

    private boolean isTwentySevenType(){
        // Matches both 27 and 28.
        return (albumOrEditType == 27 || albumOrEditType == 28);
    }

    private boolean isFiveType(){
        return (albumOrEditType == 5);
    }

    /**
     * 判断仅选择照片
     */
    private boolean isSelectPhotoType(){
        return (albumOrEditType == 31);
    }

    /**
     * 判断是否拼图
     */
    private boolean isCollageType(){
        return (albumOrEditType == 30);
    }

    private boolean isThirtyFiveType() {
        return (albumOrEditType == 35);
    }

    /**
     * 初始化控件
     */
    private void bindViews(){
        titleTv = (TextView) findViewById(R.id.tv_title);
        selectCountTv = (TextView) findViewById(R.id.tv_select_count_tv);
        collageSelectTip = (TextView) findViewById(R.id.gallery_select_mode_tip);
        allAlbumRv = (RecyclerView) findViewById(R.id.all_album_rv);
        galleryRv = (RecyclerView) findViewById(R.id.gallery_rv);
        noPhotoLayout = findViewById(R.id.no_photoLayout);
        collageSelectLayout = findViewById(R.id.collage_select_photo_layout);
        collageStartTv = (TextView) findViewById(R.id.collage_start);
        collageNumberTv = (TextView) findViewById(R.id.collage_number);
        selectedPhotoScrollView = (HorizontalScrollView) findViewById(R.id.selected_photo_scrollview);
        selectedPhotosLayout = (LinearLayout) findViewById(R.id.selected_photos_layout);
        dropDownLayout = findViewById(R.id.gallery_drop_down_layout);
        dropDownView = findViewById(R.id.gallery_drop_down);
        titleGalleryTv = (TextView) findViewById(R.id.tv_title_gallary);
        selectGalleryTv = (TextView) findViewById(R.id.tv_select_gallery);
        unselectLayout = findViewById(R.id.unselect_layout);
        selectLayout = findViewById(R.id.select_layout);
        moreLayout = findViewById(R.id.iv_gall_more);
        loadingLayout = findViewById(R.id.loading_layout);
        adLayout = (LinearLayout) findViewById(R.id.gallery_ad_layout);
        subTopMaskLayout = findViewById(R.id.sub_top_mask_layout);
        timeMachineVideo = (VideoView) findViewById(R.id.timemachinevideoview);
        sub50SelectBg = findViewById(R.id.timemachine_sub_50_select_bg);
        sub70SelectBg = findViewById(R.id.timemachine_sub_70_select_bg);
        sub90SelectBg = findViewById(R.id.timemachine_sub_90_select_bg);
        timeMachineMaskRightIv = (ImageView) findViewById(R.id.timemachine_sub_mask_right_iv);
        faceswapLoadingLayout = findViewById(R.id.faceswap_detect_loading_layout);
        faceswapLoadingImg = (ImageView) findViewById(R.id.faceswap_loading_img);
        faceswapFailLayout = (FrameLayout) findViewById(R.id.faceswap_detect_fail_layout);
        // onClick has no case for the fail layout, the top mask or the loading layout. Their
        // listeners only make those views consume taps so the grid behind them does not receive
        // them.
        faceswapFailLayout.setOnClickListener(this);
        findViewById(R.id.faceswap_detect_fail_retake).setOnClickListener(this);

        // Called after moreLayout and the collage views are bound, because it changes their
        // visibility and text.
        setupCollageMode();
        dropDownLayout.setOnClickListener(this);
        selectGalleryTv.setOnClickListener(this);
        findViewById(R.id.iv_gall_more).setOnClickListener(this);
        findViewById(R.id.iv_gall_share).setOnClickListener(this);
        findViewById(R.id.iv_gall_delete).setOnClickListener(this);
        findViewById(R.id.iv_gall_back).setOnClickListener(this);
        findViewById(R.id.timemachine_sub_confirm).setOnClickListener(this);
        findViewById(R.id.timemachine_sub_cancel).setOnClickListener(this);
        findViewById(R.id.timemachine_sub_90_select_layout).setOnClickListener(this);
        findViewById(R.id.timemachine_sub_70_select_layout).setOnClickListener(this);
        findViewById(R.id.timemachine_sub_50_select_layout).setOnClickListener(this);
        findViewById(R.id.get_result_layout).setOnClickListener(this);
        subTopMaskLayout.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        findViewById(R.id.iv_gall_select_close).setOnClickListener(this);
    }

    /**
     * 设置拼图模式
     */
    private void setupCollageMode() {
        if(isCollageMode()){
            collageSelectTip.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
            // Only type 30 shows the selection strip and its counter and creates collagePhotos.
            // Other nonzero types only show the tip and hide the "more" button.
            if (isCollageType()) {
                collageSelectTip.setText(R.string.select_photo_collage);
                collageSelectLayout.setVisibility(View.VISIBLE);
                collageStartTv.setOnClickListener(this);
                collageNumberTv.setText("0");
                collagePhotos = new ArrayList<>(9);
            }
        }else{
            collageSelectTip.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新相册数据
     */
    private void refreshPhotos() {
        // The loading layout stays visible until the photo load's onPostExecute hides it. Until
        // then, onClick ignores every click.
        loadingLayout.setVisibility(View.VISIBLE);
        refleshPhotoDatasWithBuketId(currentBucketId);
        // The two tasks can finish in either order. addRecentFolder handles both orders: a folder
        // list that arrives before any photos is stored as is, and the recent folder is added by
        // whichever call finds recentPhotos filled.
        loadFolders();
    }

    private void handleBack() {
        // Closes the topmost overlay first: the folder list, then the subscription mask, then the
        // faceswap failure view. The activity finishes only when none of them is visible.
        if (allAlbumRv != null && allAlbumRv.getVisibility() == View.VISIBLE) {
            showFolderDrop(false);
        } else if (subTopMaskLayout != null && subTopMaskLayout.getVisibility() == View.VISIBLE) {
            showTimeMachineDrop(false);
        } else if (faceswapFailLayout != null && faceswapFailLayout.getVisibility() == View.VISIBLE) {
            faceswapFailLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

        @Override
    public void onDestroy () {
            super.onDestroy();
            // Listener and EventBus registrations are removed here. `onCreate` registers this
            // activity with both.
            VipUtil.removeListener(this);
            if (collagePhotos != null) {
                collagePhotos.clear();
            }

            if (recentPhotos != null) {
                recentPhotos.clear();
            }

            if (photoList != null) {
                photoList.clear();
            }

            // Besides stopping playback, nulls the field so the null checks in onStop and onResume
            // skip the video afterwards.
            if (timeMachineVideo != null) {
                timeMachineVideo.stopPlayback();
                timeMachineVideo = null;
            }

            if(adLayout!=null){
                adLayout.removeAllViews();
            }
            ActivityStack.getInstance().removeActivity(this);
            EventBus.getDefault().unregister(this);
        }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from request 20001 with RESULT_CUTOUT_CODE are passed straight on to this
        // activity's caller.
        if (requestCode == 20001 && resultCode == CutoutCompoundActivity.RESULT_CUTOUT_CODE) {
            setResult(CutoutCompoundActivity.RESULT_CUTOUT_CODE, data);
            finish();
        } else if (requestCode == REQUSET_HOME_CODE && resultCode == RESULT_HOME_FORE_CODE) {
            if (data == null) {
                finish();
                return;
            }
            CutoutActivity.startCutoutActivity(this, true,
                ActivityStack.getInstance().findActivity(CutoutCompoundActivity.class) == null, IntentExtras.getResBean(data));
            finish();
        }else if(requestCode == REQUSET_HOME_CODE && resultCode == RESULT_HOME_BACKGROUND_CODE){
            // Wraps the returned bean again under "res_bean" and hands it to the caller with
            // RESULT_BACKGROUND_CODE.
            PhotoSourceBean selectedUri = IntentExtras.getResBean(data);
            Intent intent = new Intent();
            intent.putExtra("res_bean", selectedUri);
            setResult(CutoutCompoundActivity.RESULT_BACKGROUND_CODE, intent);
            finish();
        }else  if(requestCode == REQUSET_HOME_CODE && resultCode == RESULT_HOME_CHANGE_HAIR_CODE){
            if(data == null) {
                finish();
                return;
            }
            // The item and item list come from static fields of NewMainFragment, so they must
            // already be set when this result arrives.
            ChangeHairCompoundActivity.startChangeHairCompoundActivity(this, IntentExtras.getResBean(data), NewMainFragment.changeHairItem,NewMainFragment.changeHairItems);
            finish();
        }else  if(requestCode == REQUSET_HOME_CODE && resultCode == RESULT_HOME_PHOTO_FRAME_CODE){
            if(data == null) {
                finish();
                return;
            }
            PhotoFrameCompoundActivity.startPhotoFrameCompoundActivity(this, IntentExtras.getResBean(data), NewMainFragment.photoFrameItem, NewMainFragment.photoFrameItems);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select mode. Only a later press closes overlays or finishes.
        if (selectLayout.getVisibility() == View.VISIBLE) {
            setSelectMode(false);
        } else {
            handleBack();
        }
    }

    /**
     * 设置照片列表适配器
     */
    private void setupGridAdapter(final List<PhotoSourceBean> photos) {
        // The first call creates the adapter, layout manager, spacing decoration and listeners.
        // Later calls only install a new layout manager and new data, so the decoration is added
        // once and the spacing does not stack.
        if (galleryAdapter == null) {
            galleryAdapter = new GalleryAdapter(this, photos, albumOrEditType,new GalleryAdapter.OnItemActionListener() {
                @Override
                public void onDetectResult(boolean success) {
                    // Hides both loading views whatever the outcome. The failure view appears only
                    // on failure and only while the activity is not finishing.
                    loadingLayout.setVisibility(View.GONE);
                    if (faceswapFailLayout != null && !success && !isFinishing()) {
                        faceswapFailLayout.setVisibility(View.VISIBLE);
                    }
                    hideFaceswapLoadingLayout();
                }

                @Override
                public void onPrepare() {
                    // Type 40 shows the faceswap loading animation. In other types, a non-VIP user
                    // gets the looping video and the subscription mask, and a VIP gets the plain
                    // loading layout, which blocks clicks until onDetectResult hides it.
                    if (albumOrEditType == 40) {
                       showFaceswapLoading();
                    } else {
                        if(!VipUtil.isVip()){
                            playTimeMachineVideo();
                            showTimeMachineDrop(true);
                        } else {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
             // Uses three columns, and an ad entry spans all three. For example, with loadPhotos'
             // ad insertion, the ad after the ninth item fills a row of its own.
             GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
             manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 广告项占满一整行
                    if (photos.get(position).isAd()) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            });
            galleryRv.setLayoutManager(manager);
            // Each item gets half the spacing on both sides, so neighbouring cells end up one full
            // spacing apart.
            galleryRv.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(6.0F)));
            galleryRv.setAdapter(galleryAdapter);
            galleryAdapter.setSelectListener(new GalleryAdapter.OnItemSelectListener() {
                @Override
                public void onItemChecked(PhotoSourceBean bean) {
                   // A checked bean is added and an unchecked one is removed by equality.
                   // selectedCount and the label are then recomputed from the list.
                   if (bean.isCheck()) {
                        selectedList.add(bean);
                    } else {
                        selectedList.remove(bean);
                    }
                    selectedCount = selectedList.size();
                    selectCountTv.setText(selectedCount + " " + CameraApp.getApplication().getText(R.string.album_selected));
                    shareSelectedList = selectedList;
                }

                @Override
                public void onItemOpened(PhotoSourceBean bean) {
                    startBigPhotoActivity(bean);
                }
            });
            if(isCollageType() || isSelectPhotoType()){
                galleryAdapter.setCollageListener(this);
            }
        } else {
            // A new span lookup is needed because the old one captured the previous list. Reading
            // ad flags from a stale list would give wrong spans once the lists differ in length or
            // order.
            GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    AppLogger.logErrorWithTag("CAMERA_APP_AD", "position= " + position + ", datas.get(position).isAd()= " + photos.get(position).isAd());
                    if (photos.get(position).isAd()) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            });
            galleryRv.setLayoutManager(manager);
            galleryAdapter.setPhotoList(photos);
        }
        galleryRv.setVisibility(View.VISIBLE);
    }

    /**
     * 跳转大图页面
     */
    private void startBigPhotoActivity(PhotoSourceBean photoSourceBean) {
        // Hands the list over through the static AppConstants.selectedPhotos instead of the
        // intent. Outside hasSpecialMode, with more than one entry, the leading extra entry is
        // dropped and the index shifted. For example, tapping grid position 4 sends index 3.
        Intent intent = new Intent(this, BigPhotoActivity.class);
        int selectedIndex = photoList.indexOf(photoSourceBean);
        AppConstants.selectedPhotos = new ArrayList<>();
        if (hasSpecialMode() || photoList.size() <= 1) {
            intent.putExtra("index", selectedIndex);
            AppConstants.selectedPhotos.addAll(photoList);
        } else {
            ArrayList<PhotoSourceBean> arrayList = new ArrayList<>();
            arrayList.addAll(photoList);
            arrayList.remove(0);
            intent.putExtra("index", selectedIndex - 1);
            AppConstants.selectedPhotos.addAll(arrayList);
            arrayList.clear();
        }
        startActivity(intent);
    }

    private boolean hasSpecialMode() {
        // Lists the types in which loadPhotos adds no leading entry and startBigPhotoActivity
        // keeps the full list. Type 36 counts only while the AB config is enabled. With the config
        // disabled, type 36 gets the leading entry.
        return isCollageType() || isSelectPhotoType() || isSixType() || isFiveType() || isTwentySevenType() || isTwentyTwoType() || isTwentyFiveType() || (ABTestConfig.getInstance().isEnabled() && isThirtySixType()) || isFortyType() || isThirtyFiveType();
    }

    /**
     * 刷新相册数据
     */
    private void loadFolderData() {
        // One background pass reloads the current bucket, the folders and, when another folder is
        // shown, the recent list. The result is packed by position: 0 holds the current list, 1
        // the folders and 2 the optional recent list.
        new AsyncTask<Void, Void, ArrayList<Object>>() {
            @Override
            public ArrayList<Object> doInBackground(Void... voids) {
                ArrayList<Object> arrayList = new ArrayList<>();
                List<PhotoSourceBean> currentDatas = loadPhotos(currentBucketId);
                arrayList.add(currentDatas);
                ArrayList<AlbumFolderBean> data = PhotoSourceLoader.getAllGallFolderDatas(GalleryActivity.this, isCollageMode());
                arrayList.add(data);
                if (!RECENT_IMG.equals(currentBucketId)) {
                    List<PhotoSourceBean> recentDatas = loadPhotos(GalleryActivity.RECENT_IMG);
                    arrayList.add(recentDatas);
                }
                return arrayList;
            }

            @Override
            public void onPostExecute(ArrayList<Object> result) {
                super.onPostExecute(result);
                // Clears the selection lists before the data is swapped, because they hold beans
                // from the previous list.
                setSelectMode(false);
                List<PhotoSourceBean> datas = (ArrayList<PhotoSourceBean>) result.get(0);
                photoList = datas;
                List<PhotoSourceBean> recentDatas = datas;
                // A size of 3 means a separate recent list was loaded. Otherwise the current
                // bucket is the recent bucket and doubles as the recent list.
                if (result.size() == 3) {
                    recentDatas = (ArrayList<PhotoSourceBean>) result.get(2);
                }
                recentPhotos.clear();
                recentPhotos.addAll(recentDatas);
                addRecentFolder((ArrayList<AlbumFolderBean>) result.get(1));
                setupGridAdapter(photoList);
                refreshEmptyState();
            }
        }.execute();
    }

    /**
     * 刷新空数据状态
     */
    private void refreshEmptyState() {
        // Counts any entry, including an ad entry from insertAdItems. A bucket with no media but
        // one ad entry is therefore shown as non-empty.
        if (photoList != null && photoList.size() > 0) {
            noPhotoLayout.setVisibility(View.GONE);
        } else {
            galleryRv.setVisibility(View.GONE);
            allAlbumRv.setVisibility(View.GONE);
            noPhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 相册文件夹数据集合
     */
    private void loadFolders() {
        new AsyncTask<Void, Void, ArrayList<AlbumFolderBean>>() {
            @Override
            public ArrayList<AlbumFolderBean> doInBackground(Void... voids) {
                // Passes true for the mode flag, whereas loadFolderData and delete pass
                // isCollageMode().
                return PhotoSourceLoader.getAllGallFolderDatas(GalleryActivity.this, true);
            }

            @Override
            public void onPostExecute(ArrayList<AlbumFolderBean> result) {
                super.onPostExecute(result);
                addRecentFolder(result);
            }
        }.execute();
    }

    /**
     * The first call builds a two-column folder grid and its click listener. Later calls only
     * replace the folder data in the existing adapter.
     */
    private void readyFolderAdapter() {
        if (folderAdapter == null) {
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            allAlbumRv.setLayoutManager(manager);
            folderAdapter = new FolderAdapter(this, folderDatas, currentBucketId);
            allAlbumRv.setAdapter(folderAdapter);
            folderAdapter.setListener(new FolderAdapter.OnFolderClickListener() {
                @Override
                public void onFolderClick(AlbumFolderBean folder) {
                    galleryRv.setVisibility(View.VISIBLE);
                    showFolderDrop(false);
                    // Switching folders updates both titles and the highlighted folder, then
                    // reloads the grid for the new bucket id.
                    currentBucketId = folder.getBucketId();
                    titleTv.setText(folder.getName());
                    titleGalleryTv.setText(folder.getName());
                    folderAdapter.setCurrentPath(currentBucketId);
                    refleshPhotoDatasWithBuketId(currentBucketId);
                }
            });
        } else {
            folderAdapter.setPhotos(folderDatas);
        }
    }

    @Override
    public void onClick(View v) {
        // Debounces repeated clicks per view id. The loading check then drops every click while a
        // load is in progress.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (v.getId()) {
            case R.id.timemachine_sub_cancel:
                showTimeMachineDrop(false);
                break;
            // Passes index 2 for the 90 option, 1 for the 70 option and 0 for the 50 option,
            // matching showTimeMachineSub.
            case R.id.timemachine_sub_90_select_layout:
                showTimeMachineSub(2);
                break;
            case R.id.timemachine_sub_70_select_layout:
                showTimeMachineSub(1);
                break;
            case R.id.timemachine_sub_50_select_layout:
                showTimeMachineSub(0);
                break;
            // Both the confirm button and the result layout open the subscription screen with the
            // same argument.
            case R.id.timemachine_sub_confirm:
            case R.id.get_result_layout:
                SubscribeActivity.startActivity(this, 19);
                break;
            case R.id.gallery_drop_down_layout:
            case R.id.tv_select_gallery:
                // The folder list toggles only after folders have loaded. Select mode is left in
                // either case.
                if (folderDatas != null && folderDatas.size() > 0) {
                    showFolderDrop(allAlbumRv.getVisibility() == View.VISIBLE ? false : true);
                }
                setSelectMode(false);
                break;
            case R.id.iv_gall_more:
                EventTracker.trackEvent(this, "GalleryMoreCli");
                // The adapter exists here: the loading layout hides in the same main-thread
                // callback that calls setupGridAdapter, and clicks are ignored until then.
                galleryAdapter.setMultiSelect(true);
                setSelectMode(true);
                break;
            case R.id.iv_gall_delete://删除
                if (selectedCount == 0) {
                    return;
                }
                // The dialog calls delete() back through setListener once the user confirms.
                DeleteDialogFragment dialog = DeleteDialogFragment.newInstance();
                dialog.show(this.getSupportFragmentManager(), "");
                dialog.setListener(this);
                EventTracker.trackEvent(this, "GalleryDelCli");
                break;
            case R.id.iv_gall_share:
                if (shareSelectedList.size() > 0) {
                    EventTracker.trackEvent(this, "GalleryShareCli");
                    // Counts photos and videos separately for ShareUtil and collects every
                    // selected item's URI into one list.
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    int photoCount = 0;
                    int videoCount = 0;
                    for (PhotoSourceBean bean : shareSelectedList) {
                        if (MediaTypeUtil.isVideo(bean.mType)) {
                            videoCount++;
                        } else {
                            photoCount++;
                        }
                        imageUris.add(bean.getUri());
                    }
                    ShareUtil.shareFiles(this, "", "", imageUris, photoCount, videoCount);
                }
                break;
            case R.id.iv_gall_back:
                handleBack();
                break;
            case R.id.collage_start:
                // Opens the collage screen when at least one photo is picked. Otherwise shows a
                // toast. Both paths record the count.
                if (collagePhotos.size() > 0) {
                    PhotoCollageActivity.startPhotoCollageActivity(this,collagePhotos);
                    EventTracker.trackEventLabel(this, "CollageStartCli",String.valueOf(collagePhotos.size()));
                }else{
                    Toast.makeText(this, R.string.collage_no_photo_tips, Toast.LENGTH_SHORT).show();
                    EventTracker.trackEventLabel(this, "CollageStartCli",String.valueOf(0));
                }
                break;
            case R.id.iv_gall_select_close:
                setSelectMode(false);
                break;
            case R.id.faceswap_detect_fail_retake:
                faceswapFailLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCollagePhotoSelected(Drawable view, PhotoSourceBean photo) {
        // Type 30 appends the photo to the collage strip, and type 31 returns it to the caller.
        // Other types ignore the call.
        if(null == photo){
            return;
        }
        if (isCollageType()) {
            // The tenth tap shows a toast and adds nothing. Nothing checks for duplicates, so a
            // photo tapped twice is added twice.
            if (collagePhotos.size() >= 9) {
                Toast.makeText(this, R.string.collage_more_photo_tips, Toast.LENGTH_SHORT).show();
                return;
            } else {
                collagePhotos.add(photo);
            }
            final int count = collagePhotos.size();
            collageNumberTv.setVisibility(View.GONE);
            collageNumberTv.setText(String.valueOf(count));
            if (count > 0) {
                collageStartTv.setBackgroundResource(R.drawable.gradient_corner22dap_bg);
                collageStartTv.setText("开始(" + String.valueOf(count) + ")");
            } else {
                collageStartTv.setBackgroundResource(R.drawable.shape_btn_bg_disable);
                collageStartTv.setText("开始");
            }
            final View selectedPhotoView = getLayoutInflater().inflate(R.layout.collage_photo_item, null, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first thumbnail gets a 12dp left margin, the ninth a 5dp right margin and the
            // others 3dp right. For example, count 1 gives a left gap and no right margin.
            if(count ==1){
                lp.leftMargin = DensityUtil.dpToPx(this, 12.0F);
            }else if(count == 9){
                lp.rightMargin = DensityUtil.dpToPx(this, 5.0F);
            }else{
                lp.rightMargin = DensityUtil.dpToPx(this, 3.0F);
            }
            ImageView imageView = (ImageView) selectedPhotoView.findViewById(R.id.photo);

            // Reuses the grid's drawable when it is a BitmapDrawable. Otherwise Glide loads the
            // file path, with a 0.1 thumbnail first.
            if(!(view instanceof BitmapDrawable)) {
                RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
                requestBuilder.load(photo.getPath());
                requestBuilder.thumbnail(0.1f);
                requestBuilder.into(imageView);
            }else{
                imageView.setImageDrawable(view);
            }
            final ImageView removeImageButton = (ImageView) selectedPhotoView.findViewById(R.id.remove_photo);
            removeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first equal bean and refreshes the count and button. It then
                    // gives whichever thumbnail is now first the 12dp left margin, so the strip
                    // keeps its leading gap.
                    collagePhotos.remove(photo);
                    int size = collagePhotos.size();
                    collageNumberTv.setVisibility(View.GONE);
                    collageNumberTv.setText(String.valueOf(size));
                    if(size >0 ){
                        collageStartTv.setBackgroundResource(R.drawable.gradient_corner22dap_bg);
                        collageStartTv.setText("开始(" + String.valueOf(size) + ")");
                    }else{
                        collageStartTv.setBackgroundResource(R.drawable.shape_btn_bg_disable);
                        collageStartTv.setText("开始");
                    }
                    selectedPhotosLayout.removeView(selectedPhotoView);
                    if(selectedPhotosLayout.getChildCount() > 0){
                        View childView = selectedPhotosLayout.getChildAt(0);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)childView.getLayoutParams();
                        lp.leftMargin = DensityUtil.dpToPx(GalleryActivity.this, 12.0F);
                        childView.setLayoutParams(lp);
                    }
                }
            });
            selectedPhotosLayout.addView(selectedPhotoView, lp);
            // Posted so the scroll runs after layout includes the new child, which brings the
            // newest thumbnail into view.
            selectedPhotoScrollView.post(new Runnable() {
                @Override
                public void run() {
                    selectedPhotoScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        } else if (isSelectPhotoType()) {
            Intent intent =new Intent();
            // The bean travels under EXTRA_SUBJECT with RESULT_OK, and the caller must read that
            // key.
            intent.putExtra(Intent.EXTRA_SUBJECT, photo);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 显示视频
     */
    private void playTimeMachineVideo() {
        // Starts the video and the arrow animation loop together. showTimeMachineDrop(false) stops
        // both.
        setVideoSource();
        playArrowLeftAnim();
    }

    private void setVideoSource(){
        // Builds an android.resource URI for this package and starts it. showTimeMachineSub calls
        // this again to restart playback.
        String uri = "android.resource://" + getPackageName() + "/";
        timeMachineVideo.setVideoURI(Uri.parse(uri));
        timeMachineVideo.start();
    }

    private void playArrowLeftAnim() {
        timeMachineMaskRightIv.clearAnimation();
        if(arrowLeftAnim == null) {
            arrowLeftAnim = AnimationUtils.loadAnimation(this, R.anim.arrow_left_ani);
        }
        timeMachineMaskRightIv.startAnimation(arrowLeftAnim);
        // The left and right arrow animations start each other from onAnimationEnd, producing a
        // back-and-forth loop on one image view.
        arrowLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playArrowRightAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void playArrowRightAnim() {
        timeMachineMaskRightIv.clearAnimation();
        if(arrowRightAnim == null) {
            arrowRightAnim = AnimationUtils.loadAnimation(this, R.anim.arrow_right_ani);
        }
        timeMachineMaskRightIv.startAnimation(arrowRightAnim);
        arrowRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playArrowLeftAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 刷新相册数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refleshDataEvent(BusEvent event) {
        // Every BusEvent posted on the default bus triggers a full reload on the main thread,
        // whatever its contents.
        AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "received: GalleryRefleshEvent: refleshDatas");
        loadFolderData();
    }

    @Override
    public void delete() {
        if (deleteDialog == null) {
            // The progress dialog is created once and reused for later deletes. onPostExecute
            // dismisses it after the reload.
            deleteDialog = new DeleteProgressDialog(this);
        }
        deleteDialog.show();
        new AsyncTask<Void, Void, ArrayList<Object>>() {
            @Override
            public ArrayList<Object> doInBackground(Void... voids) {
                ArrayList<Object> arrayList = new ArrayList<>();
                for (PhotoSourceBean b : selectedList) {
                    // Only beans still marked checked are deleted. The reload that follows uses
                    // the same packing as loadFolderData.
                    if (b.isCheck()) {
                        b.delete(GalleryActivity.this);
                    }
                }
                List<PhotoSourceBean> currentDatas = loadPhotos(currentBucketId);
                arrayList.add(currentDatas);
                ArrayList<AlbumFolderBean> data = PhotoSourceLoader.getAllGallFolderDatas(GalleryActivity.this, isCollageMode());
                arrayList.add(data);
                if (!RECENT_IMG.equals(currentBucketId)) {
                    List<PhotoSourceBean> recentDatas = loadPhotos(GalleryActivity.RECENT_IMG);
                    arrayList.add(recentDatas);
                }
                return arrayList;
            }

            @Override
            public void onPostExecute(ArrayList<Object> result) {
                super.onPostExecute(result);
                setSelectMode(false);
                List<PhotoSourceBean> datas = (ArrayList<PhotoSourceBean>) result.get(0);
                photoList = datas;
                List<PhotoSourceBean> recentDatas = datas;
                if (result.size() == 3) {
                    recentDatas = (ArrayList<PhotoSourceBean>) result.get(2);
                }
                recentPhotos.clear();
                recentPhotos.addAll(recentDatas);
                addRecentFolder((ArrayList<AlbumFolderBean>) result.get(1));
                setupGridAdapter(photoList);
                refreshEmptyState();
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * 设置照片选择模式
     */
    private void setSelectMode(boolean isSelectMode) {
        // Swaps the top bars, resets the counter and clears both selection lists. Turning the mode
        // on leaves the adapter's multi-select flag unchanged, so callers set it themselves, as
        // iv_gall_more does.
        selectLayout.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        unselectLayout.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
        selectedCount = 0;
        selectCountTv.setText(selectedCount + " " + CameraApp.getApplication().getText(R.string.album_selected));
        selectedList.clear();
        shareSelectedList.clear();
        if (!isSelectMode) {
            galleryAdapter.setMultiSelect(false);
        }
    }

    /**
     * 加载照片
     */
    private List<PhotoSourceBean> loadPhotos(String buketId) {
        // Runs on a background thread. The recent sentinel selects the recent-media query, and any
        // other id selects a per-bucket query.
        List<PhotoSourceBean> currentDatas = null;
        if (GalleryActivity.RECENT_IMG.equals(buketId)) {
            currentDatas = PhotoSourceBean.getRecentPhotosOrVideoes(GalleryActivity.this, isCollageMode());
        } else {
            currentDatas = PhotoSourceBean.fetchPhotoWithBucketId(GalleryActivity.this, buketId, isCollageMode());
        }
        // Adds the leading entry (empty path, type 5, a default drawable) only when hasSpecialMode
        // is false and the query returned items.
        if (!hasSpecialMode() && ((currentDatas != null && currentDatas.size() > 0) || isThirtyFiveType())) {
            PhotoSourceBean photoSourceBean = new PhotoSourceBean();
            photoSourceBean.setAd(false);
            photoSourceBean.setPath("");
            photoSourceBean.setType(5);
            photoSourceBean.setResouceId(R.drawable.gallery_camera_default);
            currentDatas.add(0, photoSourceBean);
        }
        // Returns the list unchanged when AdConfigManager.isAdEnabled() is true. Otherwise the
        // list goes through insertAdItems.
        if (AdConfigManager.isAdEnabled()) {
            return currentDatas;
        }else{
            return insertAdItems(currentDatas);
        }
    }

    /**
     * 把最近相册添加到选相册中
     */
    private void addRecentFolder(List<AlbumFolderBean> albumFolders) {
        // Checks the name at index 0 because refleshPhotoDatasWithBuketId passes folderDatas back
        // in, and a list that already holds the recent folder must not get a second one.
        if (recentPhotos.size() > 0 && albumFolders != null && albumFolders.size() > 0) {
            AlbumFolderBean firstBean = albumFolders.get(0);
            if (!RECENT_IMG.equals(firstBean.getName())) {
                AlbumFolderBean recentFolder = new AlbumFolderBean();
                recentFolder.setBucketId(RECENT_IMG);
                recentFolder.setName(RECENT_IMG);
                PhotoSourceBean first = recentPhotos.get(0);
                int size = recentPhotos.size();
                // Subtracts one when the first recent entry is of camera type. For example, 20
                // recent entries with such a first entry give a count of 19.
                recentFolder.setCount(PhotoSourceBean.TypeUtil.isCameraType(first.getType()) ? size - 1 : size);
                recentFolder.setCoverPath("");
                // Uses the first entry with a non-empty path as the cover, which skips entries
                // that carry only a drawable id.
                for (PhotoSourceBean b : recentPhotos) {
                    if (!TextUtils.isEmpty(b.getPath())) {
                        recentFolder.setCoverPath(b.getPath());
                        break;
                    }
                }
                albumFolders.add(0, recentFolder);
            }
            this.folderDatas = albumFolders;
            readyFolderAdapter();
        } else {
            // A folder list that arrives before any photos is kept, so the later photo load can
            // add the recent folder. After photos have loaded, a null or empty list is ignored.
            if (photoList == null) {
                this.folderDatas = albumFolders;
            }
        }
    }

    /**
     * 刷新照片Grid view
     */
    public void refleshPhotoDatasWithBuketId(final String buketId) {
        new AsyncTask<Void, Void, List<PhotoSourceBean>>() {
            @Override
            public List<PhotoSourceBean> doInBackground(Void... voids) {
                return loadPhotos(buketId);
            }

            @Override
            public void onPostExecute(List<PhotoSourceBean> result) {
                super.onPostExecute(result);
                loadingLayout.setVisibility(View.GONE);
                List<PhotoSourceBean> datas = result;
                // recentPhotos is filled before addTimeMachineItems runs, so the type-35 model
                // entries appear in the grid but not in the recent folder's count.
                if (RECENT_IMG.equals(buketId)) {
                    recentPhotos.clear();
                    recentPhotos.addAll(datas);
                    addTimeMachineItems(datas);
                }
                photoList = datas;
                // folderDatas may still be null here if the folder task has not finished.
                // addRecentFolder then leaves the folder list alone.
                addRecentFolder(folderDatas);
                setupGridAdapter(datas);
                refreshEmptyState();
            }
        }.execute();
    }

    /**
     * 显示相册，照片列表
     */
    private void showFolderDrop(boolean isShow) {
        // The in animation reveals the folder list at its end, and the out animation hides it at
        // its end. The button reads "照片" while the list is open and "相册" when it is closed.
        if (!isAnimating) {
            if (isShow) {
                allAlbumRv.startAnimation(getAnimationRightIn());
            } else {
                allAlbumRv.startAnimation(getAnimationTopOut());
            }
            selectGalleryTv.setText(isShow ? "照片" : "相册");
        }
    }

    private void showTimeMachineDrop(boolean isShow) {
        if (!isAnimating) {
            if (isShow) {
                // The mask is made visible before the shared in animation starts. Its end listener
                // then sees the mask and does not reveal the folder list.
                subTopMaskLayout.setVisibility(View.VISIBLE);
                subTopMaskLayout.startAnimation(getAnimationRightIn());
                EventTracker.trackEvent(this, "TimeMachineVideoShow");
            } else {
                // Closing stops the arrow loop and the video. The mask itself is hidden by the out
                // animation's end listener.
                timeMachineMaskRightIv.clearAnimation();
                subTopMaskLayout.startAnimation(getAnimationTopOut());
                timeMachineVideo.stopPlayback();
            }
        }
    }

    private void showTimeMachineSub(int index) {
        // Shows one of three selection backgrounds. Any index other than 0 or 1 selects the 90
        // option. Playback then restarts.
        if (index == 0) {
            sub50SelectBg.setVisibility(View.VISIBLE);
            sub70SelectBg.setVisibility(View.GONE);
            sub90SelectBg.setVisibility(View.GONE);
        } else if (index == 1) {
            sub70SelectBg.setVisibility(View.VISIBLE);
            sub50SelectBg.setVisibility(View.GONE);
            sub90SelectBg.setVisibility(View.GONE);
        } else {
            sub90SelectBg.setVisibility(View.VISIBLE);
            sub70SelectBg.setVisibility(View.GONE);
            sub50SelectBg.setVisibility(View.GONE);
        }
        timeMachineVideo.stopPlayback();
        setVideoSource();
    }

    //相册进入动画
    public Animation getAnimationRightIn() {
        // The cached animation is reset and given a fresh listener on every call, so the latest
        // caller's listener replaces the previous one.
        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(this, R.anim.top_in);
        }
        topInAnim.reset();
        topInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // The folder list becomes visible only when this animation ends. The same
                // animation is also used for the time-machine mask, which is made visible before
                // its animation starts, so the folder list is left alone while the mask shows.
                if (subTopMaskLayout.getVisibility() != View.VISIBLE) {
                    allAlbumRv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return topInAnim;
    }

    //相册退出动画
    public Animation getAnimationTopOut() {
        // Shared by the folder list and the mask. At its end, whichever of the two is visible is
        // hidden, or both.
        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_out);
        }
        topOutAnim.reset();
        topOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                if (allAlbumRv.getVisibility() == View.VISIBLE) {
                    allAlbumRv.setVisibility(View.GONE);
                }
                if(subTopMaskLayout.getVisibility() == View.VISIBLE){
                    subTopMaskLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return topOutAnim;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing on stop and restarting in onResume only while the mask is visible keeps the
        // video from playing behind the grid.
        if(timeMachineVideo != null){
            timeMachineVideo.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timeMachineVideo != null && subTopMaskLayout.getVisibility() == View.VISIBLE) {
            timeMachineVideo.start();
        }
    }

    @Override
    public void subSuccess() {
        // Hides the mask at once, without the out animation.
        if(subTopMaskLayout.getVisibility() == View.VISIBLE){
            subTopMaskLayout.setVisibility(View.GONE);
        }
    }

    private void showFaceswapLoading() {
        faceswapLoadingLayout.setVisibility(View.VISIBLE);
        faceswapLoadingImg.setImageResource(R.drawable.loading_animation);
        // Keeps the frame animation so hideFaceswapLoadingLayout can stop it. Before the first
        // show it is null, and the hide method skips stopping it.
        loadingAnimDrawable = (AnimationDrawable) faceswapLoadingImg.getDrawable();
        loadingAnimDrawable.start();
    }

    public void hideFaceswapLoadingLayout() {
        if (loadingAnimDrawable != null) {
            loadingAnimDrawable.stop();
        }
        faceswapLoadingLayout.setVisibility(View.GONE);
    }

    private List<PhotoSourceBean> insertAdItems(List<PhotoSourceBean> items) {
        List<PhotoSourceBean> resultList = new ArrayList();
        // Nine items or fewer get one ad at the end; for example, an empty list becomes a single
        // ad. Longer lists get an ad after every ninth item, so 20 items become 22 entries. The
        // input list is rewritten with the same contents as the returned list.
        if (items.size() <= 9) {
            resultList.addAll(items);
            PhotoSourceBean adBean = PhotoSourceBean.obtainAdItem();
            resultList.add(adBean);
        } else {
            for (int i = 0; i < items.size(); i++) {
                PhotoSourceBean bean = items.get(i);
                resultList.add(bean);
                if ((i + 1) % 9 == 0) {
                    PhotoSourceBean adBean = PhotoSourceBean.obtainAdItem();
                    resultList.add(adBean);
                }
            }
        }
        items.clear();
        items.addAll(resultList);
        return resultList;
    }

    private void addTimeMachineItems(List<PhotoSourceBean> items) {
        PhotoSourceBean bean;
        int size = items.size();
        // Only type 35 adds entries. The three model entries keep their array order, going to
        // positions 0 to 2 of a non-empty list or appended to an empty one.
        if(isThirtyFiveType()){
            bean = new PhotoSourceBean();
            bean.setDate(0L);
            for(int i=0; i< collageModelResIds.length; i++){
                bean = new PhotoSourceBean();
                bean.setPath("");
                bean.setResouceId(collageModelResIds[i]);
                bean.setType(4);
                if(size > 0){
                    items.add(i, bean);
                }else{
                    items.add(bean);
                }
            }
        }
    }

    /**
     * Gives half the spacing on both sides of each item, the full spacing below, and top spacing
     * to positions 0 to 2 only. With 6dp, that makes 6dp between columns and between rows.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = spacing;
            // 第一行额外留出顶部间距
            if (position < 3) {
                outRect.top = spacing;
            }
        }
    }

    /**
     * These accessors expose the values readIntentExtras stored. The setters change only this
     * activity's fields, not the launch intent.
     */
    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public StoreTypeBean getStoreTypeBean() {
        return storeTypeBean;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }
}
