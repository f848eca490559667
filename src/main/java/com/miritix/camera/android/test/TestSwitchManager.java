/*
 * Holds the app's test switches in one lazily created instance and exposes them through a hidden
 * debug UI. A quick series of taps routed to onSecretTap opens a multi-choice dialog that lists
 * every registered switch by key. Ticking or unticking an entry looks the switch up by that key
 * and enables or disables it, which persists the new state. A neutral button in that dialog leads
 * to a second dialog that stores a one-character A/B test value in ABTestConfig.
 */
package com.miritix.camera.android.test;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.android.application.ABTestConfig;
import com.miritix.camera.android.test.mode.StoreTestSwitch;
import com.miritix.camera.android.test.mode.VipTestSwitch;
import com.miritix.camera.android.util.KeyboardUtils;
import com.sq.magic.camera.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class TestSwitchManager {

    public static TestSwitchManager instance;

    /**
     * Synchronized so that concurrent first calls create only one manager, and so only one set of
     * switch objects reading their preferences.
     */
    public static synchronized TestSwitchManager getInstance() {
        if (instance == null) {
            instance = new TestSwitchManager();
        }
        return instance;
    }

    public Object lock = new Object();
    /**
     * Keyed by each switch's getKey; insertion order is kept, so the dialog lists switches in the
     * order registerSwitches adds them.
     */
    public Map<String, TestSwitch> switches = new LinkedHashMap<>();
    /**
     * Tap state for onSecretTap; lastTapTime starts at 0, so the first tap ever seen never counts.
     */
    public int clickCount;
    public long lastTapTime;

    /**
     * An unknown key is ignored; the switch's own disable persists false and notifies its
     * listeners.
     */
    public void disableSwitch(String key) {
        synchronized (lock) {
            TestSwitch testSwitch = switches.get(key);
            if (testSwitch != null) {
                testSwitch.disable();
            }
        }
    }

    public TestSwitchManager() {
        registerSwitches();
    }

    /**
     * Called once from the constructor; any switch put here appears in the dialog, because
     * showSwitchDialog builds its list from this map.
     */
    public void registerSwitches() {
        synchronized (lock) {
            StoreTestSwitch storeTestSwitch = new StoreTestSwitch();
            VipTestSwitch vipTestSwitch = new VipTestSwitch();
            switches.put(storeTestSwitch.getKey(), storeTestSwitch);
            switches.put(vipTestSwitch.getKey(), vipTestSwitch);
        }
    }

    public final void showSwitchDialog(final Context context) {

        // Both arrays are filled in the map's iteration order, so the position the dialog reports
        // as which indexes the matching key in titles.
        Collection<TestSwitch> collection = getSwitches();
        final String[] titles = new String[collection.size()];
        boolean[] checkedItems = new boolean[collection.size()];
        int index = 0;
        for (TestSwitch testSwitch : collection) {
            titles[index] = testSwitch.getKey();
            checkedItems[index] = testSwitch.isEnabled();
            index++;
        }
        // Not cancelable, so it closes only through its neutral or positive button; each tick
        // takes effect at once, and the positive button only dismisses.
        new AlertDialog.Builder(context)
                .setTitle("测试模式窗口")
                .setCancelable(false)
                .setMultiChoiceItems(titles, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which, boolean isChecked) {
                        final String title = titles[which];
                        if (isChecked) {
                            enableSwitch(title);
                        } else {
                            disableSwitch(title);
                        }
                    }
                })
                .setNeutralButton("ABTest", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch list is dismissed before the A/B test input opens, so only
                        // one of the two dialogs is up.
                        dialog.dismiss();
                        showAbTestDialog(context);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<TestSwitch> getSwitches() {
        synchronized (lock) {
            return switches.values();
        }
    }

    public void enableSwitch(String key) {
        synchronized (lock) {
            TestSwitch testSwitch = switches.get(key);
            if (testSwitch != null) {
                testSwitch.enable();
            }
        }
    }

    /**
     * 点击
     */
    public void onSecretTap(Context context) {
        // A tap counts when it comes within 500 ms of the one before. After five counted taps,
        // the next counted tap resets the count and opens the switch dialog.
        long now = System.currentTimeMillis();
        // Example from a cold start: taps at 0, 200, 400, 600, 800, 1000 and 1200 ms. The first
        // does not count, the next five raise clickCount from 1 to 5, and the seventh opens the
        // dialog. A tap 500 ms or more after the previous one leaves clickCount as it was.
        long timeInterval = now - lastTapTime;
        lastTapTime = now;
        if (timeInterval < 500) {
            if (clickCount < 5) {
                clickCount++;
            } else {
                clickCount = 0;
                showSwitchDialog(context);
            }
        }
    }

    /**
     * 显示设置ABTest的对话框
     */
    public void showAbTestDialog(Context context) {
        final AppCompatEditText editText = new AppCompatEditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        // The field gets the R.dimen.test size as left and right spacing inside the dialog, with
        // none above or below.
        builder.setView(editText, context.getResources().getDimensionPixelSize(R.dimen.test), 0,
                        context.getResources().getDimensionPixelSize(R.dimen.test), 0);
        builder.setTitle("设置ABTest");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String abTest = null;
                if (editText.getText() != null) {
                    abTest = editText.getText().toString();
                }
                // Only a single character is accepted; empty or longer input is dropped without
                // feedback, and the dialog still closes.
                if (!TextUtils.isEmpty(abTest) && abTest.length() == 1) {
                    ABTestConfig.getInstance().setTestValue(abTest);
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        // Clearing these flags lets the dialog window take input focus, so the soft keyboard can
        // attach to the text field.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.setCanceledOnTouchOutside(false);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The field is made focusable and given focus before the dialog is shown; together with
        // the visible soft-input mode set above, it is ready for typing.
        editText.requestFocus();
        KeyboardUtils.showSoftInput(context, editText);
        alertDialog.show();

    }

}
