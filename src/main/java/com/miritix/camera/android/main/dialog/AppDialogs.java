/*
 * Builds and shows the app's modal dialogs. Each one is a static factory that puts a layout into a
 * Dialog with the floag_dialog style, centers it, stretches it to the display width and makes it
 * non-cancelable, so only its own buttons close it. Every button handler dismisses the dialog
 * first and then calls the matching listener if that listener is non-null. The permission and
 * privacy dialogs build styled SpannableString text from string resources. The save-success dialog
 * can fill a card with a native ad through loadDialogAd, and the one-tap dialog picks its
 * background and button text from an unlock type and preference flags, then shows its close button
 * after a five-second timer.
 */
package com.miritix.camera.android.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.setting.AboutActivity;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.update.AdConfigManager;
import com.miritix.camera.android.util.ScreenUtil;
import com.sq.magic.camera.R;
import com.zyt.mediation.AdParam;
import com.zyt.mediation.NativerAdListener;
import com.zyt.mediation.NativerAdResponse;

import mobi.android.NativeAd;

/**
 * 应用中的Dialog
 */
public class AppDialogs {

    /**
     * 编辑返回提醒对话框
     */
    public static Dialog showEditBackDialog(
            final Activity activity,
            final ConfirmListener confirmListener,
            final CancelListener cancelListener) {
        // The dialog is tied to the passed activity's window, so the activity has to be alive and
        // not finishing when this is called, or show() fails.
        final Dialog dialog = new Dialog(activity, R.style.floag_dialog);
        dialog.setContentView(R.layout.dialog_edit_back);

        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Display.getWidth() gives the raw pixel width of the default display, so the dialog
        // window spans the whole screen width; its height still comes from the layout.
        lp.width = d.getWidth(); // 宽度
        // setAttributes pushes the changed params back to the window; without it the new width is
        // not applied.
        dialog.getWindow().setAttributes(lp);
        // With both flags false, the back key and taps outside do nothing, so the user can only
        // close the dialog through its buttons and one of the two listeners always hears about it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means a listener that finishes the activity or
                // opens another dialog does so after this one is already gone.
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        // The dialog is returned so the caller can dismiss it in code, for example when the
        // activity is destroyed; dismissing that way calls neither listener.
        dialog.show();
        return dialog;
    }

    /**
     * 权限提示对话框
     */
    public static Dialog showPermissionTipDialog(
            final Activity activity,
            final ConfirmListener confirmListener,
            final CancelListener cancelListener) {
        final Dialog dialog = new Dialog(activity, R.style.floag_dialog);
        dialog.setContentView(R.layout.dialog_main_permission_tip_1);

        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = d.getWidth(); // 宽度
        window.setAttributes(lp);

        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19. The flags are set on the
        // dialog's own decor view, so the dialog window does not bring back the status and
        // navigation bars while it is shown.
        if (Build.VERSION.SDK_INT >= 19) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);

        // The title is set in code, so it replaces whatever text the layout defines.
        tvTitle.setText("开启神奇魔术相机APP");

