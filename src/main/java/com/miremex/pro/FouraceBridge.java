/*
 * Static entry points for requesting and showing interstitial, rewarded and banner ads, for
 * sending named events to analytics, and for reaching app-level actions on RewardedSDK. Ad
 * readiness and display calls pass a callback string on to the matching ad manager. Event calls
 * log first and then forward to both the analytics reporter and the GA tracker. gameInit records
 * that gameInitPlugin has run.
 */
package com.miremex.pro;

import app.ads.max.BannerAdManager;
import app.ads.max.InterstitialAdManager;
import app.ads.max.RewardedAdManager;
import app.reward.ads.AdAnalyticsReporter;
import app.reward.ads.GaEventTracker;
import app.reward.core.util.DebugLogger;
import app.reward.core.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class FouraceBridge {

    public static final String TAG = "FouraceBridge";

    public static boolean gameInit;

    public static boolean interstitialAdReady(final String callback) {
        DebugLogger.instance.error(TAG, "hasInterstitialAd::" + callback);
        return InterstitialAdManager.instance.requestAd(callback, "");
    }

    public static void showInterstitialAd(final String callback) {
        DebugLogger.instance.error(TAG, "showInterstitialAd::" + callback);
        InterstitialAdManager.instance.show(callback);
    }

    /**
     * The request event is tracked before the manager is asked, so it is counted whether or not an
     * ad is ready.
     */
    public static boolean rewardADReady(final String callback) {
        AdAnalyticsReporter.getInstance().trackRewardAd("ad_reward_request");
        DebugLogger.instance.error(TAG, "hasRewardedVideoAd::" + callback);
        return RewardedAdManager.instance.requestAd(callback, "");
    }

    public static void showRewardAD(final String callback) {
        DebugLogger.instance.error(TAG, "showRewardedVideoAd::" + callback);
        // The impression event and the show happen only when prepareAd returns true for this
        // callback.
        if (RewardedAdManager.instance.prepareAd(callback)) {
            AdAnalyticsReporter.getInstance().trackRewardAd("ad_reward_imp");
            RewardedAdManager.instance.show(callback);
        }
    }

    public static void reportError(final String info) {
        DebugLogger.instance.error(TAG, "reportError::" + info);
    }

    /**
     * The map has one entry keyed by the event name itself. For example, name "level" and value
     * "3" give {level=3}.
     */
    public static void logEventStatus(final String name, final String value) {
        DebugLogger.instance.error(TAG, "logEventStatus::" + name + "::" + value);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put(name, value);
        AdAnalyticsReporter.getInstance().trackSensorsEvent(name, properties);
        GaEventTracker.getInstance().trackEventWithValue(name, value);
    }

    public static void logEventNormal(final String name, final String value) {
        DebugLogger.instance.error(TAG, "logEventNormal::" + name + "::" + value);
        // engine_info events are logged but never forwarded to analytics.
        if ("engine_info".equals(name)) {
            return;
        }
        try {
            // value goes through JsonUtils.toMap. Any exception there or in tracking is printed
            // and the event is dropped.
            Map<String, Object> properties = JsonUtils.toMap(value);
            AdAnalyticsReporter.getInstance().trackSensorsEvent(name, properties);
            GaEventTracker.getInstance().trackCustomEvent(name, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(final String name) {
        DebugLogger.instance.error(TAG, "logEvent::" + name);
        AdAnalyticsReporter.getInstance().trackRewardAd(name);
        GaEventTracker.getInstance().trackEvent(name);
    }

    /**
     * The debug argument is not used; the call only logs.
     */
    public static void setLogDebug(boolean debug) {
        DebugLogger.instance.error(TAG, "setLogDebug");
    }

    /**
     * The flag is set before RewardedSDK is told, so it already reads true while gameInitSuccess
     * runs.
     */
    public static void gameInitPlugin() {
        gameInit = true;
        RewardedSDK.getInstance().gameInitSuccess();
    }

    public static void toStore() {
        DebugLogger.instance.error(TAG, "toStore");
        RewardedSDK.getInstance().toStore();
    }

    public static void showADDebug() {
        RewardedSDK.getInstance().showADDebug();
    }

    public static void hideBanner() {
        BannerAdManager.instance.hideBanner();
    }

    public static void showBanner() {
        BannerAdManager.instance.showBanner();
    }

    public static void gameLog(String log) {
        DebugLogger.instance.error(TAG, log);
    }
}
