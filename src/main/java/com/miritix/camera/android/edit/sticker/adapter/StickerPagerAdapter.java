/*
 * Builds one page per StickerSource for a view pager. A usable page becomes a five-column
 * RecyclerView grid fed by its own StickerAdapter, sharing this adapter's cache manager and click
 * listener; any other page becomes a placeholder view. Pixel spacing is computed once, from the
 * screen width and the item size, when the adapter is created.
 */
package com.miritix.camera.android.edit.sticker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.edit.source.sticker.StickerSource;
import com.miritix.camera.android.edit.source.sticker.StoreStickerSource;
import com.miritix.camera.android.edit.sticker.decode.StickerCacheManager;
import com.miritix.camera.android.edit.sticker.util.Destroyable;
import com.miritix.camera.android.edit.sticker.util.GridSpacingDecoration;
import com.miritix.camera.android.edit.sticker.view.StickerUndownloadView;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    public List<StickerSource> sources;
    public Context context;
    public StickerCacheManager cacheManager;
    public View.OnClickListener onClickListener;

    public final int horizontalPadding;
    public final int topPadding;
    public final int itemSpacing;
    public final int columnSpacing;

    public StickerPagerAdapter(Context context, View.OnClickListener onClick) {
        this.context = context;
        onClickListener = onClick;
        topPadding = DensityUtil.dpToPx(context, 6);
        int itemSize = context.getResources().getDimensionPixelSize(R.dimen.sticker_item_size);
        itemSpacing = DensityUtil.dpToPx(context, 12);
        // free width of a row of five items, split into six gaps
        int gap = ScreenUtil.screenWidth - itemSize * 5;
        // For example, a 1080 px screen with 180 px items leaves 180 px, so columns are 30 px
        // apart and the side padding is 15 px; integer division drops any remainder.
        columnSpacing = gap / 6;
        horizontalPadding = columnSpacing / 2;
    }

    public void setSources(List<StickerSource> sources) {
        this.sources = sources;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Pages are the views themselves, so removal uses the returned object; views that also
        // implement Destroyable are told to destroy as well.
        if (object instanceof View) {
            container.removeView((View) object);
        }
        if (object instanceof Destroyable) {
            ((Destroyable) object).destroy();
        }
    }

    @Override
    public int getCount() {
        if (sources == null) {
            return 0;
        }
        return sources.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the view it added, so the key object and the page view are the
        // same instance.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        StickerSource source = sources.get(position);
        // A grid is shown only for an installed source that can be used now: the user is VIP, the
        // package is not locked, or its watch-video unlock has not expired; otherwise the
        // placeholder is used.
        if (source.isInstalled() && (VipUtil.isVip() || !source.isLocked() || !FacebookUtil.isUnlockExpired(source.getWatchVideoTime()))) {
            RecyclerView rv = new RecyclerView(context);
            rv.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
            // The column count is fixed at 5 to match the five items assumed by the spacing math
            // in the constructor.
            rv.setLayoutManager(new GridLayoutManager(context, 5, RecyclerView.VERTICAL, false));
            rv.addItemDecoration(new GridSpacingDecoration(columnSpacing, itemSpacing));
            StickerAdapter adapter = new StickerAdapter(context, onClickListener);
            adapter.setCacheManager(cacheManager);
            adapter.setSource(source);
            rv.setAdapter(adapter);
            container.addView(rv);
            return rv;
        } else {
            StickerUndownloadView undownloadView = new StickerUndownloadView(context);
            // Only store sources hand their record to the placeholder; other sources get a bare
            // one.
            if (source instanceof StoreStickerSource) {
                undownloadView.setStorePagerWrapper((StoreStickerSource) source);
            }
            container.addView(undownloadView);
            return undownloadView;
        }
    }

    public void setCacheManager(StickerCacheManager manager) {
        cacheManager = manager;
    }
}
