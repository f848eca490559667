/*
 * Holds a default value and an optional pending override; getValue yields the override when set,
 * and hasChanged compares that effective value with the default.
 */
package com.miritix.camera.android.edit.base;

public class PendingValue<T> {

    public T defaultValue;

    public T pendingValue;

    public PendingValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setPendingValue(T pendingValue) {
        this.pendingValue = pendingValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public boolean hasChanged() {
        // Compares by reference (!=), not equals, so an equal but distinct object counts as
        // changed.
        return getValue() != getDefaultValue();
    }

    public T getValue() {
        // Setting pending back to null restores the default.
        return pendingValue == null ? defaultValue : pendingValue;
    }
}
