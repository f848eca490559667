/*
 * Shows the resources already on the device in a swipeable pager, one page per resource kind,
 * opened with an entrance code in its launching intent. onCreate inflates the layout, binds the
 * tabs to the pager, reads the entrance and only then builds the pages, because initDatas chooses
 * which pages to create from that entrance. An AR sticker, sticker or filter entrance yields a
 * single page; any other value yields all three pages with the tab strip shown. The page views are
 * kept in the shared views list, which onPause and onDestroy walk to pass those lifecycle steps on
 * to each page.
 */
package com.miritix.camera.android.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.store.adapter.PageAdapter;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.store.view.MyArStickerView;
import com.miritix.camera.android.store.view.MyBaseLocalView;
import com.miritix.camera.android.store.view.MyFilterView;
import com.miritix.camera.android.store.view.MyStickerView;
import com.sq.magic.camera.R;

import java.util.ArrayList;

public class LocalResourceActivity extends ResourceInistallBaseActivity
        implements View.OnClickListener
{
    public ViewPager viewPager;
    public MyStickerView stickerView;
    public TabLayout tabLayout;
    public MyArStickerView arStickerView;
    public MyFilterView filterView;
    public PageAdapter adapter;
    /**
     * Parallel to views: index i of titles labels the page at index i of views, so the two lists
     * must always be appended together before being handed to PageAdapter.
     */
    public ArrayList<String> titles = new ArrayList<>();
    public ArrayList<View> views = new ArrayList<>();
    /**
     * Entrance code read from the launching intent; stays 0 when the intent carries no such extra.
     */
    public int entrance = 0;

    public static ViewPager getViewPager(LocalResourceActivity activity)
    {
        return activity.viewPager;
    }

    /**
     * Parameters come in the order entrance, then requestCode, which is the reverse of
     * StoreActvity.startActivityForResult. The entrance travels under StoreActvity.EXTRA_ENTRANCE,
     * so both activities read the same key.
     */
    public static void startActivityForResult(Activity activity, int entrance,
            int requestCode)
    {
        Intent intent = new Intent(activity, LocalResourceActivity.class);
        intent.putExtra(StoreActvity.EXTRA_ENTRANCE, entrance);
        activity.startActivityForResult(intent, requestCode);
    }

    public final void readEntrance()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            entrance = intent.getIntExtra(StoreActvity.EXTRA_ENTRANCE, 0);
        }
    }

    public int getStoreEntrance() {
        return entrance;
    }

    /**
     * Needs setContentView to have run first. It sends back-button clicks to onClick and makes a
     * selected tab scroll the pager smoothly to that tab's position.
     */
    public final void initViews()
    {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        findViewById(R.id.back).setOnClickListener(this);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getViewPager(LocalResourceActivity.this).setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Needs tabLayout and viewPager from initViews and entrance from readEntrance. The checks run
     * AR sticker, then sticker, then filter, so the first matching type decides the single page.
     */
    public final void initDatas()
    {
        if (StoreUtil.EntranceType.isArSticker(entrance))
        {
            arStickerView = new MyArStickerView(this);
            titles.add(getResources().getString(R.string.arstickers));
            views.add(arStickerView);
        }
        else if (StoreUtil.EntranceType.isSticker(entrance))
        {
            stickerView = new MyStickerView(this);
            titles.add(getResources().getString(R.string.edit_stickers));
            views.add(stickerView);
        }
        else if (StoreUtil.EntranceType.isFilter(entrance))
        {
            filterView = new MyFilterView(this);
            titles.add(getResources().getString(R.string.edit_filter));
            views.add(filterView);
        }
        else
        {
            arStickerView = new MyArStickerView(this);
            titles.add(getResources().getString(R.string.arstickers));
            views.add(arStickerView);

            stickerView = new MyStickerView(this);
            titles.add(getResources().getString(R.string.edit_stickers));
            views.add(stickerView);

            filterView = new MyFilterView(this);
            titles.add(getResources().getString(R.string.edit_filter));
            views.add(filterView);

            // The tab strip is made visible only here, when three pages exist; single-page
            // entrances leave it as the layout defines it.
            tabLayout.setVisibility(View.VISIBLE);
        }
        adapter = new PageAdapter(views, titles);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.back)
        {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_resource_activity);
        initViews();
        readEntrance();
        initDatas();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Every page is cast to MyBaseLocalView, so any view added to views must be of that type
        // or this loop throws ClassCastException.
        for (View mBaseView : views)
        {
            MyBaseLocalView baseLocalView = (MyBaseLocalView) mBaseView;
            baseLocalView.onDestroy();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Each page is asked to refresh its data every time the activity leaves the foreground, so
        // the pages are current when the user returns.
        for (View mBaseView : views)
        {
            MyBaseLocalView baseLocalView = (MyBaseLocalView) mBaseView;
            baseLocalView.onRefleshDatas();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Changes only the field; pages already built by initDatas are not rebuilt from the new value.
     */
    public void setStoreEntrance(int entrance) {
        this.entrance = entrance;
    }
}
