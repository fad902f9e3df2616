/*
 * Singleton over the private preferences file named config. init must run before getBoolean or
 * putBoolean, which otherwise throw NullPointerException on the null sp.
 */
package com.weltenex.sh.fx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, so that flags last across launches.
 */
public class SpUtils {

    private static final SpUtils instance = new SpUtils();
    private SharedPreferences sp;

    public static SpUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so no activity is held; calling init again returns the
        // same file.
        sp = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A key that was never set reads as false.
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but getBoolean sees the new value at once.
        sp.edit().putBoolean(key, value).apply();
    }
}
