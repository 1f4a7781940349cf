// Stand-in for the MOL payment SDK. There is no MOL service here, so every payment answers unpaid:
// the input comes back with a result other than "A10000".
package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class MOLPayment
{
    public static final String RESULT_UNPAID = "CANCELLED";

    public MOLPayment(Context context, String applicationCode, String secretKey)
    {
    }

    public void pay(Activity activity, Bundle input, PaymentListener listener)
    {
        Bundle output = new Bundle(input);
        output.putString("result", RESULT_UNPAID);
        listener.onBack(1, output);
    }
}
