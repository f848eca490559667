/*
 * Beauty panel with a three-item list for the beauty_skin, beauty_enlarge and beauty_facelift
 * strings above a six-cell level grid. Choosing an item shows its level in the grid; choosing a
 * level updates the item, sends level times 0.2 to the FaceUnityController, saves it in
 * preferences and notifies the outer listener. Items are matched to controller methods and
 * preference keys by comparing their display name with those string resources. Two icons report
 * their view ids through BeautyIconClickListener, and the panel consumes every touch that reaches
 * it.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miritix.camera.android.shoot.adapter.BeautyLevelAdapter;
import com.miritix.camera.android.shoot.adapter.FaceControlAdapter;
import com.miritix.camera.android.shoot.bean.BeautyParam;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.faceunity.FaceUnityController;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  美颜布局
 */
public class BeautyControlView extends FrameLayout {

    public RecyclerView faceRecycler;
    public RecyclerView levelRecycler;
    public FaceControlAdapter itemAdapter;
    public BeautyLevelAdapter levelAdapter;
    /**
     * Item whose level the grid shows and edits; initSettingValue resets it to the skin item.
     */
    public BeautyParam selectedItem;

    /**
     * Read from preferences in initSettingValue and not updated when a level is chosen later; the
     * current values live in PrefsUtil and in each BeautyParam.
     */
    public int skinLevel;
    public int enlargeLevel;
    public int liftLevel;

    public Context context;
    public FaceUnityController faceUnityListener;

    public BeautyIconClickListener iconClickListener;

    public void setOnFUControlListener(@NonNull FaceUnityController listener) {
        faceUnityListener = listener;
    }

    public void setOnIconClickListener(BeautyIconClickListener listener) {
        iconClickListener = listener;
    }

    public BeautyControlView(@NonNull Context context) {
        this(context, null);
    }

    public BeautyControlView(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyControlView(@NonNull Context context,
                             @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.beauty_control_face, this);
        initViews();
    }

    /**
     * Cleared and refilled in place by initSettingValue rather than replaced with a new list.
     */
    public List<BeautyParam> beautyItems;
    public ControlFragment.OuterItemClickListener outerArStickerListener;

    /**
     * 初始化传进来的值
     */
    public void initSettingValue() {
        if (beautyItems == null) {
            beautyItems = new ArrayList<>();
        } else {
            beautyItems.clear();
        }

        skinLevel = PrefsUtil.getInt(context, "beauty_face_skin", 3);
        enlargeLevel = PrefsUtil.getInt(context, "beauty_face_enlarge", 2);
        liftLevel = PrefsUtil.getInt(context, "beauty_face_lift", 2);
        selectedItem = new BeautyParam(getResources().getString(R.string.beauty_skin),
                R.mipmap.face_skin_icon, skinLevel);
        beautyItems.add(selectedItem);
        beautyItems.add(new BeautyParam(getResources().getString(R.string.beauty_enlarge),
                R.mipmap.face_enlarge_icon, enlargeLevel));
        beautyItems.add(new BeautyParam(getResources().getString(R.string.beauty_facelift),
                R.mipmap.face_lift_icon, liftLevel));
        if (itemAdapter != null) {
            itemAdapter.setItems(beautyItems);
        }
        if (levelAdapter != null) {
            levelAdapter.setSelectedLevel(selectedItem.getLevel());
        }
    }

    /**
     * 初始化View
     */
    public final void initViews() {
        faceRecycler = (RecyclerView) findViewById(R.id.face_recycler);
        levelRecycler = (RecyclerView) findViewById(R.id.beauty_level_recycer);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
        levelRecycler.setLayoutManager(layoutManager);
        levelAdapter = new BeautyLevelAdapter(context);
        levelRecycler.setAdapter(levelAdapter);

        ImageView pasterIv = (ImageView) findViewById(R.id.face_control_paster_iv);
        ImageView artFilterIv = (ImageView) findViewById(R.id.face_control_filter_iv);
        initSettingValue();
        GridLayoutManager layoutManager2 = new GridLayoutManager(context, 3);
        faceRecycler.setLayoutManager(layoutManager2);
        itemAdapter = new FaceControlAdapter(context, beautyItems);
        faceRecycler.setAdapter(itemAdapter);
        levelAdapter.setSelectedLevel(selectedItem.getLevel());

        itemAdapter.setListener(new FaceControlAdapter.FaceSelectListener() {
            @Override
            public void onItemSelected(BeautyParam bean) {
                selectedItem = bean;
                levelAdapter.setSelectedLevel(selectedItem.getLevel());
                // Levels scale linearly to the controller's range, so level 3 is sent as 0.6 and
                // level 0 as 0.
                onChangeFaceBeautyLevel(selectedItem.getName(), selectedItem.getLevel() * 0.2f);
            }
        });

        levelAdapter.setListener(new BeautyLevelAdapter.LevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                selectedItem.setLevel(level);  //当前数据改变
                onChangeFaceBeautyLevel(selectedItem.getName(), level * 0.2f);
                saveLevel(level);   //本地改变
                // Only level changes notify the outer listener; switching items does not.
                if (outerArStickerListener != null ) {
                    outerArStickerListener.onOuterItemClick();
                }
            }
        });
        pasterIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( iconClickListener != null){
                    iconClickListener.onIconClick(R.id.face_control_paster_iv);
                }
            }
        });

        artFilterIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iconClickListener != null) {
                    iconClickListener.onIconClick(R.id.face_control_filter_iv);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch reaching the panel, so taps on its empty areas do
        // not fall through to views beneath it.
        return true;
    }

    /**
     * 通过传回的数值查询对应内容，本地保存
     *
     * @param level
     */
    public final void saveLevel(int level) {
        if (selectedItem.getName().equals(getResources().getString(R.string.beauty_skin))) {
            PrefsUtil.putInt(context, "beauty_face_skin", level);
        } else if (selectedItem.getName().equals(getResources().getString(R.string.beauty_enlarge))) {
            PrefsUtil.putInt(context, "beauty_face_enlarge", level);
        } else if (selectedItem.getName().equals(getResources().getString(R.string.beauty_facelift))) {
            PrefsUtil.putInt(context, "beauty_face_lift", level);
        }

    }

    /**
     * faceUnity 美颜实现
     *
     * @param level
     */
    public void onChangeFaceBeautyLevel(String selectedName, float level) {
        if (faceUnityListener == null) {
            return;
        }
        if (selectedName.equals(getResources().getString(R.string.beauty_skin))) {
            faceUnityListener.setSkinLevel(level);
        } else if (selectedName.equals(getResources().getString(R.string.beauty_enlarge))) {
            faceUnityListener.setEnlargeLevel(level);
        } else if (selectedName.equals(getResources().getString(R.string.beauty_facelift))) {
            faceUnityListener.setFaceLiftLevel(level);
        }
    }

    public void setOuterArStickerItemClickListener(ControlFragment.OuterItemClickListener listener) {
        outerArStickerListener = listener;
    }

    /**
     * Receives R.id.face_control_paster_iv or R.id.face_control_filter_iv for the two shortcut
     * icons.
     */
    public interface BeautyIconClickListener {
        void onIconClick(int resId);
    }
}
