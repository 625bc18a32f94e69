package com.facebook;

import android.util.Log;

/**
 * Stand-in for a Facebook SDK class under the short name the build gave it. It records the flags
 * it is handed; v() answers the flag V was handed, and d() and i() have no value of their own.
 */
public class b0 {

    private static final String TAG = "Facebook";
    private static boolean flagV;

    public static void V(boolean value) {
        flagV = value;
        Log.i(TAG, "b0.V " + value);
    }

    public static void U(boolean value) {
        Log.i(TAG, "b0.U " + value);
    }

    public static boolean v() {
        return flagV;
    }

    public static String d() {
        return null;
    }

    public static String i() {
        return null;
    }
}
