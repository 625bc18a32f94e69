/*
 * Forwards game and ad events to EventBridge. initGameAnalytics configures and starts it only when
 * the project supplies a key and secret, and then sets enabled. trackCustomEvent sends "Resource"
 * and "Progression" maps as typed resource and progression calls, parsing loosely typed values,
 * and flattens any other name with its entries into one event string. trackAdEvent maps the ad
 * codes used by AdEventTracker onto AdEventType and AdType values.
 */
package app.reward.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.miremex.pro.model.ConfigurationModel;

import app.reward.core.util.DebugLogger;

import game.events.tracking.AdEventType;
import game.events.tracking.AdType;
import game.events.tracking.EventBridge;
import game.events.tracking.ProgressionStatus;
import game.events.tracking.ResourceFlow;

import java.util.Map;

/**
 * 公海事件
 */
public class GaEventTracker {

    // -------- Singleton --------
    public static GaEventTracker instance;

    public static GaEventTracker getInstance() {
        if (instance == null) {
            synchronized (GaEventTracker.class) {
                if (instance == null) {
                    instance = new GaEventTracker();
                }
            }
        }
        return instance;
    }

    public GaEventTracker() {
    }

    /**
     * Set only after a successful initialize in initGameAnalytics and never cleared; trackEvent,
     * trackEventWithValue and trackCustomEvent do nothing while it is false.
     */
    public boolean enabled = false;

    /**
     * GA 事件统计
     *
     * @param activity
     * @param project
     */
    public void initGameAnalytics(ConfigurationModel.ProjectModel project, Activity activity) {
        // Key and secret must both be non-empty; otherwise nothing is configured and enabled stays
        // false.
        String gaKey = project.getGaKey();
        String gaSecret = project.getGaSecret();
        // 尝试初始化公海数据收集
        if (!TextUtils.isEmpty(gaKey) && !TextUtils.isEmpty(gaSecret)) {
            // Debug 模式
            EventBridge.setDebugMode(true);
            // 开启事件设置
            EventBridge.setEventsEnabled(true);
            // 货币细分
            EventBridge.setCurrency("coin");
            // 自定义事件
            EventBridge.setCustomEventTypes("IAP", "gameReward", "gameConvert", "gameOutput", "adReward", "eventReward", "continuity");
            // 启用异常收集
            EventBridge.setExceptionReporting(true);
            EventBridge.initialize(activity, gaKey, gaSecret);
            // Set after initialize returns, so if initialize throws, the trackers stay off.
            enabled = true;
        }
    }

    /**
     * @param code
     */
    public void trackEvent(String code) {
        if (!enabled) {
            return;
        }
        EventBridge.sendEvent(code);
        DebugLogger.instance.print("AcmeGAEvent", code);
    }

