/*
 * Shows the subscription plans and runs the purchase through a SubscribeController, which reports
 * back through the SubscribeCallback methods. onCreate binds the views, logs the show event and
 * starts the controller's setup. onInventoryLoaded takes the first offered month and year ids from
 * SubscribeHelper, shows their prices and preselects one, and the buy button passes the selected
 * id to the controller. Activity results go to the controller first, and onDestroy releases it.
 */
package com.miritix.camera.android.subscribe.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.subscribe.core.SubscribeCallback;
import com.miritix.camera.android.subscribe.core.SubscribeController;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.subscribe.iab.SubscriptionInfo;
import com.sq.magic.camera.R;

import java.util.List;
import java.util.Map;

/**
 * The VIP purchase screen: the monthly and yearly plans with their store prices, and the buy
 * button that runs the store's purchase flow. "from" tells which screen sent the user here.
 */
public class SubscribeActivity extends BaseActivity implements SubscribeCallback, View.OnClickListener {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_MULTI_VIP_RES = "multi_vip_res";

    /**
     * Created in onCreate, so every click handler and callback depends on onCreate having run.
     */
    public SubscribeController controller;
    public int from;
    public TextView monthView;
    public TextView yearView;
    public TextView statusView;
    public View buyView;
    /**
     * Set by onInventoryLoaded. It stays null until then, or when no offered product matches the
     * period, and tapping that plan then does nothing.
     */
    public String monthSku;
    public String yearSku;
    /**
     * Null until a plan is selected; the inventory callback sets it to an empty string when
     * neither period is offered.
     */
    public String selectedSku;

    public static void startActivity(Context context, int from) {
        startActivity(context, from, false);
    }

    public static void startActivity(Context context, int from, boolean multiVipRes) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_MULTI_VIP_RES, multiVipRes);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // The value -1 marks a start without the extra, and it is passed as it is to the events
        // and the controller.
        from = getIntent().getIntExtra(EXTRA_FROM, -1);
        monthView = (TextView) findViewById(R.id.sub_month);
        yearView = (TextView) findViewById(R.id.sub_year);
        statusView = (TextView) findViewById(R.id.sub_status);
        buyView = findViewById(R.id.sub_buy);
        monthView.setOnClickListener(this);
        yearView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        findViewById(R.id.sub_close).setOnClickListener(this);
        EventTracker.trackEventLabel(this, "SubscribeShow", String.valueOf(from));
        controller = new SubscribeController(this, this, from);
        // Setup is the last step, after the views are bound, because its callbacks write to them.
        controller.startSetup();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sub_close) {
            finish();
        } else if (id == R.id.sub_month && monthSku != null) {
            select(monthSku);
        } else if (id == R.id.sub_year && yearSku != null) {
            select(yearSku);
        } else if (id == R.id.sub_buy) {
            EventTracker.trackEventLabel(this, "SubscribeBuyCli", String.valueOf(from));
            // With no selection the controller is never called; a false answer from the controller
            // shows the same toast.
            if (selectedSku == null || !controller.launchPurchase(selectedSku)) {
                Toast.makeText(this, R.string.sub_google_play_init_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * At most one plan view ends up selected; an id that matches neither, such as the empty
     * string, clears both.
     */
    public void select(String sku) {
        selectedSku = sku;
        monthView.setSelected(sku.equals(monthSku));
        yearView.setSelected(sku.equals(yearSku));
    }

    @Override
    public void onInventoryLoaded(Map<String, SubscriptionInfo> subscriptions) {
        // A null map leaves the prices and the selection as they were.
        if (subscriptions == null) {
            return;
        }
        // The first id of each period, in SubscribeHelper order, that the store returned becomes
        // the plan; for month ids [a, b] with only b returned, the result is b.
        monthSku = firstOffered(SubscribeHelper.getInstance().getMonthSubscribe(), subscriptions);
        yearSku = firstOffered(SubscribeHelper.getInstance().getYearSubscribe(), subscriptions);
        if (monthSku != null) {
            // monthSku is a key of the map, because firstOffered only returns ids the map
            // contains.
            monthView.setText(getString(R.string.sub_month_price, subscriptions.get(monthSku).getPrice()));
        }
        if (yearSku != null) {
            yearView.setText(getString(R.string.sub_year_price, subscriptions.get(yearSku).getPrice()));
        }
        // The yearly plan is the default choice; when neither plan is offered, the empty string
        // clears both views.
        select(yearSku != null ? yearSku : monthSku != null ? monthSku : "");
    }

    private static String firstOffered(List<String> skus, Map<String, SubscriptionInfo> subscriptions) {
        // Returns null for an empty list or when none of the ids is in the map.
        for (String sku : skus) {
            if (subscriptions.containsKey(sku)) {
                return sku;
            }
        }
        return null;
    }

    @Override
    public void onSubscribedChanged(boolean isSubscribed) {
        // The store answered (true) or could not be reached (false).
        buyView.setEnabled(isSubscribed);
        statusView.setText(isSubscribed ? "" : getString(R.string.sub_google_play_init_fail));
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Clearing the text on false also removes any failure text set earlier by
        // onSubscribedChanged or onErrorMessage.
        statusView.setText(isLoading ? getString(R.string.sub_loading) : "");
    }

    @Override
    public void onPurchaseDone(String sku, boolean succeeded) {
        if (succeeded) {
            Toast.makeText(this, R.string.sub_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // Every error puts the same fixed not-paid text in the status line.
        statusView.setText(R.string.sub_not_paid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller sees every result first; only the results it does not claim reach the
        // base class.
        if (!controller.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.release();
    }
}
