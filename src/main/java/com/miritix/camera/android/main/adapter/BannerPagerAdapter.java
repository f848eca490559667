/*
 * Supplies the pages of a ViewPager banner, one inflated view per store item, each showing the
 * banner image, a lock mask and download state. instantiateItem builds a page, registers a
 * download listener with ResourceDownloader for items not yet installed, and wires the click that
 * applies, downloads or opens subscription. The listener is built around that page's own progress
 * circle and download icon, so progress lands on the right page even though each new page
 * overwrites the view fields. setData swaps the list, and because getItemPosition returns
 * POSITION_NONE every page is rebuilt.
 */
package com.miritix.camera.android.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.store.util.StoreItemListener;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    public Activity activity;
    public List<DbStoreBean> dataList;
    /**
     * Cached list size used to wrap positions in instantiateItem; the constructor and setData keep
     * it in step with dataList.
     */
    public int dataSize;
    public StoreItemListener downloadListener;
    /**
     * These four view fields are reassigned on every instantiateItem call, so they refer only to
     * the most recently built page.
     */
    public View vipMask;
    public ProgressCircleView progressView;
    public ImageView downloadIcon;
    public ImageView bannerView;

    public BannerPagerAdapter(Context context, List<DbStoreBean> list, StoreItemListener listener) {
        // The cast means the context must be an Activity, and list must be non-null because its
        // size is read here.
        this.activity = (Activity) context;
        this.dataList = list;
        this.dataSize = list.size();
        this.downloadListener = listener;
        new ResourceLockDialog(context);
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    /**
     * Removes the same view that instantiateItem added to the ViewPager.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager drop and recreate every page on notifyDataSetChanged,
        // which is how setData refreshes what is shown.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // No page state is saved, so after a restore the pages are rebuilt from dataList.
        return null;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public void startUpdate(View arg0) {

    }

    @Override
    public void finishUpdate(View arg0) {

    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The modulo maps the position into the list; with 3 items, position 4 reads index 1.
        final DbStoreBean bean = dataList.get(position % dataSize);
        View view = View.inflate(activity, R.layout.home_banner_layout, null);
        bannerView = view.findViewById(R.id.iv_ban);
        vipMask = view.findViewById(R.id.vip_mask);
        progressView = view.findViewById(R.id.pro_circle);
        downloadIcon = view.findViewById(R.id.iv_home_down);
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
        // VIP users never see the mask; other users see it only when the item is locked or needs
        // payment.
        if (VipUtil.isVip()) {
            vipMask.setVisibility(View.GONE);
        } else {
            if (bean.isLock() || bean.isNeedPay()) {
                vipMask.setVisibility(View.VISIBLE);
            } else {
                vipMask.setVisibility(View.GONE);
            }
        }
        final RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 6))).placeholder(R.drawable.img_default_bg);
        Glide.with(activity).load(bean.getBannerUrl()).apply(options).into(bannerView);
        // The bean is stored on the page view under R.id.tag so code holding the view can find
        // which item it shows.
        view.setTag(R.id.tag, bean);
        final ResourceType resourceType = StoreUtil.getResourceType(bean.getPackageName());
        if (bean.isInstall()) {
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            // The listener is also kept as the progress view's tag and is registered under the
            // item's type, file URL and package name.
            DownloadListener listener = createDownloadListener(progressView, downloadIcon);
            progressView.setTag(listener);
            ResourceDownloader.getInstance().addListener(resourceType, bean.getDownloadFileUrl(), bean.getPackageName(), listener);
        }
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An installed item is applied through the StoreItemListener given to the
                // constructor.
                if (bean != null) {
                    if (bean.isInstall()) {
                        downloadListener.onItemApply(bean);
                    } else {
                        // Free items, and every item for VIP users, download straight away; locked
                        // or paid items for other users open SubscribeActivity with 3 for AR
                        // stickers and 11 for anything else.
                        if (VipUtil.isVip() || !bean.isLock() && !bean.isNeedPay()) {
                            //vip直接下载
                            ResourceDownloader.getInstance().startStoreDownload(bean, null);
                        } else {
                            ResourceType resourceType = StoreUtil.getResourceType(bean.getPackageName());
                            SubscribeActivity.startActivity(activity, resourceType == ResourceType.AR_STICKER ? 3 : 11);
                        }
                    }
                }
            }
        });
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    public final DownloadListener createDownloadListener(final ProgressCircleView progressCircle, final ImageView downloadIcon) {
        return new ActivityDownloadListener(activity) {

            @Override
            public void onProgress(BaseDownloadTask task, int soFarBytes) {
                // The value reported as soFarBytes is passed to setProgress unchanged, with the
                // circle made visible.
                applyProgress(soFarBytes, progressCircle, true);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                // Completion sets 100 and hides the circle; the download icon is left as it was.
                applyProgress(100, progressCircle, false);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                // On error the circle is hidden at 0 and the download icon is shown again, so the
                // item looks not downloaded.
                applyProgress(0, progressCircle, false);
                downloadIcon.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * isShow only controls visibility; the progress value is set in both cases.
     */
    public final void applyProgress(int percent, ProgressCircleView progressCircle, boolean isShow) {
        if (isShow) {
            progressCircle.setVisibility(View.VISIBLE);
        } else {
            progressCircle.setVisibility(View.GONE);
        }
        progressCircle.setProgress(percent);
    }

    public void setData(List<DbStoreBean> datas) {
        // datas must be non-null; its size is cached before the pages are rebuilt.
        this.dataList = datas;
        this.dataSize = datas.size();
        notifyDataSetChanged();
    }
}
