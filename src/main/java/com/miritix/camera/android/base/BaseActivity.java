/*
 * Base activity that logs an analytics event on every creation and records itself in ActivityStack
 * from onCreate until onDestroy. It also treats a destroyed activity as finishing, so
 * super.finish() is reached at most once.
 */
package com.miritix.camera.android.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.miritix.camera.android.analytics.AnalyticsEvents;

public class BaseActivity extends AppCompatActivity implements Trackable {
    @Override
    public void finish() {
        // Uses the overridden isFinishing, so calling finish on an activity already finishing or
        // destroyed does nothing.
        if (isFinishing()) return;
        super.finish();
    }

    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT >= 19) {
            // for new api versions.
            View decorView = getWindow().getDecorView();
            // Hides the navigation and status bars. The sticky immersive flag lets a swipe show
            // them briefly before they hide again.
            int uiOptions =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    ;
            // Runs only on API 19 and above; older devices keep their system bars.
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing() || super.isDestroyed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEvents.logRealActive();

        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }
}
