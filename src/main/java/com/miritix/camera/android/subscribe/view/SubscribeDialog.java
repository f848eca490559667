/*
 * A dialog whose layout holds a price text and buy and close buttons; both clicks go through one
 * handler to an optional OnActionListener. show(type, price, from, cancelable) sets the price,
 * applies the cancel setting, shows the dialog and logs an event.
 */
package com.miritix.camera.android.subscribe.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.analytics.EventTracker;
import com.sq.magic.camera.R;

/**
 * The one-time VIP offer over a screen: the per-month price, a buy button and a close button.
 */
public class SubscribeDialog extends Dialog implements View.OnClickListener {
    public interface OnActionListener {
        void onCloseClick();

        void onBuyClick();
    }

    /**
     * May stay null; the close button then only dismisses the dialog, and buy does nothing.
     */
    public OnActionListener listener;
    public TextView priceView;

    public SubscribeDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_subscribe);
        priceView = (TextView) findViewById(R.id.sub_dialog_price);
        findViewById(R.id.sub_dialog_buy).setOnClickListener(this);
        findViewById(R.id.sub_dialog_close).setOnClickListener(this);
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setPrice(String price) {
        // Puts the price text into the placeholder of the localized price string.
        priceView.setText(getContext().getString(R.string.sub_dialog_price, price));
    }

    /**
     * Shows the offer of plan type at price; from tells which screen offers it (for the events),
     * and cancelable whether a tap outside or back closes it.
     */
    public void show(int type, String price, int from, boolean cancelable) {
        setPrice(price);
        setCancelable(cancelable);
        show();
        // The event is logged after the dialog is shown, with type and from joined by an
        // underscore; type 1 from screen 2 gives "1_2".
        EventTracker.trackEventLabel(getContext(), "SubscribeDialogShow", type + "_" + from);
    }

    @Override
    public void onClick(View v) {
        // Close dismisses the dialog before telling the listener, while buy leaves it open for the
        // listener to handle.
        if (v.getId() == R.id.sub_dialog_close) {
            dismiss();
            if (listener != null) {
                listener.onCloseClick();
            }
        } else if (listener != null) {
            listener.onBuyClick();
        }
    }
}
