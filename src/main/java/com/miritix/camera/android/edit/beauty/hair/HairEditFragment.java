/*
 * Runs the hair-colour editing screen. It inflates a full-size preview layout with a HairView and
 * loading overlay, and a bottom panel with an intensity slider, a colour list and brush/eraser
 * toggles. Picking a colour in the list and moving the slider both go to the HairView. The mode
 * button switches the bottom panel between an auto layout and a manual painting layout. Confirm or
 * back from painting mode returns to the auto layout and keeps the screen open. Otherwise confirm
 * writes HairView's result bitmap back as the source image and leaves the screen. initFunction
 * must run before any other handler, because it is where the views are looked up.
 */
package com.miritix.camera.android.edit.beauty.hair;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.beauty.hair.adapter.HairAdapter;
import com.miritix.camera.android.edit.beauty.hair.bean.HairColor;
import com.miritix.camera.android.edit.beauty.hair.bean.HairColorProvider;
import com.miritix.camera.android.edit.beauty.hair.utils.HairColorListener;
import com.miritix.camera.android.edit.beauty.hair.utils.HairPositionListener;
import com.miritix.camera.android.edit.beauty.hair.view.HairView;
import com.miritix.camera.android.ui.CheckableImageView;
import com.sq.magic.camera.R;

public class HairEditFragment extends BaseEditController<View, View, View> implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

  public static final String AUTO_HAIR_DIR = AppConstants.cameraRootPath + "autohair";

  //底部编辑item
  private View autoHairLayout;
  private View normalHairLayout;
  private ImageView hairModeImg;
  private AppCompatSeekBar intensitySeekBar;
  private RecyclerView hairList;
  private CheckableImageView brushView;
  private CheckableImageView eraserView;
  //中间显示View
  private HairView hairView;
  private View loadingLayout;
  private ImageView loadingImg;
  private AnimationDrawable loadingAnimation;

  private HairAdapter hairAdapter;
  /**
   * Last value from the intensity slider, reported with the HairUsed event when the edit is
   * confirmed.
   */
  private int intensity;

  @Override
  public View createBottomBarView() {
    return null;
  }

  @Override
  public View createTopView() {
    // The layout is inflated with no parent, so the XML root's layout attributes are dropped,
    // which is why the params are set explicitly on the next line.
    final View topView = LayoutInflater.from(getContext()).inflate(R.layout.hair_content_layout, null);
    topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return topView;
  }

  @Override
  public View createBottomView() {
    final View bottomBarView = LayoutInflater.from(getContext()).inflate(R.layout.hair_operation_layout, null);
    bottomBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return bottomBarView;
  }

  @Override
  public boolean supportsCompare() {
    return true;
  }

  @Override
  public boolean supportsConfirm() {
    return true;
  }

  @Override
  public boolean supportsUndo() {
    return false;
  }

  @Override
  public boolean supportsShowBase() {
    return false;
  }

  public boolean supportsExtraOption() {
    return false;
  }

  @Override
  public boolean supportsZoom() {
    return true;
  }

  @Override
  public boolean supportsTouch() {
    return false;
  }

  @Override
  public boolean supportsRotate() {
    hairView.redo();
    return super.supportsRotate();
  }

  @Override
  public boolean supportsFiltering() {
    return true;
  }

  @Override
  public boolean supportsMosaic() {
    hairView.undo();
    return true;
  }

  @Override
  public boolean onActivityResult(Intent data) {
    return false;
  }

  @Override
  public void release() {
  }

  @Override
  public void onFunctionShown(EditView editView) {
    resetAll();
  }

  @Override
  public void initFunction(EditView parent, boolean firstShow) {
    // View lookups, listeners and the adapter are set up only on the first show. Later shows reuse
    // them and only run the reset steps below.
    if (firstShow) {
      hairView = topView.findViewById(R.id.hair_view);
      loadingLayout = topView.findViewById(R.id.loading_layout);
      loadingImg = topView.findViewById(R.id.loading_img);

      autoHairLayout = bottomView.findViewById(R.id.auto_hair_layout);
      normalHairLayout = bottomView.findViewById(R.id.normal_hair_layout);
      hairModeImg = bottomView.findViewById(R.id.hair_mode_img);
      intensitySeekBar = bottomView.findViewById(R.id.hair_Intensity_seekbar);
      hairList = bottomView.findViewById(R.id.hair_list);
      intensitySeekBar.setOnSeekBarChangeListener(this);
      hairModeImg.setOnClickListener(this);

      brushView = bottomView.findViewById(R.id.brush);
      eraserView = bottomView.findViewById(R.id.eraser);
      brushView.setOnClickListener(this);
      eraserView.setOnClickListener(this);

      loadingLayout.setOnClickListener(this);

      hairAdapter = new HairAdapter(getContext(), HairColorProvider.getColors());
      hairAdapter.setHairSelectListener(colorListener);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
      hairList.setLayoutManager(linearLayoutManager);
      hairList.setAdapter(hairAdapter);
      // The fragment is passed to HairView as its listener, and HairView may call back into it
      // (for example hideLoading) from code not shown here.
      hairView.setOutListner(this);

      // 点刷触摸回调
      hairView.setStrokenChangeListener(new HairPositionListener() {

        @Override
        public void onPositionChanged(int size, int index) {
          // Undo is available whenever at least one stroke is recorded. Redo is available whenever
          // the stroke index is not zero.
          setUndoEnable(size != 0);
          setRedoEnable(index != 0);
        }
      });

    }
    // The adapter is registered as a VIP listener on every show, because resetAll calls release,
    // which removes it again.
    hairAdapter.registerVip();
    // If the bar was not already at 0, this fires onProgressChanged, which zeroes intensity and
    // the alpha matrix.
    intensitySeekBar.setProgress(0);
    if (!firstShow) {
      // Rebinds all rows so the list shows the selection that release reset to row 1.
      hairAdapter.notifyDataSetChanged();
    }
    setCompareEnable(true);
    setConfirmEnable(true);
    hairView.intAutoHairBitmap(getBitmapSource().getValue());
    // The brush starts with the colour of the row the list starts on (list row 0 is the original).
    hairView.changeColor(HairColorProvider.getColors().get(hairAdapter.getSelectedPosition() - 1).getColor());
    // The overlay stays up until hideLoading is called.
    showLoading2();
    setBottomBarName(R.string.edit_female_hair);
    EventTracker.trackEvent(getContext(), "HairCli");
  }

  @Override
  public boolean handleBack() {
    returnToParent();
    return true;
  }

  @Override
  public boolean applyAdjustment() {
    // The mode image is selected while manual painting mode is active. Confirm in that mode only
    // leaves painting: strokes are cleared, the auto layout returns and the screen stays open
    // (returns true).
    if (hairModeImg.isSelected()) {
      hairModeImg.setSelected(false);
      autoHairLayout.setVisibility(View.VISIBLE);
      normalHairLayout.setVisibility(View.GONE);
      // isSelected was just set to false, so this always picks the auto icon.
      hairModeImg.setImageResource(hairModeImg.isSelected() ? R.mipmap.hair_normal : R.mipmap.hair_auto);
      hairView.resetPath();
      hairView.setPantingEnable(false);
      disableUndoRedo();
      return true;
    } else {
      updateSrcBitmap(hairView.getApplyBitmap());
      int pos = hairAdapter.getSelectedPosition();
      // Row 1 is reported under its own label and every other row as its number, e.g. row 3 with
      // intensity 40 sends "3" and "40".
      EventTracker.trackEventValue(getContext(), "HairUsed", pos == 1 ? "17black" : "" + pos, "" + intensity);
      returnToParent();
    }
    return false;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    intensity = progress;
    hairView.resetAlphaMatrix(progress);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public boolean goBack() {
    // Same exit from painting mode as applyAdjustment, except HairView is reset with
    // resetState(false) instead of resetPath.
    if (hairModeImg.isSelected()) {
      hairModeImg.setSelected(false);
      autoHairLayout.setVisibility(View.VISIBLE);
      normalHairLayout.setVisibility(View.GONE);
      hairModeImg.setImageResource(hairModeImg.isSelected() ? R.mipmap.hair_normal : R.mipmap.hair_auto);
      hairView.resetState(false);
      hairView.setPantingEnable(false);
      disableUndoRedo();
      return true;
    } else {
      returnToParent();
      return false;
    }
  }

  @Override
  public void onCompareToggled(boolean press) {
    if (press) {
      hairView.showOriginalBitmap();
    } else {
      hairView.showEffect();
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.hair_mode_img) {
      // Each tap flips between the auto and manual layouts, enables painting only in manual mode,
      // and always starts on the brush rather than the eraser.
      hairModeImg.setSelected(!hairModeImg.isSelected());
      hairModeImg.setImageResource(hairModeImg.isSelected() ? R.mipmap.hair_normal : R.mipmap.hair_auto);
      normalHairLayout.setVisibility(hairModeImg.isSelected() ? View.VISIBLE : View.GONE);
      autoHairLayout.setVisibility(hairModeImg.isSelected() ? View.GONE : View.VISIBLE);
      hairView.setPantingEnable(hairModeImg.isSelected());
      brushView.setChecked(true);
      eraserView.setChecked(false);
      hairView.switchToDraw();
      EventTracker.trackEventLabel(getContext(), "HairMoreCli", hairModeImg.isSelected() ? "normal" : "auto");
    } else if (viewId == R.id.brush) {
      brushView.setChecked(true);
      eraserView.setChecked(false);
      hairView.switchToDraw();
      EventTracker.trackEvent(getContext(), "HairPencilCli");
    } else if (viewId == R.id.eraser) {
      brushView.setChecked(false);
      eraserView.setChecked(true);
      hairView.switchToErase();
      EventTracker.trackEvent(getContext(), "HairEraserCli");
    }
  }

  private void disableUndoRedo() {
    setUndoEnable(false);
    setRedoEnable(false);
  }

  @Override
  public float getTabHeight() {
    return getResources2().getDimension(R.dimen.edit_default_tab_Height);
  }

  @Override
  public float getBottomBarHeight() {
    return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
  }

  private HairColorListener colorListener = new HairColorListener() {
    @Override
    public void onHairColorSelected(HairColor hairColor) {
      // A null colour means the "original" row was picked, so compare and confirm are turned off
      // and the untouched bitmap is shown.
      setCompareEnable(hairColor != null);
      setConfirmEnable(hairColor != null);
      if (hairColor == null) {
        hairView.showOriginalBitmap();
      } else {
        // The slider goes back to 0 before the new colour is applied, so each new colour starts
        // from zero intensity.
        intensitySeekBar.setProgress(0);
        hairView.changeColor(hairColor.getColor());
      }
    }
  };

  private void resetAll() {
    // hairList, hairAdapter and hairView are still null if this runs before the first initFunction.
    if (hairList != null) {
      hairList.scrollToPosition(0);
    }
    if (hairAdapter != null) {
      hairAdapter.release();
    }
    if (hairView != null) {
      // reset is called before onDestroy on the same view, so any state reset needs is still in
      // place when it runs.
      hairView.reset();
      hairView.onDestroy();
    }
  }

  public void hideLoading() {
    // loadingAnimation stays null until showLoading2 has run once.
    if (loadingAnimation != null) {
      loadingAnimation.stop();
    }
    loadingLayout.setVisibility(View.GONE);
  }

  /**
   * 处理自动换发的进度条显示
   */
  private void showLoading2() {
    loadingLayout.setVisibility(View.VISIBLE);
    loadingImg.setImageResource(R.drawable.loading_animation);
    // The cast requires R.drawable.loading_animation to be an animation-list drawable, otherwise
    // it throws ClassCastException.
    loadingAnimation = (AnimationDrawable) loadingImg.getDrawable();
    loadingAnimation.start();
  }
}
