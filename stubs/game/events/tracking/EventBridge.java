/*
 * Each method only writes its arguments to the Android log; unlike a real analytics bridge,
 * nothing is checked, queued or sent.
 */
package game.events.tracking;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the game analytics bridge (GameAnalytics-style tracking and the ad revenue
 * report): it records each setting and event it is handed.
 */
public class EventBridge {

    private static void record(String what) {
        Log.i("EventBridge", what);
    }

    public static void setDebugMode(boolean debug) {
        record("setDebugMode " + debug);
    }

    public static void setEventsEnabled(boolean enabled) {
        record("setEventsEnabled " + enabled);
    }

    public static void setCurrency(String currency) {
        record("setCurrency " + currency);
    }

    public static void setCustomEventTypes(String... types) {
        record("setCustomEventTypes " + Arrays.toString(types));
    }

    public static void setExceptionReporting(boolean enabled) {
        record("setExceptionReporting " + enabled);
    }

    /**
     * The activity argument is not used, and the keys are only logged.
     */
    public static void initialize(Activity activity, String gameKey, String secretKey) {
        record("initialize " + gameKey + " " + secretKey);
    }

    public static void sendEvent(String eventId) {
        record("sendEvent " + eventId);
    }

    public static void sendAdEvent(AdEventType eventType, AdType adType, String sdkName, String placement) {
        record("sendAdEvent " + eventType + " " + adType + " " + sdkName + " " + placement);
    }

    public static void sendCustomEvent(String eventId, Map<String, Object> fields) {
        record("sendCustomEvent " + eventId + " " + fields);
    }

    public static void sendProgression(ProgressionStatus status, String progression01, String progression02,
                                       String progression03, double score) {
        record("sendProgression " + status + " " + progression01 + " " + progression02 + " " + progression03 + " " + score);
    }

    public static void sendResource(ResourceFlow flow, String currency, float amount, String itemType, String itemId) {
        record("sendResource " + flow + " " + currency + " " + amount + " " + itemType + " " + itemId);
    }

    public static void reportAdRevenue(String sdkVersion, JSONObject data) {
        record("reportAdRevenue " + sdkVersion + " " + data);
    }
}
