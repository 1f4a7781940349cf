/*
 * Lets the player pick a payment method for one purchase, described by a serialized PayInfo passed
 * in the launching intent under "payInfo". Google Play checks Play Services and then hands the
 * same PayInfo to InAppBillingActivity. The MOL path needs READ_PHONE_STATE before the MOLPayment
 * client exists, so initialization may wait for the permission callback. The BluePay path needs
 * initBluePaySDK to run before bluePay. Results and debug text go back to Unity through
 * UnitySendMessage on the "SDKCallBack" object.
 */
package com.garvitia.android.COT;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.ClientHelper;
import com.bluepay.pay.IPayCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.unity3d.player.UnityPlayer;

public class PayActivity extends Activity  {
    /**
     * Holds the most recently created PayActivity; onCreate sets it and nothing clears it, so the
     * MOL listener finishes whichever screen was created last.
     */
    private static PayActivity instance = null;
    public static PayActivity getInstance(){
        return instance;
    }

    Activity ctx;
    private static final int MOLQUERY_PERMISSIONS_REQUEST = 1003;
    protected String lineT_id; //线路表
    BluePay mBluePay;
    /**
     * One shared callback object serves every BluePay payment started from this screen.
     */
    PayCallback callback = new PayCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime, so it still resolves if the generated R
        // class is not used; getIdentifier returns 0 when the name is missing.
        int pay_activity_main = getResources().getIdentifier("pay_activity_main","layout", "com.garvitia.android.COT");

        setContentView(pay_activity_main);
        ctx = this;
        instance = this;
        // payInfo must be set here, before any button can be pressed, because every payment path
        // reads it.
        payInfo = (PayInfo)this.getIntent().getSerializableExtra("payInfo");

        // Either creates molPayment now, if the permission is already granted, or sends a
        // permission request and leaves molPayment null until onRequestPermissionsResult runs.
        initMOLSDK();

