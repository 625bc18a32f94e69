package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a Firebase class under the short name the build gave it: it records the
 * application it is handed.
 */
public class i {

    public static void p(Context context) {
        Log.i("Firebase", "i.p " + context.getPackageName());
    }
}
