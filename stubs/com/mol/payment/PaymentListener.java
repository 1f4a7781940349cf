// Stand-in for the MOL payment SDK's answer.
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener
{
    void onBack(int action, Bundle output);
}
