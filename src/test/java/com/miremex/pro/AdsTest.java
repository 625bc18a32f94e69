/*
 * Drives the ad flows through the bridge and checks the results as log lines and engine callbacks.
 * It covers rewarded and interstitial show, close and reward events, banner placement, retry
 * timing after failed loads, new-user milestones and revenue thresholds. Looper time is moved by
 * hand, so the delays the managers post are checked to the millisecond. The helpers at the end cut
 * engine event JSON and log lines down to the names being compared.
 */
package com.miremex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import app.ads.max.BannerAdManager;
import app.ads.max.InterstitialAdManager;
import app.ads.max.RewardedAdManager;
import app.reward.ads.AdEventTracker;
import app.reward.core.util.PrefsStore;
import app.reward.core.util.TimeUtil;

public class AdsTest extends SdkTest {

    /**
     * Tail of each ad event JSON: the unit id is filled in per format, and 0.002 is the revenue
     * the tests expect for an impression.
     */
    private static final String AD_FIELDS = "\"ad_platform\":\"AppLovin\",\"ad_unit_id\":\"%s\",\"ad_revenue\":0.002}";

    @Test
    public void rewardedVideoShowsAndReportsItsEvents() {
        initSdk();
        ShadowLog.reset();
        // Asking twice yields two request events but only one SensorsData request track.
        assertTrue(FouraceBridge.rewardADReady("level_end"));
        assertTrue(FouraceBridge.rewardADReady("level_end"));
        assertEquals(2, adEvents("request").size());
        assertEquals(1, count("SensorsData", "track ad_reward_request "));

        FouraceBridge.showRewardAD("level_end");
        idle();
        assertEquals(List.of("level_end"), engine("onRewardedVideoAdPlayStart"));
        assertEquals(List.of("level_end"), engine("onReward"));
        assertEquals(List.of("level_end"), engine("onRewardedVideoAdClosed"));
        for (String event : List.of("impression", "reward")) {
            assertTrue(adEvents(event).get(0).endsWith(String.format(AD_FIELDS, "rewarded-video-unit")));
        }
        // A completed rewarded video reports impression and reward but no close event, unlike the
        // interstitial below.
        assertTrue(adEvents("close").isEmpty());
        // Being ready again after the close shows that the next ad was loaded once this one ended.
        assertTrue(RewardedAdManager.instance.rewardedAd.isReady());
    }

    @Test
    public void rewardedVideoThatFailsToDisplayClosesAndLoadsTheNext() {
        initSdk();
        assertTrue(FouraceBridge.rewardADReady("level_end"));
        ShadowLog.reset();
        // Calling the listener directly produces a display failure without showing anything.
        RewardedAdManager.instance.rewardedAd.listener.onAdDisplayFailed(
                new MaxAd("rewarded-video-unit", MaxAdFormat.REWARDED), new MaxError(-1, "display failed"));
        assertEquals(List.of("level_end"), engine("onRewardedVideoAdClosed"));
        assertTrue(engine("onReward").isEmpty());
        assertEquals(List.of("loadAd rewarded-video-unit"), logs("AppLovinMAX"));
    }

    @Test
    public void failedLoadsRetryAfterFiveSecondsForVideoAndThirtyForInterstitial() {
        // AppLovin is not initialized, so every load fails.
        RewardedAdManager.instance.setAdUnitId("video").load(activity);
        InterstitialAdManager.instance.setAdUnitId("inter").load(activity);
        idle();
        // Trace: the loads fail at time 0. At 4999 ms each unit has loaded once, at 5000 the video
        // loads again, at 29999 the interstitial still has one load, and at 30000 its second load
        // appears.
        advance(4_999);
        assertEquals(List.of("loadAd video", "loadAd inter"), logs("AppLovinMAX"));
        advance(1);
        assertEquals(2, count("AppLovinMAX", "loadAd video"));
        advance(24_999);
        assertEquals(1, count("AppLovinMAX", "loadAd inter"));
        advance(1);
        assertEquals(2, count("AppLovinMAX", "loadAd inter"));

        ShadowLog.reset();
        // Shows with nothing loaded trigger one new load each and reach no play or show callback.
        FouraceBridge.showRewardAD("level_end");
        FouraceBridge.showInterstitialAd("pause");
        idle();
        assertEquals(List.of("loadAd video", "loadAd inter"), logs("AppLovinMAX"));
        assertTrue(engine("onRewardedVideoAdPlayStart").isEmpty());
        assertTrue(engine("onInterstitialAdShow").isEmpty());
    }

