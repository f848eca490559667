/*
 * Two-step contract: a loader first asks assignTo with the requested key, and calls setTypeface
 * only on a true answer.
 */
package com.miritix.camera.android.edit.text.utils;

import android.graphics.Typeface;

/**
 * Receives a decoded typeface if it is still bound to the key it was asked for.
 */
public interface IAssignTypefaceContainer {
    boolean assignTo(String key);

    void setTypeface(Typeface typeface);
}
