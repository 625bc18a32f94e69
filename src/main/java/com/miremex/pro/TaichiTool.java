/*
 * Reports ad revenue to Firebase Analytics. reportImpression logs each impression's revenue.
 * reportThreshold adds revenue to a per-day total kept in prefs, and fires an event for each
 * threshold from RewardedApp.thresholds that the latest amount crosses. reportTotal adds revenue
 * to a pending sum and logs it once the sum reaches 0.01. Each public method returns early when
 * the Firebase Analytics class cannot be loaded.
 */
package com.miremex.pro;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.reward.core.util.DebugLogger;
import app.reward.core.util.PrefsStore;
import app.reward.core.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TaichiTool {
    public static final String TAG = "FouraceTaichi";
    /**
     * Read once when INSTANCE is built at class initialization; since the field is final,
     * RewardedApp.application must already be set before TaichiTool is first used.
     */
    public final Application context = RewardedApp.application;

    public static final TaichiTool INSTANCE = new TaichiTool();

    public static TaichiTool getInstance() {
        return INSTANCE;
    }


    /**
     * An event fires for each threshold with previous < threshold <= current. With top50 0.1 and
     * top40 0.2, moving from 0.15 to 0.25 fires only top40, because 0.1 was already passed. A
     * large jump can fire several events in one call.
     */
    private void LogTaichiTcpaFirebaseAdRevenueEvent(float previousAdsLTV, float currentAdsLTV, String taichiTcpaPercenties) {
        DebugLogger.instance.debug(TAG, "previousAdsLTV::" + previousAdsLTV + ", currentAdsLTV::" + currentAdsLTV);
        try {

            JSONObject object = new JSONObject(taichiTcpaPercenties);
            // optDouble gives NaN for a missing key, and every comparison with NaN is false, so a
            // missing threshold never fires.
            double top50 = object.optDouble("top50");
            double top40 = object.optDouble("top40");
            double top30 = object.optDouble("top30");
            double top20 = object.optDouble("top20");
            double top10 = object.optDouble("top10");

            DebugLogger.instance.debug(TAG, top10 + "::" + top20 + "::" + top30 + "::" + top40 + "::" + top50);

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

            // Array order matches the switch indexes below, from 0 for top50 to 4 for top10.
            double[] percentList = {top50, top40, top30, top20, top10};

            for (int index = 0; index < percentList.length; index++) {
                if (previousAdsLTV < percentList[index] && currentAdsLTV >= percentList[index]) {
                    Bundle params = new Bundle();
                    params.putDouble(FirebaseAnalytics.Param.VALUE, percentList[index]);
                    params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

                    String eventName = "AdLTV_OneDay_Top50Percent";
                    switch (index) {
                        case 0:
                            eventName = "AdLTV_OneDay_Top50Percent";
                            break;
                        case 1:
                            eventName = "AdLTV_OneDay_Top40Percent";
                            break;
                        case 2:
                            eventName = "AdLTV_OneDay_Top30Percent";
                            break;

                        case 3:
                            eventName = "AdLTV_OneDay_Top20Percent";
                            break;
                        case 4:
                            eventName = "AdLTV_OneDay_Top10Percent";
                            break;
                    }
                    DebugLogger.instance.debug(TAG, "TaichiEventName::" + eventName);

                    analytics.logEvent(eventName, params);
                }
            }

        } catch (JSONException exception) {
            // Malformed threshold JSON is only logged, and no events are sent.
            DebugLogger.instance.debug(TAG, "error::" + exception.getMessage());
            exception.printStackTrace();

        }
    }

    /**
     * Sends the amount under a fixed event name in USD.
     */
    private void LogTaichiTroasFirebaseAdRevenueEvent(float revenue) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        analytics.logEvent("Total_Ads_Revenue_001", params);
    }

    /**
     * Reports whether the Firebase Analytics class is on the classpath.
     */
    private boolean hasFirebaseAnalytics() {
        boolean flag = false;
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            flag = true;
        } catch (ClassNotFoundException e) {
            // Firebase Analytics is not on the classpath
        }
        return flag;
    }

    /**
     * Logs one event per impression with its revenue, network name and format display name.
     */
    public void reportImpression(MaxAd maxAd) {
        if (!hasFirebaseAnalytics()) return;
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, maxAd.getRevenue());
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        params.putString("adNetwork", maxAd.getNetworkName());
        params.putString("adFormat", maxAd.getFormat().getDisplayName());

        analytics.logEvent("Ad_Impression_Revenue", params);

    }


    public void reportThreshold(double revenue) {

        if (!hasFirebaseAnalytics()) return;

        // With no thresholds configured the method returns before updating the daily cache, so
        // revenue arriving then is not counted.
        String taichiTcpaPercenties = RewardedApp.thresholds;

        if (TextUtils.isEmpty(taichiTcpaPercenties)) {
            return;
        }
        float cachedDayRevenue = PrefsStore.getFloat(context, "TaichitCPAOnedayAdRevenueCache", 0);
        float previousAdsLTV = 0, currentAdsLTV = 0;

        long onedaystart = PrefsStore.getLong(context, "onedaystart", 0);
        long onedayend = PrefsStore.getLong(context, "onedayend", 0);
        //在函数中，它首先检查 SharedPreferences 并查找 "onedaystart"
        // 和 "onedayend" 的值。如果这两个值都为默认值（0），
        // 说明这是第一次运行，所以它会调用 TimeUtil.getDayStart() 和 TimeUtil.getDayEnd() 来计算新的 onedaystart 和 onedayend 的值，并将它们保存到 SharedPreferences 中。

        if (onedaystart == 0 && onedayend == 0) {
            // On the first run only the day window is stored, and previous stays 0, so any cached
            // amount is ignored.
            PrefsStore.putLong(context, "onedaystart", TimeUtil.getDayStart());
            PrefsStore.putLong(context, "onedayend", TimeUtil.getDayEnd());
        } else {
            // 如果 onedaystart 和 onedayend 已经有了值，则检查当前时间是否在这个时间段内。如果不在这个时间段内，则更新 onedaystart 和 onedayend 的值。
            long currentTimeMillis = System.currentTimeMillis();

            // Inside the stored window the total continues from the cache; outside it a new window
            // is stored and previous stays 0, which drops the earlier day's total.
            if (currentTimeMillis >= onedaystart && currentTimeMillis <= onedayend) {
                previousAdsLTV = cachedDayRevenue;
            } else {
                PrefsStore.putLong(context, "onedaystart", TimeUtil.getDayStart());
                PrefsStore.putLong(context, "onedayend", TimeUtil.getDayEnd());
            }
        }
        // For example, a cache of 0.3 plus revenue of 0.05 gives current 0.35, which is stored
        // before the thresholds are checked.
        currentAdsLTV = (float) (previousAdsLTV + revenue);
        PrefsStore.putFloat(context, "TaichitCPAOnedayAdRevenueCache", currentAdsLTV);

        LogTaichiTcpaFirebaseAdRevenueEvent(previousAdsLTV, currentAdsLTV, taichiTcpaPercenties);

    }

    public void reportTotal(double revenue) {
        if (!hasFirebaseAnalytics()) return;

        // The sum is stored as a float, added as a double, then cast back to float.
        double adRevenue = PrefsStore.getFloat(context, "TaichiTroasCache", 0);
        adRevenue = (float) (adRevenue + revenue);
        // Three revenues of 0.004 store 0.004, then 0.008; the third makes 0.012, which is logged,
        // and the cache is reset to 0.
        if (adRevenue >= 0.01) {
            LogTaichiTroasFirebaseAdRevenueEvent((float) adRevenue);
            PrefsStore.putFloat(context, "TaichiTroasCache", 0);
        } else {
            PrefsStore.putFloat(context, "TaichiTroasCache", (float) adRevenue);
        }
    }

}
