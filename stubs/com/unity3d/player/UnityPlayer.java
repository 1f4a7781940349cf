// Stand-in for the Unity engine's player: there is no engine here, so a message for the game is
// written to the log (tag "UnitySendMessage") as "object.method: message".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static final String TAG = "UnitySendMessage";
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message)
    {
        Log.i(TAG, object + "." + method + ": " + message);
    }
}
