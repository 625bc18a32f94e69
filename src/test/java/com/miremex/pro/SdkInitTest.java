/*
 * Drives the SDK the way a game does, through RewardedSDK.init and the static FouraceBridge calls,
 * and judges results mostly by the lines that the stubbed libraries and the engine bridge leave in
 * Robolectric's ShadowLog, read through SdkTest's logs and engine helpers. Posted work matters
 * here: initSdk idles the main looper so the stubbed AppLovin init and ad loads answer, and
 * initPlugin waits on the shared executor so the server fetch has finished.
 * ConfigurationModel.config is static, so a test that sets it before init steers what the SDK
 * reads.
 */
package com.miremex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import com.miremex.pro.model.ConfigurationModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import app.ads.max.BannerAdManager;
import app.ads.max.InterstitialAdManager;
import app.ads.max.RewardedAdManager;
import app.reward.AdvertisingIdTracker;
import app.reward.core.util.DebugLogger;

public class SdkInitTest extends SdkTest {

    @Test
    public void initLoadsEachConfiguredAdAndAttachesTheBanner() {
        // Its idle runs the posted AppLovin init answer and the posted fills; without it, isReady
        // below would still be false.
        initSdk();
        assertTrue(logs("AppLovinSdk").contains("setMediationProvider max"));
        assertFalse(logs("AppLovinSdk").contains("showMediationDebugger"));
        // The exact list pins both the order of the loads and that each unit loads only once.
        assertEquals(List.of("loadAd rewarded-video-unit", "loadAd rewarded-inter-unit", "loadAd rewarded-banner-unit"),
                logs("AppLovinMAX"));
        assertTrue(RewardedAdManager.instance.rewardedAd.isReady());
        assertTrue(InterstitialAdManager.instance.interstitialAd.isReady());
        assertSame(activity.findViewById(android.R.id.content), BannerAdManager.instance.container);
        assertTrue(logs("Facebook").containsAll(List.of("b0.V true", "b0.U true")));
    }

    @Test
    public void debugConfigurationShowsTheDebuggerAndEmptyUnitsAreSkipped() throws Exception {
        // Only a max section is given: video is empty, inter is "i" and banner is absent, so only
        // "i" should load.
        ConfigurationModel.config = new ConfigurationModel(new JSONObject("{\"max\":{\"debug\":true,\"video\":\"\",\"inter\":\"i\"}}"));
        initSdk();
        assertTrue(logs("AppLovinSdk").contains("showMediationDebugger"));
        assertEquals(List.of("loadAd i"), logs("AppLovinMAX"));
        assertNull(RewardedAdManager.instance.rewardedAd);
        assertNull(BannerAdManager.instance.adView);
    }

    @Test
    public void gameInitPluginReportsVersionAccountAndIds() throws Exception {
        initSdk();
        // This clears init's lines so the checks below see only what the plugin init logs.
        ShadowLog.reset();
        FouraceBridge.gameInitPlugin();
        assertTrue(logs("EventBridge").contains("initialize rewarded-game-key rewarded-game-secret"));
        assertEquals(List.of("0.0.5"), engine("onPluginInitSuccess"));
        // The expected message is built the same way, e.g. {"account":"<distinct id>"}, so key
        // order and escaping match.
        String account = new JSONObject().put("account", SensorsDataAPI.sharedInstance().getDistinctId()).toString();
        assertEquals(List.of(account), engine("loginSuccess"));
        assertTrue(engine("sdkIDs").stream().anyMatch(ids -> ids.contains("\"idfa\"") && ids.contains("\"adid\"")));
    }

    @Test
    public void gameInitPluginWithoutConfigurationFails() {
        ConfigurationModel.config = null;
        // With no config and an activity whose assets are the framework's, no shipped
        // configuration can be read.
        RewardedSDK.getInstance().init(Robolectric.buildActivity(AppWithoutAssets.class).setup().get());
        ShadowLog.reset();
        FouraceBridge.gameInitPlugin();
        assertEquals(List.of("configuration is not found"), engine("onPluginInitFailed"));
        assertTrue(engine("onPluginInitSuccess").isEmpty());
        assertTrue(logs("EventBridge").isEmpty());
    }

    @Test
    public void serverLogOpenTurnsLoggingOnAndStoresIt() throws Exception {
        initSdk();
        initPluginWithServerLog("open");
        // The gaid comes from the stubbed advertising ID lookup, a random UUID, so it is lowercase
        // hex and dashes.
        assertTrue(logs("ConfigServer").get(0).matches("GET /gamec\\?gaid=[-0-9a-f]+&package=com\\.miremex\\.pro"));
        assertTrue(logs("SensorsData").contains("enableLog true"));
        FouraceBridge.gameLog("on");
        assertTrue(logs(FouraceBridge.TAG).contains("on"));

        // Logging is turned off by hand and a new AdvertisingIdTracker is built; the next line
        // appearing shows that the stored setting switched logging back on.
        DebugLogger.instance.setEnabled(false);
        new AdvertisingIdTracker(app);
        FouraceBridge.gameLog("next start");
        assertTrue(logs(FouraceBridge.TAG).contains("next start"));
    }

    @Test
    public void otherLogValueTurnsLoggingOffAndAFailedRequestIsTracked() throws Exception {
        initSdk();
        DebugLogger.instance.setEnabled(true);
        initPluginWithServerLog("close");
        assertTrue(logs("SensorsData").contains("enableLog false"));
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("log_enable", true));
        FouraceBridge.gameLog("off");
        assertFalse(logs(FouraceBridge.TAG).contains("off"));

        // The server from the previous call has stopped, so this fetch to the same port is refused
        // and must be tracked.
        initPlugin();
        assertTrue(logs("SensorsData").stream().anyMatch(line -> line.startsWith("track get_server_error ")
                && line.contains("\"error_msg\":\"Connection refused")));
    }

    @Test
    public void toStoreOpensTheStorePageAsANewTask() {
        RewardedSDK.getInstance().init(activity);
        FouraceBridge.toStore();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.miremex.pro"), intent.getData());
        assertEquals("com.android.vending", intent.getPackage());
        // The check is masked to the one flag, so other flags on the intent don't fail it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void mediationDebuggerShowsOnlyOnceAppLovinIsInitialized() {
        RewardedSDK.getInstance().init(activity);
        // Without an idle, the stub's posted init answer hasn't run, so the SDK isn't initialized
        // and nothing shows.
        FouraceBridge.showADDebug();
        assertFalse(logs("AppLovinSdk").contains("showMediationDebugger"));
        idle();
        FouraceBridge.showADDebug();
        assertTrue(logs("AppLovinSdk").contains("showMediationDebugger"));
    }

    /**
     * The plugin init, answered by the config server stand-in on the shipped baseUrl's port.
     */
    private static void initPluginWithServerLog(String log) throws Exception {
        HttpServer server = ConfigServer.start(URI.create(ConfigurationModel.config.getProject().getBaseUrl()).getPort(), log);
        try {
            initPlugin();
        } finally {
            // The server is stopped even if the init throws, so the port is freed and later
            // fetches to it are refused.
            server.stop(0);
        }
    }

    /**
     * A game activity in an app that ships no configuration.
     */
    public static class AppWithoutAssets extends Activity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }
}
