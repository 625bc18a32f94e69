/*
 * Loads and shows full-screen interstitial ads for one ad unit and passes their lifecycle on to
 * the game engine, analytics trackers and the revenue bridge. After setAdUnitId, load creates the
 * ad, attaches listeners and sends the first request. show and requestAd both go through
 * prepareAd, which reports whether an ad is ready and otherwise asks for another load. A failed
 * load, a close or a failed display arms a retry loop on the main handler that calls prepareAd
 * every 30 seconds until an ad is ready. The placement field holds the latest placement name and
 * goes out with each engine message and tracked event.
 */
package app.ads.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.miremex.pro.TaichiTool;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.reward.EngineBridge;
import app.reward.MainHandlerHolder;
import app.reward.ads.AdAnalyticsReporter;
import app.reward.ads.AdEventTracker;
import app.reward.core.util.DebugLogger;
import game.events.tracking.EventBridge;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdManager {

    public String adUnitId = "";
    public MaxInterstitialAd interstitialAd;
    public String placement = "" ;
    public static InterstitialAdManager instance = new InterstitialAdManager() ;

    // Keeps trying to get an ad ready until one is available.
    public final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // prepareAd returns true once an ad is ready, which ends the loop. Otherwise it has
            // just called loadAd, and the task is posted again. The loop reuses the stored
            // placement, so the value stays the same.
            if (!prepareAd(placement)) {
                scheduleRetry();
            }
        }
    };

    private void scheduleRetry() {
        // Removing any pending copy first keeps at most one retry queued. For example, failures at
        // 0 s and 10 s leave a single run at 40 s.
        cancelRetryTimer();
        MainHandlerHolder.mainHandler.postDelayed(retryTask, 30000L);
    }

    private void cancelRetryTimer() {
        MainHandlerHolder.mainHandler.removeCallbacks(retryTask);
    }

    public void load(Activity activity){

        // With an empty unit id nothing is created, and show and prepareAd return false while
        // interstitialAd is null.
        if (TextUtils.isEmpty(adUnitId)) {
            DebugLogger.instance.log("NetBackInterAd", "unit is is empty");
        } else {
            // Each call to load replaces the ad object and its listeners; the callbacks read this
            // manager's fields, such as placement and adUnitId.
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(final MaxAd ad) {
                    AdAnalyticsReporter.getInstance().trackAdRevenue("interstitial_onAdLoaded", ad);
                    DebugLogger.instance.log("NetBackInterAd", "onAdLoaded--" + ad.getAdUnitId());
                    AdAnalyticsReporter.getInstance().reportAdEvent("fill", "inter", adUnitId, ad);
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    if (error != null) {
                        AdAnalyticsReporter.getInstance().trackAdError("interstitial_onAdLoadFailed", error);
                        DebugLogger.instance.log("NetBackInterAd", "onAdLoadFailed--" + adUnitId + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());

                    }

                    // load itself does not arm the loop. If no load fails, the loop starts only
                    // after a close or a failed display.
                    scheduleRetry();
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {

                    EngineBridge.instance.sendMessage("onInterstitialAdShow", placement);
                    AdAnalyticsReporter.getInstance().trackAdRevenue("interstitial_onAdDisplayed", ad);
                    DebugLogger.instance.log("NetBackInterAd", "onAdDisplayed--" + ad.getAdUnitId());


                    recordTimestamp();
                    // The InterPlay timer started here ends in onAdHidden, so the tracked event
                    // covers the time the ad was on screen.
                    SensorsDataAPI.sharedInstance().trackTimerStart("InterPlay");
                    AdAnalyticsReporter.getInstance().reportAdEvent("impression", "inter", adUnitId, ad);
                    TaichiTool.INSTANCE.reportImpression(ad);
                    TaichiTool.INSTANCE.reportThreshold(ad.getRevenue());
                    TaichiTool.INSTANCE.reportTotal(ad.getRevenue());
                    AdEventTracker.getInstance().onAdEvent("inter_show", placement, ad);
                }

                @Override
                public void onAdHidden(final MaxAd ad) {

                    EngineBridge.instance.sendMessage("onInterstitialAdClose", placement);
                    AdAnalyticsReporter.getInstance().trackAdRevenue("interstitial_onAdHidden", ad);
                    DebugLogger.instance.log("NetBackInterAd", "onAdHidden--" + ad.getAdUnitId());

                    if(interstitialAd != null){
                        // Requests the next ad at once and arms the retry loop in case that load
                        // does not finish with an ad ready.
                        interstitialAd.loadAd();
                        scheduleRetry();
                    }

                    recordTimestamp();
                    SensorsDataAPI.sharedInstance().trackTimerEnd("InterPlay");
                    AdAnalyticsReporter.getInstance().reportAdEvent("close", "inter", adUnitId, ad);
                    AdEventTracker.getInstance().onAdEvent("inter_complete", placement, ad);
                }

                @Override
                public void onAdClicked(final MaxAd ad) {

                    EngineBridge.instance.sendMessage("onInterstitialAdClicked", placement);
                    AdAnalyticsReporter.getInstance().trackAdRevenue("interstitial_onAdClicked", ad);
                    DebugLogger.instance.log("NetBackInterAd", "onAdClicked--" + ad.getAdUnitId());
                    AdAnalyticsReporter.getInstance().reportAdEvent("click", "inter", adUnitId, ad);
                    AdEventTracker.getInstance().onAdEvent("inter_click", placement, ad);

                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                    if (error != null) {
                        AdAnalyticsReporter.getInstance().trackAdError("interstitial_onAdDisplayFailed", error);
                        DebugLogger.instance.log("NetBackInterAd", "onAdDisplayFailed--" + ad.getAdUnitId() + ":::" + error.getCode() + ":::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
                    }
                    // The engine waits for a close, and the next ad is loaded as after onAdHidden.
                    EngineBridge.instance.sendMessage("onInterstitialAdClose", placement);
                    interstitialAd.loadAd();
                    scheduleRetry();
                }
            });

            interstitialAd.loadAd();
            AdAnalyticsReporter.getInstance().reportAdEvent("request", "inter", adUnitId, null);
        }
        if (interstitialAd == null) return;
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                DebugLogger.instance.log("NetBackInterAd", "onAdRevenuePaid:" + ad.getAdUnitId());
                AdAnalyticsReporter.getInstance().trackAdRevenue("interstitial_onAdRevenuePaid", ad);


                // activity is the parameter captured from load. A JSONException only prints its
                // stack trace, and the payload built so far is still sent.
                JSONObject postData = new JSONObject();
                try {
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

                EventBridge.reportAdRevenue(AppLovinSdk.VERSION, postData);
            }
        });
    }

    public void recordTimestamp(){
        // The timestamp is computed but not stored.
        new Date().getTime();
    }

    public void show(String placement){
        this.placement = placement;
        if(prepareAd(placement)) {
            // showAd runs only when prepareAd found a ready ad. If it did not, prepareAd has
            // already requested a load, and no message goes to the engine.
            interstitialAd.showAd();
        }
    }

    public boolean prepareAd(String placement){
        // The placement is stored even when no ad is ready, so the retry task and the callbacks of
        // the next shown ad use it.
        this.placement = placement;

        if(interstitialAd == null)
            return false;

        if (interstitialAd.isReady()) {
            return true;
        }
        // Requests a fresh ad; the result arrives through onAdLoaded or onAdLoadFailed.
        interstitialAd.loadAd();
        return false;
    }

    /**
     * Reports a request event on every call, whether or not an ad is ready, then returns the
     * readiness result from prepareAd.
     */
    public boolean requestAd(String position, String ... extras ){
        AdAnalyticsReporter.getInstance().reportAdEvent("request", "inter", adUnitId, null);
        return prepareAd(position);
    }

    public InterstitialAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }
}
