/*
 * Typed reads and writes over one private SharedPreferences file named "config". Each call looks
 * the file up again from the given context. Each write uses apply, so the in-memory value changes
 * at once and a read right after a put sees it, while the disk write happens later. Missing keys
 * read as "", false or 0 unless the caller passes a default.
 */
package app.reward.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, all in the SharedPreferences file "config".
 */
public class PrefsStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * If a key was stored under another type, SharedPreferences throws ClassCastException, so each
     * key must keep a single type.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Answers 0 when the key is unset; a caller that must tell "never stored" apart from zero
     * passes its own default to the overload below.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
