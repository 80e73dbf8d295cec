/*
 * Wraps one private SharedPreferences file behind a generic get and put, which pick the typed
 * accessor from the runtime class of the default or the value. The typed helpers just box their
 * argument and delegate.
 */
package com.privirio.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. get returns the stored value of the
 * default's type, or the default when nothing is stored.
 */
public class PrefUtils {
    private static final String PREFS_NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defValue) {
        SharedPreferences sp = prefs(context);
        // Checked first, so a missing key returns defValue unchanged, even a null default.
        if (!sp.contains(key)) {
            return defValue;
        }
        // The branch follows the default's class, so it must match the stored type: get(ctx, k, 0)
        // on a key stored as a string throws ClassCastException from getInt.
        if (defValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defValue));
        } else if (defValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defValue));
        } else if (defValue instanceof Long) {
            return (T) Long.valueOf(sp.getLong(key, (Long) defValue));
        } else if (defValue instanceof Float) {
            return (T) Float.valueOf(sp.getFloat(key, (Float) defValue));
        }
        // Any other default, null included, reads the value as a String; a default of any other
        // class fails this cast.
        return (T) sp.getString(key, (String) defValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their toString text; null removes the key, since putString
            // with null acts as remove.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() changes the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context, key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }
}
