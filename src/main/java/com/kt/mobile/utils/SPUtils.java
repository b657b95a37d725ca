/*
 * Stores and reads strings in the private preferences file share_data; put writes with apply, and
 * get returns the String typed as Object for callers to cast.
 */
package com.kt.mobile.utils;

import android.content.Context;

/**
 * @package: com.kt.mobile.utils
 * @Description: SharedPreferences存取
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static Object get(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