    @Test
    public void interstitialShowsAndReportsItsEvents() {
        initSdk();
        ShadowLog.reset();
        assertTrue(FouraceBridge.interstitialAdReady("pause"));
        assertTrue(adEvents("request").get(0).contains("\"ad_type\":\"inter\""));

        FouraceBridge.showInterstitialAd("pause");
        idle();
        assertEquals(List.of("pause"), engine("onInterstitialAdShow"));
        assertEquals(List.of("pause"), engine("onInterstitialAdClose"));
        for (String event : List.of("impression", "close")) {
            assertTrue(adEvents(event).get(0).endsWith(String.format(AD_FIELDS, "rewarded-inter-unit")));
        }
        // InterPlay is tracked with an event_duration property once the interstitial has shown and
        // closed.
        assertTrue(logs("SensorsData").stream().anyMatch(line -> line.startsWith("track InterPlay ") && line.contains("event_duration")));
        assertTrue(InterstitialAdManager.instance.interstitialAd.isReady());

        // The click is reported to the engine with the placement given at show time, "pause".
        InterstitialAdManager.instance.interstitialAd.listener.onAdClicked(new MaxAd("rewarded-inter-unit", MaxAdFormat.INTERSTITIAL));
        assertEquals(List.of("pause"), engine("onInterstitialAdClicked"));
    }

    @Test
    public void bannerIsAddedOnceAtTheBottomAndHides() {
        initSdk();
        FouraceBridge.showBanner();
        // The second show must not add the view again: the banner has one parent, the content
        // frame, and onBannerShow fires once.
        FouraceBridge.showBanner();
        View banner = BannerAdManager.instance.adView;
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        // The width is the screen width in pixels, not MATCH_PARENT.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.width);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(List.of(""), engine("onBannerShow"));

        FouraceBridge.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(List.of(""), engine("onBannerClose"));
    }

