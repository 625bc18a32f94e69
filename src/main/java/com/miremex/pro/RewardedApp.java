/*
 * Application subclass that sets up analytics and attribution at startup. onCreate initializes
 * Firebase through the tracker and records a first-launch time. It then loads a configuration
 * model and, from its project section, stores the engine and thresholds strings, starts the
 * Sensors setup and ad-id polling, and starts Adjust when a token is present. Adjust attribution
 * updates are forwarded as super properties, a tracked event, an engine message and a device-id
 * report. Pause and resume of every activity are relayed to Adjust.
 */
package com.miremex.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.miremex.pro.model.ConfigurationModel;
import com.safedk.android.utils.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.reward.AdvertisingIdTracker;
import app.reward.EngineBridge;
import app.reward.ads.AdAnalyticsReporter;
import app.reward.core.util.DebugLogger;
import app.reward.core.util.JsonUtils;
import app.reward.core.util.PrefsStore;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedApp extends Application {

    public static final String TAG = "FouraceAPP";

    /**
     * Set in onCreate and read by the Adjust attribution listener as its context.
     */
    public static Application application;

    /**
     * Both stay null when the configuration or its project section is missing.
     */
    public static String ENGINE, thresholds;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/miremex/pro/RewardedApp;->onCreate()V");
        com.safedk.android.internal.DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        AdvertisingIdTracker tracker = new AdvertisingIdTracker(this);
        tracker.initFirebase();
        MultiDex.install(this);
        application = this;
        // The write happens only when the stored value is 0, so the first recorded time is kept on
        // later launches.
        long time = PrefsStore.getLong(this, "timeMillis");
        if (time == 0) {
            PrefsStore.putLong(this, "timeMillis", System.currentTimeMillis());
        }
        try {
            ConfigurationModel model = ConfigurationModel.load(this);
            // A missing configuration or project ends startup early, leaving ENGINE, thresholds,
            // Sensors and Adjust unset.
            if (model == null) {
                return;
            }
            ConfigurationModel.ProjectModel project = model.getProject();
            if (project == null) {
                return;
            }
            ENGINE = project.getEngine();
            thresholds = project.getThresholds();
            tracker.initSensorsData(project);
            tracker.startAdIdPolling();
            String adjustToken = project.getAdjustToken();
            // Without an Adjust token, neither Adjust nor the activity callbacks are set up.
            if (TextUtils.isEmpty(adjustToken)) {
                return;
            }
            initAdjustSDK(adjustToken, tracker);
            // The callbacks are registered only after Adjust has been created, so onPause and
            // onResume never reach an Adjust that was not set up here.
            registerActivityLifecycleCallbacks(new ActivityTracker());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initAdjustSDK(String token, AdvertisingIdTracker tracker) {
        DebugLogger.instance.info(TAG, "initAdjust::" + token);
        // Uses the production environment, asks for cost data and limits Adjust logging to
        // warnings.
        AdjustConfig config = new AdjustConfig(application, token, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setNeedsCost(true);
        config.setLogLevel(LogLevel.WARN);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // A null attribution sends "false" to the engine and nothing else.
                if (attribution == null) {
                    EngineBridge.instance.sendMessage("onStuffTurnChanged", "false");
                } else {
                    // A NaN cost becomes "NaN" when turned into a string and is replaced with 0.0,
                    // so the engine message below reports "0.0".
                    if ("NaN".equals(attribution.costAmount + "")) {
                        attribution.costAmount = 0.0;
                    }
                    DebugLogger.instance.debug(TAG, attribution.toString());
                    String source = attribution.network;
                    // A null network stops here, before any property, event or message is sent.
                    if (source == null) {
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject();
                        // The check ignores case, so a network such as "Organic Search" is
                        // recorded as "organic". Any other network is stored as given.
                        if (source.toLowerCase().contains("organic")) {
                            jo.put("$media_source", "organic");
                        } else {
                            jo.put("$media_source", source);
                        }
                        PrefsStore.putString(application, "adjust_adid", Adjust.getAdid());
                        SensorsDataAPI.sharedInstance().registerSuperProperties(jo);
                        String json = JsonUtils.toJson(attribution);
                        DebugLogger.instance.debug(TAG, json);
                        // The whole attribution goes through JSON into a map, which becomes the
                        // properties of the "adjust" event.
                        Map<String, Object> value = JsonUtils.toMap(json);
                        AdAnalyticsReporter.getInstance().trackSensorsEvent("adjust", value);
                        // A fresh object is built for the engine message, so the super properties
                        // set above are not sent again.
                        jo = new JSONObject();
                        jo.put("channel", attribution.network);
                        jo.put("campaign_name", attribution.campaign);
                        jo.put("adgroup_name", attribution.adgroup);
                        jo.put("creative_name", attribution.creative);
                        jo.put("ad_cost", attribution.costAmount + "");
                        jo.put("ad_cost_currency", attribution.costCurrency);
                        EngineBridge.instance.sendMessage("eventCallback", jo.toString());
                        // Reports the stored Google advertising id together with the current
                        // Adjust id.
                        String adid = PrefsStore.getString(application, "googleAdvertisement");
                        String adjId = Adjust.getAdid();
                        tracker.reportDeviceIds(adid, adjId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        Adjust.onCreate(config);
    }

    /**
     * Only pause and resume are forwarded to Adjust; the other callbacks are left empty.
     */
    private static final class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }
    }
}
