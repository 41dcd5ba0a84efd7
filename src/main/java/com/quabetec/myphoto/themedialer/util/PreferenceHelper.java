/*
 * Wraps the default SharedPreferences. A missing key reads back as a fixed default: false for
 * booleans, 100 for ints and "" for strings. Every write first checks that its key (and, for
 * strings, its value) is not null, then saves with apply.
 */
package com.quabetec.myphoto.themedialer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Objects;

public class PreferenceHelper  {
        private SharedPreferences prefs;

        private String defaultText  = "";

        public PreferenceHelper(Context context) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        public void checkKey(String key) {
            // Throws NullPointerException here, before anything is written.
            Objects.requireNonNull(key);
        }

        public void checkValue(String value) {
            Objects.requireNonNull(value);
        }

        public boolean getBoolean(String key) {
            return prefs.getBoolean(key, false);
        }

        public int getInt(String key) {
            // A key that has never been set reads as 100, not 0.
            return prefs.getInt(key, 100);
        }

        public String getString(String key) {
           return prefs.getString(key, "");
        }

        public void putBoolean(String key, boolean value) {
            checkKey(key);
            // apply updates the in-memory values at once and writes them to disk in the
            // background.
            prefs.edit().putBoolean(key, value).apply();
        }

        public void putInt(String key, int value) {
            checkKey(key);
            prefs.edit().putInt(key, value).apply();
        }

        public void putString(String key, String value) {
            checkKey(key);
            checkValue(value);
            prefs.edit().putString(key, value).apply();
        }
    }
