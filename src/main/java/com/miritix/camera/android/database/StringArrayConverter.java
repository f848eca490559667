package com.miritix.camera.android.database;

import android.arch.persistence.room.TypeConverter;
import android.text.TextUtils;

public class StringArrayConverter {
    @TypeConverter
    public static String[] toStringArray(String s){
        // Null, empty and strings shorter than 3 characters convert to null.
        if (TextUtils.isEmpty(s) || s.length() < 3){
            return null;
        }

        return s.substring(1, s.length() - 1).split("##");
    }

    @TypeConverter
    public static String fromStringArray(String[] ss){
        // A null or empty array is stored as the empty string, which toStringArray reads back as
        // null.
        if (ss == null || ss.length == 0){
            return "";
        }

        // The elements are joined by "##" between one "#" at each end, e.g. {a, b} becomes
        // "#a##b#"; toStringArray drops the outer characters and splits "a##b" on "##".
        StringBuilder builder = new StringBuilder("#");
        int count = ss.length;
        for (int i = 0; i < count; i++){
            builder.append(ss[i]);
            if (i != count - 1){
                builder.append("##");
            }
        }
        builder.append("#");

        return builder.toString();
    }
}
