// Stand-in for Unity's player (the host engine that loads this plug-in, not available here).
package com.unity3d.player;

public class UnityPlayer
{
    /** Prints one line per message: "UnitySendMessage <object> <method> <payload>". */
    public static void UnitySendMessage(String gameObject, String method, String payload)
    {
        // Unlike Unity, nothing reaches a GameObject.
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + payload);
    }
}
