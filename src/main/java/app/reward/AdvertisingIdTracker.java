/*
 * Starts analytics SDKs and collects device identifiers. startAdIdPolling looks up the Google
 * advertising ID on a background schedule. On success it attaches the ID to Sensors events, stores
 * it in PrefsStore, and passes it with the stored adjust_adid to reportDeviceIds, which sends the
 * identifiers to the game engine through EngineBridge. retryCount carries the failure tally
 * between runs, and polling stops at the first success or the fifth failure. Each run uses
 * SensorsDataAPI.sharedInstance(), which initSensorsData configures.
 */
package app.reward;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miremex.pro.RewardedApp;
import com.miremex.pro.model.ConfigurationModel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.i;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.reward.ads.AdAnalyticsReporter;
import app.reward.core.util.DebugLogger;
import app.reward.core.util.PrefsStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingIdTracker {

    public final RewardedApp app;

    public AdvertisingIdTracker(RewardedApp app) {
        this.app = app;
        // Logging stays off unless the "config" preferences hold log_enable = true; this runs
        // before any other method here can log.
        boolean logEnable = app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("log_enable", false);
        DebugLogger.instance.setEnabled(logEnable);
    }

    /**
     * Counts consecutive failed lookups across scheduled runs and is reset to 0 on success.
     */
    public int retryCount = 0;

    public void startAdIdPolling() {
        // Each call makes a new single-thread executor and hands it to the task so the task can
        // shut its own schedule down. The first run is immediate, then one runs every 20 seconds;
        // runs never overlap, so a slow lookup delays the next one.
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        service.scheduleAtFixedRate(() -> reportAdvertisingId(service), 0L, 20L, TimeUnit.SECONDS);
    }

    /**
     * 初始化 Sensors SDK
     */
    public void initSensorsData(@NonNull ConfigurationModel.ProjectModel project) {
        String dataUrl = project.getDataUrl();
        if (TextUtils.isEmpty(dataUrl)) {
            return;
        }
        DebugLogger.instance.log("AcmeAPPTools", dataUrl);
        SAConfigOptions options = new SAConfigOptions(dataUrl);
        options.setAutoTrackEventType(3);
        options.enableTrackAppCrash();
        options.enableLog(true);
        options.setFlushBulkSize(project.getFlushBulkSize());
        // The configured interval is scaled by 1000, so 15 becomes 15000, the millisecond value
        // the SDK takes.
        options.setFlushInterval(project.getFlushInterval() * 1000);
        options.enableGzip(project.isGzipData());
        SensorsDataAPI.startWithConfigOptions(app, options);
    }

    /**
     * 上报统计 IDs
     *
     * @param gaId  GoogleAdvertisement ID
     * @param adjId AdjustID
     */
    public void reportDeviceIds(String gaId, String adjId) throws JSONException {
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject object = new JSONObject();
        if (!TextUtils.isEmpty(adjId)) {
            object.put("adid", adjId);
        }
        if (!TextUtils.isEmpty(gaId)) {
            object.put("idfa", gaId);
        }
        if (!TextUtils.isEmpty(androidId)) {
            object.put("idfv", androidId);
        }
        // Only non-empty identifiers are added; with an empty gaId and both other IDs known, this
        // sends {"adid":…,"idfv":…}, and with all three missing it sends nothing.
        if (object.length() != 0) {
            EngineBridge.instance.sendMessage("sdkIDs", object.toString());
        }
    }

    /**
     * 上报 GoogleAdvertisementID
     *
     * @param service
     */
    private void reportAdvertisingId(ScheduledExecutorService service) {
        try {
            // getAdvertisingIdInfo blocks on Google Play services, which is why this runs on the
            // executor thread rather than the caller's.
            AdvertisingIdClient.Info information = AdvertisingIdClient.getAdvertisingIdInfo(app);
            String idString = information.getId();
            DebugLogger.instance.log("AcmeAPPTools", "googleAdvertisementID::" + idString);

            JSONObject object = new JSONObject();
            object.put("$gaid", idString);
            // 注册通用属性
            SensorsDataAPI.sharedInstance().registerSuperProperties(object);
            // The ID is registered as a super property, so later Sensors events carry $gaid, and
            // the same object goes with the install event.
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", object);

            PrefsStore.putString(app, "googleAdvertisement", idString);
            // 上报
            reportDeviceIds(idString, PrefsStore.getString(app, "adjust_adid"));
            // 重置计数
            retryCount = 0;
            // Shutting down after success stops the 20-second schedule; the current run still
            // completes.
            service.shutdown();
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | JSONException e) {

            // Each failed attempt still records the install, without the advertising ID.
            SensorsDataAPI.sharedInstance().trackAppInstall();

            // Pre-increment: failures 1 to 4 leave the schedule running, and the fifth sends
            // gaid_error with the exception text and stops polling.
            if (++retryCount == 5) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("localizedMessage", e.getLocalizedMessage());
                properties.put("message", e.getMessage());
                AdAnalyticsReporter.getInstance().trackSensorsEvent("gaid_error", properties);
                service.shutdown();
            }
            e.printStackTrace();
        }
    }

    /**
     * 初始化 Firebase SDK
     */
    public void initFirebase() {
        boolean enableFirebase = false;
        try {
            // The class is loaded by name first; if it is absent at runtime, the call below is
            // skipped instead of failing with NoClassDefFoundError.
            Class.forName("com.google.firebase.i");
            enableFirebase = true;
        } catch (ClassNotFoundException ignored) {
        }
        if (enableFirebase) {
            i.p(app);
        }
    }
}
