// Stand-in for BluePay's payment callback.
package com.bluepay.pay;

public abstract class IPayCallback
{
    public abstract String onPrepared();

    public abstract void onFinished(BlueMessage message);
}
