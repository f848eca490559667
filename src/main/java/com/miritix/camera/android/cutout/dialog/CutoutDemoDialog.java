/*
 * Four-page tutorial dialog shown full-screen over a ViewPager. The constructor inflates the
 * layout and builds four CutouDemoCardView pages that report button taps to one shared
 * OnDemoActionListener. It then installs an adapter that serves those same cached cards. The
 * listener either skips the tutorial by dismissing it, or advances the pager one page and
 * dismisses on the last page; skip and next taps are logged through EventTracker. The page count
 * of 4 appears in the card loop, in getCount and in the last-page check, so these must change
 * together.
 */
package com.miritix.camera.android.cutout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.cutout.widget.CutouDemoCardView;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

public class CutoutDemoDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public ViewPager viewPager;
    public List<CutouDemoCardView> cards = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * bindViews hands it to each card.
     */
    public OnDemoActionListener listener = new OnDemoActionListener() {
        @Override
        public void onPageAction(int viewId, int position) {
            if (viewId == R.id.left_tv) {
                dismiss();
                EventTracker.trackEvent(context, "CutoutSkipCli");
            } else if (viewId == R.id.right_tv) {
                // The last page closes the dialog, the others move to the next page
                if (position != 3) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position + 1);
                        EventTracker.trackEvent(context, "CutoutNextCli");
                    }
                } else {
                    dismiss();
                }

            }
        }
    };



    public void resetPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    public CutoutDemoDialog(Context context) {
        super(context, R.style.tipsTheme);
        // Stored before bindViews because the card constructors and the tracking calls use it.
        this.context = context;
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.cutout_demo_dialog, null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        bindViews(rootView);
        setupWindow();
    }

    public final void bindViews(View rootView) {
        viewPager = rootView.findViewById(R.id.viewpager);

        // Cards are built once, and each receives its index and the shared listener.
        for (int i = 0; i < 4; i++) {
            CutouDemoCardView card = new CutouDemoCardView(context);
            card.setPagePosition(i, listener);
            cards.add(card);
        }

        DemoPagerAdapter adapter = new DemoPagerAdapter();
        viewPager.setAdapter(adapter);


    }

    public final void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (layoutParams != null) {
                // Stretches the dialog window to fill the screen; the changed attributes only take
                // effect once written back with setAttributes.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
            }
        }
    }

    public interface OnDemoActionListener {
        void onPageAction(int viewId, int position);
    }

    @Override
    public void onClick(View v) {
    }

    public class DemoPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // The page objects are the card views themselves, so an identity comparison is enough.
            return o == view;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the card from the pager; it stays in cards and is reused when the page
            // is instantiated again.
            container.removeView((CutouDemoCardView) object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = cards.get(position);
            container.addView(view);
            return cards.get(position);
        }
    }
}
