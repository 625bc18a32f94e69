package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logger, which the ad network's build step calls.
 */
public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
