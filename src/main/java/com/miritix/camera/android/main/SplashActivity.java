/*
 * Shows the launch screen, loads the ad configuration, asks for privacy consent on first run, then
 * tries to show a splash ad before moving on to HomeActivity. onCreate builds the fallback timer
 * first and then requests the config, and the config callback calls loadAd, which starts that
 * timer and the ad request. Whichever comes first opens home: the timer finishing, the skip
 * button, or the ad being dismissed or failing. homeStarted keeps those paths from opening home
 * twice. After an ad click the timer is cancelled and onResume opens home when the user comes
 * back.
 */
package com.miritix.camera.android.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.ad.RewardAdManager;
import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.bean.AdConfigBean;
import com.miritix.camera.android.main.dialog.AppDialogs;
import com.miritix.camera.android.update.AdConfigCallback;
import com.miritix.camera.android.update.AdConfigManager;
import com.miritix.camera.android.util.PreferenceUtil;
import com.sq.magic.camera.R;

import mobi.android.SplashAd;
import mobi.android.base.SplashListener;

/***
 * 开屏页，展示开屏广告
 */

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    public FrameLayout adContainer;
    public TextView skipButton;
    public ImageView logoView;
    /**
     * Built in onCreate before the config request so loadAd can start it; it is cancelled once the
     * ad shows, when the ad is clicked and in onDestroy.
     */
    public CountDownTimer countDownTimer;
    /**
     * Set by openHomeActivity; the timer, skip, dismiss and error paths check it so home is not
     * started a second time.
     */
    public boolean homeStarted = false;
    /**
     * Set when the ad is clicked; onResume then opens home when the user returns from wherever the
     * click led.
     */
    public boolean adClicked = false;

    public static void startSplashActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application, start this Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final void loadAd() {
        // When isAdEnabled() returns true the ad step is bypassed and home opens at once; the
        // other branch runs the timed ad request.
        if (AdConfigManager.isAdEnabled()) {
            openHomeActivity();
        } else {
            if (countDownTimer != null) {
                // Starts the 7.2 s fallback before the request, so a slow or silent ad request
                // still ends on the home screen.
                countDownTimer.start();
            }
            AppLogger.logError("initApp_adConfig");
            RewardAdManager.loadNativeAd("121001", 24);
            AnalyticsEvents.logEventPairs("ad_request", Pair.create("app_inside_ad_request", "冷启动开屏广告请求"));
            SplashAd.laodAdMutAsyn(adContainer, "150101", new SplashListener() {
                @Override
                public void onAdLoadedAndShow() {
                    AppLogger.logErrorWithTag("CAMERA_APP_AD", "请求广告完成");
                    // The callback may arrive after the views are gone; without the container
                    // nothing is recorded or stopped.
                    if (adContainer == null) {
                        return;
                    }
                    AnalyticsEvents.logEventPairs("ad_show", Pair.create("app_inside_ad_show", "冷启动开屏广告展示"));
                    // Once the ad is on screen the fallback is stopped, so home then opens only
                    // through dismiss, skip, an error, or a click followed by a return.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onAdDismiss() {
                    AppLogger.logErrorWithTag("CAMERA_APP_AD", "广告消失");
                    if (!homeStarted) {
                        openHomeActivity();
                    }

                }

                @Override
                public void onAdClicked() {
                    AppLogger.logErrorWithTag("CAMERA_APP_AD", "广告点击");
                    adClicked = true;
                    // Cancelling keeps the timer from opening home while the user is away on the
                    // ad; onResume takes over from here.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onError(String s, String s1) {
                    AppLogger.logErrorWithTag("CAMERA_APP_AD", "开屏请求广告出错: " + s + " -> " + s1);
                    if (!homeStarted) {
                        openHomeActivity();
                    }
                }
            });
        }
    }

    public final void openHomeActivity() {
        // Set before starting the Activity so any callback that fires during the switch sees it
        // and does nothing.
        homeStarted = true;
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("userEnter", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back on the home screen does not
        // return here.
        finish();
    }

    public final void createCountDownTimer() {
        // Total of 7200 ms with 1000 ms ticks; ticks do nothing, and onFinish opens home if
        // nothing else already did.
        countDownTimer = new CountDownTimer(7200, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (!homeStarted) {
                    openHomeActivity();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ad_skip && !homeStarted) {
            openHomeActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        adContainer = findViewById(R.id.ad_layout);
        skipButton = findViewById(R.id.ad_skip);
        logoView = findViewById(R.id.camera_logo);
        skipButton.setOnClickListener(this);
        createCountDownTimer();
        // Nothing ad-related starts until the config arrives; the callback stores it in
        // AdConfigManager.adConfig before loadAd runs.
        AdConfigManager.requestAdConfig(new AdConfigCallback() {

            @Override
            public void onAdConfigLoaded(AdConfigBean adConfigBean) {
                AdConfigManager.adConfig = adConfigBean;
                // A missing preference counts as true, so a fresh install sees the dialog;
                // confirming writes false so later launches go straight to loadAd, while
                // cancelling closes the splash without opening home.
                if (PreferenceUtil.getBoolean("first_in_app", true)) {
                    //弹出隐私弹框
                    AppDialogs.showPrivacyTipDialog(SplashActivity.this, new AppDialogs.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PreferenceUtil.putBoolean("first_in_app", false);
                            loadAd();
                        }
                    }, new AppDialogs.CancelListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                } else {
                    loadAd();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending timer so onFinish cannot start home after this Activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the Back key release instead of passing it on to the default
            // handling.
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adClicked) {
            openHomeActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        hideBottomUIMenu();
    }
}
