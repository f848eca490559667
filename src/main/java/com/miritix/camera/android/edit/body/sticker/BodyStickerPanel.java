/*
 * Runs a body-sticker editing screen. The top view is a StickerEditView over the source bitmap,
 * and the bottom panel holds a horizontal sticker strip, an opacity slider and a reset button.
 * initFunction wires the views once, then on each show it resets the controls and either loads
 * stickers at once or waits on ResourceInitManager until the current resource type is ready.
 * loadStickers reads downloaded records on a background executor, flattens each theme into one
 * item per sticker, and hands them to the adapter on the UI thread. selectSticker turns a package
 * name into a strip position, deferring through pendingName while a load is running.
 */
package com.miritix.camera.android.edit.body.sticker;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.body.sticker.adapter.StickerAdapter;
import com.miritix.camera.android.edit.body.sticker.bean.StickerItem;
import com.miritix.camera.android.edit.source.sticker.StickerTheme;
import com.miritix.camera.android.edit.sticker.decode.StickerCacheManager;
import com.miritix.camera.android.edit.sticker.util.StickerOperationListener;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.util.AsyncTask;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

public class BodyStickerPanel extends BaseEditController<StickerEditView, View, View> {

    public AppCompatSeekBar alphaSeekBar;
    public RecyclerView stickerRecyclerView;
    public ImageView resetButton;
    public StickerAdapter stickerAdapter;
    public StickerCacheManager stickerCache;
    /**
     * Records from the most recent load; selectSticker walks them to turn a package name into a
     * strip position.
     */
    public List<StickerEntity> stickerRecords;
    public List<StickerItem> stickerBeans;
    /**
     * Set when loadStickers starts and cleared in its UI-thread callback; while it is true,
     * selectSticker only stores the name in pendingName.
     */
    public boolean dataLoading;
    /**
     * Package name requested during a load; the load callback selects it and then clears it.
     */
    public String pendingName;
    /**
     * Created at most once and reused across shows, then unregistered and nulled in
     * onFunctionShown.
     */
    public ResourceInitListener downloadListener;

    // Function levels: 27 male abs, 28 female abs, 29 chest
    public final int getTitleResId() {
        int level = getFunctionLevel();
        if (level == 27) {
            return R.string.edit_male_abs;
        } else if (level == 28) {
            return R.string.edit_female_abs;
        } else if (level == 29) {
            return R.string.edit_chest;
        }
        // Any level other than 27, 28 or 29 falls back to the male abs title.
        return R.string.edit_male_abs;
    }

    /**
     * Uses the same level mapping as the title; the result keys the database query, the init
     * check, the edit mode, the opacity calls and the sticker additions.
     */
    public final ResourceType getEditType() {
        int level = getFunctionLevel();
        if (level == 27) {
            return ResourceType.MALE_ABS_STICKER;
        } else if (level == 28) {
            return ResourceType.FEMALE_ABS_STICKER;
        } else if (level == 29) {
            return ResourceType.CHEST_STICKER;
        }
        return ResourceType.MALE_ABS_STICKER;
    }

