/*
 * Shows a saved photo from the Uri passed in its start intent, offers share buttons, and for
 * non-VIP users loads a native ad and may show a subscription dialog. onCreate binds the views,
 * then loads the image, then requests the ad, then sets up the subscription flow, in that order.
 * The Uri stored by initDatas is what every share button later sends. The subscription controller
 * built in onCreate reports back through callbacks: its inventory callback updates the dialog's
 * price, and onDestroy releases it.
 */
package com.miritix.camera.android.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.subscribe.core.SubscribeCallback;
import com.miritix.camera.android.subscribe.core.SubscribeController;
import com.miritix.camera.android.subscribe.core.SubscriptionUtils;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.subscribe.iab.SubscriptionInfo;
import com.miritix.camera.android.subscribe.view.SubscribeDialog;
import com.miritix.camera.android.util.ShareUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;
import com.zyt.mediation.AdParam;
import com.zyt.mediation.NativerAdListener;
import com.zyt.mediation.NativerAdResponse;

import java.util.List;
import java.util.Map;

import mobi.android.NativeAd;
import mobi.android.base.NativeAdViewBinder;

public class PhotoSaveCompleteActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;
    /**
     * Divider shown together with the ad container, but only once an ad has loaded.
     */
    private View adLineLayout;
    private FrameLayout adLayout;
    /**
     * Created only in loadAd, so it stays null for VIP users.
     */
    private NativerAdListener adListener;

    private SubscribeDialog subscribeDialog;
    /**
     * Product id passed to launchPurchase when the dialog's buy button is tapped.
     */
    public String yearlySku = "yearlyvip8388.apluscam";
    private SubscribeController subscribeController;
    /**
     * Null when the intent lacks the Uri extra; the share actions still receive it as is.
     */
    private Uri imageUri;

    /**
     * Extra key for the photo Uri, read back in initDatas with getParcelableExtra.
     */
    public static final String INTENT_URI = "intent_uri";

    public static final String INTENT_TYPE = "intent_type";


    /**
     * Uri is Parcelable, so it travels in the intent as an extra under INTENT_URI, with the int
     * under INTENT_TYPE.
     */
    public static void startPhotoCompleteActivity(Activity activity, Uri imageInfo, int type){
        Intent intent = new Intent(activity, PhotoSaveCompleteActivity.class);
        intent.putExtra(INTENT_URI, imageInfo);
        intent.putExtra(INTENT_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * Must run after setContentView, since findViewById resolves against the inflated layout;
     * every navigation and share button routes to onClick.
     */
    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.img);
        adLineLayout = findViewById(R.id.ad_line_layout);
        adLayout = (FrameLayout) findViewById(R.id.ad_layout);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.instagram_layout).setOnClickListener(this);
        findViewById(R.id.facebook_layout).setOnClickListener(this);
        findViewById(R.id.twitter_layout).setOnClickListener(this);
        findViewById(R.id.whatsapp_layout).setOnClickListener(this);
        findViewById(R.id.other_layout).setOnClickListener(this);
    }

    /**
     * VIP users get an early return: no listener, no ad request and no tracking events.
     */
    private void loadAd() {
        if (VipUtil.isVip()) {
            return;
        }
        AppLogger.logDebugWithTag("PhotoSaveAd", "start  loadAd ");
        adListener = new NativerAdListener() {
            @Override
            public void onAdLoaded(String s, NativerAdResponse response) {
                // Clears any earlier ad views before rendering, so a second load replaces the old
                // ad rather than stacking. Errors leave the container and divider as the layout
                // set them.
                if (null != adLayout) {
                    adLayout.setVisibility(View.VISIBLE);
                    adLineLayout.setVisibility(View.VISIBLE);
                    adLayout.removeAllViews();
                    response.show(adLayout);
                    AppLogger.logDebugWithTag("PhotoSaveAd", "loadAd success  " + Thread.currentThread());
                    EventTracker.trackEventLabel(PhotoSaveCompleteActivity.this, "AdShow", "photocomplete_ad");
                }
            }

            @Override
            public void onError(String s, String s1) {
                AppLogger.logDebugWithTag("PhotoSaveAd", "loadAd onError: " + s + "-" + s1);
            }

            @Override
            public void onAdClicked(String s) {
                AppLogger.logDebugWithTag("PhotoSaveAd", "loadAd clicked: " + s);
                EventTracker.trackEventLabel(PhotoSaveCompleteActivity.this, "AdCli", "photocomplete_ad");
            }

            @Override
            public void onAdClosed(String s) {

            }
        };

        // Maps each part of the native ad to a view id in the ad layout; the call-to-action text
        // is also registered as the interactive view.
        NativeAdViewBinder binder = new NativeAdViewBinder.Builder(getApplicationContext(), R.layout.download_ad_layout)
                .mediaId(R.id.nad_native_ad_media)
                .adChoicesImageId(R.id.nad_native_ad_choices_image)
                .iconImageId(R.id.nad_native_ad_icon_image)
                .titleTextId(R.id.nad_native_ad_title_text)
                .subtitleTextId(R.id.nad_native_ad_subtitle_text)
                .callToActionTextId(R.id.nad_native_ad_call_to_action_text)
                .interactiveViewId(R.id.nad_native_ad_call_to_action_text)
                .build();
        NativeAd.loadAd("YOUR_AD_SLOT_ID",
                AdParam.create()
                .setNativeAdViewBinder(binder)
                .setSize(-1.0F, -2.0F)
                .build(), adListener);

        // Logged right after the request is issued, whether or not an ad later loads.
        EventTracker.trackEventLabel(this, "AdRequest", "photocomplete_ad");
    }

    /**
     * If the intent or the Uri is missing, or the photo can't be read, the image view stays empty.
     * Glide decodes the photo off the main thread, scaled down to the view's size.
     */
    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null){
            imageUri = intent.getParcelableExtra(INTENT_URI);
            if (imageUri != null){

                Glide.with(this).load(imageUri).into(imageView);
            }
        }
    }



    /**
     * Runs the default back handling first, then dismisses the subscription dialog if it is still
     * showing.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        if (subscribeDialog != null && subscribeDialog.isShowing()){
            subscribeDialog.dismiss();
        }
    }

    /**
     * Back and next both just finish; home brings HomeActivity forward in single-top mode; the
     * generic button uses the system share path; the remaining buttons each name a target app's
     * package and activity.
     */
    @Override public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.back) {
            finish();

        } else if (i == R.id.home) {
            HomeActivity.startActivityWithSingleTop(this, 2);

        } else if (i == R.id.next) {
            finish();
        }
        else if (i == R.id.other_layout) {
            ShareUtil.shareImage(this,imageUri);
        } else {

            // An id matched by none of the branches below leaves both names empty and still goes
            // down the chooser path.
            String packageName = "";
            String className = "";

            if (i == R.id.instagram_layout) {
                className = "com.instagram.android.activity.ShareHandlerActivity";
                packageName = "com.instagram.android";

            } else if (i == R.id.facebook_layout) {
                packageName = "com.facebook.katana";
                className = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";

            } else if (i == R.id.twitter_layout) {
                packageName = "com.twitter.android";
                className = "com.twitter.android.composer.ComposerActivity";

            } else if (i == R.id.whatsapp_layout) {
                packageName = "com.whatsapp";
                className = "com.whatsapp.ContactPicker";
            }
            boolean hasShared = false;
            // One target package is shared through a direct intent, all others through the
            // chooser; both helpers return whether sharing started, and false shows the
            // not-installed toast.
            if ("com.instagram.android".equals(packageName)) {
                hasShared = ShareUtil.shareViaIntent(this, packageName, className, imageUri, true);
            } else {
                hasShared = ShareUtil.shareViaChooser(this, packageName, className, imageUri, true);
            }

            if (!hasShared){
                Toast.makeText(this, R.string.not_install, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_save_complete_layout);
        bindViews();
        initDatas();
        loadAd();



        // The dialog appears only for non-VIP users while the preference flag is unset. The flag
        // is set right after show, so the dialog appears at most once while that preference is
        // kept.
        if (!VipUtil.isVip()){
            if (!PreferenceConfig.isHasShowPhotoSaveCompleteSub()){
                subscribeDialog = new SubscribeDialog(PhotoSaveCompleteActivity.this);
                // Purchase-done and error callbacks do nothing here; only a failed subscription
                // state (isSubscribed false) produces a toast, and none while the activity is
                // finishing.
                subscribeController = new SubscribeController(PhotoSaveCompleteActivity.this, new SubscribeCallback() {
                    @Override public void onPurchaseDone(String sku, boolean isSucceed) {

                    }

                    @Override public void onErrorMessage(String errorMessage) {

                    }

                    @Override public void onSubscribedChanged(boolean isSubscribed) {
                        if (!isSubscribed && !isFinishing()) {
                            Toast.makeText(PhotoSaveCompleteActivity.this,
                                    CameraApp.getApplication().getText(R.string.sub_google_play_init_fail),
                                    Toast.LENGTH_SHORT
                                            ).show();
                        }
                    }

                    @Override public void onInventoryLoaded(@Nullable Map<String, SubscriptionInfo> inventory) {

                        // Inventory that arrives while the dialog is closed or dismissed is
                        // ignored, so the shown price keeps its initial value.
                        if (subscribeDialog != null){
                            if (subscribeDialog.isShowing()) {
                                updatePrice(inventory);
                            }
                        }
                    }

                    @Override public void onLoadingChanged(boolean isLoading) {

                    }
                }, 23);
                // Setup starts before the dialog is shown; prices reach the dialog only through
                // onInventoryLoaded.
                subscribeController.startSetup();
                subscribeDialog.show(3, "6.99", 23, true);
                PreferenceConfig.setHasShowPhotoSaveCompleteSub(true);

                subscribeDialog.setListener(new SubscribeDialog.OnActionListener() {
                    @Override public void onCloseClick() {

                    }

                    @Override public void onBuyClick() {

                        // A false return shows the same failure toast as a failed setup.
                        boolean hasShowLogin = subscribeController.launchPurchase(yearlySku);

                        if (!hasShowLogin) {
                            Toast.makeText(PhotoSaveCompleteActivity.this,
                                    CameraApp.getApplication().getText(R.string.sub_google_play_init_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The controller exists only if the dialog path in onCreate ran, hence the null check.
        if (null != subscribeController) {
            subscribeController.release();
        }
    }

    /**
     * Shows the yearly price as a per-month figure. For example, a yearly price of 12.00 with
     * factor 1/12 gives about 1.00; the exact formatting comes from
     * SubscriptionUtils.applyDiscountToPrice.
     */
    private void updatePrice(Map<String, SubscriptionInfo> inventory) {
        List<String> selectedIds = SubscribeHelper.getInstance().getYearSubscribe();
        // The helper's list is only checked for being non-empty; a null or empty list leaves the
        // dialog price unchanged.
        if (null == selectedIds || selectedIds.size() <= 0) {
            return;
        }
        SubscriptionInfo yearlyInfo = inventory.get("yearlyvip8388.apluscam");
        // An entry that is missing or has an empty price string leaves the dialog price unchanged.
        if (null != yearlyInfo && !TextUtils.isEmpty(yearlyInfo.getPrice())) {
            String monthlyPrice = SubscriptionUtils.applyDiscountToPrice(yearlyInfo.getPrice(),
                                                                         1f / 12);
            subscribeDialog.setPrice(monthlyPrice);
        }
    }
}
