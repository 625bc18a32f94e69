/*
 * Checks what application startup leaves behind: the stored launch time, each started service's
 * settings as logged, the advertising id path and attribution handling. Startup has already run
 * before each test, so most assertions read its logs. Some tests call onCreate again or invoke the
 * private reporting method to replay one step. Static hooks on the SDK classes, the available flag
 * and the stored listener, let tests force failures and feed in attributions.
 */
package com.miremex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.miremex.pro.model.ConfigurationModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import app.reward.AdvertisingIdTracker;
import app.reward.core.util.PrefsStore;

public class AppStartTest extends SdkTest {

    @Test
    public void appStartStoresLaunchTimeOnceAndStartsTheServices() throws Exception {
        // The launch time is written once; the second onCreate below must leave it unchanged while
        // still tracking a second AppInstall.
        long launch = PrefsStore.getLong(app, "timeMillis");
        assertTrue(launch > 0);
        assertTrue(logs("Firebase").contains("i.p com.miremex.pro"));
        assertTrue(logs("SensorsData").contains("start serverUrl=http://localhost:8106/sa?project=rewarded autoTrackEventType=3"
                + " trackAppCrash=true log=true flushBulkSize=50 flushInterval=15000 gzip=true"));
        assertTrue(logs("Adjust").contains("onCreate rewardedadjust1 production needsCost=true logLevel=WARN"));
        assertTrue(logs("Adjust").contains("onResume"));
        assertEquals("UNITY", RewardedApp.ENGINE);
        assertTrue(RewardedApp.thresholds.contains("\"top50\":0.001"));

        app.onCreate();
        assertEquals(launch, PrefsStore.getLong(app, "timeMillis"));
        // Two install tracks, one per onCreate, counted with await because they may be logged
        // after onCreate returns.
        await(() -> count("SensorsData", "track AppInstall ") == 2);
    }

    @Test
    public void configurationWithoutAdjustTokenStartsNoAdjust() throws Exception {
        // Without adjustToken, optString gives an empty token, and startup must skip Adjust
        // entirely.
        ConfigurationModel.config = new ConfigurationModel(new JSONObject("{\"project\":{\"dataUrl\":\"http://localhost:8106/sa\"}}"));
        // Reads Application's private callback list, so the test can prove that no lifecycle
        // callback was added.
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        int callbacks = ((List<?>) field.get(app)).size();
        ShadowLog.reset();

        app.onCreate();

        assertTrue(logs("SensorsData").get(0).startsWith("start serverUrl=http://localhost:8106/sa "));
        assertTrue(logs("Adjust").isEmpty());
        assertEquals(callbacks, ((List<?>) field.get(app)).size());
        await(() -> count("SensorsData", "track AppInstall ") == 1);
    }

    @Test
    public void adIdIsStoredRegisteredAndReported() throws Exception {
        String id = PrefsStore.getString(app, "googleAdvertisement");
        assertFalse(id.isEmpty());
        assertTrue(logs("SensorsData").stream().anyMatch(line -> line.startsWith("registerSuperProperties ")
                && line.contains("\"$gaid\":\"" + id + "\"")));
        assertTrue(logs("SensorsData").stream().anyMatch(line -> line.startsWith("track AppInstall ")
                && line.contains("\"$gaid\":\"" + id + "\"")));
        // The sdkIDs message sent to the engine carries the same id under "idfa".
        await(() -> engine("sdkIDs").stream().anyMatch(ids -> ids.contains("\"idfa\":\"" + id + "\"")));
    }

    @Test
    public void failedAdIdLookupsTrackInstallsAndTheFifthStopsPolling() throws Exception {
        AdvertisingIdTracker tracker = new AdvertisingIdTracker(app);
        Method report = AdvertisingIdTracker.class.getDeclaredMethod("reportAdvertisingId", ScheduledExecutorService.class);
        report.setAccessible(true);
        // A fresh scheduled executor is passed in; its shutdown state shows when polling stops.
        ScheduledExecutorService polling = Executors.newSingleThreadScheduledExecutor();
        ShadowLog.reset();
        // Forces every lookup to fail; the finally block restores the flag so later tests find an
        // id again.
        AdvertisingIdClient.available = false;
        try {
            for (int i = 0; i < 4; i++) {
                report.invoke(tracker, polling);
            }
            assertFalse(polling.isShutdown());
            report.invoke(tracker, polling);
        } finally {
            AdvertisingIdClient.available = true;
        }
        assertTrue(polling.isShutdown());
        // Each of the five failures tracks $AppInstall, while gaid_error is tracked only once
        // across them.
        assertEquals(5, count("SensorsData", "track $AppInstall "));
        assertEquals(1, count("SensorsData", "track gaid_error "));
    }

    @Test
    public void organicAttributionReachesSensorsAndTheEngine() {
        // The activity's resume handed the listener the stand-in's organic attribution, cost NaN.
        assertTrue(engine("eventCallback").contains("{\"channel\":\"Organic\",\"ad_cost\":\"0.0\"}"));
        // adjust_adid holds the same adid the library reports, and sdkIDs forwards it to the
        // engine.
        assertEquals(Adjust.getAdid(), PrefsStore.getString(app, "adjust_adid"));
        String adjust = logs("SensorsData").stream().filter(line -> line.startsWith("track adjust ")).findFirst().get();
        // SensorsData gets the lower-case "organic" as the media source, while the network keeps
        // "Organic".
        assertTrue(adjust.contains("\"$media_source\":\"organic\""));
        assertTrue(adjust.contains("\"network\":\"Organic\""));
        assertTrue(engine("sdkIDs").stream().anyMatch(ids -> ids.contains("\"adid\":\"" + Adjust.getAdid() + "\"")));
    }

    @Test
    public void attributionWithoutNetworkIsIgnoredAndNullIsFalse() {
        OnAttributionChangedListener listener = Adjust.config.listener;
        ShadowLog.reset();
        listener.onAttributionChanged(null);
        listener.onAttributionChanged(new AdjustAttribution());
        // Only the null attribution produces a callback, "false"; an attribution without a network
        // sends nothing to the engine.
        assertEquals(List.of("false"), engine("onStuffTurnChanged"));
        assertTrue(engine("eventCallback").isEmpty());

        AdjustAttribution paid = new AdjustAttribution();
        paid.network = "Google Ads";
        paid.campaign = "spring";
        paid.costAmount = 0.25;
        paid.costCurrency = "USD";
        listener.onAttributionChanged(paid);
        // The payload keys follow a fixed order, and the cost travels as text, "0.25".
        assertEquals(List.of("{\"channel\":\"Google Ads\",\"campaign_name\":\"spring\",\"ad_cost\":\"0.25\",\"ad_cost_currency\":\"USD\"}"),
                engine("eventCallback"));
        // A paid network becomes the media source as it is, with its case unchanged.
        assertTrue(logs("SensorsData").get(0).contains("\"$media_source\":\"Google Ads\""));
    }
}
