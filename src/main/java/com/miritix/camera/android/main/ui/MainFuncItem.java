/*
 * Builds one item of the main function list. The constructor reads the icon, title, layout style
 * and animation type from XML attributes. onFinishInflate inflates a thin or wide child layout
 * into this view and binds the icon and title. For the wide style with an animation type, it swaps
 * the icon for a Lottie animation, which is cancelled when the view leaves the window.
 */
package com.miritix.camera.android.main.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.sq.magic.camera.R;

/**
 * 功能列表项
 */
public class MainFuncItem extends RelativeLayout {

    /**
     * 功能图标
     */
    public Drawable icon;
    /**
     * 功能标题
     */
    public String title;
    /**
     * 列表项样式：1 窄版，2 宽版
     */
    public int layoutStyle;

    /**
     * 动画类型：1 换发型，2 换背景
     */
    public int animType;

    public ImageView iconView;
    public TextView titleView;
    public LottieAnimationView animView;

    public MainFuncItem(Context context) {
        this(context, null);
    }

    public MainFuncItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainFuncItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Styleable indices: 0 icon, 1 title, 2 animType (default -1, meaning no animation), 3
        // layoutStyle (default 1, thin).
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainFuncItem, defStyle, 0);
        title = a.getString(1);
        icon = a.getDrawable(0);
        layoutStyle = a.getInt(3, 1);
        animType = a.getInt(2, -1);
        a.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        int layout;
        // Any style other than 2, including unknown values, falls back to the thin layout.
        switch (layoutStyle) {
            case 1:
            default:
                layout = R.layout.ly_main_func_item_thin;
                break;
            case 2:
                layout = R.layout.ly_main_func_item_wide;
                break;
        }
        // Attaches the inflated children to this view, so initViews has to run after this line to
        // find them.
        inflate(getContext(), layout, this);
        initViews();

        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // animView is looked up only when animType > 0, and the animation runs only for style 2;
        // the icon goes INVISIBLE rather than GONE, so it keeps its space.
        if (animView != null && layoutStyle == 2) {
            iconView.setVisibility(INVISIBLE);
            if (animType == 1) {
                animView.setImageAssetsFolder("anim/anim_change_hair/images");
                animView.setAnimation("anim/anim_change_hair/data.json");
            } else if (animType == 2) {
                animView.setImageAssetsFolder("anim/anim_change_bg/images");
                animView.setAnimation("anim/anim_change_bg/data.json");
            }
            animView.useHardwareAcceleration();
            animView.playAnimation();
        }
    }

    public final void initViews() {
        iconView = (ImageView) findViewById(R.id.item_iv_icon);
        titleView = (TextView) findViewById(R.id.item_tv_title);
        // The default -1 skips the lookup and leaves animView null, so both the play path and the
        // cancel path do nothing.
        if (animType > 0) {
            animView = (LottieAnimationView) findViewById(R.id.item_lottie_anim);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animView != null) {
            // Stops playback when the view leaves the window.
            animView.cancelAnimation();
        }
    }
}
