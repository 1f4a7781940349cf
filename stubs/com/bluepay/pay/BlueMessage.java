// Stand-in for a BluePay payment message.
package com.bluepay.pay;

/**
 * Carries a payment's code, description, price and item name.
 */
public class BlueMessage
{
    private final int code;
    private final String desc;
    private final String price;
    private final String propsName;

    BlueMessage(int code, String desc, String price, String propsName)
    {
        this.code = code;
        this.desc = desc;
        this.price = price;
        this.propsName = propsName;
    }

    public int getCode()
    {
        return code;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getPrice()
    {
        return price;
    }

    public String getPropsName()
    {
        return propsName;
    }

    public String getPublisher()
    {
        return "";
    }

    public String getOfflinePaymentCode()
    {
        return "";
    }
}
