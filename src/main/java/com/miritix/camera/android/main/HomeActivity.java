/*
 * Hosts a two-page swipe pager whose page 0 is the home feed fragment and page 1 the camera
 * control fragment, choosing the start page from intent extras and gating the camera page behind
 * runtime permissions. onCreate reads the launch extras into cameraType and pageId, reuses any
 * fragments the fragment manager already holds, hands both to a HomePagerAdapter and then calls
 * openCameraOrHome, while onStart re-checks storage and camera permissions on every start. Prompt
 * results come back through onRequestPermissionsResult under request code 10003 or 10004, and
 * either move to the camera page, run resource preloading, or show a rationale or settings dialog.
 * Resource install, delete and video-watch callbacks are forwarded to one or both fragments.
 */
package com.miritix.camera.android.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.beauty.hair.utils.HairResourceHelper;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.base.HomeCallbacks;
import com.miritix.camera.android.main.base.HomePagerAdapter;
import com.miritix.camera.android.main.dialog.AppDialogs;
import com.miritix.camera.android.main.ui.NewMainFragment;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.shoot.fragment.BaseShootFragment;
import com.miritix.camera.android.ui.ControlScrollViewPager;
import com.miritix.camera.android.util.ActivityUtil;
import com.miritix.camera.android.util.PermissionSettingsUtil;
import com.miritix.camera.android.util.PreferenceUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class HomeActivity extends ResourceInistallBaseActivity implements
        HomeCallbacks {
    /**
     * Static flag set true at the end of every onCreate, including the unsupported-device branch,
     * and cleared in onDestroy.
     */
    public static boolean hasHome = false;

    /**
     * PAGE_CAMERA is used directly as the pager index of the camera page, and PAGE_CAMERA - 1 (0)
     * as the home page index; PAGE_HOME is only compared against the page id extra, never used as
     * an index.
     */
    public static final int PAGE_CAMERA = 1;
    public static final int PAGE_HOME = 2;
    public static final String EXTRA_PAGE_ID = "extra_page_id";
    public static final String IS_COUNTRY = "isCountry";
    public static final String COUNTRY_FILE_VER = "country_file_ver";

    public static final String[] phonePermissons = new String[]{Manifest.permission.READ_PHONE_STATE};

    public static final String[] storagePermissons = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] cameraPermissons = new String[]{Manifest.permission.CAMERA};
    /**
     * Storage and camera together, checked by checkAllPermissons under request code 10004, whose
     * result handler only treats a storage denial as a failure.
     */
    public static final String[] allPermissons = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Request codes matched in onActivityResult to route results to the control or home fragment.
     */
    public static final int RESTART_REQUEST_CODE = 10002;
    public static final int STORE_FILTER_REQUEST_CODE = 10001;
    public static final int STORE_ARSTICKER_REQUEST_CODE = 10005;

    public static final String EXTRA_ARTYLE_ID = "extra_artyle_id";
    /**
     * Default for EXTRA_ARTYLE_ID, so it only appears when the launch intent carries no style id;
     * the startActivity overloads always put one, at least -1.
     */
    public static final int STORE_IN_TYPE = -2;

    public ControlFragment controlFragment;
    public NewMainFragment homeFragment;
    /**
     * Built in onCreate as home then control, so list index equals pager position; onPageSelected
     * and onPageScrollStateChanged rely on that.
     */
    public List<BaseShootFragment> fragments;

    public ControlScrollViewPager mVpMain;
    public View splashLayout;
    public int cameraType;
    public int pageId;
    /**
     * True between onResume and onPause.
     */
    public boolean isFront = false;
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet, which makes the
     * first press always show the toast.
     */
    public long lastBackPressTime = 0;

    /**
     * Delegates with styleId -1, and further down with funcid -1, so onCreate reads cameraType as
     * -1 unless a function id is given.
     */
    public static void startActivity(Activity activity, String artiPkg, StoreTypeBean storeTypeBean) {
        startActivity(activity, -1, artiPkg, storeTypeBean);
    }

    public static void startActivity(Activity activity, int styleId, String pkgname,
                                     StoreTypeBean storeType) {
        startActivity(activity, styleId, pkgname, storeType, -1);
    }

    /**
     * Every startActivity overload ends here. A non-null pkgname makes onCreate queue a pending
     * filter on the control fragment and force the camera type to 5 unless funcid is 102.
     */
    public static void startActivity(Activity activity, int styleId, String pkgname,
                                     StoreTypeBean storeType, int funcid) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(EXTRA_ARTYLE_ID, styleId);
        intent.putExtra("extra_artyle_pkgname", pkgname);
        intent.putExtra("EXTRA_STORE_TYPE_BEAN", storeType);
        intent.putExtra("fuction_id", funcid);
        AppLogger.logInfo("TAG", "---------------------startActivity:" + pkgname);
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, int styleId, String pkgname) {
        startActivity(activity, styleId, pkgname, null);
    }

    /**
     * Launcher category plus NEW_TASK and RESET_TASK_IF_NEEDED, so the page id is delivered the
     * way a launcher start would be.
     */
    public static void startActivityForRecommend(Activity activity, int pageId) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        activity.startActivity(intent);
    }

    /**
     * With SINGLE_TOP and CLEAR_TOP, an instance already in the task is brought to the top and
     * gets the page id through onNewIntent instead of onCreate.
     */
    public static void startActivityWithSingleTop(Activity activity, int pageId) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The function id becomes cameraType, which otherIn and openCameraOrHome use to decide
        // whether to open on the camera page.
        cameraType = getIntent().getIntExtra("fuction_id", -1);
        // 36 is remapped to 39 before any other read, so otherIn, which lists 36 but not 39, sees
        // a non-other type and openCameraOrHome takes its first branch.
        if (cameraType == 36) {
            cameraType = 39;
            EventTracker.trackEvent(this, "ArtFilterCamEnt");
        }

        int id = getIntent().getIntExtra(EXTRA_ARTYLE_ID, STORE_IN_TYPE);
        String pkgname = getIntent().getStringExtra("extra_artyle_pkgname");
        pageId = getIntent().getIntExtra(EXTRA_PAGE_ID, -1);

        // 首次订阅弹框
        if (!otherIn() && !VipUtil.isVip() && id == STORE_IN_TYPE) {
            // Only for a launch without a style id, from a type that otherIn rejects, by a non-VIP
            // user.
            PreferenceUtil.putBoolean(this, "frist_subs_show", false);
        }
        setContentView(R.layout.activity_main);
        EventTracker.trackEvent(this, "HomepageEnt");

        // Reuses fragments the fragment manager already holds, so the pager does not get a second
        // copy of each; delegates and the activity reference are set again below on whichever
        // instances end up used.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                if (fragment instanceof ControlFragment)
                    controlFragment = (ControlFragment) fragment;
                else if (fragment instanceof NewMainFragment)
                    homeFragment = (NewMainFragment) fragment;
            }
        }
        fragments = new ArrayList<>();
        //Observe the GlEs supported state of this device.
        if (isGlEs2Supported(this)) {
            if (null == controlFragment) {
                controlFragment = new ControlFragment();
            }

            controlFragment.setControllerDelegate(this);
            // A type of -1 is sent to the fragment as 100, while the cameraType field itself stays
            // -1.
            controlFragment.setSourceType(cameraType == -1 ? 100 : cameraType);
            controlFragment.setBaseActivity(this);

            if (pkgname != null) {
                // Example: a launch with a package name and no function id turns -1 into 5; 5 is
                // in otherIn, so openCameraOrHome goes through checkCameraPermissons rather than
                // selecting home.
                cameraType = cameraType == 102 ? cameraType : 5;
                controlFragment.setSourceType(cameraType);
                controlFragment.applyPendingFilter(id, pkgname);
            }
            if (null == homeFragment) {
                homeFragment = new NewMainFragment();
            }
            // Receives cameraType after the package-name override above.
            homeFragment.onPageEvent(cameraType);
            homeFragment.setControllerDelegate(this);
            homeFragment.setBaseActivity(this);

            // Order sets pager positions: home at 0, control at 1.
            fragments.add(homeFragment);
            fragments.add(controlFragment);

            mVpMain = (ControlScrollViewPager) findViewById(R.id.vp_home);

            splashLayout = findViewById(R.id.splash_layout);

            HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
            mVpMain.setAdapter(adapter);

            mVpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Selects the fragment at the new position and deselects only the others that
                    // report themselves selected, so at most one stays selected.
                    BaseShootFragment baseShootFragment;
                    for (int i = 0; i < getFragments().size(); i++) {
                        baseShootFragment = getFragments().get(i);
                        if (i == position) {
                            baseShootFragment.select();
                        } else {
                            if (baseShootFragment.isSelected()) {
                                baseShootFragment.deselect();
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING; the event fires only when a drag
                    // starts from a page other than the control fragment.
                    Fragment mFragment = (Fragment) getFragments().get(mVpMain.getCurrentItem());
                    if (1 == state && !(mFragment instanceof ControlFragment)) {
                        EventTracker.trackEvent(HomeActivity.this, "SlideToCamera");
                    }
                }
            });

            // OpenCV failing to load is only logged; startup continues.
            if (!OpenCVLoader.initDebug()) {
                if (AppLogger.isLoggingEnabled()) {
                    AppLogger.logDebugWithTag("OpenCVLoader", "Opencv is not enable for this devices!");
                }
            }

            // With auto false no prompt is shown; if camera permission is missing the pager stays
            // on its default first page, the home fragment.
            openCameraOrHome(false);


            //check all permissions again
            if (!requestPermission(allPermissons, 0, false)) {
                showPermissionGuide();
            }
        } else {
            // ShowMessage
            if (!isFinishing()) {
                // The dialog's only button finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.not_supported))
                        .setNegativeButton(getResources().getString(R.string.close_app),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }
        hasHome = true;
    }

    /**
     * Read from within the anonymous page listener.
     */
    private List<BaseShootFragment> getFragments() {
        return fragments;
    }

    /**
     * 打开相机 或者 HOME
     */
    public final void openCameraOrHome(boolean m) {
        // Outside the otherIn types only 39 heads for the camera page, anything else (including
        // -1) selects home. Inside them, 102 with the home page id selects home and the rest head
        // for the camera. m is passed as auto, so true prompts for a missing camera permission and
        // the page switch then happens in onRequestPermissionsResult.
        if (!otherIn()) {
            if (cameraType == 39) {
                setCameraType(cameraType);
                checkCameraPermissons(m);
            } else {
                homeFragment.select();
            }
        } else {//other function
            if (cameraType != -1) {
                if (cameraType == 102 && pageId == PAGE_HOME) {
                    homeFragment.select();
                } else {
                    if (cameraType == 39)
                        setCameraType(cameraType);
                    checkCameraPermissons(m);
                }
            } else {
                homeFragment.select();
            }
        }
    }

    /**
     * 核查所有权限是否授予
     */
    public void checkAllPermissons(boolean auto) {
        // When both are already granted, hides the bottom menu, preloads resource data and starts
        // the hair model copy; with auto true a missing permission is requested under 10004 and
        // the same three steps run in the result handler.
        if (requestPermission(allPermissons, 10004, auto)) {
            hideBottomUIMenu();
            ResourceDatabase.preloadResources();
            HairResourceHelper.copyHairModelAsync();
        }
    }

    /**
     * 核查相机权限是否授予
     */
    public void checkCameraPermissons(boolean auto) {
        // Switches to index 1 only when the camera permission is already held; otherwise an auto
        // request finishes in the 10003 branch of onRequestPermissionsResult.
        if (requestPermission(cameraPermissons, 10003, auto))
            mVpMain.setCurrentItem(PAGE_CAMERA);
    }

    @Override
    public void onResume() {
        super.onResume();
        // hideBottomUIMenu is inherited, and also runs after permissions are granted and before
        // hot AR is applied.
        hideBottomUIMenu();
        isFront = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // No prompt from here; the preload steps run again on each start once both permissions are
        // held.
        checkAllPermissons(false);
    }

    public void setCameraType(int type) {
        cameraType = type;
        // Only 39, 40 and 35 reach the control fragment; any other value just updates the field
        // used by otherIn and openCameraOrHome.
        if (controlFragment != null && (type == 39 ||
                type == 40 ||
                type == 35)) {
            controlFragment.setSourceType(cameraType);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int length;
        List<String> temps;

        // grantResults is empty when the request was interrupted; both branches then do nothing.
        if (requestCode == 10004) {
            length = grantResults.length;
            if (length > 0) {
                temps = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        temps.add(permissions[i]);
                    }
                }
                // Matches against the joined list text, so any entry containing
                // WRITE_EXTERNAL_STORAGE counts. Example: storage granted, camera denied leaves a
                // list without storage, so the else branch preloads and openCameraOrHome(true)
                // asks for the camera again under 10003.
                if (!temps.isEmpty() && temps.toString().contains
                        ("WRITE_EXTERNAL_STORAGE")) {
                    // After a denial, a true rationale means the system will still prompt, so the
                    // in-app dialog re-requests; false means it will not, so only the settings
                    // dialog can help.
                    if (shouldShowRequestPermissionRationale(storagePermissons[0])) {
                        showDialog(Arrays.asList(storagePermissons));
                    } else {
                        showSettingsDialog(Arrays.asList(storagePermissons));
                    }
                } else {
                    hideBottomUIMenu();
                    ResourceDatabase.preloadResources();
                    HairResourceHelper.copyHairModelAsync();
                    openCameraOrHome(true);
                    if (null != homeFragment) {
                        // Passes 4098 and 0 to the home fragment's own result handler before
                        // loading store types.
                        homeFragment.onActivityResult(4098, 0);
                        //预下载资源
                        homeFragment.loadStoreTypes();
                    }
                }
            }
        } else if (requestCode == 10003) {
            length = grantResults.length;
            if (length > 0) {
                temps = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        temps.add(permissions[i]);
                    }
                }
                // Every camera-path permission granted switches to index 1.
                if (temps.isEmpty()) {
                    mVpMain.setCurrentItem(PAGE_CAMERA);
                } else {

                    final List<String> isNoNotices = new ArrayList<String>();
                    final List<String> permissionList = new ArrayList<String>();
                    // isNoNotices collects denials the system can still prompt for; permissionList
                    // collects the rest.
                    for (String item : temps) {
                        if (shouldShowRequestPermissionRationale(item)) {
                            isNoNotices.add(item);
                        } else {
                            permissionList.add(item);
                        }
                    }

                    // Re-askable denials take priority; the settings dialog appears only when no
                    // denied permission can be asked again.
                    if (!isNoNotices.isEmpty()) {
                        showDialog(isNoNotices);
                    } else {
                        //设置打开按钮的弹框（记录音频，相机拒绝同时勾选不再提醒）
                        showSettingsDialog(permissionList);
                    }
                }
            }
        }
    }

    /**
     * Skips when a previous permission dialog is still showing or the activity is finishing. The
     * positive button re-requests the same permissions under 10004 if storage is among them, else
     * 10003, so the answer returns to the matching branch of onRequestPermissionsResult.
     */
    public void showDialog(final List<String> permissions) {

        if (permissionDialog != null && permissionDialog.isShowing()) return;
        if (isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                CameraApp.getApplication().getText(R.string.home_check_app_per));
        builder.setPositiveButton(CameraApp.getApplication().getText
                        (R.string.home_open_per),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (permissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
                            ActivityCompat.requestPermissions(HomeActivity.this,
                                    permissions.toArray(new String[permissions.size()]), 10004);
                        } else {
                            ActivityCompat.requestPermissions(HomeActivity.this, permissions.toArray(new String
                                    [permissions.size()]), 10003);
                        }

                    }
                });
        if (permissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
            builder.setNegativeButton(CameraApp.getApplication().getText
                            (R.string.notifi_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
        } else {
            builder.setNegativeButton(CameraApp.getApplication().getText
                            (R.string.notifi_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        permissionDialog = builder.create();
        // Not cancelable, so back or an outside touch cannot close it; only its two buttons can.
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    /**
     * Holds the last dialog built by showDialog so the next call can see whether it is still open.
     */
    public AlertDialog permissionDialog;

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower, so
     * 0x20000 is 2.0; for example 0x30000 (3.0) passes and 0x10001 (1.1) fails. A null
     * ActivityManager reports unsupported.
     */
    public final boolean isGlEs2Supported(Context context) {
        //从内存管理类获取systemservice
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //Get the configurationInfo object
        if (null != activityManager) {
            ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            return configurationInfo.reqGlEsVersion >= 0x20000; //0x20000 equals GLES 2.0
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The local pageId hides the field, which keeps its launch value for later
        // openCameraOrHome calls; other page ids and a missing pager are ignored.
        if (intent != null && mVpMain != null) {
            int pageId = intent.getIntExtra(EXTRA_PAGE_ID, -1);
            if (pageId == PAGE_CAMERA) {
                checkCameraPermissons(true);
            } else if (pageId == PAGE_HOME) {
                mVpMain.setCurrentItem(PAGE_CAMERA - 1);
            }
        }
    }

    public void exitApp() {
        // Example: presses at 0 ms and 1500 ms go to the home screen, while presses at 0 ms and
        // 2500 ms show the toast twice, the second resetting the timer.
        long curTime = System.currentTimeMillis();
        // prompt user to tap again to confirm exit
        if ((curTime - lastBackPressTime) > 2000) {  // 2 seconds
            Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = curTime;
            // if user tapped within 2 seconds of first tap
        } else {
            goToHomeScreen();
        }
    }

    public final void goToHomeScreen() {
        // ActivityUtil.interceptExit may consume the exit; otherwise the launcher is started and
        // this activity is left in place rather than finished.
        if (ActivityUtil.interceptExit(this))
            return;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    public boolean otherIn() {
        // Types listed here come from outside callers, and openCameraOrHome and onBackPressed
        // treat them differently; values such as -1, 35, 39, 40, 100 and 101 are not listed.
        return cameraType == 1
                || cameraType == 3
                || cameraType == 5
                || cameraType == 0
                || cameraType == 32
                || cameraType == 102
                || cameraType == 38
                || cameraType == 37
                || cameraType == 36
                || cameraType == 50
                || cameraType == 51;
    }

    @TargetApi(23)
    public boolean requestPermission(@NonNull String[] permissions, int requestCode, boolean auto) {
        List<String> temps = new ArrayList<>();
        for (String item : permissions) {
            if (ContextCompat.checkSelfPermission(this, item) != PackageManager.PERMISSION_GRANTED) {
                temps.add(item);
            }
        }
        if (temps.isEmpty())
            return true;

        if (auto) {
            ActivityCompat.requestPermissions(this, temps.toArray(new String[temps.size()]), requestCode);
        }
        return false;
    }

    public final void showPermissionGuide() {
        // Confirming prompts for storage and camera at once; cancelling does nothing, and onStart
        // and onCreate will not prompt on their own.
        AppDialogs.showPermissionTipDialog(this, new AppDialogs.ConfirmListener() {
            @Override
            public void onConfirm() {
                //check all permissions
                checkAllPermissons(true);
            }
        }, new AppDialogs.CancelListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hasHome = false;
        // Drops the downloader listeners registered for this activity.
        ResourceDownloader.getInstance().removeListenersOf(this);
    }

    @Override
    public void enableScroll(Fragment fragment) {
        boolean isControl = fragment instanceof ControlFragment;
        // A prompt is shown only when the caller is the control fragment. Scrolling is turned on
        // only once camera permission is already held.
        if (requestPermission(cameraPermissons, 10003, isControl)) {
            AppLogger.logInfo("TAG", "-enableScroll------requestPermission");
            mVpMain.setScroll(true);
        }
    }

    @Override
    public void unEnableScroll() {
        // Called through HomeCallbacks by the fragments to block swiping between pages.
        mVpMain.setScroll(false);
    }

    @Override
    public void subSuccess() {
        super.subSuccess();
        if (null != controlFragment) {
            // Lets the control fragment react to the new subscription state after the base class
            // has handled it.
            controlFragment.onSubscribeStateChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first matching branch wins: whenever the home fragment has a subscription manager,
        // every result goes there and none of the store or restart codes below are routed.
        if (homeFragment != null && homeFragment.getSubscriptionManager() != null) {
            homeFragment.getSubscriptionManager().handleActivityResult(requestCode, resultCode, data);
        } else if (data != null && null != controlFragment && (STORE_FILTER_REQUEST_CODE == requestCode || STORE_ARSTICKER_REQUEST_CODE == requestCode)) {
            controlFragment.onResourceSelected(requestCode, data);
        } else if (null != homeFragment && RESTART_REQUEST_CODE == requestCode) {
            homeFragment.onActivityResult(requestCode, resultCode);
        } else if (null != homeFragment && 4097 == requestCode) {
            homeFragment.onActivityResult(requestCode, resultCode);
        }

    }

    @Override
    public void onUpdateResource(int type) {
        // Forwards the updated resource type to the control fragment only.
        AppLogger.logDebugWithTag("onUpdateResource", "homeActivity  type  : " + type);
        if (null != controlFragment) {
            controlFragment.onResourceUpdated(type);
        }
    }

    @Override
    public void arStickerVideoWatch(String pkgname) {
        if (null != homeFragment) {
            // All three video-watch callbacks pass the same flags (false, true) to the home
            // fragment.
            homeFragment.onEvent(pkgname, false, true);
        }
    }

    @Override
    public void stickerVideoWatch(String pkgname) {
        if (null != homeFragment) {
            homeFragment.onEvent(pkgname, false, true);
        }
    }

    @Override
    public void filterVideoWatch(String pkgname) {
        if (null != homeFragment) {
            homeFragment.onEvent(pkgname, false, true);
        }
    }

    @Override
    public void onFilterInstalled(String pkgname) {
        if (null != homeFragment) {
            // Installs pass (false, false) and deletes (true, false) to the home fragment;
            // installs also log a download event labelled with the package name.
            homeFragment.onEvent(pkgname, false, false);
            EventTracker.trackEventLabel(this, "HomepageFlowDownload", pkgname);
        }
    }

    @Override
    public void onFilterDelete(String pkgname) {
        if (null != homeFragment) {
            homeFragment.onEvent(pkgname, true, false);
        }
    }

    @Override
    public void onStickerInstalled(String pkgname) {
        if (null != homeFragment) {
            homeFragment.onEvent(pkgname, false, false);
            EventTracker.trackEventLabel(this, "HomepageFlowDownload", pkgname);
        }
        if (null != controlFragment) {
            // Sticker installs reach the control fragment with (false, true), unlike AR sticker
            // installs, which send (false, false).
            controlFragment.onEvent(pkgname, false, true);
        }
    }


    @Override
    public void onStickerDelete(String pkgname) {
        if (null != homeFragment) {
            homeFragment.onEvent(pkgname, true, false);
        }
    }

    @Override
    public void onArStickerInstalled(String pkgname) {
        if (null != homeFragment) {
            homeFragment.onEvent(pkgname, false, false);
            EventTracker.trackEventLabel(this, "HomepageFlowDownload", pkgname);
        }
        if (null != controlFragment) {
            controlFragment.onEvent(pkgname, false, false);
        }
    }

    @Override
    public void onArStickerDelete(String pkgname) {
        if (null != homeFragment) {
            homeFragment.onEvent(pkgname, true, false);
        }
        if (null != controlFragment) {
            // AR sticker deletions are the only deletions also sent to the control fragment.
            controlFragment.onEvent(pkgname, true, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Checked in order: an open subscription manager is dismissed and consumes the press; a
        // visible splash swallows it; on page 0 the double-press exit runs; on the camera page an
        // otherIn type finishes normally, otherwise the control fragment handles it if added and
        // nothing happens if it is not.
        if (null != homeFragment && homeFragment.getSubscriptionManager() != null) {
            homeFragment.getSubscriptionManager().dismiss();
        } else if (null != splashLayout && splashLayout.getVisibility() == View.VISIBLE) {
            return;
        } else if (mVpMain != null) {
            if (mVpMain.getCurrentItem() == 0) {
                exitApp();
            } else if (otherIn()) {
                super.onBackPressed();
            } else if (null != controlFragment
                    && controlFragment.isAdded()) {
                controlFragment.handleBack();
            }
        } else {
            // Reached only when the pager was never set up, as on devices without GLES 2.0.
            super.onBackPressed();
        }
    }

    public void navigationToHome(String channel) {
        navigationToHome();
        // The channel string itself is shown as the toast text.
        Toast.makeText(HomeActivity.this, channel, Toast.LENGTH_SHORT).show();
    }

    public void navigationToHome() {
        // Index 0, the home fragment.
        mVpMain.setCurrentItem(PAGE_CAMERA - 1);
    }

    /**
     * Does nothing without a control fragment. Otherwise a key other than -1 queues the package
     * with style id -10, else -1, and type 101, which otherIn does not list, is set before asking
     * for the camera page with a prompt.
     */
    public void applyHotAR(int key, String pkgname, boolean hightOK) {
        if (controlFragment != null) {
            hideBottomUIMenu();
            if (hightOK) controlFragment.updateStickerResource();
            if (key != -1)
                controlFragment.applyPendingFilter(-10, pkgname);
            else
                controlFragment.applyPendingFilter(-1, pkgname);
            cameraType = 101;
            controlFragment.setSourceType(101);
            checkCameraPermissons(true);
        }
    }

    public final void showSettingsDialog(final List<String> permissions) {
        // The AND binds tighter than the OR, so this returns when the dialog exists and is
        // showing, or when the activity is finishing.
        if (settingsDialog != null && settingsDialog.isShowing() || isFinishing()) return;
        // Built once and reused; only the message changes between calls.
        if (settingsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getString(R.string.open_permission), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionSettingsUtil.openPermissionSettings(HomeActivity.this);
                    dialog.dismiss();
                }
            }).setNegativeButton(getResources().getString((R.string.back)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (permissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
                    } else {
                    }
                }
            });
            // Clearing settingsDialogShown on dismiss is what lets the next call show the dialog
            // again.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    settingsDialogShown = false;
                }
            });
            settingsDialog = builder.create();
        }
        if (!settingsDialogShown) {
            // Message priority: storage, then RECORD_AUDIO, then camera for anything else.
            if (permissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
                settingsDialog.setMessage(getResources().getString(R.string.home_open_setting));
            } else if (permissions.toString().contains("RECORD_AUDIO")) {
                settingsDialog.setMessage(getResources().getString(R.string.record_audio_permission));
            } else {
                settingsDialog.setMessage(getResources().getString(R.string.camera_permission));
            }

            settingsDialog.setCancelable(false);
            settingsDialog.show();
            settingsDialogShown = true;
        }
    }

    /**
     * Kept between calls so the same dialog instance is reused.
     */
    public AlertDialog settingsDialog;
    /**
     * True from show until the dismiss listener runs, and blocks re-showing in between.
     */
    public boolean settingsDialogShown = false;
}
