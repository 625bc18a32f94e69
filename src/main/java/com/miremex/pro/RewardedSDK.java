/*
 * Singleton glue between the game engine and the ad, attribution and analytics libraries. init
 * stores the host Activity, starts AppLovin MAX and runs initFB; once MAX reports ready, its
 * callback sets up the rewarded, interstitial and banner ad managers from the bundled
 * configuration. The game later calls gameInitSuccess, which loads the configuration, sends init
 * and identity messages through EngineBridge, and fetches a remote config on a background executor
 * that switches debug logging on or off. Every method reads the activity field that init assigns,
 * so init must run first.
 */
package com.miremex.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.b0;
import com.miremex.pro.model.ConfigurationModel;
import com.safedk.android.utils.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.reward.ExecutorHolder;
import app.reward.EngineBridge;
import app.reward.ads.AdAnalyticsReporter;
import app.reward.ads.GaEventTracker;
import app.reward.core.util.DebugLogger;
import app.reward.core.util.PrefsStore;
import app.ads.max.BannerAdManager;
import app.ads.max.InterstitialAdManager;
import app.ads.max.RewardedAdManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class RewardedSDK {
    /**
     * Log tag passed to every DebugLogger call in this class.
     */
    public static final String TAG = "FouraceSDK";

    /**
     * Assigned only by init; every other method reads it, so calls made before init find it null.
     */
    public Activity activity;

    /**
     * Empty until gameInitSuccess copies the project's base URL; fetchServerConfig puts it in
     * front of the request path.
     */
    public String baseURL = "";

    /**
     * Created lazily by getInstance.
     */
    public static RewardedSDK instance;

    /**
     * These lifecycle callbacks all have empty bodies, so forwarding them from the Activity has no
     * effect.
     */
    public void onCreate(Bundle bundle) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Builds the config URL from the stored advertising ID and the package name; baseURL "B", ID
     * "A" and package "P" give "B/gamec?gaid=A&package=P". It runs on the executor that
     * gameInitSuccess uses, because the request blocks.
     */
    private void fetchServerConfig() {
        String aid = PrefsStore.getString(activity, "googleAdvertisement");
        String packageName = activity.getPackageName();
        String url = baseURL + "/gamec?gaid=" + aid + "&package=" + packageName;
        getGameConfig(url);
    }

    /**
     * Reads the whole body, then acts only on HTTP 200 with a JSON "code" of 0 and a "data"
     * object, using data.log to turn logging on or off. Any exception, including bad JSON, is
     * reported as the "get_server_error" sensor event with the exception message.
     */
    private void getGameConfig(String urlPath) {
        DebugLogger.instance.debug(TAG, "getGameConfig::" + urlPath);
        BufferedReader in = null;

        try {
            URL url = new URL(urlPath);

            // 进行连接，但是实际上get request要在下一句的conn.getInputStream()函数中才会真正发到服务器
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置读取超时时间
            conn.setReadTimeout(30000);
            // 设置以什么方式向服务端发送请求，默认的是GET请求，可以不设置
            conn.setRequestMethod("GET");

            // 从输入流读取返回内容

            InputStream inputStream = conn.getInputStream();

            in = new BufferedReader(new InputStreamReader(inputStream));

            // Lines are joined without separators, which is harmless for a JSON body.
            StringBuffer buffer = new StringBuffer();

            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            String json = buffer.toString();
            // A status of 400 or above makes getInputStream throw, so those responses end up in
            // the catch block rather than reaching this check.
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                JSONObject jsonObject = new JSONObject(json);
                // optInt gives 0 when "code" is absent, so a missing code counts as success.
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // 处理日志
                    String log = data.optString("log");
                    // Only the exact value "open" enables logging; any other value, or a missing
                    // key, disables it.
                    boolean logEnable = false;
                    if (log.equals("open")) {
                        logEnable = true;
                    }
                    // 保存到Prefs
                    PrefsStore.putBoolean(activity, "log_enable", logEnable);
                    if (logEnable) {
                        DebugLogger.instance.setEnabled(true);
                        SensorsDataAPI.sharedInstance().enableLog(true);
                        DebugLogger.instance.debug(TAG, "getGameConfig::0.0.5_log");
                    } else {
                        DebugLogger.instance.setEnabled(false);
                        SensorsDataAPI.sharedInstance().enableLog(false);
                    }
                }
            }
            // Logs the raw body for any status; the early return for missing "data" skips this
            // line.
            DebugLogger.instance.debug(TAG, json);
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, Object> options = new HashMap<>();
            options.put("error_msg", e.getMessage());
            AdAnalyticsReporter.getInstance().trackSensorsEvent("get_server_error", options);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Double-checked locking, so only the first caller creates the instance.
     */
    public static RewardedSDK getInstance() {
        if (instance == null) {
            synchronized (RewardedSDK.class) {
                if (instance == null) {
                    instance = new RewardedSDK();
                }
            }

        }
        return instance;
    }

    /**
     * The mediation debugger opens only after AppLovin reports that it is initialized; before
     * that, the call does nothing.
     */
    public void showADDebug() {
        if (AppLovinSdk.getInstance(activity).isInitialized()) {
            AppLovinSdk.getInstance(activity).showMediationDebugger();
        }
    }

    /**
     * Opens this app's own store page, with the intent pinned to the Play Store package. Any
     * failure, such as no matching activity, is caught and printed.
     */
    public void toStore() {
        try {
            String packageName = activity.getPackageName();
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedkStartActivity(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Without a loaded configuration or MAX section this returns quietly and no ads are set up.
     * Ads load in the initializeSdk callback, so no ad unit is requested before the SDK is ready.
     */
    private void initAppLovinSDK() {
        if (ConfigurationModel.config == null) return;
        ConfigurationModel.MaxConfigModel maxModel = ConfigurationModel.config.getMaxModel();
        if (maxModel == null) return;
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        sdk.setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, configuration -> {
            loadMaxAds(maxModel, configuration);
        });
    }

    /**
     * The two calls before the try are outside it, so an exception from them reaches init; the
     * three reads inside the try only feed a debug log line.
     */
    private void initFB() {
        b0.V(true);
        b0.U(true);
        try {
            boolean state = b0.v();
            String firstText = b0.d();
            String secondText = b0.i();
            DebugLogger.instance.debug(TAG, "fb init success::" + state + "::" + firstText + "::" + secondText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the game once it is ready. A missing configuration or project sends
     * "onPluginInitFailed" and stops. A failed version lookup only skips "onPluginInitSuccess",
     * while any other exception stops the remaining messages.
     */
    public void gameInitSuccess() {
        DebugLogger.instance.debug(TAG, "gameInitSuccess");
        try {
            ConfigurationModel model = ConfigurationModel.load(activity);
            if (model == null) {
                EngineBridge.instance.sendMessage("onPluginInitFailed", "configuration is not found");
                return;
            }

            ConfigurationModel.ProjectModel project = model.getProject();
            if (project == null) {
                EngineBridge.instance.sendMessage("onPluginInitFailed", "configuration is not found");
                return;
            }
            GaEventTracker tracker = GaEventTracker.getInstance();
            tracker.initGameAnalytics(project, activity);
            // Set before the fetch is scheduled, because fetchServerConfig reads it on the
            // executor thread.
            baseURL = project.getBaseUrl();
            // 发起配置请求
            ExecutorHolder.getInstance().getExecutor().execute(this::fetchServerConfig);
            String packageName = activity.getPackageName();
            try {
                PackageManager manager = activity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                String versionName = info.versionName;
                EngineBridge.instance.sendMessage("onPluginInitSuccess", versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // sensor distinct id
            JSONObject distinctObj = new JSONObject();
            // The sensors distinct ID is sent to the engine as the "account" of a "loginSuccess"
            // message.
            distinctObj.put("account", SensorsDataAPI.sharedInstance().getDistinctId());
            EngineBridge.instance.sendMessage("loginSuccess", distinctObj.toString());
            // Google Adv ID
            String adid = PrefsStore.getString(activity, "googleAdvertisement");
            // Android ID
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // adjust ID
            String adjustId = Adjust.getAdid();

            JSONObject sdkObj = new JSONObject();
            // Keys are filled from the Google advertising ID, Android ID and Adjust ID in that
            // order; each is left out when null or empty.
            if (!TextUtils.isEmpty(adid)) {
                sdkObj.put("idfa", adid);
            }
            if (!TextUtils.isEmpty(androidId)) {
                sdkObj.put("idfv", androidId);
            }
            if (!TextUtils.isEmpty(adjustId)) {
                sdkObj.put("adid", adjustId);
            }

            // No "sdkIDs" message is sent when all three IDs are missing.
            if (sdkObj.length() != 0) {
                EngineBridge.instance.sendMessage("sdkIDs", sdkObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBaseURL() {
        return baseURL;
    }

    /**
     * Stores the activity before starting the libraries, because both init steps read it.
     */
    public void init(Activity activity) {
        DebugLogger.instance.debug(TAG, "sdk_init::0.0.5_log");
        this.activity = activity;
        initAppLovinSDK();
        initFB();
    }

    /**
     * Each ad format is set up only when its unit ID is non-empty. Rewarded and interstitial ads
     * are preloaded, the banner is attached to the Activity's root content view, and the debug
     * flag opens the mediation debugger first.
     */
    private void loadMaxAds(ConfigurationModel.MaxConfigModel model, AppLovinSdkConfiguration configuration) {
        if (model.isDebug()) {
            AppLovinSdk.getInstance(activity).showMediationDebugger();
        }
        DebugLogger.instance.info(TAG, "AppLovin SDK is initialized, start loading ads");
        String video = model.getVideo();
        if (video != null && !video.isEmpty()) {
            RewardedAdManager.instance.setAdUnitId(video);
            RewardedAdManager.instance.load(activity);
        }
        String inter = model.getInter();
        if (inter != null && !inter.isEmpty()) {
            InterstitialAdManager.instance.setAdUnitId(inter);
            InterstitialAdManager.instance.load(activity);
        }

        String banner = model.getBanner();
        if (banner != null && !banner.isEmpty()) {
            BannerAdManager.instance.setAdUnitId(banner);
            ViewGroup content = activity.findViewById(android.R.id.content);
            BannerAdManager.instance.attachTo(activity, content);
        }
    }


    /**
     * 24*60*60*1000 = 86,400,000 ms; with a stored "timeMillis" of 1,000,000 this returns true
     * until the clock passes 87,400,000.
     */
    public boolean oneDay() {
        long installTime = PrefsStore.getLong(activity, "timeMillis");
        long oneDay = 24 * 60 * 60 * 1000;

        return System.currentTimeMillis() <= installTime + oneDay;
    }

    /**
     * Logs a fixed marker string, then starts the intent; a null intent is ignored.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

}
