/*
 * Shows cutout templates in four tabbed pages once the cutout template resources are ready.
 * onCreate binds the views, stores the launch extras in static fields and shows a demo dialog on
 * first entry unless launched as a pre-result. It then calls checkInitDatasState, which builds the
 * tabs at once or registers a listener that builds them when resource loading finishes. initDatas
 * uses dataInitialized so the tabs are built only once, and onDestroy unregisters the listener.
 */
package com.miritix.camera.android.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.cutout.adapter.TabPagerAdapter;
import com.miritix.camera.android.cutout.dialog.CutoutDemoDialog;
import com.miritix.camera.android.database.ResourceInitListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.util.ClickUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

public class CutoutTemplateActivity extends BaseActivity
{
	public TabLayout tabLayout;
	public ViewPager viewPager;
	public TabPagerAdapter pagerAdapter;
	public ImageView guideButton;
	public ImageView backButton;

	public CutoutDemoDialog cutoutDialog;

	/**
	 * The array length sets how many fragments and tabs are made, and each title goes to the tab
	 * at the same index.
	 */
	public String[] tabTitles = new String[] { "实景", "卡通", "趣味", "艺术" };
	public List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Set before the UI work is queued, so a second call from the check or the listener does
	 * nothing.
	 */
	public boolean dataInitialized = false;

	/**
	 * Static, so these hold the most recent launch's values across instances; onCreate overwrites
	 * them only when an intent is present.
	 */
	public static String mCutoutResultPath;
	public static boolean isPreResult;

	public void checkInitDatasState()
	{
		// If loading already finished, build the tabs now; otherwise the listener builds them
		// later.
		if (ResourceInitManager.getInstance().isInitFinished(
				ResourceType.CUTOUT_TEMPLATE))
		{

			initDatas();
		}
		else
		{
			ResourceInitManager.getInstance().addListener(
					ResourceType.CUTOUT_TEMPLATE, mResouceInitListener);
		}
	}

	public final ResourceInitListener mResouceInitListener = new ResourceInitListener()
	{

		@Override
		public void onInitFinished(ResourceType resourceType,
				boolean isSuccessed)
		{
			// Runs whatever isSuccessed is, so the tabs are built even after a failed load.
			initDatas();
			AppLogger.logInfo("TAG", "----mResouceInitListener------");
		}
	};

	public final void initDatas()
	{
		if (!dataInitialized)
		{
			dataInitialized = true;
			// On the UI thread runOnUiThread runs the block at once, and the code after this block
			// relies on that, since it reads tab 0's custom view.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					for (int i = 0; i < tabTitles.length; i++)
					{
						CutoutTabFragment fragment = new CutoutTabFragment();
						fragment.setHostActivity(CutoutTemplateActivity.this);
						fragment.setPosition(i);
						fragments.add(fragment);
					}
					pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
						fragments, tabTitles);
					viewPager.setAdapter(pagerAdapter);
					tabLayout.setupWithViewPager(viewPager);
					tabLayout.setTabsFromPagerAdapter(pagerAdapter);
					// Both callbacks cast the custom view, so they depend on the loop below having
					// set an AcromMediumTextView on every tab.
					tabLayout
						.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
						@Override
						public void onTabSelected(TabLayout.Tab tab)
						{
							AcromMediumTextView tv = (AcromMediumTextView) tab
								.getCustomView();
							tv.setTextColor(getResources().getColor(
								R.color.main_color));
							// Tracks the selected tab's title as the event label.
							EventTracker.trackEventLabel(
								CutoutTemplateActivity.this,
								"CutoutTabCli", String.valueOf(tv.getText()));
						}

						@Override
						public void onTabUnselected(TabLayout.Tab tab)
						{
							AcromMediumTextView tv = (AcromMediumTextView) tab
								.getCustomView();
							tv.setTextColor(getResources().getColor(
								R.color.title_text_color));
						}

						@Override
						public void onTabReselected(TabLayout.Tab tab)
						{
						}
					});
					// Replaces each tab's view with a 15sp centred title; the layout params are
					// read only after setCustomView, once the view sits in the tab.
					for (int i = 0; i < tabLayout.getTabCount(); i++)
					{
						TabLayout.Tab tab = tabLayout.getTabAt(i);
						if (tab != null)
						{
							TextView tv = new AcromMediumTextView(CutoutTemplateActivity.this);
							tv.setText(tabTitles[i]);
							tv.setTextSize(15);
							tab.setCustomView(tv);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv
								.getLayoutParams();
							params.gravity = Gravity.CENTER;
							tv.setLayoutParams(params);
						}
					}
				}
			});

			// The selection listener fires only on changes, and tab 0 was selected before it had a
			// custom view, so the first tab is coloured by hand.
			viewPager.setCurrentItem(0);

			TabLayout.Tab tab = tabLayout.getTabAt(0);
			if (tab != null)
			{
				AcromMediumTextView tv = (AcromMediumTextView) tab.getCustomView();
				tv.setTextColor(getResources().getColor(R.color.main_color));
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutout_template_layout);
		initViews();

		Intent intent = getIntent();
		if (intent != null)
		{
			mCutoutResultPath = intent.getStringExtra("cutout_path");
			isPreResult = intent.getBooleanExtra("EXTRA_IS_PRE_RESULT", false);
		}

		// The demo dialog appears only on a first entry that is not a pre-result, and the flag is
		// cleared right after showing it.
		if (!isPreResult && PreferenceConfig.isFirstEnterCutout())
		{
			cutoutDialog = new CutoutDemoDialog(this);
			cutoutDialog.show();
			PreferenceConfig.setFirstEnterCutout(false);
		}

		checkInitDatasState();

		EventTracker.trackEvent(this, "CutoutEnt");

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters the listener so a later load completion does not build tabs on a destroyed
		// activity.
		ResourceInitManager.getInstance().removeListener(
				ResourceType.CUTOUT_TEMPLATE,
				mResouceInitListener);
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	public final void initViews()
	{
		tabLayout = (TabLayout) findViewById(R.id.cutout_tabs);
		viewPager = (ViewPager) findViewById(R.id.cutout_vp);
		guideButton = (ImageView) findViewById(R.id.guide_btn);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		guideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Rapid repeat taps on the same view are ignored.
				if (ClickUtil.isFastClick(v.getId()))
				{
					return;
				}
				// Reuses the first-entry dialog when one exists, otherwise creates it here.
				if (cutoutDialog == null)
				{
					cutoutDialog = new CutoutDemoDialog(CutoutTemplateActivity.this);
				}
				// Show the guide dialog from its first page
				cutoutDialog.resetPage(0);
				cutoutDialog.show();
			}

		});
	}

	/**
	 * Puts the two extras that onCreate reads and starts the screen from the given activity.
	 */
	public static void startCutoutTemplateActivity(Activity activity, boolean isPreResult, String filePath)
	{
		Intent intent = new Intent(activity, CutoutTemplateActivity.class);
		intent.putExtra("cutout_path", filePath);
		intent.putExtra("EXTRA_IS_PRE_RESULT", isPreResult);
		activity.startActivity(intent);
	}

}
