// Stand-in for BluePay's client set-up: there is no BluePay service, so it answers not found.
package com.bluepay.pay;

import android.content.Context;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client
{
    public static void init(Context context, BlueInitCallback callback)
    {
        callback.initComplete("404", "BluePay service not available");
    }
}
