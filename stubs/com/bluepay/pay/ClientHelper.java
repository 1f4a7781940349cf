// Stand-in for BluePay's transaction ids.
package com.bluepay.pay;

import java.util.UUID;

public class ClientHelper
{
    public static String generateTid()
    {
        return UUID.randomUUID().toString();
    }
}
