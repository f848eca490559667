/*
 * Feeds a ViewPager with a carousel of banner images taken from a list of DbStoreBean entries that
 * appears endless. getCount reports Integer.MAX_VALUE. instantiateItem maps each pager position
 * back into the list with a modulo, builds a padded ImageView with rounded corners loaded through
 * Glide, and attaches a click handler that opens StickerDetailActivity for normal stickers.
 * setData replaces the list and its cached size together before notifying, so the modulo uses the
 * current count. State saving returns nothing and the update hooks are empty.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.detail.StickerDetailActivity;
import com.miritix.camera.android.store.util.StoreItemListener;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

import java.util.List;

/**
 * 轮播图Adapter
 */
public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Cast from the constructor's Context, so the adapter can only be built with a StoreActvity;
     * the click handler also reads its store entrance from here.
     */
    private StoreActvity activity;
    private List<DbStoreBean> banners;
    /**
     * Cached size of banners, used as the modulo divisor; the constructor and setData keep it in
     * step with the list, and it must be nonzero before any page is created, since position % 0
     * throws ArithmeticException.
     */
    private int bannerCount = 0;
    /**
     * Padding in pixels, computed once when the class loads, from the application context.
     */
    private static final int horizontalPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 13);
    private static final int bottomPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 20);


    public BannerPagerAdapter(Context activity, List<DbStoreBean> banners, final StoreItemListener storeItemListener) {
        this.activity = (StoreActvity) activity;
        this.banners = banners;
        bannerCount = banners.size();
    }

    @Override
    public int getCount() {
        // A very large count lets the user keep swiping; the real content repeats every
        // bannerCount pages.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the ImageView itself, as returned by instantiateItem.
        return view == (object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(final View container, int position) {
        // The position wraps into the list: with 3 banners, position 7 gives 7 % 3 = 1, the second
        // banner.
        final DbStoreBean bean = banners.get(position % bannerCount);
        ImageView iv = new ImageView(activity);
        iv.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12)))
                .placeholder(R.drawable.store_default);
        Glide.with(activity).load(bean.getBannerUrl()).apply(options).into(iv);
        // Stores the bean under the R.id.tag key, so code holding the view can recover which
        // banner it shows.
        iv.setTag(R.id.tag, bean);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    ResourceType type = StoreUtil.getResourceType(bean.getPackageName());
                    if (type == ResourceType.NORMAL_STICKER) {
                        // Request code 2 identifies this launch when the result comes back to the
                        // activity.
                        StickerDetailActivity.startActivityForResult(activity, bean, activity.getStoreEntrance(), 2);
                    }

                    // 如果点击的是AR贴纸
                    else if (type == ResourceType.AR_STICKER) {
                        bean.isInstall();
                    }
                }
            }
        });
        ((ViewPager) container).addView(iv, 0);
        return iv;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state when it is recreated.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }

    public void setData(List<DbStoreBean> banners) {
        this.banners = banners;
        bannerCount = banners.size();
        // The count stays Integer.MAX_VALUE; only the wrapped positions change with the new size.
        notifyDataSetChanged();
    }
}
