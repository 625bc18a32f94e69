/*
 * Runs the SDK end to end under Robolectric. It starts a local HTTP server on the port of the
 * configured base URL, drives the bridge calls in the order a game would, then prints the started
 * store intent and every log line under the chosen tags. The main looper is drained after init and
 * after each show, because those calls post their work there. The background executor is flushed
 * before the server stops, so queued network work still reaches it.
 */
package com.miremex.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.miremex.pro.model.ConfigurationModel;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.net.URI;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.reward.ExecutorHolder;

/**
 * The start: Robolectric starts RewardedApp from the manifest as Android does; this plays the game
 * engine's part, calling the SDK as a Unity game's activity and scripts do, then prints what the
 * engine got and what the stand-ins recorded.
 * Run: mvn test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * Log tags whose lines are echoed after the run; lines under any other tag are left out.
     */
    private static final Set<String> STAND_INS = Set.of("UnityPlayer", "AppLovinSdk", "AppLovinMAX", "Adjust",
            "SensorsData", "Facebook", "Firebase", "FirebaseAnalytics", "AdvertisingIdClient", "EventBridge", "ConfigServer");

    @Test
    public void run() throws Exception {
        // The static config is read without calling load, relying on application startup having
        // filled it before the test body runs.
        URI baseUrl = URI.create(ConfigurationModel.config.getProject().getBaseUrl());
        HttpServer server = ConfigServer.start(baseUrl.getPort(), "open");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RewardedSDK.getInstance().init(activity);
            runMainLooper();

            FouraceBridge.gameInitPlugin();
            if (FouraceBridge.rewardADReady("level_end")) {
                FouraceBridge.showRewardAD("level_end");
            }
            runMainLooper();
            if (FouraceBridge.interstitialAdReady("pause")) {
                FouraceBridge.showInterstitialAd("pause");
            }
            runMainLooper();
            FouraceBridge.showBanner();
            FouraceBridge.hideBanner();
            FouraceBridge.logEvent("level_start");
            FouraceBridge.logEventStatus("coins", "120");
            FouraceBridge.logEventNormal("Shop", "{\"lv\":3}");
            FouraceBridge.toStore();
            System.out.println("store: " + shadowOf(activity).getNextStartedActivity().toUri(0));
            // The executor has one thread and runs tasks in order, so waiting on an empty task
            // waits for everything submitted before it.
            ExecutorHolder.getInstance().getExecutor().submit(() -> { }).get();
        } finally {
            server.stop(0);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (STAND_INS.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }

    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
