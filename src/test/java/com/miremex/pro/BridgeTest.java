/*
 * Checks how bridge calls fan out. Game events go to SensorsData, the EventBridge log and
 * Firebase, and Resource and Progression payloads go to their typed calls. Logging is gated by the
 * debug switch, and engine messages are routed by the configured engine name.
 */
package com.miremex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import app.reward.EngineBridge;
import app.reward.core.util.DebugLogger;

public class BridgeTest extends SdkTest {

    @Test
    public void gameEventsGoToSensorsGameAnalyticsAndFirebase() throws Exception {
        initSdk();
        initPlugin();
        ShadowLog.reset();
        FouraceBridge.logEvent("level_start");
        FouraceBridge.logEventStatus("coins", "120");
        FouraceBridge.logEventNormal("Shop", "{\"lv\":3}");

        // logEvent reaches Firebase with no parameters, logged as null.
        assertEquals(List.of("level_start null"), logs("FirebaseAnalytics"));
        // The custom event name joins "Shop" with "lv_3" taken from the JSON; toMap keeps 3 an
        // integer, so the name does not become "lv_3.0".
        assertEquals(List.of("sendEvent level_start", "sendEvent coins:120", "sendCustomEvent Shop:lv_3 {lv=3}"), logs("EventBridge"));
        List<String> sensors = logs("SensorsData");
        assertTrue(sensors.get(0).startsWith("track level_start "));
        assertTrue(sensors.get(1).startsWith("track coins ") && sensors.get(1).endsWith(",\"coins\":\"120\"}"));
        assertTrue(sensors.get(2).startsWith("track Shop ") && sensors.get(2).endsWith(",\"lv\":3}"));
    }

    @Test
    public void resourceAndProgressionAreRoutedAndBadValuesDropped() throws Exception {
        initSdk();
        initPlugin();
        ShadowLog.reset();
        // Trace: flowType source maps to Source and spend to Sink, and the currency is read from
        // either currency or resourceCurrency. The amounts "5" and 2 both become doubles. Success
        // maps to Complete, and a start with only one level gives empty second and third levels
        // and a score of 0.0.
        FouraceBridge.logEventNormal("Resource",
                "{\"flowType\":\"source\",\"currency\":\"coin\",\"amount\":\"5\",\"itemType\":\"reward\",\"itemId\":\"chest\"}");
        FouraceBridge.logEventNormal("Resource",
                "{\"flowType\":\"spend\",\"resourceCurrency\":\"gem\",\"amount\":2,\"itemType\":\"shop\",\"itemId\":\"sword\"}");
        FouraceBridge.logEventNormal("Progression", "{\"progressionStatus\":\"success\",\"progression01\":\"w1\","
                + "\"progression02\":\"l2\",\"progression03\":\"s3\",\"score\":\"12.5\"}");
        FouraceBridge.logEventNormal("Progression", "{\"progressionStatus\":\"start\",\"progression01\":\"w1\"}");
        // engine_info and the non-JSON "lv=3" add no EventBridge line, and only four of the six
        // calls reach SensorsData.
        FouraceBridge.logEventNormal("engine_info", "{\"unity\":\"2022.3\"}");
        FouraceBridge.logEventNormal("Shop", "lv=3");

        assertEquals(List.of("sendResource Source coin 5.0 reward chest", "sendResource Sink gem 2.0 shop sword",
                "sendProgression Complete w1 l2 s3 12.5", "sendProgression Start w1   0.0"), logs("EventBridge"));
        assertEquals(4, logs("SensorsData").size());
    }

    @Test
    public void bridgeLogsOnlyWhileLoggingIsOn() {
        FouraceBridge.reportError("e0");
        FouraceBridge.gameLog("g0");
        FouraceBridge.setLogDebug(true);
        // Nothing is written under the bridge tag before the switch is on, not even by
        // setLogDebug(true).
        assertTrue(logs(FouraceBridge.TAG).isEmpty());

        DebugLogger.instance.setEnabled(true);
        FouraceBridge.reportError("e1");
        FouraceBridge.gameLog("g1");
        FouraceBridge.setLogDebug(true);
        assertEquals(List.of("reportError::e1", "g1", "setLogDebug"), logs(FouraceBridge.TAG));
    }

    @Test
    public void engineMessagesGoToUnityUnlessTheEngineIsCocos() {
        // COCOS stops delivery, while both UNITY and Unreal go through.
        for (String engine : List.of("COCOS", "UNITY", "Unreal")) {
            RewardedApp.ENGINE = engine;
            EngineBridge.instance.sendMessage("ping", engine);
        }
        assertEquals(List.of("UNITY", "Unreal"), engine("ping"));
    }
}
