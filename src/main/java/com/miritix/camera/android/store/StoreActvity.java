/*
 * Runs the resource store: a pager of fragment pages for hot, AR sticker, sticker and filter
 * resources, where install, delete and video-watch callbacks are routed to the page that lists
 * that kind of resource. onCreate calls findViews, readEntrance, initListeners and initFragments
 * in that order, because the fragment list depends on the entrance and uses the tab strip and
 * bottom line views. Fragments the support fragment manager still holds after recreation are
 * reused and pointed at this activity instead of being created again. The local-resource button
 * opens LocalResourceActivity with the same entrance. A successful result from a launched activity
 * applies the returned resource.
 */
package com.miritix.camera.android.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.store.adapter.StorePagerAdapter;
import com.miritix.camera.android.store.fragment.ArStickerFragment;
import com.miritix.camera.android.store.fragment.FilterFragment;
import com.miritix.camera.android.store.fragment.StickerFragment;
import com.miritix.camera.android.store.fragment.StoreHotFragment;
import com.miritix.camera.android.store.util.StoreUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 资源商城
 */
public class StoreActvity extends ResourceInistallBaseActivity implements View.OnClickListener {
    /**
     * Intent key shared with LocalResourceActivity, which reads the entrance under the same name.
     */
    public static final String EXTRA_ENTRANCE = "extra_entrance";
    public ViewPager viewPager;
    public View bottomLineView;
    public StorePagerAdapter adapter;
    public TabLayout tabLayout;

    /**
     * These page indexes match the order in which initFragments adds pages in its all-pages
     * branch; onPageSelected compares against them to choose an analytics event.
     */
    public static final int HOT_POSITION = 0;
    public static final int ARSTICKER_POSITION = 1;
    public static final int STICKER_POSITION = 2;
    public static final int FILTER_POSITION = 3;
    /**
     * LOCAL_REQUESTCODE is used when opening LocalResourceActivity; onActivityResult does not
     * branch on the request code.
     */
    public static final int LOCAL_REQUESTCODE = 1;
    public static final int DETAIL_REQUESTCODE = 2;

    public StoreHotFragment hotFragment;
    public ArStickerFragment arStickerFragment;
    public StickerFragment stickerFragment;
    public FilterFragment filterFragment;
    /**
     * The list handed to the adapter; its order defines each page's position.
     */
    public ArrayList<Fragment> fragments;

    public int entrance;

    public static ViewPager getViewPager(StoreActvity activity) {
        return activity.viewPager;
    }

    public static void startActivity(Activity activity, int entrance) {
        Intent intent = new Intent(activity, StoreActvity.class);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        activity.startActivity(intent);
    }

    /**
     * Takes requestCode before entrance, the reverse of the parameter order in
     * LocalResourceActivity.startActivityForResult.
     */
    public static void startActivityForResult(Activity activity, int requestCode, int entrance) {
        Intent intent = new Intent(activity, StoreActvity.class);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Video-watch callbacks notify both the type's own page and the hot page with flags (false,
     * true). Delete callbacks pass (true, false) and install callbacks pass (false, false), and
     * both notify only the type's own page.
     */
    @Override
    public void arStickerVideoWatch(String packageName) {
        if (arStickerFragment != null) {
            arStickerFragment.onStateChange(packageName, false,true);
        }
        if (hotFragment != null) {
            hotFragment.onStateChange(packageName,false, true);
        }
    }

    @Override
    public void filterVideoWatch(String packageName) {
        if (filterFragment != null) {
            filterFragment.onStateChange(packageName, false,true);
        }
        if (hotFragment != null) {
            hotFragment.onStateChange(packageName, false,true);
        }
    }
    
    @Override
    public void stickerVideoWatch(String packageName) {
        if (stickerFragment != null) {
            stickerFragment.onStateChange(packageName, false,true);
        }
        if (hotFragment != null) {
            hotFragment.onStateChange(packageName, false,true);
        }
    }

    /**
     * Picks up fragments already held by the fragment manager, then calls setActivity on each so
     * they refer to this activity instance. This gives one instance per type before any new
     * fragment is created.
     */
    public final void initFragments() {
        // Reuse fragments restored by the fragment manager before creating new ones
        List<Fragment> ff = getSupportFragmentManager().getFragments();
        if (ff != null) {
            for (Fragment fragment : ff) {
                if (fragment != null) {
                    if (fragment instanceof ArStickerFragment) {
                        arStickerFragment = (ArStickerFragment) fragment;
                        arStickerFragment.setActivity(this);
                        continue;
                    }
                    if (fragment instanceof StickerFragment) {
                        stickerFragment = (StickerFragment) fragment;
                        stickerFragment.setActivity(this);
                        continue;
                    }
                    if (fragment instanceof FilterFragment) {
                        filterFragment = (FilterFragment) fragment;
                        filterFragment.setActivity(this);
                        continue;
                    }
                    if (fragment instanceof StoreHotFragment) {
                        hotFragment = (StoreHotFragment) fragment;
                        hotFragment.setActivity(this);
                    }
                }
            }
        }
        // Any type not found is created fresh, so after these checks all four fields are non-null
        // whatever the entrance, even though only some of the fragments may be paged.
        if (hotFragment == null) {
            hotFragment = new StoreHotFragment();
            hotFragment.setActivity(this);
        }
        if (arStickerFragment == null) {
            arStickerFragment = new ArStickerFragment();
            arStickerFragment.setActivity(this);
        }
        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
            stickerFragment.setActivity(this);
        }
        if (filterFragment == null) {
            filterFragment = new FilterFragment();
            filterFragment.setActivity(this);
        }
        fragments = new ArrayList<>();

