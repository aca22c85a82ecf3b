/*
 * Wraps one private SharedPreferences file with string and boolean getters and setters. These
 * treat a null or blank key as invalid, and the class keeps the Context it was opened with for
 * subclasses such as AppConfig.
 */
package com.tools.frp.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tools.frp.util.StreamUtils;

public class PrefsStore {

    private final SharedPreferences prefs; //share prefs
    private Context context; //context

    public PrefsStore(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.context = context;
    }

    public String getString(String key, String defVal) {
        // A null or whitespace-only key returns null, not defVal.
        if (StreamUtils.isBlank(key)) {
            return null;
        }
        return prefs.getString(key, defVal);
    }

    public boolean putString(String key, String value) {
        if (StreamUtils.isBlank(key) || value == null) {
            return false;
        }
        // commit() writes synchronously and returns whether the write succeeded. A null value is
        // refused above rather than removing the key.
        return prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defVal) {
        // A blank key gives false even when defVal is true.
        return !StreamUtils.isBlank(key) && prefs.getBoolean(key, defVal);
    }

    /**
     * Unlike putString, a null or empty key reports true without writing anything, and a key of
     * spaces is written as given.
     */
    public boolean putBoolean(String key, boolean val) {
        return key == null || key.isEmpty() || prefs.edit().putBoolean(key, val).commit();
    }

    public Context getContext() {
        return context;
    }
}
