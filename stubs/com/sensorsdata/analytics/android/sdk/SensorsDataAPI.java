/*
 * Each call is only written to the Android log; unlike the Sensors SDK, no event is stored, queued
 * or uploaded to a server.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Sensors analytics SDK: each tracked event is recorded with the super properties
 * merged in, a timer's end tracks its event with the duration in seconds, and the distinct id is
 * made once.
 */
public class SensorsDataAPI {

    private static final String TAG = "SensorsData";
    private static SensorsDataAPI instance = new SensorsDataAPI();

    private final JSONObject superProperties = new JSONObject();
    private final Map<String, Long> timers = new HashMap<>();
    private String distinctId;

    /**
     * The context is not used and the options are only logged.
     */
    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        instance = new SensorsDataAPI();
        Log.i(TAG, "start " + options);
    }

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
        Log.i(TAG, "registerSuperProperties " + superProperties);
    }

    public void track(String event) {
        track(event, null);
    }

    public synchronized void track(String event, JSONObject properties) {
        JSONObject merged = new JSONObject();
        merge(merged, superProperties);
        merge(merged, properties);
        Log.i(TAG, "track " + event + " " + merged);
    }

    public void trackInstallation(String event, JSONObject properties) {
        track(event, properties);
    }

    public void trackAppInstall() {
        track("$AppInstall");
    }

    /**
     * Only the flag is logged; the SDK's own log output is not switched on or off.
     */
    public void enableLog(boolean enable) {
        Log.i(TAG, "enableLog " + enable);
    }

    public synchronized String getDistinctId() {
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
        }
        return distinctId;
    }

    public synchronized void trackTimerStart(String event) {
        timers.put(event, SystemClock.elapsedRealtime());
    }

    public synchronized void trackTimerEnd(String event) {
        Long start = timers.remove(event);
        track(event, start == null ? null : new JSONObject(Map.of("event_duration", (SystemClock.elapsedRealtime() - start) / 1000.0)));
    }

    private static void merge(JSONObject into, JSONObject source) {
        if (source == null) {
            return;
        }
        try {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, source.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
