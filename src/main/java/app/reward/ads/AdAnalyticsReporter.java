/*
 * Turns ad SDK callbacks into analytics records. reportAdEvent builds a JSON summary of an ad
 * event and sends it to the game engine as eventCallback through EngineBridge. trackRewardAd sends
 * a few reward codes to Sensors only once, and sends every other code to both AdEventTracker and
 * Sensors. trackAdRevenue and trackAdError flatten a MaxAd or MaxError into a property map. Every
 * Sensors event goes through trackSensorsEvent, and the lazily built singleton holds one
 * facebookEvents handle.
 */
package app.reward.ads;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.facebook.appevents.v;
import com.miremex.pro.RewardedApp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.reward.EngineBridge;
import app.reward.core.util.DebugLogger;
import app.reward.core.util.PrefsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告事件 向 EngineSDK 回调
 */
public class AdAnalyticsReporter {

    // -------- Singleton --------
    public v facebookEvents;
    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * partly built instance.
     */
    public static volatile AdAnalyticsReporter instance;

    public static AdAnalyticsReporter getInstance() {
        if (instance == null) {
            synchronized (AdAnalyticsReporter.class) {
                if (instance == null) {
                    instance = new AdAnalyticsReporter();
                }
            }
        }
        return instance;
    }

    public AdAnalyticsReporter() {
        // Requires RewardedApp.application to be set before the first getInstance call.
        facebookEvents = v.d(RewardedApp.application);
    }

    /**
     * 上报广告
     *
     * @param code
     * @param label
     * @param containerCode
     * @param ad
     */
    public void reportAdEvent(String code, String label, String containerCode, MaxAd ad) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Only "click" and "impression" reach facebookEvents, under fixed names; other codes skip
        // this block.
        if (facebookEvents != null) {
            if ("click".equals(code)) {
                facebookEvents.b("AdClick");
            } else if ("impression".equals(code)) {
                facebookEvents.b("AdImpression");
            }
        }
        try {
            JSONObject output = new JSONObject();
            // 事件代码
            output.put("ad_event", code);
            output.put("ad_type", label);
            output.put("media", "max");
            output.put("media_unit_id", containerCode);
            // Ad details are left out for "request" even when an ad is given, and for other codes
            // when ad is null. JSONObject.put with a null value drops the key, so a null label
            // leaves ad_type out.
            if (!"request".equals(code)) {
                if (ad != null) {
                    output.put("ad_platform", ad.getNetworkName());
                    output.put("ad_unit_id", ad.getNetworkPlacement());
                    output.put("ad_revenue", ad.getRevenue());
                }
            }
            String message = output.toString();
            DebugLogger.instance.print("AcmeEventManager", "report::" + message);
            EngineBridge.instance.sendMessage("eventCallback", message);
        } catch (Exception e) {
            DebugLogger.instance.print("AcmeEventManager", e.getMessage());
        }
    }

    /**
     * 上报激励类型
     *
     * @param code
     */
    public void trackRewardAd(String code) {
        // 对于一些事件需要过滤单个用户
        switch (code) {
            // These three codes go to Sensors at most once, tracked by a PrefsStore flag keyed by
            // the code itself, and never go to Firebase; every other code goes to both each time.
            // A null code throws NullPointerException from the string switch.
            case "ad_reward_request":
            case "ad_reward_imp":
            case "ad_reward_complete":
                if (!PrefsStore.getBoolean(RewardedApp.application, code)) {
                    trackSensorsEvent(code, null);
                    // 标记已上报
                    PrefsStore.putBoolean(RewardedApp.application, code, true);
                }
                break;
            default:
                AdEventTracker.getInstance().trackEvent(code);
                trackSensorsEvent(code, null);
                break;
        }
    }

    /**
     * 记录广告收益
     *
     * @param code
     * @param ad
     */
    public void trackAdRevenue(String code, MaxAd ad) {
        // A null ad records nothing.
        if (ad == null) {
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("label", ad.getFormat().getLabel());
        properties.put("displayName", ad.getFormat().getDisplayName());
        properties.put("adUnitId", ad.getAdUnitId());
        properties.put("networkName", ad.getNetworkName());
        properties.put("networkPlacement", ad.getNetworkPlacement());
        properties.put("placement", ad.getPlacement());
        properties.put("creativeId", ad.getCreativeId());
        properties.put("revenue", ad.getRevenue());

        // 神策上报
        trackSensorsEvent(code, properties);
    }

    /**
     * 记录广告错误
     *
     * @param type
     * @param error
     */
    public void trackAdError(String type, MaxError error) {
        if (error == null) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("errorCode", error.getCode());
        properties.put("message", error.getMessage());
        properties.put("failureInfo", error.getAdLoadFailureInfo());
        trackSensorsEvent(type, properties);
    }

    /**
     * @param eventName
     * @param properties
     */
    public void trackSensorsEvent(String eventName, Map<String, Object> properties) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // A null or empty map sends the bare event; otherwise the map becomes the event's JSON
        // properties.
        if (properties == null || properties.isEmpty()) {
            SensorsDataAPI.sharedInstance().track(eventName);
        } else {
            JSONObject property = new JSONObject(properties);
            SensorsDataAPI.sharedInstance().track(eventName, property);
        }
    }

}
