package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a Facebook app-events class under the short name the build gave it: it records the
 * event names it is handed.
 */
public class v {

    public static v d(Context context) {
        return new v();
    }

    public void b(String event) {
        Log.i("Facebook", "v.b " + event);
    }
}
