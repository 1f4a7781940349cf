// Stand-in for a Google Play purchase.
package com.android.googleplay.util;

/**
 * Holds a sku, token and payload, without order data or signature.
 */
public class Purchase
{
    private final String sku;
    private final String token;
    private final String developerPayload;

    Purchase(String sku, String token, String developerPayload)
    {
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku()
    {
        return sku;
    }

    public String getToken()
    {
        return token;
    }

    @Override
    public String toString()
    {
        return "PurchaseInfo(sku:" + sku + ", token:" + token + ", payload:" + developerPayload + ")";
    }
}