        //Google Play Button
        int googlePayRes = getResources().getIdentifier("googlePay", "id", "com.garvitia.android.COT");
        Button googlePay = ctx.findViewById(googlePayRes);
        googlePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is launched when Play Services is unavailable; the user only sees a
                // toast.
                if(checkPlayService()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("payInfo", payInfo);
                    Intent intent = new Intent(ctx, InAppBillingActivity.class);
                    intent.putExtras(bundle);
                    ctx.startActivity(intent);
                }
            }
        });

        //MOLPay
        int MOLPayRes = getResources().getIdentifier("MOLPay", "id", "com.garvitia.android.COT");
        final Button MOLPayButton = ctx.findViewById(MOLPayRes);
        MOLPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MOLPay();
            }
        });

        int closeRes = getResources().getIdentifier("myClose", "id", "com.garvitia.android.COT");
        final Button closeButton = ctx.findViewById(closeRes);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctx.finish();
            }
        });
        int closeRes2 = getResources().getIdentifier("myClose2", "id", "com.garvitia.android.COT");
        final Button closeButton2 = ctx.findViewById(closeRes2);
        closeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctx.finish();
            }
        });
        // The player's level decides which buttons appear, and each branch shows exactly one close
        // button. At level 5 or higher, MOL and the second close button are shown; at level 4, MOL
        // is hidden and the first close button is shown.
        if(MainActivity.getInstance().getPlayerLevel() >= 5){
            MOLPayButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            closeButton2.setVisibility(View.VISIBLE);
        }
        else {
            MOLPayButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton2.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the permission is missing and a request was sent, with the answer coming
     * later in onRequestPermissionsResult. Returns false when it is already granted.
     */
    private boolean needPermission(int requestCode){
        boolean needReq = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
        }
        else {
            needReq = false;
        }
        return needReq;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is cancelled, is handled the same as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            switch (requestCode)
            {
                // Only the MOL request code triggers a retry of the SDK setup after a grant.
                case MOLQUERY_PERMISSIONS_REQUEST :
                    initMOLSDK();
                    break;
            }
        }
        else{
            // This denial branch ignores requestCode. "ok" sends the request again, so the user
            // can loop through this dialog until they grant or exit, and "exit" closes the payment
            // screen.
            new AlertDialog.Builder(ctx)
                    .setTitle("Hello!")
                    .setMessage("Welcome to Clash of Titans, before the adventure start, we need some access to provide a better experience for your gaming:\n      1. Phone access, to inform the player of receiving game reward and participating to support our games in customer service.\n      2. Storage, read and write data to your account information to your storage for quickly login in the game and also saving screenshots.")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            needPermission(MOLQUERY_PERMISSIONS_REQUEST);
                        }
                    })
                    .setNegativeButton("exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ctx.finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. Either outcome is also sent to Unity
     * as a debug message.
     */
    boolean checkPlayService (){
        boolean result = true;
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
        if(status == ConnectionResult.SUCCESS){
            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "checkPlayService:success");
            return result;
        }
        else {
            Toast.makeText(ctx, "Google Play Services Unavailable", Toast.LENGTH_LONG).show();
            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "checkPlayService:failed");
            result = false;
        }
        return result;
    }

    void initMOLSDK(){
        // The client is built only when needPermission returns false, meaning the permission is
        // already granted.
        if(!needPermission(MOLQUERY_PERMISSIONS_REQUEST)) {
            molPayment = new MOLPayment(ctx, "YOUR_MOL_APPLICATION_CODE", "YOUR_MOL_SECRET_KEY");
        }
    }

    void MOLPay() {
        Bundle inputBundle = new Bundle();
        // The same custom info string is sent as both referenceId and customerId.
        inputBundle.putString("referenceId", payInfo.getCustomInfo());
        // The price string is scaled to cents, so "2.50" becomes 250.0. The amount is rounded to
        // the nearest cent, as a price such as "1.15" scales to 114.99999999999999.
        double cents = Double.parseDouble(payInfo.getPrice()) * 100;
        UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "MOLPay:" + cents);
        inputBundle.putLong("amount", Math.round(cents));
        inputBundle.putString("currencyCode", "USD");
        inputBundle.putString("customerId", payInfo.getCustomInfo());
        inputBundle.putString("description", payInfo.getProductName());
        try {
            // If molPayment is still null because the permission was never granted, the call
            // throws inside this try, and Unity receives BuyBackCANCEL instead.
            molPayment.pay(this, inputBundle, new PaymentListener() {
                @Override
                public void onBack(int action, Bundle outputBundle) {
                    UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "molPayment:" + outputBundle.toString());
                    // Only action 1 is handled. For that action, result "A10000" closes the screen
                    // and any other result reports a cancel to Unity; every other action only
                    // produces the debug message.
                    if (action == 1) {
                        if ("A10000".equals(outputBundle.getString("result")))
                            getInstance().finish();
                        else {
                            UnityPlayer.UnitySendMessage("SDKCallBack", "BuyBackCANCEL", "molPayment:" + outputBundle.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            UnityPlayer.UnitySendMessage("SDKCallBack", "BuyBackCANCEL", "molPayment:" + e);
        }
    }

    /**
     * Initialize BluePay SDK.
     */
    void initBluePaySDK(){
        // mBluePay is assigned only here, so bluePay depends on this method having run first.
        mBluePay = BluePay.getInstance();
        Client.init(this,new BlueInitCallback() {

            @Override
            public void initComplete(String stateCode, String description) {
                String result = "";
                try {
                    Log.e("loginResult", stateCode);
                    Log.e("BluePay", description);
                    System.out.println("loginResult: " + stateCode + "---resultDesc: " + description);
                    // Only state "200" applies the BluePay display settings. Every outcome,
                    // including an exception, is just logged, so a failed init is not reported to
                    // Unity.
                    if (stateCode.equals("200")) {
                        BluePay.setLandscape(false);
                        BluePay.setShowCardLoading(true);
                        BluePay.setShowResult(true);
                        result = "User Login Success!";
                        Log.e("MainActivity", "result: " + result);
                        System.out.println("result: " + result);
                    } else if (stateCode.equals("404")) {
                        result = "User Login Failed!";
                        Log.e("MainActivity", "result: " + result);
                    } else {
                        result = "Fail! The code is:" + stateCode + " desc is:" + description;
                        System.out.println("result: " + result);
                        Log.e("MainActivity", "result: " + result);
                    }
                }catch (Exception e){
                    result = e.getMessage();
                    Log.e("MainActivity", "result: " + result);
                    System.out.println("result: " + result);
                }
            }});
    }

    /**
     * Pay item by Bluepay.
     */
    void bluePay() {
        // This overrides the portrait setting applied in initBluePaySDK's success branch.
        BluePay.setLandscape(true);
        // The price string goes through unscaled with currency "IDR", unlike the MOL path, which
        // converts to cents. The result arrives in callback.onFinished.
        mBluePay.payByUI(ctx, "IDR", payInfo.getCustomInfo(), payInfo.getPrice(), payInfo.getProductName(), 0 ,"indofunbluepay://com.garvitia.android.COT", callback);
    }

    /**
     * BluePay SDK callback.
     */
    class PayCallback extends IPayCallback {

        @Override
        public String onPrepared() {
            // BluePay calls this to obtain a transaction id for the payment it is about to start.
            return ClientHelper.generateTid();
        }

        @Override
        public void onFinished(BlueMessage msg) {
            Log.e("Debug", " message:" + msg.getDesc() + " code :" + msg.getCode() + " prop's name:" + msg.getPropsName());
            String res="result code:"+msg.getCode()+" message:"+msg.getDesc()+" code :"+msg.getCode()+"   price:"+msg.getPrice()+" Payment channel:"+msg.getPublisher();
            System.out.println(res);
            // For offline channels, the payment code and the place to complete the payment are
            // added to the message shown to the user.
            if(!TextUtils.isEmpty(msg.getOfflinePaymentCode())){
                res += ", "+msg.getOfflinePaymentCode()+". please go to "+msg.getPublisher()+" to finish this payment";
            }
            String msgtip="";
            // The dialog title comes from the result code: 200 means success, 201 means pending,
            // 603 means the user cancelled, and any other code means failure. For example, 201
            // shows "Request success,in progressing...".
            if(msg.getCode()==200){
                msgtip="Success";
            }else if(msg.getCode()==201){
                msgtip = "Request success,in progressing...";
            }else if(msg.getCode()==603){
                msgtip = "User cancel";
            }
            else{
                msgtip="Fail";
            }
            AlertDialog dialog = new AlertDialog.Builder(ctx).create();
            dialog.setTitle(msgtip);
            dialog.setMessage(res);

            // The OK button has no action of its own; pressing it just dismisses the dialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();

        }

    }
    /**
     * Stays null until initMOLSDK runs with the permission granted.
     */
    MOLPayment molPayment;
    PayInfo payInfo;
}
