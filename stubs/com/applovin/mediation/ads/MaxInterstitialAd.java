package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Consumer;

/**
 * Stand-in for AppLovin MAX's interstitial ad. A load fills an ad once the SDK is initialized and
 * fails before; either answer comes on the main thread. Showing a ready ad answers displayed,
 * revenue paid and hidden, and uses the ad up. The kept listener is where a user's tap would land.
 */
public class MaxInterstitialAd {

    static final String TAG = "AppLovinMAX";
    private static final Handler main = new Handler(Looper.getMainLooper());

    final String adUnitId;
    final Activity activity;
    public MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready != null;
    }

    public void loadAd() {
        fill(activity, adUnitId, format(), listener, ad -> ready = ad);
    }

    public void showAd() {
        MaxAd ad = ready;
        ready = null;
        Log.i(TAG, "showAd " + adUnitId);
        main.post(() -> {
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
            play(ad);
            listener.onAdHidden(ad);
        });
    }

    MaxAdFormat format() {
        return MaxAdFormat.INTERSTITIAL;
    }

    void play(MaxAd ad) {
    }

    static void fill(Activity activity, String adUnitId, MaxAdFormat format, MaxAdListener listener, Consumer<MaxAd> filled) {
        Log.i(TAG, "loadAd " + adUnitId);
        main.post(() -> {
            if (AppLovinSdk.getInstance(activity).isInitialized()) {
                MaxAd ad = new MaxAd(adUnitId, format);
                filled.accept(ad);
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "the SDK is not initialized"));
            }
        });
    }
}