    public final void loadStickers() {
        dataLoading = true;
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread and fetches only records of the current type that
                // are marked downloaded.
                List<StickerEntity> records = ResourceDatabase.getInstance(getContext()).stickerDao().findByResTypeAndDownloaded(getEditType(), true);
                stickerRecords = records;
                final List<StickerItem> beans = buildStickerBeans(records);
                // If the controller is no longer active, it returns without posting to the UI
                // thread, so the adapter and views are not touched.
                if (!isActive()) {
                    return;
                }
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataLoading = false;
                        stickerBeans = beans;
                        // The adapter gets the cache manager from the current show before it gets
                        // the items.
                        stickerAdapter.setCacheManager(stickerCache);
                        stickerAdapter.setItems(stickerBeans);
                        stickerRecyclerView.setAdapter(stickerAdapter);
                        // With records present, a name requested during loading takes priority.
                        // Otherwise position 0 is selected, which the click handler and
                        // selectSticker treat as the slot before the first sticker.
                        if (stickerRecords != null && !stickerRecords.isEmpty()) {
                            if (pendingName != null) {
                                selectSticker(pendingName);
                                pendingName = null;
                            } else {
                                stickerAdapter.setSelectedPosition(0);
                            }
                        } else {
                            stickerAdapter.setSelectedPosition(0);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean goBack() {
        returnToParent();
        return true;
    }

    @Override
    public boolean applyAdjustment() {
        // The edited result from the top view replaces the source bitmap before control returns,
        // and a global selection flag is then set.
        updateSrcBitmap(topView.getFinalBitmap());
        returnToParent();
        AppConstants.isSelectMode = true;
        return true;
    }

    @Override
    public View createBottomView() {
        // The view is inflated without a parent, so its layout params are set explicitly on the
        // next line.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.body_sticker_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public StickerEditView createTopView() {
        StickerEditView stickerEditView = new StickerEditView(getContext());
        stickerEditView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return stickerEditView;
    }

    @Override
    public View createBottomBarView() {
        return null;
    }

    @Override
    public void initFunction(EditView parentView, boolean isFirstShow) {
        // View lookups, listeners and the adapter are created only on the first show; later shows
        // reuse them and only run the reset steps below.
        if (isFirstShow) {
            stickerRecyclerView = (RecyclerView) bottomView.findViewById(R.id.body_sticker_recyclerview);
            stickerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            stickerRecyclerView.addItemDecoration(new StickerSpacingDecoration());
            // Clearing the item animator stops RecyclerView from animating item changes when the
            // selection updates.
            stickerRecyclerView.setItemAnimator(null);
            alphaSeekBar = (AppCompatSeekBar) bottomView.findViewById(R.id.body_sticker_seekbar);
            resetButton = (ImageView) bottomView.findViewById(R.id.body_sticker_reset);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topView.deleteAllSticker();
                    stickerAdapter.setSelectedPosition(0);
                }
            });
            topView.setListener(new StickerOperationListener() {
                @Override
                public void onVisibilityChanged(boolean show) {
                    // Whether stickers are visible drives the confirm button, the reset button's
                    // enabled state and opacity, and the slider; hiding also puts the slider back
                    // at 0.
                    setConfirmEnable(show);
                    resetButton.setEnabled(show);
                    resetButton.setAlpha(show ? 1 : 0.3f);
                    if (show) {
                        alphaSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        alphaSeekBar.setVisibility(View.INVISIBLE);
                        alphaSeekBar.setProgress(0);
                    }
                }
            });
            alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags reach the top view, so the setProgress(0) calls made in code
                    // do not change sticker opacity.
                    if (fromUser) {
                        // The slider value is inverted: progress 0 sends 100 and progress 30 sends
                        // 70.
                        topView.setAlphaProgress(getEditType(), 100 - progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            stickerAdapter = new StickerAdapter(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item without a tag is the clear entry; it removes all stickers and
                    // selects position 0.
                    if(v.getTag() == null) {
                        topView.deleteAllSticker();
                        stickerAdapter.setSelectedPosition(0);
                    }else {
                        StickerItem item = (StickerItem) v.getTag();
                        // The sticker bitmap comes from the per-show cache, keyed by name and
                        // path.
                        topView.addReplaceSticker(item.getName(), item.getPath(), stickerCache.loadSticker(item.getName(), item.getPath(), item.getResources()), getEditType(), true, true);
                        stickerAdapter.selectItem(item);
                        int level = getFunctionLevel();
                        if (level == 27) {
                            // The analytics label is the item path and name joined by a colon,
                            // with the event name chosen by function level.
                            EventTracker.trackEventLabel(getContext(), "MaleAbsUsed", item.getPath() + ":" + item.getName());
                        } else if (level == 28) {
                            EventTracker.trackEventLabel(getContext(), "FemaleAbsUsed", item.getPath() + ":" + item.getName());
                        } else if (level == 29) {
                            EventTracker.trackEventLabel(getContext(), "ChestUsed", item.getPath() + ":" + item.getName());
                        }
                    }
                }
            });
        }

