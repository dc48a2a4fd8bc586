package com.cybetix.almadaplugin;

import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.unity3d.player.UnityPlayer;

/**
 * Class contains methods for calling Game Object functions onto the Unity Engine
 */
public class SendUnityMessages {

    /**
     * Sends a message to unity to trigger an event
     * @param gameObjectName Name of the Game Object holding the methodName method
     * @param methodName Method to run
     * @param payload String to send back to unity
     */
    public static void sendMessageToUnity(GameObjectName gameObjectName, String methodName, String payload){
        UnityPlayer.UnitySendMessage(gameObjectName.toString(), methodName, payload);
    }

    /**
     * Sends a message to unity to trigger an event on a background task.
     * @param gameObjectName Name of the Game Object holding the methodName method
     * @param methodName Method to run
     * @param payload String to send back to unity
     */
    public static void sendMessageToUnityWithBackgroundTask(final GameObjectName gameObjectName, final String methodName, final String payload){
        // Returns before the message is sent; the final parameters are captured for the queued
        // task.
        UtilityClass.getInstance().postBackgroundTask(new Runnable() {
            @Override
            public void run() {
                AlmadaLogger.getInstance().log("[ALMADA] OnRewardedAdImpressionDataLoaded Task!!");
                UnityPlayer.UnitySendMessage(gameObjectName.toString(), methodName, payload);
            }
        });

    }

    /**
     * Each constant's name is sent as the target string, so it must match the Unity Game Object's
     * name exactly; renaming a constant stops its messages from reaching that object.
     */
    public enum GameObjectName
    {
        AlmadaEvents,
        AlmadaBannerAdEvents,
        AlmadaRewardedVideoAdEvents,
        AlmadaInterstitialAdEvents
    }
}