        tvCancel.setText("");
        tvConfirm.setText("好的，去开启");
        // The text comes from the application singleton CameraApp.sApp rather than the activity,
        // so that field must already be set when this runs.
        String contentStr = CameraApp.sApp.getResources().getString(
                R.string.str_content_dialog_permission);
        SpannableString textSpannable = new SpannableString(contentStr);
        // Colors the text from the start of the first phrase up to the start of the second phrase.
        // For example, if they are found at 10 and 18, chars 10 to 17 are colored. If a resource
        // lacks either phrase, indexOf gives -1 and setSpan throws, so every translation must keep
        // both phrases in this order.
        textSpannable.setSpan(
                new ForegroundColorSpan(CameraApp.sApp
                        .getResources()
                        .getColor(R.color.bgEndColor)),
                contentStr.indexOf("保证您的账号安全"),
                contentStr.indexOf("及对照片进行"),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        textSpannable.setSpan(
                new ForegroundColorSpan(CameraApp.sApp
                        .getResources()
                        .getColor(R.color.bgEndColor)),
                contentStr.indexOf(""),
                contentStr.lastIndexOf(""),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod sends taps to any ClickableSpan in the text and also lets the
        // TextView scroll when the content is longer than the view.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置高亮色为透明，否则点击后会变色
        tvContent.setHighlightColor(CameraApp.sApp
                .getResources()
                .getColor(android.R.color.transparent));
        tvContent.setText(textSpannable);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 隐私权限弹框
     */
    public static Dialog showPrivacyTipDialog(
            final Activity activity,
            final ConfirmListener confirmListener,
            final CancelListener cancelListener) {
        final Dialog dialog = new Dialog(activity, R.style.floag_dialog);
        dialog.setContentView(R.layout.dialog_main_privacy_tip);

        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = d.getWidth(); // 宽度
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);

        String contentStr = CameraApp.sApp.getResources().getString(
                R.string.str_content_dialog_privacy);
        SpannableString textSpannable = new SpannableString(contentStr);
        // Tapping this span opens the user agreement through AboutActivity, launched from the
        // activity that owns the dialog. The dialog stays open while that page is shown.
        textSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AboutActivity.startUserProtocol(activity);
            }
        }, contentStr.indexOf(""),
                contentStr.indexOf(""),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Same pattern as the span above, but this one opens the privacy policy page.
        textSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AboutActivity.startPrivacyPollicy(activity);
            }
        }, contentStr.indexOf(""),
                contentStr.lastIndexOf(""),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textSpannable.setSpan(
                new ForegroundColorSpan(CameraApp.sApp
                        .getResources()
                        .getColor(R.color.bgEndColor)),
                contentStr.indexOf("《用户协议》"),
                contentStr.indexOf(""),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        textSpannable.setSpan(
                new ForegroundColorSpan(CameraApp.sApp
                        .getResources()
                        .getColor(R.color.bgEndColor)),
                contentStr.indexOf(""),
                contentStr.indexOf(""),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // A plain TextView does not pass touches to spans, so without this line neither
        // ClickableSpan above would ever get onClick.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());//必须加
        // 设置高亮色为透明，否则点击后会变色
        tvContent.setHighlightColor(CameraApp.sApp
                .getResources()
                .getColor(android.R.color.transparent));
        tvContent.setText(textSpannable);

        // In the privacy dialog, cancel and confirm both close the dialog; what accepting or
        // refusing means is left to the listeners.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * 图片保存成功对话框
     */
    public static void showImgSaveSuccessDialog(
            final Activity activity,
            final ConfirmListener confirmListener,
            final CancelListener cancelListener) {
        // This method returns nothing, so the caller cannot close the dialog in code; only the
        // close icon or the top card closes it.
        final Dialog dialog = new Dialog(activity, R.style.floag_dialog);
        dialog.setContentView(R.layout.dialog_img_save_success);

        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = d.getWidth(); // 宽度
        window.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // topViewGroup is the confirm target, adViewGroup is the card that loadDialogAd makes
        // visible, and adView is the container that gets the ad's views.
        CardView topViewGroup = (CardView) dialog.findViewById(R.id.topViewGroup);
        CardView adViewGroup = (CardView) dialog.findViewById(R.id.adViewGroup);
        RelativeLayout adView = (RelativeLayout) dialog.findViewById(R.id.adView);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
        // The close icon counts as cancel.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        // A tap anywhere on the top card counts as confirm, not only on a button inside it.
        topViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        if (!AdConfigManager.isAdEnabled()) {
            loadDialogAd(adViewGroup, adView, "");
        }
        // The dialog is shown at once; an ad requested above arrives later through its listener
        // and is attached while the dialog may already be on screen.
        dialog.show();
    }

    /**
     * 一键生成功能限制对话框
     */
    public static void showOneTapFuncDialog(
            final Activity activity,
            final String unlockType,
            final OneTapUnlockListener unlockListener,
            final OneTapCloseListener closeListener) {

        // Unlike the other dialogs, this one reports back with the unlock type string, so one pair
        // of listeners can serve all four features.
        final Dialog dialog = new Dialog(activity, R.style.floag_dialog);
        dialog.setContentView(R.layout.dialog_use_one_tap_func);

        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = d.getWidth(); // 宽度
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ImageView bgImage = (ImageView) dialog.findViewById(R.id.iv_bg_main);
        RelativeLayout confirmButton = (RelativeLayout) dialog.findViewById(R.id.btn_confirm);
        TextView confirmText = (AcromMediumTextView) dialog.findViewById(R.id.btn_confirm_text);
        final ImageView closeButton = (ImageView) dialog.findViewById(R.id.iv_close);
        // INVISIBLE keeps the button's layout space, so nothing shifts when the timer later makes
        // it visible.
        closeButton.setVisibility(View.INVISIBLE);

        int unlockIndex;
        // A switch on a String throws NullPointerException if unlockType is null. Any unknown type
        // maps to -1.
        switch (unlockType) {
            case "ONETAP_FUNC_UNLOCK_YOUNG":
                unlockIndex = 0;
                break;
            case "ONETAP_FUNC_UNLOCK_PHOTO_FRAME":
                unlockIndex = 1;
                break;
            case "ONETAP_FUNC_UNLOCK_CHANGE_BG":
                unlockIndex = 2;
                break;
            case "ONETAP_FUNC_UNLOCK_CHANGE_HAIR":
                unlockIndex = 3;
                break;
            default:
                unlockIndex = -1;
                break;

        }
        boolean isScreenUnlock;
        // Each known index reads a preference flag stored under the same key as the type string,
        // default false, and sets the matching background. For example,
        // "ONETAP_FUNC_UNLOCK_CHANGE_BG" gives index 2, reads that key and shows the cutout
        // background. For -1 the flag is false and the layout's own background stays.
        switch (unlockIndex) {
            case 0:
                isScreenUnlock = PrefsUtil.getBoolean("ONETAP_FUNC_UNLOCK_YOUNG",
                        false);
                bgImage.setImageResource(R.drawable.bg_dialog_use_ont_tap_young);
                break;
            case 1:
                isScreenUnlock = PrefsUtil.getBoolean(
                        "ONETAP_FUNC_UNLOCK_PHOTO_FRAME",
                        false);
                bgImage.setImageResource(R.drawable.bg_dialog_use_ont_tap_photo_frame);
                break;
            case 2:
                isScreenUnlock = PrefsUtil.getBoolean("ONETAP_FUNC_UNLOCK_CHANGE_BG",
                        false);
                bgImage.setImageResource(R.drawable.bg_dialog_use_ont_tap_cutout);
                break;
            case 3:
                isScreenUnlock = PrefsUtil.getBoolean("ONETAP_FUNC_UNLOCK_CHANGE_HAIR",
                        false);
                bgImage.setImageResource(R.drawable.bg_dialog_use_ont_tap_change_hair);
                break;
            default:
                isScreenUnlock = false;
                break;

        }

        // The "watch a video to unlock" label and lock icon appear only when
        // AdConfigManager.isAdEnabled() is false and this feature's flag is not set; in every
        // other case the icon is removed.
        if (!AdConfigManager.isAdEnabled() && !isScreenUnlock) {
            confirmText.setText("观看视频免费解锁");
            // Context.getDrawable(int) needs API 21.
            Drawable drawable = CameraApp.sApp.getDrawable(R.drawable.ic_lock_video_res);
            // setCompoundDrawables draws using the drawable's own bounds, unlike
            // setCompoundDrawablesWithIntrinsicBounds. Without setBounds the icon would have zero
            // size and not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            confirmText.setCompoundDrawables(drawable, null, null, null);
        } else {
            confirmText.setText("");
            confirmText.setCompoundDrawables(null, null, null, null);
        }

        // 按钮呼吸
        final Animation breathAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_breath_1);
        // This interpolator replaces any interpolator set in the animation XML.
        breathAnim.setInterpolator(new AccelerateInterpolator());
        confirmButton.startAnimation(breathAnim);

        // Runs for 5000 ms with a 1000 ms tick; onTick does nothing, and only onFinish matters.
        final CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Nothing cancels the timer when the dialog is dismissed, so the isShowing check
                // stops it from touching a dialog that is already closed.
                if (dialog != null && dialog.isShowing()) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        };
        // The listener gets unlockType unchanged, whether or not the feature's preference flag is
        // set.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (unlockListener != null) {
                    unlockListener.onUnlock(unlockType);
                }
            }
        });
        // This handler can only be reached once the timer has made the button visible, at least
        // five seconds after the dialog was shown.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClose(unlockType);
                }
            }
        });

        // The timer starts just before show(), so the five seconds are counted from about the
        // moment the dialog appears.
        countDownTimer.start();
        dialog.show();
    }

    /**
     * Asks NativeAd for a native ad for the placement name and, when one loads, puts it into
     * adGroup and makes parentView visible. A null adGroup returns at once; parentView is not
     * checked for null.
     */
    public static void loadDialogAd(ViewGroup parentView, RelativeLayout adGroup, String name) {
        if (adGroup == null) {
            return;
        }

        // The ad width is the screen width in dp minus 52; for example, a 360 dp wide screen gives
        // 308.
        AdParam adParam = AdParam.create().setSize(ScreenUtil.pxToDp(ScreenUtil.getScreenWidth()) - 52, -2.0F).build();
        NativerAdListener nativerAdListener = new NativerAdListener() {
            @Override
            public void onAdLoaded(String posId, NativerAdResponse nativerAds) {
                // Only a GONE parent is made visible; an INVISIBLE parent stays hidden.
                if (parentView.getVisibility() == View.GONE) {
                    parentView.setVisibility(View.VISIBLE);
                }
                // Removing earlier children means a repeated load replaces the shown ad instead of
                // stacking a second one under it.
                if (adGroup.getChildCount() > 0) {
                    adGroup.removeAllViews();
                }
                nativerAds.show(adGroup);
                // A successful load is logged through the error-level logger under the
                // CAMERA_APP_AD tag.
                com.miritix.camera.android.log.AppLogger.logErrorWithTag("CAMERA_APP_AD", "DialogShowAdSuccess");
            }

            @Override
            public void onAdClosed(String posId) {

            }

            @Override
            public void onAdClicked(String posId) {

            }

            @Override
            public void onError(String posId, String errorMsg) {
                // On failure only a log line with the error message is written; parentView keeps
                // its visibility, so a GONE card stays hidden.
                com.miritix.camera.android.log.AppLogger.logErrorWithTag("CAMERA_APP_AD", "DialogMain" + errorMsg);
            }
        };
        // The load is asynchronous; the listener keeps references to both views, so callbacks can
        // still arrive after the dialog holding them has been dismissed.
        NativeAd.loadAd(name, adParam, nativerAdListener);
    }


    /**
     * Called after a dialog has been dismissed through its confirm action.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Called after a dialog has been dismissed through its cancel or close action.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Receives the same unlock type string that was passed to showOneTapFuncDialog.
     */
    public interface OneTapUnlockListener {
        void onUnlock(String unlockType);
    }

    /**
     * Called with the unlock type once the close button, shown after the timer, is tapped.
     */
    public interface OneTapCloseListener {
        void onClose(String unlockType);
    }


}
