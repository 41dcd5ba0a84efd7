package com.quabetec.myphoto.themedialer.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Static int reads and writes on the default SharedPreferences, the same file PreferenceHelper
 * uses.
 */
public class PrefUtils {

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
