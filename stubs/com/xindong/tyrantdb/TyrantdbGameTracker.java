// Stand-in for the TyrantDB game tracker: each call is written to the log (tag "TyrantdbGameTracker")
// with its arguments.
package com.xindong.tyrantdb;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TyrantdbGameTracker
{
    public static final String TAG = "TyrantdbGameTracker";

    public enum TGTUserType { TGTTypeRegistered }

    public enum TGTUserSex { TGTSexUnknown }

    public static void init(Context context, String appId, String channel, String version)
    {
        Log.i(TAG, "init " + context.getPackageName() + " appId=" + appId + " channel=" + channel + " version=" + version);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name)
    {
        Log.i(TAG, "setUser " + userId + " " + type + " " + sex + " age=" + age + " name=" + name);
    }

    public static void setLevel(int level)
    {
        Log.i(TAG, "setLevel " + level);
    }

    public static void onResume(Activity activity)
    {
        Log.i(TAG, "onResume " + activity.getLocalClassName());
    }

    public static void onStop(Activity activity)
    {
        Log.i(TAG, "onStop " + activity.getLocalClassName());
    }
}
