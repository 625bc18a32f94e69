/*
 * Fans ad lifecycle codes out to analytics. onAdEvent forwards each code to GaEventTracker. For
 * rewarded and interstitial impressions, clicks and completions it then updates counters stored in
 * PrefsStore, and when a new count hits a listed threshold it sends a milestone event named by a
 * prefix plus that count, such as nuser_in24h_ad_imp5. Counting happens only while
 * RewardedSDK.getInstance().oneDay() is true. The combined counters read the per-type counters, so
 * the call order in onAdEvent matters. trackEvent logs a bare event to Firebase Analytics.
 */
package app.reward.ads;

import android.app.Application;

import com.applovin.mediation.MaxAd;
import com.miremex.pro.RewardedApp;
import com.miremex.pro.RewardedSDK;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.reward.core.util.PrefsStore;

/**
 * 广告事件统计
 */
public class AdEventTracker {

    // -------- Singleton --------
    public static AdEventTracker instance;

    /**
     * Fetched once in the constructor, which needs RewardedApp.application to be set first.
     */
    private final FirebaseAnalytics analytics;

    public static AdEventTracker getInstance() {
        if (instance == null) {
            synchronized (AdEventTracker.class) {
                if (instance == null) {
                    instance = new AdEventTracker();
                }
            }
        }
        return instance;
    }

    public AdEventTracker() {
        // 初始化 Firebase Analytics
        analytics = FirebaseAnalytics.getInstance(RewardedApp.application);
    }

    /**
     * 广告事件分发 上报 Ga 事件
     *
     * @param code
     * @param label
     * @param ad
     */
    public void onAdEvent(String code, String label, MaxAd ad) {
        // 上报公海事件
        GaEventTracker.getInstance().trackAdEvent(code, label, ad == null ? "max" : ad.getNetworkName());
        // Every code, even an unknown one, has already gone to trackAdEvent, with "max" as the
        // network when ad is null. The switch adds the plain event and the milestone counters and
        // ignores codes it does not list.
        switch (code) {
            case "reward_request":
                GaEventTracker.getInstance().trackEvent(code);
                break;
            case "reward_imp":
                GaEventTracker.getInstance().trackEvent(code);
                // Order matters: trackImpressionCount(1) reads the stored reward_imp_count and
                // adds 1 without saving, and trackRewardImpression then saves the increment;
                // swapped, the impression would be counted twice. With 4 stored reward and 0
                // interstitial impressions, this sends nuser_in24h_ad_imp5 and then
                // nuser_in24h_reward_imp5.
                trackImpressionCount(1);
                trackRewardImpression();
                break;
            case "reward_click":
                GaEventTracker.getInstance().trackEvent(code);
                // Same order rule as for impressions: the combined click count reads
                // reward_click_count before trackRewardClick saves its increment.
                trackClickCount(1);
                trackRewardClick();
                break;
            case "reward_complete":
                GaEventTracker.getInstance().trackEvent(code);
                trackRewardComplete();
                break;
            case "inter_show":
                GaEventTracker.getInstance().trackEvent(code);
                // Interstitials have no per-type milestones; type 2 makes trackImpressionCount
                // save inter_imp_count itself.
                trackImpressionCount(2);
                break;
            case "inter_click":
                GaEventTracker.getInstance().trackEvent(code);
                trackClickCount(2);
                break;
            // Only the plain event is sent, since trackAdEvent drops inter_complete.
            case "inter_complete":
                GaEventTracker.getInstance().trackEvent(code);
                break;
        }
    }

    public void trackEvent(String code) {
        // Logs to Firebase Analytics with no parameters; AdAnalyticsReporter also calls this for
        // every code it does not limit to one report.
        analytics.logEvent(code, null);
    }

    /**
     * Track Reward Complete
     */
    private void trackRewardComplete() {
        // Outside the oneDay() window the counter is not advanced either, so it counts only
        // completions inside that window.
        if (!RewardedSDK.getInstance().oneDay()) {
            return;
        }
        Application application = RewardedApp.application;
        int count = PrefsStore.getInt(application, "reward_complete_count");
        count++;
        // The name is built for every count but sent only at the thresholds 1, 3, 5, 10, 15, 18,
        // 20, 25 and 30: the third completion sends nuser_in24h_reward_complete3, and the fourth
        // sends nothing.
        String eventCode = "nuser_in24h_reward_complete" + count;
        switch (count) {
            case 1:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 3:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;

            case 5:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;

            case 10:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 15:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 18:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 20:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 25:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 30:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
        }
        // Saved on every call, threshold or not, so counts past 30 keep rising without sending
        // events.
        PrefsStore.putInt(application, "reward_complete_count", count);
    }

