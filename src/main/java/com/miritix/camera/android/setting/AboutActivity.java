/*
 * Shows the about/settings screen: it wires click handling for each row, fills the version labels,
 * shows a user name and may place a native ad. onCreate binds the views, then either uses the
 * stored user data or falls back to a visitor login request. The login result comes back through a
 * listener and is posted to the UI thread before it touches userNameView. loadNativeAd puts a
 * loaded ad into adView and reveals adViewGroup. onClick sends each registered view id, after a
 * fast-click guard, to analytics logging, browser intents, the subscription screen, the test
 * switch or the update check.
 */
package com.miritix.camera.android.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.bean.UserInfoBean;
import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.miritix.camera.android.store.util.TokenProvider;
import com.miritix.camera.android.store.util.UserInfoListener;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.test.TestSwitchManager;
import com.miritix.camera.android.update.AdConfigManager;
import com.miritix.camera.android.update.UpdateManager;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.ToastUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.version.VersionInfo;
import com.sq.magic.camera.R;
import com.zyt.mediation.AdParam;
import com.zyt.mediation.NativerAdListener;
import com.zyt.mediation.NativerAdResponse;

import mobi.android.NativeAd;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public static final String FACEBOOK_URL = "https://www.facebook.com/example.page";
    public TextView versionNameView;
    public TextView appVersionView;
    public ImageView avatarView;
    public TextView userNameView;
    public RelativeLayout adViewGroup;
    public RelativeLayout adView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate must run before setContentView, and the findViewById calls below find
        // nothing until the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        versionNameView = (TextView) findViewById(R.id.version_name_1);
        adViewGroup = (RelativeLayout) findViewById(R.id.adViewGroup);
        adView = (RelativeLayout) findViewById(R.id.adView);
        findViewById(R.id.setting_rate_us).setOnClickListener(this);
        findViewById(R.id.setting_policy).setOnClickListener(this);
        findViewById(R.id.setting_user_protocol).setOnClickListener(this);
        findViewById(R.id.setting_fb).setOnClickListener(this);
        findViewById(R.id.iv_gall_back).setOnClickListener(this);

        findViewById(R.id.edit_exit_1).setOnClickListener(this);
        findViewById(R.id.tv_count).setOnClickListener(this);
        findViewById(R.id.about_sub_entrance).setOnClickListener(this);
        findViewById(R.id.setting_check_update).setOnClickListener(this);
        appVersionView = (TextView) findViewById(R.id.version_name);
        // With app name "Cam" and version "1.2.0" this label reads "Cam_1.2.0", while the next
        // line sets the other label to "v1.2.0".
        appVersionView.setText(getString(R.string.app_name) + "_" + VersionInfo.getVersionName());
        versionNameView.setText("v" + VersionInfo.getVersionName());
        if(!AdConfigManager.isAdEnabled()) {
            loadNativeAd(adViewGroup, adView, "121001");
        }
        // Stored user data is parsed only when both the data and the token are non-empty. A
        // missing piece, or a parse that returns null, falls back to visitorLogin, so the name
        // label is filled on either path.
        if (!TextUtils.isEmpty(TokenProvider.getUserData()) && !TextUtils.isEmpty(TokenProvider.getToken())) {
            UserInfoBean bean = TokenProvider.parseUserInfo(TokenProvider.getUserData());
            if(bean != null) {
                // The label is the nickname and the id joined with no separator, so "Amy" and 42
                // give "Amy42".
                userNameView.setText(bean.getUser_nickname()+bean.getId());
            } else {
                visitorLogin();
            }
        } else {
            visitorLogin();
        }

        AnalyticsEvents.logEventPairs("set_up_page_show");
    }

    /**
     * Requests a visitor account asynchronously; a null result leaves the label unchanged.
     */
    public void visitorLogin() {
        StoreHttpUtils.requestVisitorLogin(new UserInfoListener() {
            @Override
            public void onUserInfo(final UserInfoBean userInfo) {
                if(userInfo == null) {
                    return;
                }
                // The listener may run off the main thread, so the view update is posted to the UI
                // thread, and the null check guards the field.
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(userNameView != null)
                        userNameView.setText(userInfo.getUser_nickname()+userInfo.getId());
                    }
                });

            }
        });

    }

    /**
     * Returns at once when adView is null. Otherwise it requests an ad for the given placement,
     * sized to the screen width in dp, and the listener fills adView when the ad arrives.
     * adViewGroup is not null-checked, so callers must pass both views.
     */
    public final void loadNativeAd(final RelativeLayout adViewGroup, final RelativeLayout adView, String placementID) {
        if (adView == null) {
            return;
        }
        // -2.0F height lets the ad size itself to its content
        NativeAd.loadAd(placementID, AdParam.create().setSize(ScreenUtil.pxToDp(ScreenUtil.getScreenWidth()), -2.0F).build(), new NativerAdListener() {
            @Override
            public void onAdLoaded(String s, NativerAdResponse nativerAdResponse) {
                // The group is made visible only on success, so a failed load leaves its layout
                // visibility as it was.
                if (adViewGroup.getVisibility() == View.GONE) {
                    adViewGroup.setVisibility(View.VISIBLE);
                }
                // Clearing earlier children keeps a repeated load from stacking ads inside adView.
                if (adView.getChildCount() > 0) {
                    adView.removeAllViews();
                }
                nativerAdResponse.show(adView);
                AppLogger.logErrorWithTag("CAMERA_APP_AD","SettingShowAdSuccess");
            }

            @Override
            public void onError(String s, String s1) {
                // Failures are only logged, with s1 appended to the tag message.
                AppLogger.logErrorWithTag("CAMERA_APP_AD","SettingShowAderror"+s1);
            }

            @Override
            public void onAdClicked(String s) {

            }

            @Override
            public void onAdClosed(String s) {

            }
        });
    }

    @Override
    public void onClick(final View v) {
        // The fast-click check is keyed by view id, so rapid taps on one row are dropped before
        // any branch runs.
        int viewId = v.getId();
        if (ClickUtil.isFastClick(viewId)) {
            return;
        }
        if (viewId == R.id.setting_rate_us) {
            openRateUs();
        } else if (viewId == R.id.setting_policy) {
            AnalyticsEvents.logEventPairs("privacy_agreement_click");
            startPrivacyPollicy(this);
        } else if (viewId == R.id.setting_user_protocol) {
            AnalyticsEvents.logEventPairs("user_agreement_click");
            startUserProtocol(this);
        } else if (viewId == R.id.setting_fb) {
            FacebookUtil.openFacebook(this);
        } else if (viewId == R.id.iv_gall_back || viewId == R.id.edit_exit_1) {
            finish();
        } else if (viewId == R.id.tv_count) {
            TestSwitchManager.getInstance().onSecretTap(this);
        } else if (viewId == R.id.about_sub_entrance) {
            // The value 18 is passed to the subscription screen as is.
            SubscribeActivity.startActivity(this,18);
            EventTracker.trackEvent(this,"SettingUpgradeCli");
        } else if (viewId == R.id.setting_check_update) {
            AnalyticsEvents.logEventPairs("setting_app_update_click");
            // With no cached update config, a fresh check is started. Otherwise the cached config
            // decides between showing the update dialog and showing a toast.
            if (UpdateManager.updateConfig == null) {
                UpdateManager.getInstance().checkForUpdate(this);
            } else {
                boolean isNeedUpdate = UpdateManager.getInstance().needsUpdate(UpdateManager.updateConfig);
                if (isNeedUpdate) {
                    UpdateManager.getInstance().showUpdateDialog(this,UpdateManager.updateConfig);
                } else {
                    ToastUtil.showToast("\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\uff01");
                }
            }
        }
    }

    public final void openRateUs() {
    }

    /**
     * Opens the privacy page in a browser through ACTION_VIEW. Contexts that are not an Activity
     * are ignored. Any failure, such as no app handling the intent, is caught and printed instead
     * of crashing.
     */
    public static void startPrivacyPollicy(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://docs.example/privacy-policy"));
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as startPrivacyPollicy, for the user agreement page: it ignores
     * contexts that are not an Activity and catches failures.
     */
    public static void startUserProtocol(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://docs.example/user-agreement"));
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
