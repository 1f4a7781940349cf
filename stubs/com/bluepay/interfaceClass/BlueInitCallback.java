// Stand-in for BluePay's set-up callback.
package com.bluepay.interfaceClass;

public interface BlueInitCallback
{
    void initComplete(String stateCode, String description);
}
