/*
 * Loads and shows rewarded video ads for one ad unit. It passes their lifecycle on to the game
 * engine, analytics trackers and the revenue bridge, and tells the engine when the user has earned
 * a reward. After setAdUnitId, load obtains the ad, attaches listeners, sends the first request
 * and starts a retry loop that calls prepareAd every 5 seconds. onAdLoaded cancels the loop;
 * failed loads, closes and failed displays restart it. show and requestAd go through prepareAd,
 * which reports readiness and requests a new load when no ad is ready. The placement field carries
 * the latest placement into every engine message and tracked event.
 */
package app.ads.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.miremex.pro.TaichiTool;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.reward.EngineBridge;
import app.reward.MainHandlerHolder;
import app.reward.ads.AdAnalyticsReporter;
import app.reward.ads.AdEventTracker;
import app.reward.core.util.DebugLogger;
import game.events.tracking.EventBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdManager {

    public String adUnitId = "";
    public MaxRewardedAd rewardedAd;
    public String placement = "" ;

    public static RewardedAdManager instance = new  RewardedAdManager() ;

    // Keeps trying to get an ad ready until one is available.
    public final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends either when a run finds an ad ready or when onAdLoaded cancels it;
            // otherwise prepareAd has just requested a load and the task is queued again.
            if (!prepareAd(placement)) {
                scheduleRetry();
            }
        }
    };

    private void scheduleRetry() {
        // Cancelling first keeps a single pending run. For example, failures at 0 s and 3 s leave
        // one run at 8 s.
        cancelRetry();
        MainHandlerHolder.mainHandler.postDelayed(retryTask, 5000L);
    }

    private void cancelRetry() {
        MainHandlerHolder.mainHandler.removeCallbacks(retryTask);
    }
    public void load(Activity activity){
        // With an empty unit id nothing is obtained, and show and prepareAd return false while
        // rewardedAd is null.
        if (TextUtils.isEmpty(adUnitId)) {
            DebugLogger.instance.log("NetBackRewardedAd", "unit is is empty");
        } else {
            // Unlike the interstitial manager, the ad object is obtained through
            // MaxRewardedAd.getInstance for this unit id and activity rather than constructed.
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                    // The engine receives the placement from the latest show or prepareAd call. A
                    // prepareAd for another placement while this ad is open changes the name sent
                    // here.
                    EngineBridge.instance.sendMessage( "onReward", placement);

                    AdAnalyticsReporter.getInstance().trackAdRevenue("reward_onUserRewarded", ad);
                    AdAnalyticsReporter.getInstance().trackRewardAd( "ad_reward_complete" );
                    DebugLogger.instance.log("NetBackRewardedAd", "onUserRewarded--" + ad.getAdUnitId());
                    AdAnalyticsReporter.getInstance().reportAdEvent("reward", "video", adUnitId, ad);
                    AdEventTracker.getInstance().onAdEvent( "reward_complete", placement, ad);
                }

                @Override
                public void onRewardedVideoStarted(final MaxAd ad) {
                    EngineBridge.instance.sendMessage( "onRewardedVideoAdPlayStart", placement);

                    AdAnalyticsReporter.getInstance().trackAdRevenue("reward_onRewardedVideoStarted", ad);
                    DebugLogger.instance.log("NetBackRewardedAd", "onRewardedVideoStarted--" + ad.getAdUnitId());

                    // The VideoPlay timer started here ends in onAdHidden, so the tracked event
                    // covers the time from video start to close.
                    SensorsDataAPI.sharedInstance().trackTimerStart( "VideoPlay" );
                    AdAnalyticsReporter.getInstance().reportAdEvent("impression", "video", adUnitId, ad);
                }

                @Override
                public void onRewardedVideoCompleted(final MaxAd ad) {
                    AdAnalyticsReporter.getInstance().trackAdRevenue("reward_onRewardedVideoCompleted", ad);
                    DebugLogger.instance.log("NetBackRewardedAd", "onRewardedVideoCompleted--" + ad.getAdUnitId());
                }

                @Override
                public void onAdLoaded(final MaxAd ad) {
                    AdAnalyticsReporter.getInstance().trackAdRevenue("reward_onAdLoaded", ad);
                    DebugLogger.instance.log("NetBackRewardedAd", "onAdLoaded--" + ad.getAdUnitId());
                    // Stops the retry loop started by load, onAdHidden or onAdDisplayFailed once an ad
                    // is filled.
                    cancelRetry();

                    AdAnalyticsReporter.getInstance().reportAdEvent("fill", "video", adUnitId, ad);
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    if (error != null) {
                        AdAnalyticsReporter.getInstance().trackAdError("reward_onAdLoadFailed", error);
                        DebugLogger.instance.log("NetBackRewardedAd", "onAdLoadFailed--" + adUnitId + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());

                    }
                    // Each failure moves the next attempt 5 seconds out. The loop goes on until
                    // onAdLoaded cancels it or a run finds an ad ready.
                    scheduleRetry();
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    AdAnalyticsReporter.getInstance().trackAdRevenue("reward_onAdDisplayed", ad);
                    DebugLogger.instance.log("NetBackRewardedAd", "onAdDisplayed--" + ad.getAdUnitId());

                    TaichiTool.INSTANCE.reportImpression(ad);
                    TaichiTool.INSTANCE.reportThreshold(ad.getRevenue());
                    TaichiTool.INSTANCE.reportTotal(ad.getRevenue());

                    AdEventTracker.getInstance().onAdEvent( "reward_imp", placement, ad);
                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    EngineBridge.instance.sendMessage( "onRewardedVideoAdClosed", placement);

                    AdAnalyticsReporter.getInstance().trackAdRevenue("reward_onAdHidden", ad);
                    DebugLogger.instance.log("NetBackRewardedAd", "onAdHidden--" + ad.getAdUnitId());

                    if(rewardedAd != null){
                        // Requests the next ad at once and arms the retry loop; if this load
                        // fills, onAdLoaded cancels the loop again.
                        rewardedAd.loadAd();
                        scheduleRetry();
                    }
                    // Ends the timer started in onRewardedVideoStarted.
                    SensorsDataAPI.sharedInstance().trackTimerEnd( "VideoPlay" );
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    EngineBridge.instance.sendMessage( "onRewardedVideoAdPlayClicked", placement);

                    AdAnalyticsReporter.getInstance().trackAdRevenue("reward_onAdClicked", ad);
                    DebugLogger.instance.log("NetBackRewardedAd", "onAdClicked--" + ad.getAdUnitId());
                    AdAnalyticsReporter.getInstance().reportAdEvent("click", "video", adUnitId, ad);
                    AdEventTracker.getInstance().onAdEvent( "reward_click", placement, ad);
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                    if (error != null) {
                        AdAnalyticsReporter.getInstance().trackAdError("reward_onAdDisplayFailed", error);

                        DebugLogger.instance.log("NetBackRewardedAd", "onAdDisplayFailed--" + ad.getAdUnitId() + ":::" + error.getCode() + ":::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());

                    }
                    // The engine waits for a close, and the next ad is loaded as after onAdHidden.
                    EngineBridge.instance.sendMessage( "onRewardedVideoAdClosed", placement);
                    rewardedAd.loadAd();
                    scheduleRetry();
                }
            });

            rewardedAd.loadAd();
            // Unlike the interstitial manager, the loop is armed right after the first request; if
            // the fill comes first, onAdLoaded cancels it before it runs.
            scheduleRetry();
            AdAnalyticsReporter.getInstance().reportAdEvent("request", "video", adUnitId, null);
        }

        if (rewardedAd == null) return;
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                DebugLogger.instance.log("NetBackRewardedAd", "onAdRevenuePaid:" + ad.getAdUnitId());
                AdAnalyticsReporter.getInstance().trackAdRevenue("reward_onAdRevenuePaid", ad);

                JSONObject postData = new JSONObject();
                try {
                    // activity is the parameter captured from load. A JSONException only prints
                    // its stack trace, and the payload built so far is still sent.
                    postData.put("country", AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode());
                    postData.put("network_name", ad.getNetworkName());
                    postData.put("adunit_id", ad.getAdUnitId());
                    postData.put("adunit_format", ad.getFormat().getLabel());
                    postData.put("placement", ad.getPlacement());
                    postData.put("creative_id", ad.getCreativeId());
                    postData.put("revenue", ad.getRevenue());
                } catch (JSONException jsonE) {
                    jsonE.printStackTrace();
                }

                EventBridge.reportAdRevenue( AppLovinSdk.VERSION, postData );
            }
        });
    }

    public void show(String placement){
        this.placement = placement;

        // showAd runs only when prepareAd found a ready ad; otherwise a load has been requested
        // and nothing is shown or sent to the engine.
        if(prepareAd(placement)){
            rewardedAd.showAd();
        }

    }

    public boolean prepareAd(String placement){
        // The placement is stored even when no ad is ready, so the retry task and the callbacks of
        // the next shown ad use it.
        this.placement = placement;

        if(rewardedAd == null)
            return false;

        if (rewardedAd.isReady()) {
            return true;
        }
        // Requests a fresh ad; onAdLoaded or onAdLoadFailed follows, and onAdLoadFailed re-arms
        // the retry loop.
        rewardedAd.loadAd();

        return false;
    }

    public boolean requestAd(String position, String ... extras ){
        AdAnalyticsReporter.getInstance().reportAdEvent("request", "video", adUnitId, null);
        // Both request events are recorded before readiness is checked, so they are counted
        // whether or not an ad is ready.
        AdEventTracker.getInstance().onAdEvent( "reward_request", position, null);
        return prepareAd(position);
    }

    public RewardedAdManager setAdUnitId( String adUnitId){
        this.adUnitId = adUnitId;
        return this;
    }
}
