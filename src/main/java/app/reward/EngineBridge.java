/*
 * Delivers named events with string payloads to the game engine. When RewardedApp.ENGINE is
 * "COCOS" they are dropped; any other value, UNITY, unknown or null, goes to the Unity GameObject
 * "SDKCallbackManager", calling the method named by eventId.
 */
package app.reward;

import com.miremex.pro.RewardedApp;
import com.unity3d.player.UnityPlayer;

import app.reward.core.util.DebugLogger;

public class EngineBridge {

    public static EngineBridge instance = new EngineBridge();

    /**
     * 发送 Unity 回调
     *
     * @param eventId
     * @param message
     */
    private void sendUnityMessage(String eventId, String message) {
        try {
            UnityPlayer.UnitySendMessage("SDKCallbackManager", eventId, message);
        } catch (NoClassDefFoundError | Exception e) {
            DebugLogger.instance.log("Acme2Game", "Acme2Game::" + e.getMessage());
        }
    }

    public void sendMessage(String eventId, String message) {
        String engine = RewardedApp.ENGINE;
        if ("COCOS".equals(engine)) {
            // Cocos 引擎不回调
        } else if ("UNITY".equals(engine)) {
            sendUnityMessage(eventId, message);
        } else {
            sendUnityMessage(eventId, message);
        }
    }
}
