/*
 * Runs the home screen: it binds the feature buttons, fetches resource types and then the flow
 * list from the store service, and fills a two-column hot grid plus one paged list per resource
 * type. Control runs from initViews to loadStoreTypes to loadFlows. The loadFlows callback first
 * hands the same response to hotListener, which builds the grid, and then rebuilds items and the
 * tabs through buildPageTabs and setupPager. setupPager may start the first-run highlight guide,
 * ask for a wallpaper, or fall back to an interstitial ad, capped per day by checkAdDate and the
 * MainAdTimes counter. The static per-category lists filled in buildPageTabs decide whether
 * openUnlockedGallery opens anything, and adLoading with promptEnabled keeps interstitial requests
 * from overlapping.
 */
package com.miritix.camera.android.main.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.androidkun.xtablayout.XTabLayout;
import com.miritix.camera.android.ad.RewardAdManager;
import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.ABTestConfig;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.filter.FilterManager;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.store.StoreParser;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.highlight.Highlight;
import com.miritix.camera.android.highlight.core.GuideController;
import com.miritix.camera.android.highlight.core.HighlightBuilder;
import com.miritix.camera.android.highlight.listener.OnStepChangedListener;
import com.miritix.camera.android.highlight.listener.OnViewInflatedListener;
import com.miritix.camera.android.highlight.model.GuideComponent;
import com.miritix.camera.android.highlight.model.HighlightArea.HighlightShape;
import com.miritix.camera.android.highlight.model.HighlightItem;
import com.miritix.camera.android.highlight.model.HighlightOptions.HighlightComponent;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.main.adapter.FragmentTabAdapter;
import com.miritix.camera.android.main.adapter.HomeFlowAdapter;
import com.miritix.camera.android.main.bean.UserInfoBean;
import com.miritix.camera.android.main.dialog.AppDialogs;
import com.miritix.camera.android.main.view.DiscoverViewPager;
import com.miritix.camera.android.main.view.HomeBannerHeaderView;
import com.miritix.camera.android.store.util.GridSpacingItemDecoration;
import com.miritix.camera.android.setting.AboutActivity;
import com.miritix.camera.android.shoot.fragment.BaseShootFragment;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.android.store.detail.StickerDetailActivity;
import com.miritix.camera.android.store.util.GridSpanSizeLookup;
import com.miritix.camera.android.store.util.StoreApplyDialog;
import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.miritix.camera.android.store.util.StoreItemListener;
import com.miritix.camera.android.store.util.StoreResultListener;
import com.miritix.camera.android.store.util.StoreStateListener;
import com.miritix.camera.android.store.util.StoreTypeListListener;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.store.util.UserInfoListener;
import com.miritix.camera.android.subscribe.SubscribeDialog;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.update.AdConfigManager;
import com.miritix.camera.android.update.UpdateManager;
import com.miritix.camera.android.util.ActivityUtil;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.PreferenceUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.wallpaper.SystemWallpaperService;
import com.miritix.camera.android.wallpaper.widget.SystemWallPaperPage;
import com.sq.magic.camera.R;
import com.zyt.mediation.AdParam;
import com.zyt.mediation.InterstitialAdListener;
import com.zyt.mediation.InterstitialAdResponse;
import com.zyt.mediation.NativerAdListener;
import com.zyt.mediation.NativerAdResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.android.InterstitialAd;
import mobi.android.NativeAd;

/**
 * Home fragment hosted by a HomeActivity: several click branches cast the base activity to that
 * type, so any other host throws ClassCastException there. It is its own click listener for every
 * bound view and its own StoreItemListener for the hot grid and banner header, and select and
 * deselect from the base class mark when it must refresh.
 */
public class NewMainFragment extends BaseShootFragment implements View.OnClickListener, StoreItemListener {

  public View cameraButton;
  public RecyclerView hotList;
  public TextView effectText;
  public ImageView artFilterImage;
  public TextView flowText;
  public TextView galleryText;
  public View editButton;
  public View collageButton;
  public View cutoutButton;
  public View beautyButton;
  public View faceSwapButton;
  public LottieAnimationView cameraAnimation;
  public View timeMachineButton;
  /**
   * Replaced by a new list each time hotListener runs; it first gathers banner entries, then
   * applyItemMap overwrites its contents before setupHotList receives it.
   */
  public ArrayList<DbStoreBean> allItems;

  public CardView adCard;
  public RelativeLayout adContainer;

  /**
   * Feature tiles; the young and frame tiles are hidden in initData but keep their click handlers,
   * and five of the others are highlight targets in the new-user guide.
   */
  public MainFuncItem youngFuncView;
  public MainFuncItem frameFuncView;
  public MainFuncItem hairFuncView;
  public MainFuncItem bgFuncView;
  public MainFuncItem editFuncView;
  public MainFuncItem wallpaperFuncView;
  public MainFuncItem pintuFuncView;
  public RelativeLayout homeTab;
  public RelativeLayout galleryTab;
  public NestedScrollView scrollView;
  public View cameraButton1;
  /**
   * Created only when setupHotList gets a non-empty list and never cleared afterwards, so once set
   * it keeps the span-size lookup enabled on later grid rebuilds too.
   */
  public HomeBannerHeaderView bannerHeader;
  public SubscribeDialog subscriptionManager;
  /**
   * Static category lists are refilled by buildPageTabs from the types whose unique_notice is
   * 10001, 10004 or 10003. While one is still null, openUnlockedGallery does nothing for that
   * category. Being static, they outlive this fragment instance and are shared by every instance.
   */
  public static ArrayList<DbStoreBean> photoFrameItems;
  public static DbStoreBean photoFrameItem;
  public static ArrayList<DbStoreBean> changeHairItems;
  public static DbStoreBean changeHairItem;
  public static ArrayList<DbStoreBean> changeBgItems;
  public static DbStoreBean changeBgItem;
  /**
   * Non-banner flow entries. hotListener appends to it, and loadFlows then clears and refills it
   * before building tabs. setupHotList hands this field, not its own argument, to the grid
   * adapter.
   */
  public ArrayList<DbStoreBean> items = new ArrayList<>();
  /**
   * Receivers of package install state changes, fanned out by onEvent. setupHotList appends the
   * adapter, and the banner header when one is built, on every call, so repeated calls keep older
   * receivers in the list.
   */
  public ArrayList<StoreStateListener> listeners = new ArrayList<>();
  public XTabLayout resourceTabs;
  public DiscoverViewPager resourcePager;
  /**
   * Filled by loadStoreTypes before loadFlows runs; buildPageTabs builds one page per entry and
   * needs it non-empty.
   */
  public List<StoreTypeBean> storeTypes = new ArrayList<>();
  /**
   * Index-aligned with pageTitles: position 0 is always the all-items page, followed by one page
   * per storeTypes entry in the same order.
   */
  public List<Fragment> pageFragments = new ArrayList<>();
  public List<String> pageTitles = new ArrayList<>();
  public FragmentTabAdapter pagerAdapter;

  /**
   * Becomes true only when registerWallpaperReceiver reports a successful request, which is
   * assigned inside the conditions in setupPager and onActivityResult; once true, neither place
   * asks for a wallpaper again.
   */
  public boolean wallpaperPromptShown = false;
  /**
   * Static flag that each guide step's skip button sets to true; it starts true and nothing in
   * this class resets it.
   */
  public static boolean guideShown = true;
  /**
   * Set when showNewUserGuide finishes building, and dismissed and dropped before a rebuild. The
   * step lambdas read this field when they are clicked, not when they are created, so they use
   * whichever controller is current.
   */
  public GuideController guideController;
  /**
   * The seven guide messages are used in step order: camera area, resource tabs, edit tile,
   * wallpaper tile, collage tile, hair tile, then background tile.
   */
  public String cameraGuideText = "在这里可以使用相机拍照\n功能进行拍照哦~";
  public String styleGuideText = "这里可以根据您所喜爱的风格\n素材进行照片的量身定做哦~";
  public String beautyGuideText = "在这里可以将图片进行美化哦~";
  public String wallpaperGuideText = "在这里可以将图片设置成\n手机动态壁纸哦~";
  public String collageGuideText = "在这里可以将你的照片\n进行拼接哦~";
  public String hairGuideText = "这里可以自由的为你的照片\n选择发型哦~";
  public String backgroundGuideText = "这里可以让你的照片体验\n不同的背景哦~";
  /**
   * Registered only after a successful wallpaper request; it unregisters itself on the first
   * broadcast it gets.
   */
  public BroadcastReceiver wallpaperReceiver;

  /**
   * Set by deselect so that the next select runs its refresh branch; nothing in this class sets it
   * back to false.
   */
  public boolean needRefresh = false;
  public ConstraintLayout rootContainer;
  /**
   * Turned off once an interstitial is shown and back on when it closes or fails to load, so a
   * second interstitial cannot be requested while one is on screen.
   */
  public boolean promptEnabled = true;
  /**
   * True from the start of loadInterstitialAd until onAdLoaded shows the ad or onError fires;
   * while true, setupPager and onActivityResult skip new interstitial requests.
   */
  public boolean adLoading = false;

  /**
   * Created in the constructor so it exists before any view is bound; loadFlows forwards every
   * flow response to it before doing its own processing.
   */
  public StoreResultListener hotListener;

