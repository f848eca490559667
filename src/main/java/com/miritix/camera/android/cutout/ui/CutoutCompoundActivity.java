/*
 * Runs a cutout compositing screen: a background bitmap in a CutoutEditView with cutout images
 * layered on it as stickers, above a four-tab pager of background materials. onCreate reads the
 * entry extras and builds the views. It then waits for the cutout template resources, after which
 * initDatas creates one RecyclerView per tab, each filled asynchronously by CutoutDataLoader and
 * CutoutResultUpdater. Picking a material goes through TemplateSelector, which either loads a
 * template file or opens the colour panel that applyColor renders into a temporary solid image.
 * Selection, cancel and confirm, gallery results and saving all share the background and selection
 * state held in the fields.
 */
package com.miritix.camera.android.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.cutout.adapter.CutoutMaterialAdapter;
import com.miritix.camera.android.cutout.adapter.RecyclerPagerAdapter;
import com.miritix.camera.android.cutout.dialog.CutoutBackDialog;
import com.miritix.camera.android.cutout.dialog.CutoutCloseDialog;
import com.miritix.camera.android.cutout.widget.CutoutEditView;
import com.miritix.camera.android.database.ResourceInitListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.cutout.CutoutBean;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.util.StickerOperationListener;
import com.miritix.camera.android.edit.text.view.ColorListView;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.edit.util.SaveCallback;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.shoot.common.StoragePaths;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.faceunity.utils.BitmapSaver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the six buttons wired in initViews; the tab pages exist only after initDatas
 * runs, and their adapters only after each loader finishes.
 */
