// Stand-in for the BluePay SDK, only what PayActivity compiles against. There is no BluePay
// service here: a payment answers that the user cancelled.
package com.bluepay.pay;

import android.app.Activity;

public class BluePay
{
    private static final BluePay instance = new BluePay();

    public static BluePay getInstance()
    {
        return instance;
    }

    public static void setLandscape(boolean landscape)
    {
    }

    public static void setShowCardLoading(boolean show)
    {
    }

    public static void setShowResult(boolean show)
    {
    }

    public void payByUI(Activity activity, String currency, String customId, String price, String propsName,
                        int showLoading, String scheme, IPayCallback callback)
    {
        callback.onPrepared();
        callback.onFinished(new BlueMessage(603, "User cancel", price, propsName));
    }
}