  /**
   * Only builds hotListener and touches no views, so it is safe before the fragment is attached.
   */
  public NewMainFragment() {
    // Builds the banner and hot lists from the flow data, falling back to the cached or bundled JSON.
    // loadFlows hands each flow result to it.
    hotListener = new StoreResultListener() {
      @Override
      public void onStoreResult(StoreBeanGroup result) {
        Map<StoreTypeBean, List<DbStoreBean>> bannerMap;
        Map<StoreTypeBean, List<DbStoreBean>> itemMap;
        // The live result is used only when it is non-null and carries store data. Otherwise the
        // stored FLOW_CACHE JSON is used, and if that is empty too, the bundled JSON below.
        if (result != null && result.hasStoreData()) {
          bannerMap = result.getPrimaryStoreMap();
          itemMap = result.getSecondaryStoreMap();
        } else {
          // Reads the flow JSON kept in preferences; an empty result means nothing has been
          // stored, which selects the built-in payload.
          String cacheContent = PreferenceUtil
              .getString("FLOW_CACHE", "");
          if (TextUtils.isEmpty(cacheContent)) {
            // Built-in fallback in the same response shape the parser reads: nine entries, of
            // which only the first has isbanner set to 1, all tagged with the same type, with
            // flow_type values 0, 1 or 2.
            cacheContent = "{\n"
                + "\t\"code\": 200,\n"
                + "\t\"message\": \"OK\",\n"
                + "\t\"data\": [{\n"
                + "\t\t\"id\": 77,\n"
                + "\t\t\"name\": \"Rainbow2\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n"
                + "\t\t\"isbanner\": 1,\n"
                + "\t\t\"banner\": \"http://cdn.photoapp.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/d183ea32bf001c8bbd4b38c8a0b5479c.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 378208,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 0,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.filter.plugins.rainbow\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 69,\n"
                + "\t\t\"name\": \"Hairstyle-Male\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/195c44609a63c1ddad7ad0cdf20fb9e3_815x450.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/195c44609a63c1ddad7ad0cdf20fb9e3_815x450.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/2f50ea851a257ec45a9022cba7052940_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/b26d3f57504687110fc67eb7c0f8fee2.zip\",\n"
                + "\t\t\"images\": [\"http://cdn.photoapp.example/images/201812/103/5934bb71df1f6ae740a8d8568fd9934b_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/e3eafdba1082cd7f08cde38cd9ef3a7a_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/2f382c93e75d32e161cb3c84b33ab271_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/90889df422c9df8aa05b15273c049971_640x640.png\", \"http://cdn.photoapp.example/images/201812/057/1bdcc2449d22689ba0d4d00650fd3b1e_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/3db021cdaa326e222a58e96e9d454ab6_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/5da2ca4e061c82afa182f6baaef3b593_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/797cd340c75b949e0c8910fba8fa607d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/83e295e928792a55035d21fd055577f9_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/902f68eeafecc70e1a9fcd08c2a02b6d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/ac97f093e84e46b59fe31a27fceef6c7_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/3c3e5fd3169b9edb56859a24c8061755_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/b492a947238233780476f5e96bee166d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/8cc475fe0e26b13fd32a80d35d8589e8_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/13f841ef4e6c629d166ac73f8884a7ed_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/54eee98a314a6c394fb8251efeb53aa7_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/ea10b101b5597ad64555c08b52ac851d_80x80.png\", \"http://cdn.photoapp.example/images/201901/103/4ae4b7a63d00b0746f15f99a8a8c5273_256x256.png\"],\n"
                + "\t\t\"size\": 1279927,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 1,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.sticker.hairstylemale\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 71,\n"
                + "\t\t\"name\": \"Hairstyle-Female\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/b5d455e3760efb8ee29d6af1271afa8c_815x450.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/b5d455e3760efb8ee29d6af1271afa8c_815x450.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/a1e390cf95d7bca2683cd87d70c5723b_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/0bf3fdadadbd4d4f59b6e3a3ebe04b00.zip\",\n"
                + "\t\t\"images\": [\"http://cdn.photoapp.example/images/201812/103/87ace719a6e48675238777b7df61fc6a_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/33f39759cafa8bcf7da4168a8b5fc944_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/c21a7bc173d27b4f9824fcd5fff1addc_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/2fd770293a261ec07489df780309c4b5_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/993ef9843cf05956cbce83d02f2e2de1_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/534dd6837e1fbb0d61639f04b01137ad_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/0e20ee531ac02cec293ec47de91ef89d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/d053f947e837a64bf5ea14a19849c094_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/6c6492ac14b25b31ecfbbcededf47727_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/0e8e79e4a477c7dcf59112b4f24b6210_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/0345e22f7db37c2f1720c37a0d43d0c7_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/bc6a604601d52447eb54840dd6a48d15_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/9f136b2273bbd8cbabf0bbfabd9f3990_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/9aea50331ab5429f9620aef82187f5f5_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/f4cf2b46882d650a121f66faa4ec367c_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/bbc379336ebe6ea4ea20f3773159160d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/e258a291dfc804a045ddfe7aac4dcf3a_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/25b38d726b3d83c8e1f84dff5409f529_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/cb00ca22af62a1206283e0687fdf1fef_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/1b04f48cc7a4aa3bf092ef27744fd7c3_640x640.png\"],\n"
                + "\t\t\"size\": 1863879,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 1,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.sticker.hairstylefemale\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 73,\n"
                + "\t\t\"name\": \"Beard\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/646b63ced724145c94c005b01e4ca8f8_815x450.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/646b63ced724145c94c005b01e4ca8f8_815x450.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/8d0215aa82a5dd0309029995353861be_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201901/112/9ca13bd9f668065095055a4e9db694e8.zip\",\n"
                + "\t\t\"images\": [\"http://cdn.photoapp.example/images/201812/103/c6a2935d604f7523c952776b604a32bd_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/779d6caf0b8de7e5aa716071a52e0e35_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/3ff39db25458565be7cf1172b7aeb2fd_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/8294eeebb80a8ef0cba4567341e2013d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/5ab4e38abe85b39b4d11b697945f71b3_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/5b60542020ea7bb14ba3c00fd26c9489_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/3b9d11e74f9406848a8bca62bddf466a_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/19ba672fb9c9f4cd740fa98a573cf1bc_640x640.png\"],\n"
                + "\t\t\"size\": 1126164,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 1,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 1,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.sticker.beard\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 72,\n"
                + "\t\t\"name\": \"Tattoo-4\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/130ad1900f2aeb91d4d85d1e74f6bfa9_815x450.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/130ad1900f2aeb91d4d85d1e74f6bfa9_815x450.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/7debed96fc9d3193f1e02861f9cf83d3_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/7a514ad5392c55c9873038207601c930.zip\",\n"
                + "\t\t\"images\": [\"http://cdn.photoapp.example/images/201812/103/bb0479907d83de89f54417829e0fbb10_500x500.png\", \"http://cdn.photoapp.example/images/201812/057/710650ea2152b024a0157a8633039e97_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/74385ea97ba532efff64cc869b1f261c_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/9fa42a4dcca5133ca12ba273632cc9fd_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/9e22038519f7604db5eec58211681f60_450x507.png\", \"http://cdn.photoapp.example/images/201812/103/244eacfe163a2407a47b5ee48e797d0e_500x500.png\", \"http://cdn.photoapp.example/images/201812/057/06a0dc1ac3b72801d93d9260058187c0_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/07d51d53998763a21a2aeef4f23a3b83_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/56b34639fcc8ecb2fdd192b79551e250_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/dde62ff80f0890ab972c0354141e2aa2_500x500.png\"],\n"
                + "\t\t\"size\": 443863,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 1,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.sticker.tattoo2\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 70,\n"
                + "\t\t\"name\": \"Snowing\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/d6d6b943feca713ea0552ae07f66a4f2.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 85651,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 2,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.arsticker.xuejing\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 74,\n"
                + "\t\t\"name\": \"snow-ear\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/cd8571ebad132177fc890160c683c323.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 81822,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 2,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 1,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.arsticker.xuehuaerduo\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 76,\n"
                + "\t\t\"name\": \"miaomiao\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/33de24c35dbeea93a2475792a7940daf.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 126581,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 2,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.arsticker.miaomaio\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 75,\n"
                + "\t\t\"name\": \"lujiao-pink\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/59ccf0ed33fba25d0b3115d3053ef365.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 97957,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 2,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.arsticker.fenlujiao\"\n"
                + "\t}]\n"
                + "}";
          }

          // Parses the fallback text into the same primary and secondary maps a live response
          // provides, so the code after the branch handles both sources alike.
          StoreBeanGroup cachedGroup = StoreParser.parseStoreData(cacheContent);
          bannerMap = cachedGroup.getPrimaryStoreMap();
          itemMap = cachedGroup.getSecondaryStoreMap();
        }
        // Walks each primary-map list. Banners are taken from the first list that contains any,
        // and every list, minus the banners taken, goes into clearItemList.
        Iterator<List<DbStoreBean>> iterator = bannerMap.values().iterator();
        allItems = new ArrayList<>();
        ArrayList<DbStoreBean> clearItemList = new ArrayList<>();
        // Stays false until a scanned list yields at least one banner. Example: if the first list
        // has none, the second list is scanned too; once one list gives banners, later lists are
        // copied whole without being scanned or having their install flags set.
        boolean bannerLoaded = false;
        while (iterator.hasNext()) {
          List<DbStoreBean> tmp = iterator.next();
          if (!bannerLoaded) {
            for (DbStoreBean storeBean : tmp) {
              // Marks entries whose package FilterManager already knows, so the grid and header
              // can show them as installed; this happens only for lists that are scanned for
              // banners.
              if (FilterManager.containsPackage(storeBean.getPackageName())) {
                storeBean.setInstall(true);
              }
              if (storeBean.isBanner()) {
                allItems.add(storeBean);
              }
            }
            // Example: a first list [A(banner), B, C] leaves allItems [A], strips A from that
            // list, sets bannerLoaded, and adds [B, C] to clearItemList. removeAll edits the list
            // stored in the map, and for a live result loadFlows reads that same group afterwards.
            if (allItems.size() > 0) {
              tmp.removeAll(allItems);
              bannerLoaded = true;
            }
          }
          clearItemList.addAll(tmp);
        }
        // Fills allItems with the secondary-map lists before setupHotList is called with it.
        applyItemMap(itemMap);
        // Appends without clearing; loadFlows clears and refills this list right after this
        // callback returns.
        items.addAll(clearItemList);
        setupHotList(allItems);
      }
    };
  }