public class CutoutCompoundActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CutoutEditView editView;
    private LinearLayout settingLayout;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private ImageView exitButton;
    private ImageView saveButton;

    //保存完毕的背景图
    private Bitmap savedBitmap;
    //背景原图
    private Bitmap originalBitmap;
    //得到的照片
    private PhotoSourceBean photoSource;
    /**
     * True while the background is a gallery photo, so cancel reloads photoSource instead of
     * originalBitmap; set in onActivityResult and cleared when a template is picked.
     */
    public boolean fromAlbum = false;

    //标签的各个选项
    private String[] tabTitles = {"实景","卡通","趣味","艺术"};
    /**
     * One RecyclerView per entry in tabTitles, in tab order; index 0 is the tab whose list starts
     * with the solid-colour entry, which cancel and confirm address directly.
     */
    private List<RecyclerView> pageViews = new ArrayList<>();
    private RecyclerPagerAdapter pagerAdapter;
    /**
     * Guards initDatas so the pages are built once, even if both the direct call and the resource
     * listener reach it.
     */
    private boolean datasLoaded = false;

    /**
     * Adapter position of the current material; for tab 0 it is shifted by one in onCreate to
     * match the prepended colour entry.
     */
    private int cutoutPosition = -1;//抠图点击的哪个背景板
    /**
     * Previous selection that cancel reselects; applySelection moves cutoutPosition here on every
     * change of material.
     */
    private int restorePosition = -1;//抠图点击的哪个背景板 用于恢复
    /**
     * Also rewritten on every tab selection, so after setup it tracks the tab currently shown.
     */
    private int initialTab = -1;//进入抠图编辑时打开哪个tab
    /**
     * Last tab that lost selection, -1 until one does; applySelection reads it to decide whether
     * to rescale.
     */
    private int previousTab = -1;
    /**
     * Holds the last colour value passed to applyColor, or -100 when the background is not a solid
     * colour; applyColor uses it to skip redrawing the same colour and saving uses it to pick the
     * analytics event.
     */
    private int colorIndex = -100;//取色

    private TextView foregroundButton;//前景
    private TextView backgroundButton;//背景
    public static final String CUTOUT_POSITION = "cutout_position";

    //从哪个tab进入的抠图编辑
    public static final String CUTOUT_VIEW_POSITION = "cutout_view_position";
    /**
     * Read from the res_package_name extra and decoded as a file path into originalBitmap in
     * initViews.
     */
    private String resPackageName;
    /**
     * Last cutout image decoded from a file path and added as a sticker.
     */
    private Bitmap stickerBitmap;

    //取色
    private ColorListView colorListView;
    /**
     * Colour values from R.array.font_color_list; ColorListView indices index into this array.
     */
    private int[] fontColors;
    /**
     * Solid-colour background currently shown; confirm copies it into savedBitmap.
     */
    private Bitmap colorPreview;
    /**
     * Together with templateAdapter, tracks the adapters of the previous and current selection so
     * a highlight can be cleared in the tab that is no longer active.
     */
    private CutoutMaterialAdapter tabAdapter;
    private CutoutMaterialAdapter templateAdapter;
    private TemplateSelector templateSelector;

    //抠图名字选取
    private String cutoutName;
    public static final String CUTOUT_NAME = "cutout_name";
    /**
     * Created lazily and reused by both back press and the exit button.
     */
    private CutoutBackDialog exitDialog;

    /**
     * Request code for both gallery launches; onActivityResult tells foreground from background by
     * the result code instead.
     */
    public static final int RESTART_REQUEST_CODE = 20001;
    //选择前景
    public static final int RESULT_CUTOUT_CODE = 11001;
    //背景回调
    public static final int RESULT_BACKGROUND_CODE=11002;
    /**
     * Optional image path from the entry intent, added as a sticker one second after setup.
     */
    private String cutoutPath;
    /**
     * Set only by startCutoutResultActivity; when true the foreground picker is hidden.
     */
    private boolean isPreResult;

    /**
     * Starts the screen with a background file path, the selected material position and the tab it
     * came from, without an initial cutout sticker.
     */
    public static void startCutoutForResultActivity(final Activity context, final String resPackageName,
                                           final String cutoutName, final int cutoutPosition,
                                           int fromTabPosition,int requestCode) {
        final Intent intent = new Intent(context, CutoutCompoundActivity.class);
        intent.putExtra("res_package_name", resPackageName);
        intent.putExtra(CUTOUT_POSITION, cutoutPosition);
        intent.putExtra(CUTOUT_NAME,cutoutName);
        intent.putExtra(CUTOUT_VIEW_POSITION,fromTabPosition);
        context.startActivityForResult(intent,requestCode);
    }


    /**
     * Passes the same extras as startCutoutForResultActivity plus an initial cutout image path and
     * the pre-result flag.
     */
    public static void startCutoutResultActivity(final Activity context,
                                                 final String resPackageName,
                                                 final String cutoutName,
                                                 final int cutoutPosition,
                                                 int fromTabPosition,
                                                 int requestCode,
                                                 String cuoutPath){
        final Intent intent = new Intent(context, CutoutCompoundActivity.class);
        intent.putExtra("res_package_name", resPackageName);
        intent.putExtra(CUTOUT_POSITION, cutoutPosition);
        intent.putExtra(CUTOUT_NAME,cutoutName);
        intent.putExtra(CUTOUT_VIEW_POSITION,fromTabPosition);
        intent.putExtra("cutout_path",cuoutPath);
        intent.putExtra("EXTRA_IS_PRE_RESULT",true);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * These static accessors let CutoutResultUpdater, a separate Runnable, read the activity's
     * private state when it builds each tab's adapter.
     */
    public static TemplateSelector getTemplateSelector(CutoutCompoundActivity activity) {
        return activity.templateSelector;
    }

    public static int getInitialTab(CutoutCompoundActivity activity) {
        return activity.initialTab;
    }

    public static int getCutoutPosition(CutoutCompoundActivity activity) {
        return activity.cutoutPosition;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Missing extras default to 0, meaning the first tab and its first material.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout_compound_layout);
        Intent intent = getIntent();
        resPackageName = intent.getStringExtra("res_package_name");

        cutoutPosition = intent.getIntExtra(CUTOUT_POSITION, 0);//抠图的背景table
        initialTab = intent.getIntExtra(CUTOUT_VIEW_POSITION,0);

        // CutoutResultUpdater prepends a solid-colour entry to tab 0's list, so a caller position
        // of 3 becomes 4, the same material after the extra entry; restorePosition starts equal so
        // cancel can reselect it.
        if(initialTab == 0){//从第一个tab进入
            cutoutPosition+=1;//在抠图里选定的选项  因为加了一项backgroud 所以加1
            restorePosition=cutoutPosition;
        }
        cutoutName = intent.getStringExtra(CUTOUT_NAME);
        cutoutPath = intent.getStringExtra("cutout_path");
        isPreResult = intent.getBooleanExtra("EXTRA_IS_PRE_RESULT",false);

        // Views must exist first because initDatas may run at once and uses viewPager and
        // tabLayout.
        initViews();
        checkInitDatasState();
    }

    @Override
    public void onBackPressed() {
        // Back never closes directly; it shows the same confirmation dialog as the exit button.
        if (exitDialog == null) {
            exitDialog = new CutoutBackDialog(this);
        }
        exitDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in checkInitDatasState, so a later resource event no
        // longer reaches this activity.
        ResourceInitManager.getInstance().removeListener(ResourceType.CUTOUT_TEMPLATE, cutoutTemplateListener);
    }

    @Override
    public void onClick(View view) {
        // Drops repeated taps on the same view that ClickUtil treats as too fast.
        if (ClickUtil.isFastClick(view.getId())) {
            return;
        }

        switch (view.getId()) {
            case R.id.choose_foreground:
                EventTracker.trackEvent(this,"CutoutPhotoCli");
             // Both pickers share RESTART_REQUEST_CODE and differ in the second argument (37 here,
             // 38 for background); the result code that comes back tells them apart.
             GalleryActivity.startGalleryForResultActivity(this, 37, RESTART_REQUEST_CODE);
                break;
            case R.id.choose_background:
                EventTracker.trackEvent(this,"CutoutBackgroundCli");
                GalleryActivity.startGalleryForResultActivity(this, 38, RESTART_REQUEST_CODE);
                break;
            case R.id.edit_cancel:
                    // Closes the colour panel, then restores the background in this order: a
                    // confirmed colour in savedBitmap, else the album photo when fromAlbum, else
                    // the template bitmap, else photoSource; each branch resets and rescales the
                    // view and redraws stickers.
                    hideSettingLayout();
                    //取消时要回到上次的界面
                    if (savedBitmap != null && !savedBitmap.isRecycled()) {
                        editView.setImageBitmap(savedBitmap);
                        editView.onInit();
                        editView.countScaleAndDo();
                        editView.refreshSticker();
                    } else {
                        if(fromAlbum){
                            loadPhotoSource(photoSource);
                        }else {
                            if (originalBitmap != null) {
                                editView.setImageBitmap(originalBitmap);
                                editView.onInit();
                                editView.countScaleAndDo();
                                editView.refreshSticker();
                            } else {
                                loadPhotoSource(photoSource);
                            }
                        }
                    }

                    // Clears tab 0's highlight, then reselects restorePosition in the adapter of
                    // the previous selection, or in tab 0's adapter if none was recorded.
                    CutoutMaterialAdapter cutoutMaterialAdapter = (CutoutMaterialAdapter) pageViews.get(0).getAdapter();
                    if (cutoutMaterialAdapter != null) {
                        cutoutMaterialAdapter.selectPosition(-1);
                    }
                    //恢复点击
                    if(tabAdapter!=null){
                        tabAdapter.selectPosition(restorePosition);
                    }else {
                        if (cutoutMaterialAdapter != null) {
                            cutoutMaterialAdapter.selectPosition(restorePosition);
                        }
                    }
                break;
            //取色
            case R.id.edit_confirm:
                // Keeps a mutable copy of the colour preview so a later cancel restores the colour
                // rather than the template, then highlights position 0, the solid-colour entry on
                // tab 0, and clears any highlight in another tab.
                hideSettingLayout();
                if (colorPreview != null && !colorPreview.isRecycled()) {
                    savedBitmap = colorPreview.copy(colorPreview.getConfig(), true);
                }
                CutoutMaterialAdapter currentAdapter = (CutoutMaterialAdapter) pageViews.get(0).getAdapter();
                if (currentAdapter != null) {
                    currentAdapter.selectPosition(0);
                }

                if(tabAdapter!=null&&tabAdapter!=currentAdapter){
                    tabAdapter.selectPosition(-1);
                }
                break;
            case R.id.edit_exit:
            if (exitDialog == null) {
                exitDialog = new CutoutBackDialog(this);
            }
            exitDialog.show();
            break;
            case R.id.edit_save:
                // Flattens the edit view into one bitmap; the analytics label is chosen only after
                // the save succeeds.
                Bitmap finalBitmap = editView.getFinalBitmap();
                EventTracker.trackEvent(this,"CutoutSaveCli");
            saveFinalBitmap(finalBitmap);
            break;
        }
    }


    /**
     * 隐藏设置布局
     */
    private void hideSettingLayout() {
        // Only animates when visible, so repeated calls do not replay the slide-out.
        if (settingLayout.getVisibility() == View.VISIBLE) {
            settingLayout.setVisibility(View.GONE);
            settingLayout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_out);
            settingLayout.startAnimation(animation);
        }
    }

    /**
     * Fires when cutout template resources finish; the success flag is ignored and initDatas runs
     * either way.
     */
    private ResourceInitListener cutoutTemplateListener = new ResourceInitListener() {
        @Override
        public void onInitFinished(ResourceType resourceType, boolean success) {
            initDatas();
        }
    };

    /**
     * Binds views and listeners, decodes the starting background, sets up the colour picker and
     * sticker callbacks, and schedules the initial cutout sticker.
     */
    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.cutout_tabs);
        viewPager = (ViewPager) findViewById(R.id.cutout_vp);
        foregroundButton = (TextView) findViewById(R.id.choose_foreground);
        backgroundButton = (TextView) findViewById(R.id.choose_background);
        editView = (CutoutEditView) findViewById(R.id.cutout_edit_view);

        settingLayout = (LinearLayout) findViewById(R.id.text_setting_layout);
        cancelButton = (ImageView) findViewById(R.id.edit_cancel);
        exitButton = (ImageView) findViewById(R.id.edit_exit);
        saveButton = (ImageView) findViewById(R.id.edit_save);
        colorListView = (ColorListView) findViewById(R.id.color_listview);
        confirmButton = (ImageView) findViewById(R.id.edit_confirm);

        confirmButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        foregroundButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // If the file cannot be decoded, decodeFile yields null and the view starts without a
        // background.
        originalBitmap = BitmapFactory.decodeFile(resPackageName);
        editView.setImageBitmap(originalBitmap);

        //取色
        fontColors = getResources().getIntArray(R.array.font_color_list);
        colorListView.setColorList(fontColors);
        // Starts on colour index 1, so applySelection has a colour to apply when the colour entry
        // is first picked.
        colorListView.setSelectedIndex(1, false);
        // Created here, before initDatas, because every tab adapter receives it through
        // getTemplateSelector.
        templateSelector = new TemplateSelector();
        colorListView.setSelectedColorListener(new ColorListView.ColorSelectedListener() {
            @Override
            public void onColorSelected(int index) {
                applyColor(fontColors[index]);
            }
        });

        editView.setListener(new StickerOperationListener() {
            @Override
            public void onStickerIndexChanged(int index, AbstractStickerBean bean) {
                super.onStickerIndexChanged(index, bean);

                Bitmap currentBitmap=null;
                // Index 11 duplicates the current sticker's bitmap as a new sticker and logs it;
                // the other listed indices only log an event.
                if(index==11) {
                    currentBitmap = editView.getCurrentSticker().getCurrentBitmap();
                    editView.copySutoutSticker("cuout","cuout",currentBitmap,true);
                    EventTracker.trackEvent(CutoutCompoundActivity.this,"CutoutCopyCli");
                }else if(index==2){
                    EventTracker.trackEvent(CutoutCompoundActivity.this,"CutoutDeleteCli");
                }else if(index == 7){
                    EventTracker.trackEvent(CutoutCompoundActivity.this,"CutoutMirrorCli");
                }else if(index == 1) {
                    EventTracker.trackEvent(CutoutCompoundActivity.this,"CutoutSizeCli");
                }
            }
        });

        if(isPreResult){
            foregroundButton.setVisibility(View.GONE);
        }
        // Adds the entry cutout one second later on the app's shared handler; with no cutout_path
        // nothing is added.
        CameraApp.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addCutoutPathSticker();
            }
        },1000l);
    }

    private void addCutoutPathSticker() {
        if(!TextUtils.isEmpty(cutoutPath) && editView !=null){
            stickerBitmap = BitmapFactory.decodeFile(cutoutPath);
            editView.addNormalSticker("cuout","cuout",stickerBitmap,true);
        }
    }

    /**
     * 显示设置布局
     */
    private void showSettingLayout() {
        // Counterpart of hideSettingLayout; it slides in only when the layout is currently gone.
        if (settingLayout.getVisibility() == View.GONE) {
            settingLayout.setVisibility(View.VISIBLE);
            settingLayout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            settingLayout.startAnimation(animation);
        }
    }

    public void checkInitDatasState() {
        // Runs initDatas now if templates are ready, otherwise registers the listener that runs it
        // later.
        if (ResourceInitManager.getInstance().isInitFinished(ResourceType.CUTOUT_TEMPLATE)) {
            // 已经初始化完毕
            initDatas();
        } else {
            ResourceInitManager.getInstance().addListener(ResourceType.CUTOUT_TEMPLATE, cutoutTemplateListener);
        }
    }

    public String colorBitmap(int color) {
        // Renders a square, screen-width image of the colour and writes it to one fixed temp file,
        // overwritten on every call; applyColor decodes the returned path.
        int size = ScreenUtil.screenWidth;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        String path = BitmapSaver.saveBitmap(bitmap, StoragePaths.tempDirPath,"AplusCamera_cutout_temp.jpg");
        return path;
    }

    public void getCutoutDatas(RecyclerView rv, int cutoutIndex) {
        // Queries tab cutoutIndex's materials on the shared executor; CutoutResultUpdater later
        // attaches the adapter on the UI thread.
        AsyncTask.EXECUTOR.execute(new CutoutDataLoader(this,cutoutIndex,rv));
    }

    private void initDatas() {
        if (datasLoaded) {
            return;
        }
        datasLoaded = true;
        // The view work is posted through runOnUiThread so it works whichever thread delivers the
        // resource listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tabTitles.length; i++) {
                    RecyclerView rv = new RecyclerView(CutoutCompoundActivity.this);
                    rv.setLayoutManager(new LinearLayoutManager(CutoutCompoundActivity.this,LinearLayoutManager.HORIZONTAL,false));
                    pageViews.add(rv);
                    // Loading starts as each page is created, so pages receive adapters in any
                    // order after this runnable ends.
                    getCutoutDatas(rv, i);
                }

                pagerAdapter = new RecyclerPagerAdapter(pageViews, tabTitles);
                viewPager.setAdapter(pagerAdapter);

                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabsFromPagerAdapter(pagerAdapter);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // initialTab follows the current tab; CutoutResultUpdater compares it to
                        // decide which list gets the initial selection.
                        initialTab = tab.getPosition();
                        AcromMediumTextView mTitle = (AcromMediumTextView) tab.getCustomView();
                        mTitle.setTextColor(getResources().getColor(R.color.main_color));
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        previousTab = tab.getPosition();
                        AcromMediumTextView mTitle = (AcromMediumTextView) tab.getCustomView();
                        mTitle.setTextColor(getResources().getColor(R.color.title_text_color));
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                // Replaces each tab label with a custom text view, which the tab listeners
                // recolour on selection changes.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        AcromMediumTextView mTitle = new AcromMediumTextView(CutoutCompoundActivity.this);
                        mTitle.setText(tabTitles[i]);
                        mTitle.setTextSize(13);
                        tab.setCustomView(mTitle);
                    }
                }
                // The loaders are asynchronous, so the adapter read here can still be null;
                // tabAdapter and templateAdapter are null-checked wherever they are used.
                viewPager.setCurrentItem(initialTab);
                CutoutMaterialAdapter adapter =(CutoutMaterialAdapter)pageViews.get(initialTab).getAdapter();
                tabAdapter = adapter;
                templateAdapter=adapter;

                // Highlights the starting tab's title in the selected colour.
                TabLayout.Tab tab = tabLayout.getTabAt(initialTab);
                if (tab != null) {
                    AcromMediumTextView mTitle = (AcromMediumTextView) tab.getCustomView();
                    mTitle.setTextColor(getResources().getColor(R.color.main_color));
                }
            }
        });
    }

    public void initNetWorkImage(final String imageUrl,Activity context){
        // Fetches the bitmap through Glide on a background thread, blocking on submit().get(),
        // then shows it; after any exception the view receives null.
        new AsyncTask<Void,Void,Bitmap>(){
            @Override
            public Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = null;
                try {
                    RequestBuilder<Bitmap> bitmapRequest = Glide.with(context).asBitmap();
                    bitmapRequest.load(imageUrl);
                    bitmap  = bitmapRequest.submit().get();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            public void onPostExecute(Bitmap result) {
                editView.setImageBitmap(result);
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cutout returned from the foreground picker becomes a new sticker, while the current
        // background is kept.
        if(requestCode==RESTART_REQUEST_CODE&&resultCode==RESULT_CUTOUT_CODE){
            if(data!=null){
                String cutoutPath = data.getStringExtra("cutout_path");
                if(cutoutPath!=null &&editView!=null){
                    stickerBitmap = BitmapFactory.decodeFile(cutoutPath);
                    editView.addNormalSticker("cuout","cuout",stickerBitmap,true);
                }
            }
        }
        // Accepted with any request code. It resets colorIndex, sets cutoutName to album so the
        // next template counts as a new choice, drops savedBitmap so cancel falls back to the
        // photo, and clears highlights in both tracked adapters.
        if(resultCode==RESULT_BACKGROUND_CODE){
            colorIndex = -100;
            cutoutName="album";//表明选取的是相册

            photoSource = IntentExtras.getResBean(data);
            if (photoSource != null) {
                editView.setImageBitmap(null);
                fromAlbum = true;
                //切断原来的关系 把原来的记录清除  确定按钮现在只能确定色块
                if(savedBitmap!=null&&!savedBitmap.isRecycled()){
                    savedBitmap.isRecycled();
                    savedBitmap = null;
                }
                loadPhotoSource(photoSource);
                if(templateAdapter!=null){
                    templateAdapter.selectPosition(-1);
                }
                if(tabAdapter!=null){
                    tabAdapter.selectPosition(-1);
                }

            }
        }
    }

    private void loadPhotoSource(PhotoSourceBean photoSourceBean) {
        // Decodes the photo off the UI thread; a null result shows a toast and closes the screen
        // unless it is already finishing, while a bitmap resets the view and redraws stickers.
        if (photoSourceBean == null) {
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                return PhotoBitmapDecoder.decodeFromUri(photoSourceBean);
            }

            @Override
            public void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result == null) {
                    if (isFinishing()) {
                        return;
                    }

                    Toast.makeText(CutoutCompoundActivity.this, R.string.load_image_failed,
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    editView.setImageBitmap(result);
                    editView.onInit();
                    editView.countScaleAndDo();
                    editView.refreshSticker();
                }
            }
        }.execute();
    }

    /**
     * Called by tab adapters when a material is tapped; colorBg marks the solid-colour entry.
     */
    public class TemplateSelector {
        public void applySelection(CutoutBean cutoutMaterial, int position, boolean colorBg, CutoutMaterialAdapter adapter) {
            String path = cutoutMaterial.getPath();
            colorIndex = -100;
            // Only a change of material name shifts the history: moving from position 4 to 2 sets
            // restorePosition 4 and cutoutPosition 2, and the adapter tracked before becomes
            // tabAdapter, losing its highlight if it belongs to another tab.
            if (!cutoutMaterial.getName().equals(cutoutName)) {
                cutoutName=cutoutMaterial.getName();
                restorePosition = cutoutPosition;
                cutoutPosition = position;
                tabAdapter = templateAdapter;
                templateAdapter =adapter;
                if(tabAdapter!=null&&tabAdapter!=templateAdapter){
                    tabAdapter.selectPosition(-1);
                }
            }

            if (!colorBg) {
                //取消选择颜色
                fromAlbum = false;
                // The material's path is decoded as the new background; fromAlbum is cleared so
                // cancel restores this template.
                originalBitmap = BitmapFactory.decodeFile(path);
                editView.setImageBitmap(originalBitmap);

                //切断原来的关系 把原来的记录清除  确定按钮现在只能确定色块
                if(savedBitmap!=null&& !savedBitmap.isRecycled()){
                    savedBitmap.isRecycled();
                    savedBitmap=null;
                }
                // Rescales and redraws stickers only when the previous selection was position 0
                // and the last tab left was tab 0.
                if(restorePosition==0){
                    if(previousTab==0) {
                        editView.countScaleAndDo();
                        editView.refreshSticker();
                    }
                }
            } else {
                // Opens the colour panel and applies the colour currently selected there, so the
                // background turns solid at once.
                showSettingLayout();
                applyColor(fontColors[colorListView.getSelectedIndex()]);
                editView.countScaleAndDo();
                editView.refreshSticker();
            }
        }
    }

    //取色
    private void applyColor(int color) {
        // Redraws only when the colour differs from colorIndex, routing the image through
        // colorBitmap's temp file; colorIndex is updated either way, which marks the background as
        // solid colour for saving.
        if (color != colorIndex) {
            String path = colorBitmap(color);
            colorPreview = BitmapFactory.decodeFile(path);
            editView.setImageBitmap(colorPreview);
            editView.onInit();
        }
        colorIndex = color;
    }

    private void saveFinalBitmap(final Bitmap bitmap) {
        // The save result arrives through a callback; it returns on failure or when closing, moves
        // to the UI thread, and checks finishing again because the activity may close in between.
        ImageSaver.saveBitmap(this, bitmap, new SaveCallback() {
            @Override
            public void onSaved(boolean success, Uri uri) {
                if (!success || isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // A colorIndex of -100 means a template or album background, so its
                        // material name is logged; otherwise the colour list index is.
                        if(colorIndex!=-100){
                            EventTracker.trackEventLabel(CutoutCompoundActivity.this,"CutoutPureUsd", String.valueOf(colorListView.getSelectedIndex()));
                        }else {
                            EventTracker.trackEventLabel(CutoutCompoundActivity.this,"CutoutBackgroundUsed", cutoutName);
                        }
                        new CutoutCloseDialog(CutoutCompoundActivity.this).show();
                    }
                });
            }
        });
    }
}
