package com.miremex.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.miremex.pro.model.ConfigurationModel;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.ads.max.BannerAdManager;
import app.ads.max.InterstitialAdManager;
import app.ads.max.RewardedAdManager;
import app.reward.ExecutorHolder;
import app.reward.ads.AdAnalyticsReporter;
import app.reward.ads.AdEventTracker;
import app.reward.ads.GaEventTracker;
import app.reward.core.util.PrefsStore;

/**
 * Robolectric has started RewardedApp from the manifest; each test then plays the game: a plain
 * activity as the game's, the SDK and bridge called as the game does. The SDK's singletons outlive
 * a test in Robolectric's shared class loader, where Android would start a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected RewardedApp app;
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        app = (RewardedApp) RuntimeEnvironment.getApplication();
        Field context = TaichiTool.class.getField("context");
        context.setAccessible(true);
        context.set(TaichiTool.INSTANCE, app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The start's ad ID lookup runs on its own thread; its analytics come before a test's.
        await(() -> !PrefsStore.getString(app, "googleAdvertisement").isEmpty());
    }

    @After
    public void endProcess() throws Exception {
        drainExecutor();
        ConfigurationModel.config = null;
        RewardedSDK.instance = null;
        AdAnalyticsReporter.instance = null;
        AdEventTracker.instance = null;
        GaEventTracker.instance = null;
        RewardedAdManager.instance = new RewardedAdManager();
        InterstitialAdManager.instance = new InterstitialAdManager();
        BannerAdManager.instance = new BannerAdManager();
    }

    protected void initSdk() {
        RewardedSDK.getInstance().init(activity);
        idle();
    }

    /**
     * The game's plugin init, with the server configuration fetch it starts finished.
     */
    protected static void initPlugin() throws Exception {
        FouraceBridge.gameInitPlugin();
        drainExecutor();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void drainExecutor() throws Exception {
        ExecutorHolder.getInstance().getExecutor().submit(() -> { }).get();
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    protected static long count(String tag, String start) {
        return logs(tag).stream().filter(message -> message.startsWith(start)).count();
    }

    /**
     * The messages the engine got for one event.
     */
    protected static List<String> engine(String event) {
        String start = "SDKCallbackManager " + event + " ";
        return logs("UnityPlayer").stream().filter(message -> message.startsWith(start))
                .map(message -> message.substring(start.length())).collect(Collectors.toList());
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
