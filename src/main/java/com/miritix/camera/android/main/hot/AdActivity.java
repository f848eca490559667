/*
 * Shows a splash ad on a warm start, then either routes to a screen picked by the launch source or
 * just finishes. onCreate inflates the layout and calls startFlow. startFlow reads the intent
 * extras and then jumps straight on, finishes at once, or arms a 10-second timeout and asks the ad
 * SDK for a splash into adContainer. The SplashAdListener callbacks, the timeout runnable and
 * onResume all end the screen through onAdFinished plus finish, and the adFinished check lets only
 * the first of them do so. cancelCountdown clears the pending timeout on mainHandler, so once the
 * ad has shown, been clicked, dismissed or failed, the timeout no longer fires.
 */
package com.miritix.camera.android.main.hot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.update.AdConfigManager;
import com.sq.magic.camera.R;

import mobi.android.SplashAd;
import mobi.android.base.ComponentHolder;
import mobi.android.base.SplashListener;

public class AdActivity extends BaseActivity {

    public static final String showAd = "showAd";
    public static final String EXTRA_LAUNCH_SOURCE = "launch_source";
    public static final String EXTRA_JUMP_ON_FINISH = "jump_on_finish";
    /**
     * The default "value" matches no route, so without a source extra jumpToTarget takes the plain
     * HomeActivity branch.
     */
    public String launchSource = "value";
    public static final String VALUE_ACTIVITY = "sprint_locker_activity";
    public static final String VALUE_CALENDAR = "sprint_calendar";
    public static final String VALUE_HISTORY = "sprint_history";
    public static final String VALUE_WEATHER = "sprint_weather";
    /**
     * Set by onAdFinished; every exit path checks it first, so routing and finish happen only
     * once.
     */
    public boolean adFinished = false;
    /**
     * Set when the ad is clicked; the next onResume then ends the screen instead of waiting for
     * the ad.
     */
    public boolean pendingFinish = false;
    public boolean timerCancelled = false;
    /**
     * Only chooses which label onAdDismiss logs, so a second dismiss is logged under the other
     * label.
     */
    public boolean adDismissed = false;
    public boolean jumpOnFinish = false;
    public FrameLayout adContainer;
    /**
     * Runs 10 s after startCountdown unless cancelCountdown removed it first; it logs a label
     * chosen by timerCancelled, then ends the screen if nothing else has.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            String st;
            if (timerCancelled) {
                st = "倒计时结束异常跳转";
            } else {
                st = "倒计时结束正常跳转";
            }
            AnalyticsEvents.logEventPairs("ad_request", Pair.create("app_inside_ad_request", st));
            if (!adFinished) {
                onAdFinished();
                finish();
            }
        }
    };
    /**
     * Main-looper handler that carries only the timeout, so clearing it in cancelCountdown drops
     * nothing else.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void initAdLayout() {
        adContainer = (FrameLayout) findViewById(R.id.fl_ad_group);
    }

    /**
     * The starter names where the user came from (EXTRA_LAUNCH_SOURCE, one of the sprint_* values)
     * and whether to go on there when the splash ends (EXTRA_JUMP_ON_FINISH).
     */
    public final void readIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_LAUNCH_SOURCE)) {
            launchSource = intent.getStringExtra(EXTRA_LAUNCH_SOURCE);
        }
        // A missing extra gives false, so the splash ends without routing anywhere.
        jumpOnFinish = intent.getBooleanExtra(EXTRA_JUMP_ON_FINISH, false);
    }

    public final void cancelCountdown() {
        timerCancelled = true;
        // A null token removes every pending runnable and message on this handler, not just
        // timeoutRunnable.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Marks the splash done and, only when jumpOnFinish is set, routes on with showAd false;
     * otherwise it only sets the flag before the caller's finish.
     */
    public final void onAdFinished() {
        adFinished = true;
        if (jumpOnFinish) {
            jumpToTarget(false);
        }
    }

    public final void startCountdown() {
        // 10000 ms; this is the fallback exit if the SDK never calls back.
        mainHandler.postDelayed(timeoutRunnable, 10000L);
    }

    public final void requestSplash() {
        loadSplashAd();
    }

    /**
     * Routes by launchSource and passes showad to the target as the "showAd" extra. The gallery
     * sources return early after starting the gallery for result (request code 10002, mode 0 or
     * 1), and the history and weather sources after opening home, so the intent built here is not
     * used for them.
     */
    public final void jumpToTarget(boolean showad) {
        Intent intent = new Intent();
        intent.putExtra(showAd, showad);
        if ("sprint_camera".equals(launchSource)) {
            // Unlike the gallery, history and weather branches, this one falls through to
            // startActivity below, so a HomeActivity with showAd and fuction_id 0 is started after
            // openHomeIfNeeded.
            openHomeIfNeeded();
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("fuction_id", 0);
        } else if ("sprint_gallery".equals(launchSource)) {
            openHomeIfNeeded();
            GalleryActivity.startGalleryForResultActivity(this, 0, 10002);
            return;
        } else if ("sprint_edit_photo".equals(launchSource)) {
            openHomeIfNeeded();
            GalleryActivity.startGalleryForResultActivity(this, 1, 10002);
            return;
        } else if (VALUE_HISTORY.equals(launchSource)) {
            openHomeIfNeeded();
            return;
        } else if (VALUE_WEATHER.equals(launchSource)) {
            openHomeIfNeeded();
            return;
        } else {
            intent.setClass(this, HomeActivity.class);
        }
        startActivity(intent);
    }

    public final void openHomeIfNeeded() {
        // Starts a bare HomeActivity when none exists (hasHome false) or when routing on from
        // finish, so home is launched before any gallery started by jumpToTarget.
        if (!HomeActivity.hasHome || jumpOnFinish) {
            final Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    public void startFlow() {
        readIntent();
        // Example: jump_on_finish true with source sprint_gallery skips the ad, opens the gallery
        // with showAd true and finishes; with source sprint_locker_activity the ad flow runs
        // instead.
        if (jumpOnFinish && !VALUE_ACTIVITY.equals(launchSource)) {
            jumpToTarget(true);
            finish();
            return;
        }
        ComponentHolder.setNoDisplayActivity(this);
        AnalyticsEvents.logEventPairs("page_show", Pair.create("start_page_show", "热启动"));
        AnalyticsEvents.logEventPairs("ad_request", Pair.create("app_inside_ad_request", "热启动开屏广告请求"));

        // When isAdEnabled returns true the screen ends at once with no ad request; only the false
        // branch arms the timeout and loads the splash.
        if (AdConfigManager.isAdEnabled()) {
            if (!adFinished) {
                onAdFinished();
                finish();
            }
        } else {
            // The countdown is armed before the request, so an SDK that never answers still ends
            // the screen after 10 s.
            startCountdown();
            requestSplash();
        }
    }

    public final void loadSplashAd() {
        AppLogger.logError("应用开屏 热启动 -------》loadSplashFromSdk");
        SplashAd.laodAdMutAsyn(adContainer, getAdUnitId(), new SplashAdListener());
    }

    /**
     * Picks the ad unit by jumpOnFinish: "150101" when routing on after the splash, "150201"
     * otherwise.
     */
    public final String getAdUnitId() {
        // 如果需要分别获取到不同的offer，可以通过该方式请求到
        if (jumpOnFinish) {
            return "150101";
        } else {
            return "150201";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        initAdLayout();
        startFlow();
    }

    @Override
    public void onDestroy() {
        cancelCountdown();
        AppLogger.logError("应用开屏 热启动 -------》onDestroy");
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so only the SDK callbacks, the timeout or onResume can end the splash.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.logError("应用开屏 热启动 -------》onNewIntent");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logError("请求自定义插屏广告 --------------------------> onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logError("请求自定义插屏广告 --------------------------> onResume");
        // After a click the countdown is already cancelled, so this is what ends the screen when
        // the user comes back; the ad views are removed first.
        if (pendingFinish && !adFinished) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            onAdFinished();
            finish();
        }
    }

    /**
     * SDK callbacks for the splash; each one cancels the timeout, and dismiss and error also end
     * the screen if it is not already finished.
     */
    public class SplashAdListener implements SplashListener {

        @Override
        public void onAdClicked() {
            // A click does not finish right away; it defers to onResume through pendingFinish.
            cancelCountdown();
            pendingFinish = true;
        }

        @Override
        public void onAdDismiss() {
            AppLogger.logError("应用开屏 热启动 -------》onAdDismiss");
            String st;
            if (adDismissed) {
                st = "onAdDismiss结束异常跳转";
            } else {
                st = "onAdDismiss结束正常跳转";
            }
            AnalyticsEvents.logEventPairs("ad_request", Pair.create("app_inside_ad_request", st));
            adDismissed = true;
            cancelCountdown();
            if (!adFinished) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
                onAdFinished();
                finish();
            }
        }

        @Override
        public void onAdLoadedAndShow() {
            AppLogger.logError("应用开屏 热启动 -------》开始请求onAdLoadedAndShow");
            AnalyticsEvents.logEventPairs("ad_show", Pair.create("app_inside_ad_show", "热启动开屏广告展示"));
            // Once the ad is shown, the timeout is dropped and the screen waits for a dismiss or a
            // click.
            cancelCountdown();
        }

        @Override
        public void onError(String s, String s1) {
            AppLogger.logError("应用开屏 热启动 -------》开始请求错误 s = " + s + ",s1 = " + s1);
            cancelCountdown();
            // An error ends the screen at once, routing on if jumpOnFinish is set, instead of
            // waiting for the timeout.
            if (!adFinished) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
                onAdFinished();
                finish();
            }
        }
    }

}
