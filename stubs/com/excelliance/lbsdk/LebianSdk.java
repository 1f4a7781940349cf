// Stand-in for the Lebian update service: there is no update server, so a query logs the package and
// version asked about (tag "LebianSdk") and reports no update.
package com.excelliance.lbsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class LebianSdk
{
    public interface QueryUpdateCallback
    {
        void onUpdateResult(boolean hasUpdate);
    }

    public static void queryUpdate(Context context, QueryUpdateCallback callback, String extra)
    {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "unknown";
        }
        Log.i("LebianSdk", "queryUpdate " + context.getPackageName() + " " + version + ": no update");
        if (callback != null) {
            callback.onUpdateResult(false);
        }
    }
}
