package com.miui.zeus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Ints kept in the app's preferences of the given name; written at once, as a crash may follow. */
public class PrefStore {
    private final String name;

    public PrefStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        // Needs a running application. A null context from ContextUtils makes this throw
        // NullPointerException.
        return ContextUtils.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // commit rather than apply, so the value is on disk before this returns.
        prefs().edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
