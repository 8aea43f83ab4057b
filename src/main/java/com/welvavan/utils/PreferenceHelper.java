/*
 * Wraps one private SharedPreferences file named "welvavan" behind a single shared instance. Every
 * getter and setter looks the file up again through AppFramework's app context; the helper keeps
 * no cached handle.
 */
package com.welvavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.framework.AppFramework;

/** The app's one preference store. */
public class PreferenceHelper {
    /**
     * Created eagerly when the class loads. It holds no state of its own, so one instance serves
     * every caller.
     */
    private static final PreferenceHelper instance = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return instance;
    }

    /**
     * Looked up on each call rather than stored in a field, so the app context is needed only when
     * a value is read or written, not when the instance is built.
     */
    private SharedPreferences prefs() {
        return AppFramework.getInstance().getAppContext().getSharedPreferences("welvavan", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
