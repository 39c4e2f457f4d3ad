/*
 * Wraps one private preferences file in a lazily created singleton, with paired typed getters and
 * setters for booleans, ints and strings. ins() opens the file on its first call, and
 * ApplicationUtils.mApplication must be set by then.
 */
package com.veltevio.flplatform.util.frameworks;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesCenter {
    private static SharedPreferences prefs;
    private static SharedPreferencesCenter center;

    //单例
    public static SharedPreferencesCenter ins() {
        if (prefs == null) {
            prefs = ApplicationUtils.mApplication.getSharedPreferences("flamingo_game", Context.MODE_PRIVATE);
        }
        if (center == null) {
            center = new SharedPreferencesCenter();
        }
        return center;
    }

    public boolean getLocalBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setLocalBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory values at once and writes them to disk asynchronously, so
        // a failed write is not reported to the caller.
        editor.apply();
    }

    public int getLocalInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void setLocalInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public String getLocalString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setLocalString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
