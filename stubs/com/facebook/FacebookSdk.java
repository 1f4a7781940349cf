// Stand-in for the Facebook SDK's set-up: the stand-in sign-in needs none.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    public static void sdkInitialize(Context context)
    {
    }
}