        // A single-type entrance shows one page and leaves the tab strip and bottom line as the
        // layout sets them. Any other entrance shows all four pages in hot, AR sticker, sticker,
        // filter order.
        if (StoreUtil.EntranceType.isArSticker(entrance)) {
            fragments.add(arStickerFragment);
        } else if (StoreUtil.EntranceType.isSticker(entrance)) {
            fragments.add(stickerFragment);
        } else if (StoreUtil.EntranceType.isFilter(entrance)) {
            fragments.add(filterFragment);
        } else {
            fragments.add(hotFragment);
            fragments.add(arStickerFragment);
            fragments.add(stickerFragment);
            fragments.add(filterFragment);
            tabLayout.setVisibility(View.VISIBLE);
            bottomLineView.setVisibility(View.VISIBLE);
        }

        adapter = new StorePagerAdapter(getSupportFragmentManager(), fragments);
        // Asks the pager to keep every other page alive off screen. For example, four pages give a
        // limit of 3, so no page is torn down while swiping; one page gives 0.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(adapter);
    }

    public int getStoreEntrance() {
        return entrance;
    }

    public final void initListeners() {
        findViewById(R.id.store_back).setOnClickListener(this);
        findViewById(R.id.store_local).setOnClickListener(this);

        // Logs one analytics event per page shown, chosen by the page's position.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int curItem) {
                if (curItem == HOT_POSITION) {
                    EventTracker.trackEvent(StoreActvity.this, "hotShow");
                } else if (curItem == ARSTICKER_POSITION) {
                    EventTracker.trackEvent(StoreActvity.this, "ARStickerShow");
                } else if (curItem == STICKER_POSITION) {
                    EventTracker.trackEvent(StoreActvity.this, "StickerShow");
                } else if (curItem == FILTER_POSITION) {
                    EventTracker.trackEvent(StoreActvity.this, "FilterListShow");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Links the tabs to the pager. Selecting a tab also scrolls the pager smoothly to that
        // tab's position.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getViewPager(StoreActvity.this).setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public final void readEntrance() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent. The value is logged as a string label, for
            // example entrance 2 is sent as "2".
            entrance = intent.getIntExtra(EXTRA_ENTRANCE, 0);
            EventTracker.trackEventLabel(StoreActvity.this, "StoreEntrance", entrance + "");
        }
    }

    public final void findViews() {
        viewPager = (ViewPager) findViewById(R.id.store_viewpager);
        bottomLineView = findViewById(R.id.bottom_line_view);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data is ignored. The request code is not checked, so a
        // successful result from any launched activity takes this path.
        if (data != null && resultCode == RESULT_OK) {
            StoreTypeBean typeBean = (StoreTypeBean) data.getSerializableExtra(
                    "extra_res_store_type_bean");
            String packageName = data.getStringExtra("res_package_name");
            // typeBean and packageName are passed on as read, and either is null if its extra was
            // missing.
            StoreUtil.applyResource(this, packageName, typeBean);
        }
    }

    @Override
    public void onArStickerDelete(String packageName) {
        if (arStickerFragment != null) {
            arStickerFragment.onStateChange(packageName,true, false);
        }
    }

    @Override
    public void onArStickerInstalled(String packageName) {
        if (arStickerFragment != null) {
            arStickerFragment.onStateChange(packageName,false, false);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.store_back) {

            finish();
        } else if (id == R.id.store_local) {
            // Passes the current entrance, so the local screen builds the same resource kinds that
            // this store shows.
            LocalResourceActivity.startActivityForResult(this, entrance, LOCAL_REQUESTCODE);
            EventTracker.trackEvent(StoreActvity.this, "DownloadManageCli");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_store);
        findViews();
        readEntrance();
        initListeners();
        initFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this activity's listeners from the ResourceDownloader singleton, which outlives
        // the activity.
        ResourceDownloader.getInstance().removeListenersOf(this);
    }

    @Override
    public void onFilterDelete(String packageName) {
        if (filterFragment != null) {
            filterFragment.onStateChange(packageName,true, false);
        }
    }

    @Override
    public void onFilterInstalled(String packageName) {
        if (filterFragment != null) {
            filterFragment.onStateChange(packageName,false, false);
        }
    }

    @Override
    public void onStickerDelete(String packageName) {
        if (stickerFragment != null) {
            stickerFragment.onStateChange(packageName,true, false);
        }
    }

    @Override
    public void onStickerInstalled(String packageName) {
        if (stickerFragment != null) {
            stickerFragment.onStateChange(packageName,false, false);
        }
    }

    /**
     * Changes only the field; fragments already chosen by initFragments are not rebuilt from the
     * new value.
     */
    public void setStoreEntrance(int entrance) {
        this.entrance = entrance;
    }
}