    @Test
    public void failedBannerLoadHidesIt() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Without SDK setup the load fails, so the banner stays gone and detached and sends
        // nothing to the engine, even when shown.
        BannerAdManager.instance.setAdUnitId("banner").attachTo(activity, content);
        idle();
        FouraceBridge.showBanner();
        assertEquals(View.GONE, BannerAdManager.instance.adView.getVisibility());
        assertNull(BannerAdManager.instance.adView.getParent());
        assertTrue(engine("onBannerShow").isEmpty());
    }

    @Test
    public void rewardedImpressionCountsForNewUsers() throws Exception {
        initSdk();
        initPlugin();
        FouraceBridge.showRewardAD("level_end");
        idle();
        // One rewarded show fires three milestones in this order: the first ad impression, the
        // first rewarded impression and the first completion.
        assertEquals(List.of("nuser_in24h_ad_imp1", "nuser_in24h_reward_imp1", "nuser_in24h_reward_complete1"), newUserEvents());
    }

    @Test
    public void newUserMilestonesFireOnceEachAndOnlyWithinADay() throws Exception {
        initSdk();
        initPlugin();
        ShadowLog.reset();
        AdEventTracker tracker = AdEventTracker.getInstance();
        // Trace: four rewarded impressions and one interstitial show make five ad impressions,
        // which fire imp1 on the first and imp5 on the fifth. The two rewarded clicks fire the
        // first ad click plus reward clicks 1 and 2. The interstitial click, the third click,
        // fires nothing.
        for (int i = 0; i < 4; i++) {
            tracker.onAdEvent("reward_imp", "p", null);
        }
        tracker.onAdEvent("inter_show", "p", null);
        tracker.onAdEvent("reward_click", "p", null);
        tracker.onAdEvent("reward_click", "p", null);
        tracker.onAdEvent("inter_click", "p", null);
        tracker.onAdEvent("reward_complete", "p", null);
        assertEquals(List.of("nuser_in24h_ad_imp1", "nuser_in24h_reward_imp1", "nuser_in24h_ad_imp5", "nuser_in24h_ad_click1",
                "nuser_in24h_reward_click1", "nuser_in24h_reward_click2", "nuser_in24h_reward_complete1"), newUserEvents());

        // Moving the stored launch time back to one millisecond past 24 hours puts every later
        // event outside the new-user window, so nothing fires.
        PrefsStore.putLong(app, "timeMillis", System.currentTimeMillis() - 24 * 60 * 60 * 1000 - 1);
        ShadowLog.reset();
        for (String event : List.of("reward_imp", "reward_click", "reward_complete", "reward_complete", "inter_click")) {
            tracker.onAdEvent(event, "p", null);
        }
        assertTrue(newUserEvents().isEmpty());
    }

    @Test
    public void adImpressionReportsRevenueAndTheCrossedThreshold() {
        initSdk();
        ShadowLog.reset();
        FouraceBridge.showRewardAD("level_end");
        idle();
        List<String> firebase = logs("FirebaseAnalytics");
        assertTrue(firebase.get(0).startsWith("Ad_Impression_Revenue ") && firebase.get(0).contains("value=0.002"));
        // 0.002 clears only the 50 percent mark (0.001 in the shipped thresholds), so exactly one
        // AdLTV event is expected.
        assertEquals(List.of("AdLTV_OneDay_Top50Percent"), adLtvEvents());
        assertTrue(logs("EventBridge").stream().anyMatch(line -> line.startsWith("reportAdRevenue ") && line.contains("\"revenue\":0.002")));
    }

    @Test
    public void revenueThresholdsCountPerDayAndTheTotalRestartsAtOneCent() {
        TaichiTool taichi = TaichiTool.INSTANCE;
        // Trace: 0.002 crosses Top50; adding 0.005 makes today's sum 0.007, which crosses Top40
        // and Top30 at once, each reported once.
        taichi.reportThreshold(0.002);
        taichi.reportThreshold(0.005);
        assertEquals(List.of("AdLTV_OneDay_Top50Percent", "AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top30Percent"), adLtvEvents());

        ShadowLog.reset();
        // A stored day end before today's start marks that day as over, so the sum starts again
        // and 0.002 crosses Top50 anew.
        PrefsStore.putLong(app, "onedayend", TimeUtil.getDayStart() - 1);
        taichi.reportThreshold(0.002);
        assertEquals(List.of("AdLTV_OneDay_Top50Percent"), adLtvEvents());

        ShadowLog.reset();
        // Trace: 0.004 twice makes 0.008, under one cent. Adding 0.003 reaches 0.011 and fires
        // once. The total then starts over, so the last 0.004 does not fire.
        taichi.reportTotal(0.004);
        taichi.reportTotal(0.004);
        assertEquals(0, count("FirebaseAnalytics", "Total_Ads_Revenue_001 "));
        taichi.reportTotal(0.003);
        taichi.reportTotal(0.004);
        assertEquals(1, count("FirebaseAnalytics", "Total_Ads_Revenue_001 "));
    }

    /**
     * Engine eventCallback payloads whose first field is ad_event with the given name.
     */
    private static List<String> adEvents(String event) {
        return engine("eventCallback").stream().filter(message -> message.startsWith("{\"ad_event\":\"" + event + "\""))
                .collect(Collectors.toList());
    }

    private static List<String> newUserEvents() {
        return logs("EventBridge").stream().filter(line -> line.startsWith("sendEvent nuser_in24h_"))
                .map(line -> line.substring("sendEvent ".length())).collect(Collectors.toList());
    }

    private static List<String> adLtvEvents() {
        // Keeps only the event name, the text before the first space.
        return logs("FirebaseAnalytics").stream().filter(line -> line.startsWith("AdLTV_OneDay_"))
                .map(line -> line.substring(0, line.indexOf(' '))).collect(Collectors.toList());
    }

    private static void advance(long millis) {
        // idleFor moves the looper clock forward and runs every task due by then; the retry delays
        // are measured this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
