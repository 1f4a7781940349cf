/*
 * Robolectric tests for the payment path: MainActivity.buy opens PayActivity, whose Google Play
 * button leads to InAppBillingActivity and whose MOL button starts a MOL payment. Each test sets a
 * player level, then buys with the string "price,Gems,A1,100", since the level decides which
 * buttons and close button the pay screen shows. Outcomes are read from the game's messages, the
 * started intents and results, permission requests and whether screens are finishing.
 */
package com.garvitia.android.COT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.android.googleplay.util.IabHelper;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay screen that buy opens, and the Google Play and MOL payments it starts. */
@RunWith(RobolectricTestRunner.class)
public class PayTest
{
    /**
     * The product id that an amount of "100" becomes, as buyOpensThePayScreenWithThePayInfo shows.
     */
    private static final String SKU = "if.cot.gem.100";
    private MainActivity game;

    @Before
    public void setUp()
    {
        Device.setUp();
        game = Device.startGame();
    }

    private PayActivity openPayScreen(String level)
    {
        // Most tests do not care about the price, so "0.99" is the default.
        return openPayScreen(level, "0.99");
    }

    private PayActivity openPayScreen(String level, String price)
    {
        // The level has to be set before buy, because the pay screen reads it when it opens.
        game.setLevel(level);
        game.buy(price + ",Gems,A1,100");
        // The pay screen is built from the intent buy started, so it receives the PayInfo extra.
        return Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static View view(Activity activity, String name)
    {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", "com.garvitia.android.COT"));
    }

    private static void grantPhoneState()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens the Google Play screen from the pay screen's button, phone state granted at start-up. */
    private InAppBillingActivity openGooglePlay()
    {
        // Granted before the pay screen opens, so it has the permission from start-up.
        grantPhoneState();
        // 1.15 is the price that later shows up as amount=115.0.
        PayActivity pay = openPayScreen("1", "1.15");
        view(pay, "googlePay").performClick();
        Intent billing = shadowOf(pay).getNextStartedActivity();
        return Robolectric.buildActivity(InAppBillingActivity.class, billing).setup().get();
    }

    private static Intent paid(String token)
    {
        // The payload "A1" matches the custom info that buy passed on.
        return new Intent().putExtra(IabHelper.EXTRA_SKU, SKU).putExtra(IabHelper.EXTRA_TOKEN, token)
                .putExtra(IabHelper.EXTRA_PAYLOAD, "A1");
    }

    @Test
    public void payScreenShowsMolAndTheSecondCloseFromLevelFive()
    {
        // Level 4 is below the threshold: MOL and the second close button are hidden, and the
        // first close button finishes the screen.
        PayActivity below = openPayScreen("4");
        assertEquals(View.GONE, view(below, "MOLPay").getVisibility());
        assertEquals(View.GONE, view(below, "myClose2").getVisibility());
        view(below, "myClose").performClick();
        assertTrue(below.isFinishing());

        // From level 5, MOL shows and the close buttons swap.
        PayActivity from = openPayScreen("5");
        assertEquals(View.VISIBLE, view(from, "MOLPay").getVisibility());
        assertEquals(View.GONE, view(from, "myClose").getVisibility());
        view(from, "myClose2").performClick();
        assertTrue(from.isFinishing());
    }

    @Test
    public void googlePlayPaidPurchaseIsReportedThenConsumed()
    {
        InAppBillingActivity billing = openGooglePlay();
        ShadowActivity.IntentForResult flow = shadowOf(billing).peekNextStartedActivityForResult();
        assertEquals(10002, flow.requestCode);
        assertEquals(SKU, flow.intent.getStringExtra(IabHelper.EXTRA_SKU));

        // The paid answer is reported with cpinfo set to the custom info and amount set to the
        // price times 100 (1.15 gives 115.0), and is then consumed.
        GameTest.answer(billing, Activity.RESULT_OK, paid("token-1"));

        List<String> messages = Device.messages();
        assertTrue(messages.contains("SDKCallBack.BuyGoogleSuccess: cpinfo=A1&amount=115.0"
                + "&packageName=com.garvitia.android.COT&productId=" + SKU + "&purchaseToken=token-1"));
        assertTrue(String.join("\n", messages).contains("SDKCallBack.DebugBack: onConsumeFinished result2:"));
        // The billing screen stays open after a paid purchase.
        assertFalse(billing.isFinishing());
    }

    @Test
    public void googlePlayUnpaidPurchaseCancels()
    {
        InAppBillingActivity billing = openGooglePlay();
        GameTest.answer(billing, Activity.RESULT_CANCELED, null);

        // A cancelled result reports BuyBackCANCEL and closes the billing screen.
        assertTrue(Device.messages().contains("SDKCallBack.BuyBackCANCEL: onIabPurchaseFinished result1:null:User cancelled."));
        assertTrue(billing.isFinishing());
    }

    @Test
    public void googlePlayConsumesAnOwnedCopyBeforeBuying()
    {
        // A separate helper on the game buys the same SKU first, leaving an owned copy whose token
        // is "old-token".
        IabHelper earlier = new IabHelper(game, "key");
        earlier.launchPurchaseFlow(game, SKU, 1, (result, purchase) -> { }, "A1");
        earlier.handleActivityResult(1, Activity.RESULT_OK, paid("old-token"));

        InAppBillingActivity billing = openGooglePlay();

        List<String> messages = Device.messages();
        assertTrue(messages.contains("SDKCallBack.DebugBack: hasPurchase result1:true"));
        // The owned copy is consumed first, and the purchase flow is still launched.
        assertTrue(String.join("\n", messages).contains("onConsumeFinished result2:PurchaseInfo(sku:" + SKU + ", token:old-token"));
        assertNotNull(shadowOf(billing).peekNextStartedActivityForResult());
    }

    @Test
    public void googlePlayWithoutTheStoreOrPlayServicesBuysNothing()
    {
        // Without the Play Store, billing setup fails, which is reported and closes the screen.
        shadowOf(game.getPackageManager()).deletePackage("com.android.vending");
        InAppBillingActivity billing = openGooglePlay();
        assertTrue(Device.messages().contains("SDKCallBack.BuyBackCANCEL: onIabSetupFinished :Billing service unavailable on device."));
        assertTrue(billing.isFinishing());

        // With Play services removed as well, the Google Play button starts nothing and shows a
        // toast.
        shadowOf(game.getPackageManager()).deletePackage("com.google.android.gms");
        PayActivity pay = openPayScreen("1");
        view(pay, "googlePay").performClick();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("Google Play Services Unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void molAsksForPhoneStateAndAnswersUnpaid()
    {
        // At level 5 the pay screen asks for phone state under code 1003 as soon as it opens.
        PayActivity pay = openPayScreen("5");
        ShadowActivity.PermissionsRequest request = shadowOf(pay).getLastRequestedPermission();
        assertEquals(1003, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        grantPhoneState();
        pay.onRequestPermissionsResult(1003, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        view(pay, "MOLPay").performClick();

        List<String> messages = Device.messages();
        // The price 0.99 becomes 99.0 in the MOL debug message.
        assertTrue(messages.contains("SDKCallBack.DebugBack: MOLPay:99.0"));
        // With no test double installed, the payment's answer is reported as the last message, a
        // BuyBackCANCEL, and the screen stays open.
        assertTrue(messages.get(messages.size() - 1).startsWith("SDKCallBack.BuyBackCANCEL: molPayment:"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void molPhoneStateDenialAsksAgainOrExits()
    {
        PayActivity pay = openPayScreen("5");
        ShadowActivity.PermissionsRequest request = shadowOf(pay).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // A denial shows a dialog whose positive button asks again under code 1003 with a new
        // request.
        pay.onRequestPermissionsResult(1003, request.requestedPermissions, denied);
        GameTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotSame(request, shadowOf(pay).getLastRequestedPermission());
        assertEquals(1003, shadowOf(pay).getLastRequestedPermission().requestCode);

        pay.onRequestPermissionsResult(1003, request.requestedPermissions, denied);
        // A second denial followed by the negative button closes the pay screen.
        GameTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void molPaidClosesThePayScreenAndChargesCents()
    {
        grantPhoneState();
        PayActivity pay = openPayScreen("5", "1.15");
        Bundle[] charged = new Bundle[1];
        pay.molPayment = new MOLPayment(pay, "code", "secret") {
            @Override
            public void pay(Activity activity, Bundle input, PaymentListener listener)
            {
                charged[0] = input;
                Bundle output = new Bundle(input);
                output.putString("result", "A10000");
                listener.onBack(1, output);
            }
        };
        view(pay, "MOLPay").performClick();

        // The amount is a long in cents (1.15 gives 115), with USD as the currency and the custom
        // info as the reference id.
        assertEquals(115L, charged[0].getLong("amount"));
        assertEquals("USD", charged[0].getString("currencyCode"));
        assertEquals("A1", charged[0].getString("referenceId"));
        assertTrue(pay.isFinishing());
    }
}