        // These steps run on every show: reload the bitmap, enable sticker editing for the current
        // type, and start a fresh cache.
        topView.setImageBitmap(bitmapSource.getValue());
        topView.enableEditMode(getEditType(), 2);
        stickerCache = new StickerCacheManager();
        alphaSeekBar.setVisibility(View.INVISIBLE);
        alphaSeekBar.setProgress(0);
        setBottomBarName(getTitleResId());
        setCompareEnable(true);
        // Confirm and reset stay disabled until the top view reports visible stickers through its
        // listener.
        setConfirmEnable(false);
        resetButton.setEnabled(false);
        resetButton.setAlpha(0.3f);
        // When isInitFinished reports false for this type, loading is shown and stickers load only
        // after the listener reports success. On failure the loading indicator is not dismissed
        // here.
        if (!ResourceInitManager.getInstance().isInitFinished(getEditType())) {
            showLoading();
            if(downloadListener == null){
                downloadListener = new ResourceInitListener() {
                    @Override
                    public void onInitFinished(ResourceType type, boolean isSuccess) {
                        // The sticker list loads only on success, and the loading indicator is
                        // dismissed there.
                        if (isSuccess) {
                            loadStickers();
                            dismissLoading();
                        }
                    }
                };
            }
            ResourceInitManager.getInstance().addListener(getEditType(), downloadListener);
        } else {
            loadStickers();
        }
        int level = getFunctionLevel();
        if (level == 27) {
            EventTracker.trackEvent(getContext(), "MaleAbsCli");
        } else if (level == 28) {
            EventTracker.trackEvent(getContext(), "FemaleAbsCli");
        } else if (level == 29) {
            EventTracker.trackEvent(getContext(), "ChestCli");
        }
    }

    public final void selectSticker(String name) {
        // While a load is running, the name is stored for the load callback to apply.
        if (!dataLoading) {
            // With no records, position 0 is selected.
            if (stickerRecords == null || stickerRecords.isEmpty()) {
                stickerAdapter.setSelectedPosition(0);
                return;
            }
            // index counts the stickers in earlier records, and 1 is added for the leading slot.
            // For example, with record A holding 3 logos and B holding 2, selecting B gives
            // position 3 + 1 = 4. A name that matches no record changes nothing, and the name must
            // not be null.
            int index = 0;
            int size = stickerRecords.size();
            for (int i = 0; i < size; i++) {
                StickerEntity entity = stickerRecords.get(i);
                if (name.equals(entity.getPackageName())) {
                    stickerAdapter.setSelectedPosition(index + 1);
                    return;
                }
                // Records without a cached theme add no items in buildStickerBeans, so they add
                // nothing to the offset here either.
                StickerTheme theme = entity.getCachedSticker();
                if (theme != null) {
                    index += theme.getLogos().length;
                }
            }
            return;
        }
        pendingName = name;
    }

    @Override
    public void onFunctionShown(EditView parentView) {
        // The init listener is detached first, so a late success callback cannot reload the list.
        // The sticker view, cache and adapter binding are then cleared.
        if (downloadListener != null) {
            ResourceInitManager.getInstance().removeListener(getEditType(), downloadListener);
            downloadListener = null;
        }
        topView.reset();
        stickerCache.clear();
        stickerRecyclerView.setAdapter(null);
    }

    @Override
    public void release() {

    }

    /**
     * Each record with a cached theme adds one item per entry in its names array. The logos array
     * must be at least as long as names, and null or empty input gives an empty list.
     */
    public final List<StickerItem> buildStickerBeans(List<StickerEntity> records) {
        List<StickerItem> result = new ArrayList<>();
        if(records == null || records.isEmpty()){
            return result;
        }
        for (StickerEntity entity : records) {
            String packageName = entity.getPackageName();
            StickerTheme theme = entity.getCachedSticker();
            if (theme != null) {
                String[] names = theme.getNames();
                String[] logos = theme.getLogos();
                Resources resources = theme.getResources();
                int len = names.length;
                for (int i = 0; i < len; i++) {
                    result.add(new StickerItem(names[i], logos[i], packageName, resources));
                }
            }
        }
        return result;
    }

    @Override
    public boolean onActivityResult(Intent data) {
        // Returns true only when the intent carries a non-empty package name, which is then
        // selected, or deferred if a load is running.
        String name = IntentExtras.getResPackageName(data);
        if (!TextUtils.isEmpty(name)) {
            selectSticker(name);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean supportsConfirm() {
        return true;
    }

    @Override
    public boolean supportsCompare() {
        return true;
    }

    @Override
    public void onCompareToggled(boolean showOriginal)  {
        // Switches the top view between the original bitmap and the edited effect while compare is
        // held.
        if (showOriginal) {
            topView.showOriginalBitmap();
        } else {
            topView.showEffect();
        }
    }

    @Override
    public boolean handleBack() {
        return goBack();
    }
}
