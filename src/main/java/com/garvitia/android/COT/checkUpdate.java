/*
 * Asks LebianSdk to check for an app update against Unity's current activity, posting the query to
 * that activity's UI thread so check can be called from any thread.
 */
package com.garvitia.android.COT;

import android.app.Activity;

import com.excelliance.lbsdk.LebianSdk;
import com.unity3d.player.UnityPlayer;

public class checkUpdate extends Activity {

    public static void check() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   LebianSdk.queryUpdate(activity, null, null);
                               }
                           }
        );
    }


}