  /**
   * Resets the daily interstitial count when the day changes. The key is year, month and day
   * joined; one is added to the month because Calendar months count from 0, so the first month
   * gives 1. The first call only stores the key, a later call on the same day leaves both values
   * alone, and a call on another day stores the new key and sets MainAdTimes to 0.
   */
  public static void checkAdDate() {
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int moth = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DATE);
    String now = year + "年" + (moth + 1) + "月" + day + "日";
    String current = PrefsUtil.getString("MainAdDate", "");
    if (TextUtils.isEmpty(current)) {
      PrefsUtil.putString("MainAdDate", now);
    } else {
      // A new day resets the daily interstitial counter
      if (!TextUtils.equals(now, current)) {
        PrefsUtil.putString("MainAdDate", now);
        PrefsUtil.putInt("MainAdTimes", 0);
      }
    }
  }

  @Override
  public void select() {
    super.select();
    enableScroll(this);
    AppLogger.logErrorWithTag("CAMERA_APP_AD", "NewMainFrag onSelected");
    if (needRefresh) {
      onActivityResult(10002, 0);
    }

  }


  @Override
  public void deselect() {
    super.deselect();
    needRefresh = true;
    AppLogger.logErrorWithTag("CAMERA_APP_AD", "NewMainFrag onUnselected");
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_new_main;
  }

  /**
   * Needs items and storeTypes filled first. If items is empty, the tabs and pager are hidden. If
   * items has entries but storeTypes is empty, nothing changes at all. Otherwise both page lists
   * are cleared, so a rebuild never appends duplicate pages, and refilled as one all-items page
   * followed by one filtered page per type.
   */
  public final void buildPageTabs() {
    if (items.size() > 0) {
      if (storeTypes.size() > 0) {
        if (pageFragments.size() > 0) {
          pageFragments.clear();
        }
        if (pageTitles.size() > 0) {
          pageTitles.clear();
        }
        AppLogger
            .logErrorWithTag("ONE_TAP_CUTOUT",
                "itemDatas: " + items.size() + ", resourceTypes: " + storeTypes.size());
        //根据返回标签，截取展示所用的数据类型
        StoreTypeBean allType = new StoreTypeBean();
        // Id -1 marks the synthetic all-items page, which gets every entry in items without
        // filtering.
        allType.setId(-1);
        allType.setName("全部");
        ResourceListFragment fragment = ResourceListFragment
            .newInstance(allType, items);
        pageFragments.add(fragment);
        pageTitles.add(allType.getName());

        // An entry joins every type page whose id appears in its type array. Example: an entry
        // typed [20, 31] appears on the all-items page and on both the type 20 and type 31 pages,
        // and an entry with no matching type appears only on the all-items page.
        for (StoreTypeBean typeBean : storeTypes) {
          ArrayList<DbStoreBean> data = new ArrayList<>();
          for (DbStoreBean dbStoreBean : items) {
            if (containsType(dbStoreBean.getStoreType(), typeBean.getId())) {
              data.add(dbStoreBean);
            }
          }
          // The matching type's entries also refresh the static category lists that
          // openUnlockedGallery needs. Each match creates a new list, so a type missing from a
          // later response leaves the earlier static list as it was.
          if (typeBean.getUnique_notice() == 10003) {
            changeBgItems = new ArrayList<>();
            changeBgItems.addAll(data);
          }
          if (typeBean.getUnique_notice() == 10004) {
            changeHairItems = new ArrayList<>();
            changeHairItems.addAll(data);
          }
          if (typeBean.getUnique_notice() == 10001) {
            photoFrameItems = new ArrayList<>();
            photoFrameItems.addAll(data);
          }
          ResourceListFragment fragment1 = ResourceListFragment
              .newInstance(typeBean, data);
          pageFragments.add(fragment1);
          pageTitles.add(typeBean.getName());
        }
        // Called only after both page lists are complete, because setupPager builds a new adapter
        // straight from them.
        setupPager();
      }
    } else {
      resourceTabs.setVisibility(View.GONE);
      resourcePager.setVisibility(View.GONE);
    }

  }

  /**
   * Linear scan of the type ids; an empty array gives false, and a null array throws
   * NullPointerException in the for-each.
   */
  public final boolean containsType(int[] arr, int targetValue) {
    for (int s : arr) {
      if (targetValue == s) {
        return true;
      }
    }
    return false;
  }

  /**
   * Requests the flow list. The callback passes the same response to hotListener first, so the hot
   * grid is built before items is rebuilt for the tab pages; the fallback rules for a missing or
   * empty response are the same in both.
   */
  public final void loadFlows() {
    StoreHttpUtils.loadStoreData("/v1/flows", new StoreResultListener() {
      @Override
      public void onStoreResult(StoreBeanGroup result) {
        hotListener.onStoreResult(result);
        Map<StoreTypeBean, List<DbStoreBean>> bannerMap;
        Map<StoreTypeBean, List<DbStoreBean>> itemMap;
        if (result != null && result.hasStoreData()) {
          bannerMap = result.getPrimaryStoreMap();
          itemMap = result.getSecondaryStoreMap();
        } else {
          String cacheContent = PreferenceUtil
              .getString("FLOW_CACHE", "");
          if (TextUtils.isEmpty(cacheContent)) {
            cacheContent = "{\n"
                + "\t\"code\": 200,\n"
                + "\t\"message\": \"OK\",\n"
                + "\t\"data\": [{\n"
                + "\t\t\"id\": 77,\n"
                + "\t\t\"name\": \"Rainbow2\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n"
                + "\t\t\"isbanner\": 1,\n"
                + "\t\t\"banner\": \"http://cdn.photoapp.example/images/201901/103/62a2bd92cfa4fb2caace0c59eaadd46b_815x504.jpg\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/d183ea32bf001c8bbd4b38c8a0b5479c.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 378208,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 0,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.filter.plugins.rainbow\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 69,\n"
                + "\t\t\"name\": \"Hairstyle-Male\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/195c44609a63c1ddad7ad0cdf20fb9e3_815x450.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/195c44609a63c1ddad7ad0cdf20fb9e3_815x450.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/2f50ea851a257ec45a9022cba7052940_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/b26d3f57504687110fc67eb7c0f8fee2.zip\",\n"
                + "\t\t\"images\": [\"http://cdn.photoapp.example/images/201812/103/5934bb71df1f6ae740a8d8568fd9934b_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/e3eafdba1082cd7f08cde38cd9ef3a7a_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/2f382c93e75d32e161cb3c84b33ab271_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/90889df422c9df8aa05b15273c049971_640x640.png\", \"http://cdn.photoapp.example/images/201812/057/1bdcc2449d22689ba0d4d00650fd3b1e_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/3db021cdaa326e222a58e96e9d454ab6_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/5da2ca4e061c82afa182f6baaef3b593_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/797cd340c75b949e0c8910fba8fa607d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/83e295e928792a55035d21fd055577f9_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/902f68eeafecc70e1a9fcd08c2a02b6d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/ac97f093e84e46b59fe31a27fceef6c7_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/3c3e5fd3169b9edb56859a24c8061755_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/b492a947238233780476f5e96bee166d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/8cc475fe0e26b13fd32a80d35d8589e8_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/13f841ef4e6c629d166ac73f8884a7ed_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/54eee98a314a6c394fb8251efeb53aa7_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/ea10b101b5597ad64555c08b52ac851d_80x80.png\", \"http://cdn.photoapp.example/images/201901/103/4ae4b7a63d00b0746f15f99a8a8c5273_256x256.png\"],\n"
                + "\t\t\"size\": 1279927,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 1,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.sticker.hairstylemale\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 71,\n"
                + "\t\t\"name\": \"Hairstyle-Female\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/b5d455e3760efb8ee29d6af1271afa8c_815x450.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/b5d455e3760efb8ee29d6af1271afa8c_815x450.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/a1e390cf95d7bca2683cd87d70c5723b_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/0bf3fdadadbd4d4f59b6e3a3ebe04b00.zip\",\n"
                + "\t\t\"images\": [\"http://cdn.photoapp.example/images/201812/103/87ace719a6e48675238777b7df61fc6a_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/33f39759cafa8bcf7da4168a8b5fc944_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/c21a7bc173d27b4f9824fcd5fff1addc_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/2fd770293a261ec07489df780309c4b5_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/993ef9843cf05956cbce83d02f2e2de1_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/534dd6837e1fbb0d61639f04b01137ad_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/0e20ee531ac02cec293ec47de91ef89d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/d053f947e837a64bf5ea14a19849c094_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/6c6492ac14b25b31ecfbbcededf47727_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/0e8e79e4a477c7dcf59112b4f24b6210_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/0345e22f7db37c2f1720c37a0d43d0c7_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/bc6a604601d52447eb54840dd6a48d15_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/9f136b2273bbd8cbabf0bbfabd9f3990_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/9aea50331ab5429f9620aef82187f5f5_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/f4cf2b46882d650a121f66faa4ec367c_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/bbc379336ebe6ea4ea20f3773159160d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/e258a291dfc804a045ddfe7aac4dcf3a_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/25b38d726b3d83c8e1f84dff5409f529_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/cb00ca22af62a1206283e0687fdf1fef_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/1b04f48cc7a4aa3bf092ef27744fd7c3_640x640.png\"],\n"
                + "\t\t\"size\": 1863879,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 1,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.sticker.hairstylefemale\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 73,\n"
                + "\t\t\"name\": \"Beard\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/646b63ced724145c94c005b01e4ca8f8_815x450.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/646b63ced724145c94c005b01e4ca8f8_815x450.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/8d0215aa82a5dd0309029995353861be_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201901/112/9ca13bd9f668065095055a4e9db694e8.zip\",\n"
                + "\t\t\"images\": [\"http://cdn.photoapp.example/images/201812/103/c6a2935d604f7523c952776b604a32bd_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/779d6caf0b8de7e5aa716071a52e0e35_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/3ff39db25458565be7cf1172b7aeb2fd_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/8294eeebb80a8ef0cba4567341e2013d_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/5ab4e38abe85b39b4d11b697945f71b3_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/5b60542020ea7bb14ba3c00fd26c9489_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/3b9d11e74f9406848a8bca62bddf466a_640x640.png\", \"http://cdn.photoapp.example/images/201812/103/19ba672fb9c9f4cd740fa98a573cf1bc_640x640.png\"],\n"
                + "\t\t\"size\": 1126164,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 1,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 1,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.sticker.beard\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 72,\n"
                + "\t\t\"name\": \"Tattoo-4\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/130ad1900f2aeb91d4d85d1e74f6bfa9_815x450.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/130ad1900f2aeb91d4d85d1e74f6bfa9_815x450.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/7debed96fc9d3193f1e02861f9cf83d3_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/7a514ad5392c55c9873038207601c930.zip\",\n"
                + "\t\t\"images\": [\"http://cdn.photoapp.example/images/201812/103/bb0479907d83de89f54417829e0fbb10_500x500.png\", \"http://cdn.photoapp.example/images/201812/057/710650ea2152b024a0157a8633039e97_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/74385ea97ba532efff64cc869b1f261c_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/9fa42a4dcca5133ca12ba273632cc9fd_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/9e22038519f7604db5eec58211681f60_450x507.png\", \"http://cdn.photoapp.example/images/201812/103/244eacfe163a2407a47b5ee48e797d0e_500x500.png\", \"http://cdn.photoapp.example/images/201812/057/06a0dc1ac3b72801d93d9260058187c0_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/07d51d53998763a21a2aeef4f23a3b83_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/56b34639fcc8ecb2fdd192b79551e250_500x500.png\", \"http://cdn.photoapp.example/images/201812/103/dde62ff80f0890ab972c0354141e2aa2_500x500.png\"],\n"
                + "\t\t\"size\": 443863,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 1,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.sticker.tattoo2\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 70,\n"
                + "\t\t\"name\": \"Snowing\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/c439c9ceba044215537e84fa1045eef5_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/d6d6b943feca713ea0552ae07f66a4f2.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 85651,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 2,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.arsticker.xuejing\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 74,\n"
                + "\t\t\"name\": \"snow-ear\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/3ff1b81b39fa685762dd475228613cf9_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/cd8571ebad132177fc890160c683c323.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 81822,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 2,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 1,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.arsticker.xuehuaerduo\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 76,\n"
                + "\t\t\"name\": \"miaomiao\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/b49a2e1b62a689c5ac046c0d6f649026_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/33de24c35dbeea93a2475792a7940daf.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 126581,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 2,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.arsticker.miaomaio\"\n"
                + "\t}, {\n"
                + "\t\t\"id\": 75,\n"
                + "\t\t\"name\": \"lujiao-pink\",\n"
                + "\t\t\"origin\": \"http://cdn.photoapp.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n"
                + "\t\t\"effect\": \"http://cdn.photoapp.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n"
                + "\t\t\"preview\": \"http://cdn.photoapp.example/images/201812/103/5de37bbb2e8618400b50c02447821eb7_640x640.png\",\n"
                + "\t\t\"isbanner\": 0,\n"
                + "\t\t\"banner\": \"\",\n"
                + "\t\t\"icon\": \"\",\n"
                + "\t\t\"file\": \"http://cdn.photoapp.example/uploadonly/201812/112/59ccf0ed33fba25d0b3115d3053ef365.zip\",\n"
                + "\t\t\"images\": [],\n"
                + "\t\t\"size\": 97957,\n"
                + "\t\t\"type\": [{\n"
                + "\t\t\t\"id\": \"20\",\n"
                + "\t\t\t\"name\": \"Hot Effects\",\n"
                + "\t\t\t\"preview\": \"http://cdn.photoapp.example/images/201901/103/274c736ad5272053ddbc9fb4c7698ebd_200x200.png\",\n"
                + "\t\t\t\"sort\": \"1\"\n"
                + "\t\t}],\n"
                + "\t\t\"flow_type\": 2,\n"
                + "\t\t\"lock\": 0,\n"
                + "\t\t\"subscribe\": 0,\n"
                + "\t\t\"hot\": 0,\n"
                + "\t\t\"new\": 0,\n"
                + "\t\t\"package\": \"com.miritix.camera.android.arsticker.fenlujiao\"\n"
                + "\t}]\n"
                + "}";
          }

          // The fallback is parsed separately here, so in that case hotListener and this callback
          // each work on their own parsed group.
          StoreBeanGroup cachedGroup = StoreParser.parseStoreData(cacheContent);
          bannerMap = cachedGroup.getPrimaryStoreMap();
          itemMap = cachedGroup.getSecondaryStoreMap();
        }
        // Secondary-map entries go in first, so they lead the tab pages; the non-banner primary
        // entries follow. Example: secondary {X: [s1]} and primary {T: [b1 banner, n1]} give items
        // [s1, n1], with b1 held apart in bannerList.
        ArrayList<DbStoreBean> itemList = new ArrayList<>();
        ArrayList<DbStoreBean> bannerList = new ArrayList<>();
        for (List<DbStoreBean> list : itemMap.values()) {
          itemList.addAll(list);
        }

        // Same first-list-with-banners rule as in hotListener: banners are taken from only one
        // list, and every list, minus those banners, is added to itemList.
        boolean bannerLoaded = false;
        for (List<DbStoreBean> tmp : bannerMap.values()) {
          if (!bannerLoaded) {
            for (DbStoreBean storeBean : tmp) {
              if (FilterManager.containsPackage(storeBean.getPackageName())) {
                storeBean.setInstall(true);
              }
              if (storeBean.isBanner()) {
                bannerList.add(storeBean);
              }
            }
            if (bannerList.size() > 0) {
              tmp.removeAll(bannerList);
              bannerLoaded = true;
            }
          }

          itemList.addAll(tmp);
        }

        // Replaces what hotListener appended, so items ends up holding only this response's
        // non-banner entries before the tab pages are built.
        if (items.size() > 0) {
          items.clear();
        }
        items.addAll(itemList);
        buildPageTabs();
      }
    });
  }

  /**
   * Creates a new adapter on each call. The offscreen limit equals the page count, so every page
   * stays alive; for example, four types give five pages and a limit of five.
   */
  public final void setupPager() {
    resourceTabs.setVisibility(View.VISIBLE);
    resourcePager.setVisibility(View.VISIBLE);
    pagerAdapter = new FragmentTabAdapter(getBaseActivity().getSupportFragmentManager(),
        pageFragments, pageTitles);
    resourcePager.setOffscreenPageLimit(pageFragments.size());
    resourcePager.setAdapter(pagerAdapter);
    resourceTabs.setupWithViewPager(resourcePager);

    // The guide is offered only while no wallpaper request has succeeded and this page is
    // currently selected; showNewUserGuide itself also checks the stored completion flag.
    if (!wallpaperPromptShown && isSelected()) {
      showNewUserGuide();
    }
    // Without storage permission, the wallpaper request and the interstitial are skipped for now;
    // onActivityResult with 0x1002 can try them again later.
    if (ContextCompat
        .checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    // Short-circuit order matters. registerWallpaperReceiver runs only while no request has
    // succeeded, and its result is stored in the flag. The interstitial is tried only when that
    // request failed, no ad is loading, and prompts are enabled, so a successful wallpaper request
    // takes the place of the ad.
    if (!wallpaperPromptShown && !(wallpaperPromptShown = registerWallpaperReceiver())
        && !adLoading && promptEnabled) {
      tryShowInterstitial(2);
    }
  }

  /**
   * Builds a seven-step highlight guide, but only while SP_NEW_USER_GUID_COMPLETE is false. Any
   * earlier controller is dismissed first so two overlays never stack. Each step's next action
   * moves to the following index, and the last step's next action ends the guide.
   */
  public final void showNewUserGuide() {
    if (!PreferenceUtil.getBoolean("SP_NEW_USER_GUID_COMPLETE", false)) {
      if (guideController != null) {
        guideController.dismiss();
        guideController = null;
      }
      // Area around the camera button at the bottom centre of the screen
      float Vertical_top = ScreenUtil.getScreenWidth() / 2 - ScreenUtil.dpToPx(60.0F);
      float Horizontal_top = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(140.0F);
      float Vertical_bottom = ScreenUtil.getScreenWidth() / 2 + ScreenUtil.dpToPx(60.0F);
      float Horizontal_bottom = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(20.0F);
      // Example: on a 1080 by 2160 pixel screen at density 3, 60 dp is 180 px, giving left 360,
      // top 1740, right 720 and bottom 2100.
      RectF target = new RectF(Vertical_top, Horizontal_top, Vertical_bottom, Horizontal_bottom);
      // Guide style 1 with cancel allowed; the builder is tagged "listener".
      HighlightBuilder builder = Highlight.with(this);
      builder.setTag("listener");
      builder.setStyle(1);
      builder.setCancelable(true);
      builder.setOnStepChangedListener(new OnStepChangedListener() {
        @Override
        public void onStepChanged(int index) {
        }
      });

      HighlightItem item1 = HighlightItem.create();
      HighlightShape shape = HighlightShape.RECTANGLE;
      HighlightComponent highlightComponent = new HighlightComponent();
      GuideComponent guideComponent = new GuideComponent(R.layout.view_guide_simple,
          Gravity.TOP,
          2) {
        @Override
        public void onInflate(View view, GuideController guideController) {
          ((TextView) view.findViewById(R.id.tv_guid_message)).setText(cameraGuideText);
        }
      };
      highlightComponent.addComponent(guideComponent);
      // Moves to the second step. The lambda reads guideController when clicked, and that field is
      // assigned only once build returns at the end of this method.
      highlightComponent.setNextAction(v -> guideController.next(1));
      item1.setTarget(target, shape, highlightComponent.build());
      item1.setLayout(R.layout.view_guide_simple_2);
      // Every step binds the same skip handler: it dismisses the whole guide and stores the
      // completion flag, so the guide is not offered again.
      item1.setOnViewInflatedListener(new OnViewInflatedListener() {
        @Override
        public void onViewInflated(View view, GuideController guideController) {
          View jump = view.findViewById(R.id.tv_step_up);
          jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NewMainFragment.this.guideController.dismiss();
              PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
              guideShown = true;
            }
          });
        }
      });
      builder.addItem(item1);
      HighlightItem item2 = HighlightItem.create();
      // The second step highlights the tab strip view itself instead of a computed rectangle, so
      // it follows wherever the tabs are laid out.
      XTabLayout target2 = resourceTabs;
      HighlightShape shape2 = HighlightShape.RECTANGLE;
      HighlightComponent highlightComponent2 = new HighlightComponent();
      GuideComponent guideComponent2 = new GuideComponent(R.layout.view_guide_simple,
          Gravity.TOP,
          2) {
        @Override
        public void onInflate(View view, GuideController guideController) {
          TextView messageView = view.findViewById(R.id.tv_guid_message);
          messageView.setText(styleGuideText);
        }
      };
      highlightComponent2.addComponent(guideComponent2);
      highlightComponent2.setNextAction(v -> guideController.next(2));
      item2.setTarget(target2, shape2, highlightComponent2.build());
      item2.setLayout(R.layout.view_guide_simple_2);
      item2.setOnViewInflatedListener(new OnViewInflatedListener() {
        @Override
        public void onViewInflated(View view, GuideController guideController) {
          View jump = view.findViewById(R.id.tv_step_up);
          jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NewMainFragment.this.guideController.dismiss();
              PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
              guideShown = true;
            }
          });
        }
      });
      builder.addItem(item2);

      HighlightItem item3 = HighlightItem.create();
      MainFuncItem target3 = editFuncView;
      HighlightShape shape3 = HighlightShape.RECTANGLE;
      HighlightComponent highlightComponent3 = new HighlightComponent();
      // The tile steps place their message below the target and show the second finger image in
      // place of the first.
      GuideComponent guideComponent3 = new GuideComponent(R.layout.view_guide_simple,
          Gravity.BOTTOM,
          2) {
        @Override
        public void onInflate(View view, GuideController guideController) {
          TextView messageView = view.findViewById(R.id.tv_guid_message);
          messageView.setText(beautyGuideText);
          view.findViewById(R.id.giv_finger_1).setVisibility(View.GONE);
          view.findViewById(R.id.giv_finger).setVisibility(View.VISIBLE);
        }
      };
      highlightComponent3.addComponent(guideComponent3);
      highlightComponent3.setNextAction(v -> guideController.next(3));
      item3.setTarget(target3, shape3, highlightComponent3.build());
      item3.setLayout(R.layout.view_guide_simple_2);
      item3.setOnViewInflatedListener(new OnViewInflatedListener() {
        @Override
        public void onViewInflated(View view, GuideController guideController) {
          View jump = view.findViewById(R.id.tv_step_up);
          jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NewMainFragment.this.guideController.dismiss();
              PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
              guideShown = true;
            }
          });
        }
      });
      builder.addItem(item3);

      HighlightItem item4 = HighlightItem.create();
      MainFuncItem target4 = wallpaperFuncView;
      HighlightShape shape4 = HighlightShape.RECTANGLE;
      HighlightComponent highlightComponent4 = new HighlightComponent();
      GuideComponent guideComponent4 = new GuideComponent(R.layout.view_guide_simple,
          Gravity.BOTTOM,
          2) {
        @Override
        public void onInflate(View view, GuideController guideController) {
          TextView messageView = view.findViewById(R.id.tv_guid_message);
          messageView.setText(wallpaperGuideText);
          view.findViewById(R.id.giv_finger_1).setVisibility(View.GONE);
          view.findViewById(R.id.giv_finger).setVisibility(View.VISIBLE);
        }
      };
      highlightComponent4.addComponent(guideComponent4);
      highlightComponent4.setNextAction(v -> guideController.next(4));
      item4.setTarget(target4, shape4, highlightComponent4.build());
      item4.setLayout(R.layout.view_guide_simple_2);
      item4.setOnViewInflatedListener(new OnViewInflatedListener() {
        @Override
        public void onViewInflated(View view, GuideController guideController) {
          View jump = view.findViewById(R.id.tv_step_up);
          jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NewMainFragment.this.guideController.dismiss();
              PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
              guideShown = true;
            }
          });
        }
      });
      builder.addItem(item4);

      HighlightItem item5 = HighlightItem.create();
      MainFuncItem target5 = pintuFuncView;
      HighlightShape shape5 = HighlightShape.RECTANGLE;
      HighlightComponent highlightComponent5 = new HighlightComponent();
      GuideComponent guideComponent5 = new GuideComponent(R.layout.view_guide_simple,
          Gravity.BOTTOM,
          2) {
        @Override
        public void onInflate(View view, GuideController guideController) {
          TextView messageView = view.findViewById(R.id.tv_guid_message);
          messageView.setText(collageGuideText);
          view.findViewById(R.id.giv_finger_1).setVisibility(View.GONE);
          view.findViewById(R.id.giv_finger).setVisibility(View.VISIBLE);
        }
      };
      highlightComponent5.addComponent(guideComponent5);
      highlightComponent5.setNextAction(v -> guideController.next(5));
      item5.setTarget(target5, shape5, highlightComponent5.build());
      item5.setLayout(R.layout.view_guide_simple_2);
      item5.setOnViewInflatedListener(new OnViewInflatedListener() {
        @Override
        public void onViewInflated(View view, GuideController guideController) {
          View jump = view.findViewById(R.id.tv_step_up);
          jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NewMainFragment.this.guideController.dismiss();
              PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
              guideShown = true;
            }
          });
        }
      });
      builder.addItem(item5);

      HighlightItem item6 = HighlightItem.create();
      MainFuncItem target6 = hairFuncView;
      HighlightShape shape6 = HighlightShape.RECTANGLE;
      HighlightComponent highlightComponent6 = new HighlightComponent();
      GuideComponent guideComponent6 = new GuideComponent(R.layout.view_guide_simple,
          Gravity.BOTTOM,
          2) {
        @Override
        public void onInflate(View view, GuideController guideController) {
          TextView messageView = view.findViewById(R.id.tv_guid_message);
          messageView.setText(hairGuideText);
          view.findViewById(R.id.giv_finger_1).setVisibility(View.GONE);
          view.findViewById(R.id.giv_finger).setVisibility(View.VISIBLE);
        }
      };
      highlightComponent6.addComponent(guideComponent6);
      highlightComponent6.setNextAction(v -> guideController.next(6));
      item6.setTarget(target6, shape6, highlightComponent6.build());
      item6.setLayout(R.layout.view_guide_simple_2);
      item6.setOnViewInflatedListener(new OnViewInflatedListener() {
        @Override
        public void onViewInflated(View view, GuideController guideController) {
          View jump = view.findViewById(R.id.tv_step_up);
          jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NewMainFragment.this.guideController.dismiss();
              PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
              guideShown = true;
            }
          });
        }
      });
      builder.addItem(item6);

      HighlightItem item7 = HighlightItem.create();
      MainFuncItem target7 = bgFuncView;
      HighlightShape shape7 = HighlightShape.RECTANGLE;
      HighlightComponent highlightComponent7 = new HighlightComponent();
      GuideComponent guideComponent7 = new GuideComponent(R.layout.view_guide_simple,
          Gravity.BOTTOM,
          2) {
        @Override
        public void onInflate(View view, GuideController guideController) {
          TextView messageView = view.findViewById(R.id.tv_guid_message);
          messageView.setText(backgroundGuideText);
          view.findViewById(R.id.giv_finger_1).setVisibility(View.GONE);
          view.findViewById(R.id.giv_finger).setVisibility(View.VISIBLE);
        }
      };
      highlightComponent7.addComponent(guideComponent7);
      // The final step ends the guide and stores the completion flag, so it works as the finish
      // button instead of advancing.
      highlightComponent7.setNextAction(v -> {
        guideController.dismiss();
        PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
      });
      item7.setTarget(target7, shape7, highlightComponent7.build());
      item7.setLayout(R.layout.view_guide_simple_2);
      item7.setOnViewInflatedListener(new OnViewInflatedListener() {
        @Override
        public void onViewInflated(View view, GuideController guideController) {
          View jump = view.findViewById(R.id.tv_step_up);
          jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NewMainFragment.this.guideController.dismiss();
              PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
              guideShown = true;
            }
          });
        }
      });
      builder.addItem(item7);
      // Building the guide assigns the field that the step lambdas and skip handlers read.
      guideController = builder.build();
    }
  }

  /**
   * Asks the wallpaper service to start with request code 0x1001, which onActivityResult handles.
   * Only when that request succeeds does it register for the "trigger_show_open_tips" broadcast.
   * The return value reflects the request alone: an exception while registering is swallowed and
   * does not change it.
   */
  public final boolean registerWallpaperReceiver() {
    boolean requestSuccess = SystemWallpaperService.Companion.requestWallpaper(getBaseActivity(), 0x1001);
    if (requestSuccess) {
      try {
        wallpaperReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            // Unregisters itself before acting, so a repeated broadcast cannot open the page
            // twice.
            getBaseActivity().unregisterReceiver(this);
            AppLogger.logDebug("收到 壁纸服务的启动广播");
            // Waits one second before showing the wallpaper page, on the looper that delivered the
            // broadcast.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
              @Override
              public void run() {
                SystemWallPaperPage.Companion.showWallpaperPage(getBaseActivity());
              }
            }, 1000L);
          }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("trigger_show_open_tips");
        getBaseActivity().registerReceiver(wallpaperReceiver, filter);
      } catch (Exception ignored) {
      }
    }
    return requestSuccess;
  }

  /**
   * Runs only while this page is selected. It logs whether user info came back (guest flag 0 for
   * null, 1 otherwise), loads the native ad only when isAdEnabled reports false, checks for
   * updates, and starts the data chain that ends in buildPageTabs.
   */
  @Override
  public void initViews() {
    if (isSelected()) {
      StoreHttpUtils.getUserInfo(new UserInfoListener() {
        @Override
        public void onUserInfo(UserInfoBean result) {
          if (result == null) {
            AnalyticsEvents.logEventPairs("home_page_show",
                new Pair<>("is_guest_login", "0"));
          } else {
            AnalyticsEvents.logEventPairs("home_page_show",
                new Pair<>("is_guest_login", "1"));
          }
        }
      });
      if (!AdConfigManager.isAdEnabled()) {
        loadNativeAd(adCard, adContainer, "121001");
      }
      UpdateManager.getInstance().checkForUpdate(getBaseActivity());
      //开始拉取数据
      loadStoreTypes();

      AppLogger.logErrorWithTag("CAMERA_APP_AD", "Main_Native_showAd");
    }
  }

  /**
   * A null result hides the tabs and pager and stops the chain. An empty list still calls
   * loadFlows, but then buildPageTabs has no types and leaves the pages unchanged.
   */
  public void loadStoreTypes() {
    AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "loadDatas...");
    StoreHttpUtils
        .loadResourceTypes("/v1/flows/getType",
            new StoreTypeListListener() {
              @Override
              public void onStoreTypesLoaded(List<StoreTypeBean> results) {
                AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "datas.size= " + (
                    results == null ? "-1" : results.size() + ""));
                if (results == null) {
                  resourceTabs.setVisibility(View.GONE);
                  resourcePager.setVisibility(View.GONE);
                  return;
                }
                if (storeTypes.size() > 0) {
                  storeTypes.clear();
                }
                storeTypes.addAll(results);
                loadFlows();
              }
            });
  }

  /**
   * Shows a preloaded native ad when one is cached under this placement id; otherwise it requests
   * one. A cached response is shown and then the whole cache map is cleared, dropping entries for
   * other placements too. The card is made visible only once an ad is actually shown; errors are
   * only logged.
   */
  public final void loadNativeAd(ViewGroup viewGroup, RelativeLayout adContainer,
      String mainNativeAd) {
    if (adContainer == null) {
      return;
    }
    // Use a preloaded native ad if one is cached for this placement
    if (RewardAdManager.nativeAdResponses.containsKey(mainNativeAd)) {
      if (viewGroup.getVisibility() == View.GONE) {
        viewGroup.setVisibility(View.VISIBLE);
      }
      if (adContainer.getChildCount() > 0) {
        adContainer.removeAllViews();
      }
      NativerAdResponse adResponse = RewardAdManager.nativeAdResponses
          .get(mainNativeAd);
      adResponse.show(adContainer);
      RewardAdManager.nativeAdResponses.clear();
    } else {
      // Width is the screen width in dp minus 26; for example, a 360 dp wide screen asks for 334.
      AdParam param = AdParam.create()
          .setSize(
              ScreenUtil.pxToDp(ScreenUtil.getScreenWidth())
                  - 26, -2.0F)
          .build();
      NativeAd.loadAd(mainNativeAd, param,
          new NativerAdListener() {

            @Override
            public void onAdLoaded(String s,
                NativerAdResponse nativerAdResponse) {
              if (viewGroup.getVisibility() == View.GONE) {
                viewGroup.setVisibility(View.VISIBLE);
              }
              // Clears old ad views so two ads never share the container.
              if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
              }
              nativerAdResponse.show(adContainer);
              AppLogger.logErrorWithTag("CAMERA_APP_AD", "MainShowAdSuccess");
            }

            @Override
            public void onError(String s, String s1) {
              AppLogger.logErrorWithTag("CAMERA_APP_AD", "Main" + s1);
            }

            @Override
            public void onAdClicked(String s) {

            }

            @Override
            public void onAdClosed(String s) {

            }
          });
    }
  }

  /**
   * Binds every view and click handler. It must run before setupHotList and setupPager, which use
   * hotList, resourceTabs and resourcePager. The young and frame tiles are hidden here but still
   * get click handlers.
   */
  @Override
  public void initData() {
    AppLogger.logErrorWithTag("####11####", "NewMainFragment---initUI");
    scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedscrollview);
    cameraButton = rootView.findViewById(R.id.iv_home_camera);
    effectText = (TextView) rootView.findViewById(R.id.home_effect);
    editButton = rootView.findViewById(R.id.home_edit);
    rootView.findViewById(R.id.iv_crown).setOnClickListener(this);
    collageButton = rootView.findViewById(R.id.home_collage);
    beautyButton = rootView.findViewById(R.id.home_beauty);
    faceSwapButton = rootView.findViewById(R.id.home_faceSwap);
    flowText = (TextView) rootView.findViewById(R.id.home_flow);
    rootView.findViewById(R.id.iv_main_setting).setOnClickListener(this);
    galleryText = (TextView) rootView.findViewById(R.id.home_gallery);
    timeMachineButton = rootView.findViewById(R.id.home_timemachine);
    cutoutButton = rootView.findViewById(R.id.home_cutout);
    artFilterImage = (ImageView) rootView.findViewById(R.id.home_artfilter);
    hotList = (RecyclerView) rootView.findViewById(R.id.rlv_hot);
    cameraAnimation = (LottieAnimationView) rootView.findViewById(R.id.iv_home_camera_2);
    youngFuncView = (MainFuncItem) rootView.findViewById(R.id.func_one_tap_yong);
    frameFuncView = (MainFuncItem) rootView.findViewById(R.id.func_fugu_xiangkuang);
    hairFuncView = (MainFuncItem) rootView.findViewById(R.id.func_change_hair);
    bgFuncView = (MainFuncItem) rootView.findViewById(R.id.func_one_tap_change_bg);
    editFuncView = (MainFuncItem) rootView.findViewById(R.id.func_edit_pic);
    wallpaperFuncView = (MainFuncItem) rootView.findViewById(R.id.func_dynamic_wall_paper);
    pintuFuncView = (MainFuncItem) rootView.findViewById(R.id.func_pintu);
    homeTab = (RelativeLayout) rootView.findViewById(R.id.item_main_tab_home);
    galleryTab = (RelativeLayout) rootView.findViewById(R.id.item_main_tab_gallery);
    cameraButton1 = rootView.findViewById(R.id.iv_home_camera_1);
    adCard = (CardView) rootView.findViewById(R.id.viewGroup1);
    adContainer = (RelativeLayout) rootView.findViewById(R.id.adView1);
    youngFuncView.setVisibility(View.GONE);
    frameFuncView.setVisibility(View.GONE);
    resourceTabs = (XTabLayout) rootView.findViewById(R.id.tab_resource_type);
    resourcePager = (DiscoverViewPager) rootView.findViewById(R.id.tab_resource_pager);
    rootContainer = (ConstraintLayout) rootView.findViewById(R.id.root_container);
    cameraButton.setOnClickListener(this);
    effectText.setOnClickListener(this);
    editButton.setOnClickListener(this);
    collageButton.setOnClickListener(this);
    beautyButton.setOnClickListener(this);
    faceSwapButton.setOnClickListener(this);
    flowText.setOnClickListener(this);
    galleryText.setOnClickListener(this);
    cutoutButton.setOnClickListener(this);
    timeMachineButton.setOnClickListener(this);
    youngFuncView.setOnClickListener(this);
    frameFuncView.setOnClickListener(this);
    hairFuncView.setOnClickListener(this);
    bgFuncView.setOnClickListener(this);
    editFuncView.setOnClickListener(this);
    wallpaperFuncView.setOnClickListener(this);
    pintuFuncView.setOnClickListener(this);
    homeTab.setOnClickListener(this);
    galleryTab.setOnClickListener(this);
    cameraButton1.setOnClickListener(this);
    rootView.findViewById(R.id.home_artfilter_layout).setOnClickListener(this);
    hotList.setFocusable(false);
    // Asks the pager for a new layout pass whenever a page is selected.
    resourcePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        resourcePager.requestLayout();
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    // A tab click moves the pager with a smooth scroll; setupPager also links the tabs to the
    // pager.
    resourceTabs.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(XTabLayout.Tab tab) {
        resourcePager.setCurrentItem(tab.getPosition(), true);
      }

      @Override
      public void onTabUnselected(XTabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(XTabLayout.Tab tab) {

      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Passes each package install or uninstall event to every registered receiver, which are the
   * grid adapters and banner headers added by setupHotList.
   */
  @Override
  public void onEvent(String packageName, boolean flag, boolean installOrUninstall) {
    for (StoreStateListener listener : listeners) {
      listener.StateChange(packageName, flag, installOrUninstall);
    }
  }

  /**
   * Repeated fast clicks on the same view id are dropped. The settings button works without any
   * permission; every other action needs WRITE_EXTERNAL_STORAGE, and without it the click only
   * requests the storage permissions with request code 0. The numbers passed to GalleryActivity
   * and setCameraType select its mode, and 10002 is the result code used for these screens.
   */
  @Override
  public void onClick(View v) {
    if (ClickUtil.isFastClick(v.getId())) {
      return;
    }
    if (v.getId() == R.id.iv_main_setting) {
      AnalyticsEvents.logEventPairs("set_up_button_click");
      Intent intent = new Intent(getBaseActivity(), AboutActivity.class);
      getBaseActivity().startActivityForResult(intent, 10002);
    } else if (ContextCompat
        .checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {

      if (v.getId() == R.id.item_main_tab_home) {
        AnalyticsEvents.logEventPairs("home_click");
      } else if (v.getId() == R.id.item_main_tab_gallery
          || v.getId() == R.id.home_gallery) {
        AnalyticsEvents.logEventPairs("photo_album_click");

        GalleryActivity
            .startGalleryForResultActivity(getActivity(), 0,
                10002);
      } else if (v.getId() == R.id.iv_home_camera || v.getId() == R.id.iv_home_camera_1
          || v.getId() == R.id.iv_home_camera_2) {
        // The camera buttons do not open the camera directly; they ask the host activity to check
        // camera permission first.
        HomeActivity activity = (HomeActivity) getBaseActivity();
        if (activity != null) {
          activity.checkCameraPermissons(true);
        }
      } else if (v.getId() == R.id.home_collage) {
        AnalyticsEvents.logEventPairs("fun_puzzle_click");
        GalleryActivity
            .startGalleryForResultActivity(getActivity(), 30,
                10002);
      } else if (v.getId() == R.id.home_beauty) {
        GalleryActivity.startGalleryForResultActivity(getActivity(),
            3, 10002);
      } else if (v.getId() == R.id.home_timemachine) {
        HomeActivity activity = (HomeActivity) getBaseActivity();
        // Camera type 35 is set before the permission check so that the camera opens in that mode.
        if (getBaseActivity() != null) {
          activity.setCameraType(35);
          activity.checkCameraPermissons(true);
        }
      } else if (v.getId() == R.id.home_cutout) {
        AnalyticsEvents.logEventPairs("change_background_with_one-click_click");
        // The cutout button shares its unlock key, and its analytics event, with the background
        // tile.
        requestUnlock(
            "ONETAP_FUNC_UNLOCK_CHANGE_BG");
      } else if (v.getId() == R.id.home_faceSwap) {
        HomeActivity activity = (HomeActivity) getBaseActivity();
        if (activity != null) {
          activity.setCameraType(40);
          activity.checkCameraPermissons(true);
        }
      } else if (v.getId() == R.id.home_flow) {
        AnalyticsEvents.logEventPairs("dynamic_wallpaper_click");
        GalleryActivity
            .startGalleryForResultActivity(getBaseActivity(), 32,
                10002);
      } else if (v.getId() == R.id.home_artfilter_layout) {
        // When the A/B flag is on, art filter opens the gallery in mode 36; otherwise it opens the
        // camera with type 39.
        if (ABTestConfig.getInstance().isEnabled()) {
          GalleryActivity
              .startGalleryForResultActivity(getBaseActivity(), 36,
                  10002);
        } else {
          HomeActivity activity = (HomeActivity) getBaseActivity();
          if (activity != null) {
            activity.setCameraType(39);
            activity.checkCameraPermissons(true);
          }
        }
      } else if (v.getId() == R.id.home_edit) {
        AnalyticsEvents.logEventPairs("landscaping_pictures_click");
        GalleryActivity
            .startGalleryForResultActivity(getActivity(), 1,
                10002);
      } else if (v.getId() == R.id.iv_crown) {
        SubscribeActivity.startActivity(getBaseActivity(), -1);
      } else if (v.getId() == R.id.func_one_tap_yong) {
        requestUnlock(
            "ONETAP_FUNC_UNLOCK_YOUNG");
      } else if (v.getId() == R.id.func_fugu_xiangkuang) {
        requestUnlock(
            "ONETAP_FUNC_UNLOCK_PHOTO_FRAME");
      } else if (v.getId() == R.id.func_change_hair) {
        AnalyticsEvents.logEventPairs("change_hairstyle_click");
        requestUnlock(
            "ONETAP_FUNC_UNLOCK_CHANGE_HAIR");
      } else if (v.getId() == R.id.func_one_tap_change_bg) {
        AnalyticsEvents.logEventPairs("change_background_with_one-click_click");
        requestUnlock(
            "ONETAP_FUNC_UNLOCK_CHANGE_BG");
      } else if (v.getId() == R.id.func_edit_pic) {
        AnalyticsEvents.logEventPairs("landscaping_pictures_click");
        GalleryActivity
            .startGalleryForResultActivity(getActivity(), 1,
                10002);

      } else if (v.getId() == R.id.func_dynamic_wall_paper) {
        AnalyticsEvents.logEventPairs("dynamic_wallpaper_click");
        GalleryActivity
            .startGalleryForResultActivity(getBaseActivity(), 32,
                10002);
      }
      else if (v.getId() == R.id.func_pintu) {
        AnalyticsEvents.logEventPairs("fun_puzzle_click");
        GalleryActivity.startGalleryForResultActivity(getActivity(),
            30, 10002);
      }
    } else {
      ActivityCompat.requestPermissions(getBaseActivity(), HomeActivity.storagePermissons,
          0);
    }
  }

  /**
   * Opens the feature at once when isAdEnabled reports true or the unlock key is already stored as
   * true. Otherwise it logs a popup event for the hair and background keys and shows the unlock
   * dialog. Closing that dialog also calls openUnlockedGallery, so the gallery still opens after a
   * close.
   */
  public final void requestUnlock(String unlockKey) {
    if (AdConfigManager.isAdEnabled() || PrefsUtil.getBoolean(unlockKey, false)) {
      openUnlockedGallery(unlockKey);
    } else {
      if ("ONETAP_FUNC_UNLOCK_CHANGE_HAIR".equals(unlockKey)) {
        AnalyticsEvents.logEventPairs("change_hairstyle_pop_show");
      } else if ("ONETAP_FUNC_UNLOCK_CHANGE_BG".equals(unlockKey)) {
        AnalyticsEvents.logEventPairs("change_background_with_one-click_pop_show");
      }
      AppDialogs
          .showOneTapFuncDialog(getBaseActivity(), unlockKey, new UnlockDialogCallback(this, unlockKey),
              new AppDialogs.OneTapCloseListener() {
                @Override
                public void onClose(String key) {
                  if ("ONETAP_FUNC_UNLOCK_CHANGE_HAIR".equals(unlockKey)) {
                    AnalyticsEvents.logEventPairs("change_hairstyle_pop_close_click");
                  } else if ("ONETAP_FUNC_UNLOCK_CHANGE_BG".equals(unlockKey)) {
                    AnalyticsEvents.logEventPairs("change_background_with_one-click_pop_close_click");
                  }
                  openUnlockedGallery(unlockKey);
                }
              });
    }

  }

  /**
   * For the background, hair and frame keys, it opens the gallery only when buildPageTabs has
   * filled the matching static list, and it clears that category's selected item first so no
   * earlier choice carries over. The young key needs no list. Any other key does nothing. Each
   * branch uses result code 20001.
   */
  public final void openUnlockedGallery(String type) {
    if ("ONETAP_FUNC_UNLOCK_CHANGE_BG".equals(type)) {
      if (changeBgItems != null) {
        changeBgItem = null;
        GalleryActivity.startGalleryForResultActivity(getBaseActivity(),
            37, 20001);
      }
    } else if ("ONETAP_FUNC_UNLOCK_CHANGE_HAIR".equals(type)) {
      if (changeHairItems != null) {
        changeHairItem = null;
        GalleryActivity.startGalleryForResultActivity(getBaseActivity(),
            50,
            20001);
      }
    } else if ("ONETAP_FUNC_UNLOCK_PHOTO_FRAME".equals(type)) {
      if (photoFrameItems != null) {
        photoFrameItem = null;
        GalleryActivity.startGalleryForResultActivity(getBaseActivity(),
            51,
            20001);
      }
    } else if ("ONETAP_FUNC_UNLOCK_YOUNG".equals(type)) {
      GalleryActivity
          .startGalleryForResultActivity(getBaseActivity(), 52,
              20001);
    }
  }

  public SubscribeDialog getSubscriptionManager() {
    return subscriptionManager;
  }

  /**
   * Returns early until initData has bound hotList. The grid has two columns. A header is added
   * only when the list is non-empty, and the span lookup follows bannerHeader, which may be left
   * from an earlier call. Each call adds another item decoration and registers more state
   * listeners.
   */
  public final void setupHotList(ArrayList<DbStoreBean> list) {
    if (hotList == null) {
      return;
    }
    HomeFlowAdapter flowAdapter = new HomeFlowAdapter(getBaseActivity(), items, this);
    if (list.size() > 0) {
      bannerHeader = new HomeBannerHeaderView(getBaseActivity(), this);
      bannerHeader.setData(list);
      flowAdapter.setHeaderView(bannerHeader);
      this.listeners.add(bannerHeader);
    }
    // Two vertical columns; GridSpanSizeLookup gets the manager so that the header row can be
    // given its own span size.
    GridLayoutManager manager = new GridLayoutManager(getBaseActivity(), 2, RecyclerView.VERTICAL, false);
    if (bannerHeader != null) {
      GridSpanSizeLookup lookup = new GridSpanSizeLookup(manager);
      manager.setSpanSizeLookup(lookup);
    }

    hotList.setLayoutManager(manager);
    // Told whether a header exists, so the spacing can account for the header row.
    hotList.addItemDecoration(new GridSpacingItemDecoration(list.size() > 0));
    this.listeners.add(flowAdapter);
    hotList.setAdapter(flowAdapter);
    hotList.setNestedScrollingEnabled(false);
  }

  /**
   * Only normal stickers open the detail screen; AR stickers, filters and other types do nothing
   * on a plain click.
   */
  @Override
  public void onItemClick(DbStoreBean item) {
    if (item != null) {
      ResourceType resourceType = StoreUtil
          .getResourceType(item.getPackageName());
      if (resourceType == ResourceType.NORMAL_STICKER) {
        StickerDetailActivity.startActivityForResult(getBaseActivity(), item, 1, 2);
      } else if (resourceType == ResourceType.AR_STICKER) {
      } else if (resourceType == ResourceType.FILTER) {

      }
    }
  }

  /**
   * When entrance 1 has details enabled, AR stickers are applied through the host activity,
   * filters open an apply dialog, and normal stickers open the gallery in mode 5 with the type
   * value and package. Otherwise the item opens in the store. The full-screen filter dialog hides
   * the bottom UI again when it is dismissed.
   */
  @Override
  public void onItemApply(DbStoreBean item) {
    if (item != null) {
      ResourceType resourceType = StoreUtil
          .getResourceType(item.getPackageName());
      if (StoreUtil.EntranceType.isDetailEnabled(1)) {
        if (resourceType == ResourceType.AR_STICKER) {
          HomeActivity activity = (HomeActivity) getActivity();
          if (activity != null) {
            activity.applyHotAR(-10, item.getPackageName(), false);
          }
          EventTracker.trackEventLabel(CameraApp.getApplication(), "ARStickerApply",
              item.getPackageName());
        } else if (resourceType == ResourceType.FILTER) {
          EventTracker.trackEventLabel(CameraApp.getApplication(), "ShopFilterApply",
              item.getPackageName());
          if (StoreUtil.EntranceType.isFullScreen(1)) {
            StoreApplyDialog applyDialog = new StoreApplyDialog(getBaseActivity());
            applyDialog.showApply(item.getPackageName(), null);
            applyDialog.setHotApply(true);
            applyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                getBaseActivity().hideBottomUIMenu();
              }
            });
          } else {
            StoreApplyDialog applyDialog = new StoreApplyDialog(getBaseActivity());
            applyDialog.showApply(item.getPackageName(), null);
          }
        } else if (resourceType == ResourceType.NORMAL_STICKER) {
          EventTracker.trackEventLabel(CameraApp.getApplication(), "StickerApply",
              item.getPackageName());
          GalleryActivity.startGalleryForResultActivity(getBaseActivity(),
              5, resourceType.getValue(),
              item.getPackageName(), 10002);
        }
      } else {
        StoreUtil.openStoreItem(getBaseActivity(), item.getPackageName());
      }
    }
  }

  /**
   * Clears allItems, then appends every list in the map's iteration order. allItems must already
   * exist; hotListener creates it just before this call.
   */
  public final void applyItemMap(Map<StoreTypeBean, List<DbStoreBean>> itemMap) {
    allItems.clear();
    for (List<DbStoreBean> list : itemMap.values()) {
      allItems.addAll(list);
    }
  }

  /**
   * Called with request code 0x1001 for the wallpaper result: -1, the value of Activity.RESULT_OK,
   * counts as accepted, and the service is told either way before an interstitial is tried.
   * Request code 0x1002 repeats the setupPager rule, trying a wallpaper request first and the
   * interstitial only if that request fails. Other codes do nothing.
   */
  public void onActivityResult(int requestCode, int resultCode) {
    if (requestCode == 0x1001) {
      AppLogger.logDebug("发起壁纸结果回调 onActivityResult resultCode = " + resultCode);
      boolean wallpaperAccepted = resultCode == -1;
      SystemWallpaperService.Companion.notifyWallpaperResult(CameraApp.sApp, wallpaperAccepted);

      if (!adLoading && promptEnabled) {
        tryShowInterstitial(2);
      }
    } else if (requestCode == 0x1002 && !wallpaperPromptShown
        && !(wallpaperPromptShown = registerWallpaperReceiver()) && !adLoading && promptEnabled) {
      tryShowInterstitial(2);
    }
  }

  /**
   * Checks in order: it returns when isAdEnabled reports true, then until the guide has been
   * completed. It then resets the count on a new day and stops at the daily limit from
   * remotMaxTimes, which defaults to 3. Example: with 3 ads shown today and the default limit, it
   * only logs and returns; with 2 shown, it loads. The type changes only the analytics labels.
   */
  public final void tryShowInterstitial(int type) {
    if (AdConfigManager.isAdEnabled()) {
      return;
    }
    if (!PreferenceUtil.getBoolean("SP_NEW_USER_GUID_COMPLETE", false)){
      return;
    }
    AppLogger.logDebug("首页展示插屏 = " + type);
    checkAdDate();
    int count = PrefsUtil.getInt("MainAdTimes", 0);
    int maxTime = PrefsUtil.getInt("remotMaxTimes", 3);
    if (count >= maxTime) {
      // Types 2 and 3 log different labels for a refused request; any other type logs nothing.
      if (type == 2){
        AnalyticsEvents.logEventPairs(
            "ad_request", new Pair<>(
                "app_inside_ad_request",
                "冷启动插屏广告发起失败次数超限" + type)
        );
      }else if (type == 3){
        AnalyticsEvents.logEventPairs(
            "ad_request", new Pair<>(
                "app_inside_ad_request",
                "热启动插屏广告发起失败次数超限" + type)
        );
      }
      return;
    }
    loadInterstitialAd("110001", type);
  }

  /**
   * Sets adLoading first so callers skip new requests while this one is pending. The width is the
   * screen width in pixels minus 100; for example, 1080 gives 980.
   */
  public final void loadInterstitialAd(String placementId, final int type) {
    adLoading = true;
    int width = ScreenUtil.getScreenWidth(getBaseActivity()) - 100;
    AdParam param = AdParam.create()
        .setSize(width, -2.0F)
        .build();
    if (type == 2){
      AnalyticsEvents.logEventPairs(
          "ad_request", new Pair<>(
              "app_inside_ad_request",
              "冷启动插屏广告请求")
      );
    }else if (type == 3){
      AnalyticsEvents.logEventPairs(
          "ad_request", new Pair<>(
              "app_inside_ad_request",
              "热启动插屏广告请求")
      );
    }
    InterstitialAd.loadAd(placementId, param, new InterstitialAdListener() {
      @Override
      public void onAdLoaded(String s, InterstitialAdResponse interstitialAdResponse) {
        // If the activity is finishing, the ad is not shown and the flags and count are left
        // unchanged.
        if (ActivityUtil.isActivityFinishing(getBaseActivity())){
          return;
        }
        interstitialAdResponse.show();
        promptEnabled = false;
        adLoading = false;
        // The daily count goes up only after an ad is actually shown, so failed loads do not use
        // up the limit.
        int count = PrefsUtil.getInt("MainAdTimes", 0);
        PrefsUtil.putInt("MainAdTimes",count + 1);
        if (type == 2){
          AnalyticsEvents.logEventPairs(
              "ad_show", new Pair<>(
                  "app_inside_ad_show",
                  "冷启动插屏广告展示")
          );
        }else if (type == 3){
          AnalyticsEvents.logEventPairs(
              "ad_show", new Pair<>(
                  "app_inside_ad_show",
                  "热启动插屏广告展示")
          );
        }
      }

      @Override
      public void onError(String s, String s1) {
        AppLogger.logError(s + "----" + s1);
        // After a failed load, prompts are enabled again and adLoading is cleared, so a later
        // trigger can retry.
        promptEnabled = true;
        adLoading = false;
      }

      @Override
      public void onAdClosed(String s) {
        // Closing the ad enables prompts again; adLoading was already cleared when the ad was
        // shown.
        promptEnabled = true;
      }

      @Override
      public void onAdClicked(String s) {
      }
    });
  }

  public void onPageEvent(int event) {
  }

}