    /**
     * @param code
     * @param value
     */
    public void trackEventWithValue(String code, String value) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Sent as code:value, so ("level", "3") becomes level:3; an empty code or value drops the
        // event.
        EventBridge.sendEvent(code + ":" + value);
        DebugLogger.instance.print("AcmeGAEvent", code + "::" + value);
    }

    /**
     * 广告事件统计
     *
     * @param code
     * @param label
     * @param adNetwork
     */
    public void trackAdEvent(String code, String label, String adNetwork) {
        // inter_complete is dropped. Codes not listed below send Undefined for both types, while
        // reward_click, for example, sends Clicked with RewardedVideo. A null code throws
        // NullPointerException from the string switch.
        if ("inter_complete".equals(code)) {
            return;
        }
        AdEventType eventType = AdEventType.Undefined;
        AdType adType = AdType.Undefined;
        switch (code) {
            case "reward_request":
                eventType = AdEventType.Request;
                adType = AdType.RewardedVideo;
                break;
            case "reward_imp":
                eventType = AdEventType.Show;
                adType = AdType.RewardedVideo;
                break;
            case "reward_click":
                eventType = AdEventType.Clicked;
                adType = AdType.RewardedVideo;
                break;
            case "reward_complete":
                eventType = AdEventType.RewardReceived;
                adType = AdType.RewardedVideo;
                break;
            case "inter_show":
                eventType = AdEventType.Show;
                adType = AdType.Interstitial;
                break;
            case "inter_click":
                eventType = AdEventType.Clicked;
                adType = AdType.Interstitial;
                break;
        }
        EventBridge.sendAdEvent(eventType, adType, adNetwork, label);
    }

    /**
     * 自定义事件
     *
     * @param name
     * @param options
     */
    public void trackCustomEvent(String name, Map<String, Object> options) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // A null or empty options map sends just the name.
        if (options == null) {
            EventBridge.sendEvent(name);
            return;
        }
        if (options.isEmpty()) {
            EventBridge.sendEvent(name);
            return;
        }
        // Resource And Progression
        if ("Resource".equals(name)) {
            // Names are matched case-sensitively: "Resource" and "Progression" go to typed calls
            // that read fixed keys, and a map missing a required key sends nothing.
            trackResource(options);
        } else if ("Progression".equals(name)) {
            trackProgression(options);
        } else {
            // Other names are flattened as the name followed by :key_value for each entry, in the
            // map's iteration order. "shop" with {item=sword} gives shop:item_sword, which is sent
            // along with the map itself.
            StringBuilder builder = new StringBuilder(name);
            for (Map.Entry<String, Object> item : options.entrySet()) {
                builder.append(":").append(item.getKey()).append("_").append(item.getValue());
            }
            String fullCode = builder.toString();
            DebugLogger.instance.print("AcmeGAEvent", fullCode);
            EventBridge.sendCustomEvent(fullCode, options);
        }
    }

    /**
     * 关卡
     *
     * @param kv
     */
    private void trackProgression(Map<String, Object> kv) {
        Object object = kv.get("progressionStatus");
        // "success" and "complete" both map to Complete, and other strings map to Undefined; a
        // missing or non-String status sends nothing.
        if (!(object instanceof String)) {
            return;
        }
        ProgressionStatus status;
        if ("start".equals(object)) {
            status = ProgressionStatus.Start;
        } else if ("fail".equals(object)) {
            status = ProgressionStatus.Fail;
        } else if ("success".equals(object)) {
            status = ProgressionStatus.Complete;
        } else if ("complete".equals(object)) {
            status = ProgressionStatus.Complete;
        } else {
            status = ProgressionStatus.Undefined;
        }
        // Missing keys become empty names.
        String progress01 = kv.get("progression01") == null ? "" : kv.get("progression01") + "";
        // Non-String values are turned into text by concatenation, so an Integer 2 becomes "2".
        String progress02 = kv.get("progression02") == null ? "" : kv.get("progression02") + "";
        String progress03 = kv.get("progression03") == null ? "" : kv.get("progression03") + "";
        // Score is parsed only from a String. A number object leaves it at 0, and an unparsable
        // string is printed and also leaves 0.
        double score = 0;
        try {
            object = kv.get("score");
            if (object instanceof String) {
                score = Double.parseDouble((String) object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBridge.sendProgression(status, progress01, progress02, progress03, score);
    }

    /**
     * 资源流向
     *
     * @param kv
     */
    private void trackResource(Map<String, Object> kv) {
        Object object = kv.get("flowType");
        if (!(object instanceof String)) {
            return;
        }
        ResourceFlow resourceFlow;
        // "source" maps to Source; any other String, such as "sink" or a typo, maps to Sink.
        if ("source".equals(object)) {
            resourceFlow = ResourceFlow.Source;
        } else {
            resourceFlow = ResourceFlow.Sink;
        }
        object = kv.get("itemType");
        // itemType and itemId must both be Strings, or nothing is sent.
        if (!(object instanceof String)) {
            return;
        }
        String itemType = (String) object;
        object = kv.get("itemId");
        if (!(object instanceof String)) {
            return;
        }
        String itemId = (String) object;
        // "resourceCurrency" overrides "currency" when present, and "" is used when both are
        // absent. Both must hold Strings, since these casts are outside the try.
        String currency = kv.get("currency") == null ? "" : (String) kv.get("currency");
        currency = kv.get("resourceCurrency") == null ? currency : (String) kv.get("resourceCurrency");
        try {
            // String.valueOf accepts numbers or numeric strings, so 5 gives 5.0f and "2.5" gives
            // 2.5f. A missing amount becomes "null", fails to parse, and the event is not sent.
            float amount = Float.parseFloat(String.valueOf(kv.get("amount")));
            EventBridge.sendResource(resourceFlow, currency, amount, itemType, itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
