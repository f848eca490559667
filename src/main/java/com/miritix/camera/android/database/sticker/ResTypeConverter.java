/*
 * Lets Room store a ResourceType column as its integer value and rebuild the enum on read, through
 * ResourceType.fromValue and getValue.
 */
package com.miritix.camera.android.database.sticker;

import android.arch.persistence.room.TypeConverter;

import com.miritix.camera.android.edit.base.ResourceType;

public class ResTypeConverter {

    @TypeConverter
    public static ResourceType fromInt(int value) {
        return ResourceType.fromValue(value);
    }

    @TypeConverter
    public static int toInt(ResourceType value) {
        return value.getValue();
    }
}