    /**
     * Track Reward Has ShowED
     */
    private void trackRewardImpression() {
        if (!RewardedSDK.getInstance().oneDay()) {
            return;
        }
        Application application = RewardedApp.application;
        int count = PrefsStore.getInt(application, "reward_imp_count");
        count++;
        String eventCode = "nuser_in24h_reward_imp" + count;
        // Impression thresholds are 1, 5, 10, 15, 20, 30 and 40; the count saved here is the one
        // trackImpressionCount already added 1 to for the same event.
        switch (count) {
            case 1:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 5:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 10:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 15:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;

            case 20:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 30:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 40:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
        }
        PrefsStore.putInt(application, "reward_imp_count", count);
    }

    /**
     * Track Reward Be ClickED
     */
    private void trackRewardClick() {
        if (!RewardedSDK.getInstance().oneDay()) {
            return;
        }
        int count = PrefsStore.getInt(RewardedApp.application, "reward_click_count");
        count++;
        String eventCode = "nuser_in24h_reward_click" + count;
        // Click thresholds are 1, 2, 3, 5, 8, 12, 15 and 18; the eighth click sends
        // nuser_in24h_reward_click8.
        switch (count) {
            case 1:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 2:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 3:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;

            case 5:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 8:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 12:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 15:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 18:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
        }
        PrefsStore.putInt(RewardedApp.application, "reward_click_count", count);
    }

    /**
     * Track Inter or Reward Has ShowED
     *
     * @param type Reward / Inter
     */
    private void trackImpressionCount(int type) {
        if (!RewardedSDK.getInstance().oneDay()) {
            return;
        }
        Application application = RewardedApp.application;
        int rewardCount, interCount;
        // Type 1 means a rewarded ad, and its count is raised only locally because
        // trackRewardImpression saves it. Any other type is treated as an interstitial, and its
        // raised count is saved here.
        if (type == 1) {
            rewardCount = PrefsStore.getInt(application, "reward_imp_count");
            rewardCount = rewardCount + 1;
            interCount = PrefsStore.getInt(application, "inter_imp_count");
        } else {
            rewardCount = PrefsStore.getInt(application, "reward_imp_count");
            interCount = PrefsStore.getInt(application, "inter_imp_count");
            interCount = interCount + 1;
            PrefsStore.putInt(application, "inter_imp_count", interCount);
        }
        // The combined total has thresholds 1, 5, 10, 15, 20, 25, 30 and 40. With 3 stored reward
        // and 1 stored interstitial impressions, an interstitial show gives 3 + 2 = 5 and sends
        // nuser_in24h_ad_imp5.
        int count = rewardCount + interCount;

        String eventCode = "nuser_in24h_ad_imp" + count;
        switch (count) {
            case 1:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 5:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 10:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 15:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;

            case 20:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 25:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 30:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;

            case 40:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
        }
    }

    /**
     * Track Inter or Reward BeClickED
     *
     * @param type Reward / Inter
     */
    private void trackClickCount(int type) {
        if (!RewardedSDK.getInstance().oneDay()) {
            return;
        }
        Application application = RewardedApp.application;
        int rewardCount, interCount;
        // Same split as impressions: reward clicks are saved later by trackRewardClick, and
        // interstitial clicks are saved here.
        if (type == 1) {
            rewardCount = PrefsStore.getInt(application, "reward_click_count");
            rewardCount = rewardCount + 1;
            interCount = PrefsStore.getInt(application, "inter_click_count");
        } else {
            rewardCount = PrefsStore.getInt(application, "reward_click_count");
            interCount = PrefsStore.getInt(application, "inter_click_count");
            interCount = interCount + 1;
            PrefsStore.putInt(application, "inter_click_count", interCount);
        }
        // Same thresholds as impressions: 9 stored reward clicks and 0 interstitial clicks plus a
        // rewarded click give 10 and send nuser_in24h_ad_click10.
        int count = rewardCount + interCount;

        String eventCode = "nuser_in24h_ad_click" + count;
        switch (count) {
            case 1:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;

            case 5:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 10:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 15:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;

            case 20:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 25:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
            case 30:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;

            case 40:
                GaEventTracker.getInstance().trackEvent(eventCode);
                break;
        }
    }
}
