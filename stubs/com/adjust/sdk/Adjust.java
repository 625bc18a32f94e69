package com.adjust.sdk;

import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Adjust attribution SDK: it keeps the config it starts with, and at the first
 * resume after that hands the config's listener the attribution of an install with no campaign.
 */
public class Adjust {

    private static final String TAG = "Adjust";

    public static AdjustConfig config;
    private static boolean attributed;
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        attributed = false;
        Log.i(TAG, "onCreate " + config.appToken + " " + config.environment + " needsCost=" + config.needsCost
                + " logLevel=" + config.logLevel);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
        if (config != null && !attributed) {
            attributed = true;
            AdjustAttribution organic = new AdjustAttribution();
            organic.network = "Organic";
            organic.costAmount = Double.NaN;
            config.listener.onAttributionChanged(organic);
        }
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    /**
     * The device's Adjust id, made at the first ask.
     */
    public static synchronized String getAdid() {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        return adid;
    }
}
