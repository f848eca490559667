/*
 * Room type converter that stores an int array as one string with "|" before, between and after
 * the values, so {1, 2, 3} becomes "|1|2|3|".
 */
package com.miritix.camera.android.database;

import android.arch.persistence.room.TypeConverter;
import android.text.TextUtils;

public class IntArrayConverter {
    @TypeConverter
    public static int[] toIntArray(String s){
        if (TextUtils.isEmpty(s) || s.length() < 3){
            return null;
        }

        // Drops the outer pipes and splits "1|2|3" on a regex character class matching a literal
        // pipe. An empty array is stored as "", which reads back as null.
        String[] arrays = s.substring(1, s.length() - 1).split("[|]");

        int count = arrays.length;
        int[] intAry = new int[count];
        for (int i = 0; i < count; i++){
            intAry[i] = Integer.valueOf(arrays[i]);
        }

        return intAry;
    }

    @TypeConverter
    public static String fromIntArray(int[] ary){
        if (ary == null || ary.length == 0){
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("|");
        for (int i : ary){
            builder.append(i);
            builder.append("|");
        }

        return builder.toString();
    }
}
