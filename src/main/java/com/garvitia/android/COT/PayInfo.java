/*
 * A plain serializable holder for one purchase's four strings, filled through its setters and read
 * back through its getters; being Serializable is what lets it ride in an intent extra.
 */
package com.garvitia.android.COT;

import java.io.Serializable;

/**
 * The product being bought, handed from MainActivity.buy to the pay screens in the "payInfo"
 * extra.
 */
public class PayInfo implements Serializable
{
    /**
     * No constructor sets any field, so each getter returns null until its setter has run.
     */
    private String productId;
    /**
     * Kept as the text it was given, for example "0.99" from buy("0.99,Gems,A1,100").
     */
    private String price;
    private String productName;
    private String customInfo;

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public String getCustomInfo()
    {
        return customInfo;
    }

    public void setCustomInfo(String customInfo)
    {
        this.customInfo = customInfo;
    }
}
