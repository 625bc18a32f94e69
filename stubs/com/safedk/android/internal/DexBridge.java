package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for SafeDK's start-up hook: it records the application it is handed.
 */
public class DexBridge {

    public static void appClassOnCreateBefore(Context application) {
        Log.d("SafeDK", "appClassOnCreateBefore " + application.getClass().getName());
    }
}
