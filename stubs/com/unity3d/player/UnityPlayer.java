// Stand-in for the Unity engine's UnityPlayer, which no registry serves. It holds only what the
// plug-in uses: the current activity, and UnitySendMessage, which logs (tag "Unity") what the game
// object would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; nothing reaches a game object, unlike Unity.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
