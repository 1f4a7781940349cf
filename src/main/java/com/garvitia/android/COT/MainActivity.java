/*
 * Extends the Unity player activity to connect the game layer to native services: runtime
 * permission prompts, Facebook and Google sign-in, purchase launch and an analytics tracker.
 * Public String methods act as entry points and move UI work onto the UI thread; results go back
 * through UnityPlayer.UnitySendMessage to the SDKCallBack object, with diagnostics on DebugBack.
 * Sign-in results arrive in onActivityResult, which sends Google's code to handleSignInResult and
 * every other code to the Facebook callback manager. Both sign-in paths end in loginBack, whose
 * target method depends on whether login or bind last set loginBackFunc. A static instance set in
 * onCreate lets callbacks reach the activity.
 */
package com.garvitia.android.COT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Created in initFacebook; onActivityResult hands every result except RC_SIGN_IN to it, so it
	 * must exist before the first Facebook login returns.
	 */
	CallbackManager callbackManager;
    /**
     * Built only when Play services are available at startup; otherwise it stays null.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Raw comma-separated purchase string stored by buy and parsed later on the UI thread, so a
     * second buy before that runnable runs replaces it.
     */
    String buyItemStr;
    private static final int RC_SIGN_IN = 10001;
    private static final int STORAGE_PERMISSION_REQUEST = 1005;
    private static final int PHONE_STATE_PERMISSION_REQUEST = 1006;
    Activity ctx;
    View view;
    /**
     * Third field of the purchase string, attached to the PayInfo as its custom info.
     */
    String buyShopItemCode;
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static MainActivity mainActivity;
    int playerLevel = 0;
    public static MainActivity getInstance()
    {
        return mainActivity;
    }
    /**
     * Last code passed to needPermission; onRequestPermissionsResult branches on this value rather
     * than on its own requestCode argument.
     */
    int pendingRequestCode = 0;

	/**
	 * Empty static overload, separate from the instance initSDK(String) that does the setup work.
	 */
	public static void initSDK(Activity mainCtx)
	{

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

		ctx=this;
		LayoutInflater inflater = ctx.getLayoutInflater();
		// Looks up the layout by name at runtime; an id of 0 means no such layout exists in that
		// package.
		int srcId = getResources().getIdentifier("activity_main","layout","com.garvitia.android.COT");
		// Inflated with a null parent, so layout params from the XML root are ignored and the
		// MATCH_PARENT params below are used instead.
		view = inflater.inflate(srcId,null);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		// Overlays the view on top of the Unity content; initSDK(String) later detaches it.
		addContentView(view,params);
		// Must be set before any sign-in callback calls getInstance().
		mainActivity = this;
		keyHash();
        TyrantdbGameTracker.init(ctx, "YOUR_TYRANTDB_APP_ID", "examplepub", "");

        // Storage is checked first; phone state is only asked for here if storage is already
        // granted, otherwise onRequestPermissionsResult chains to it once storage is granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack","needPermission!!!!!!!!!!!!!!!");
            new AlertDialog.Builder(ctx).setTitle("Hello!").setMessage("Welcome to Clash of Titans, before the adventure start, we need some access to provide a better experience for your gaming:\n" +
                    "      1. Phone access, to inform the player of receiving game reward and participating to support our games in customer service.\n" +
                    "      2. Storage, read and write data to your account information to your storage for quickly login in the game and also saving screenshots.")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The system prompt is only shown after the user taps ok on the
                            // explanation dialog.
                            needPermission(STORAGE_PERMISSION_REQUEST,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }).show();
        }
        else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            new AlertDialog.Builder(ctx).setTitle("Hello!").setMessage("Welcome to Clash of Titans, before the adventure start, we need some access to provide a better experience for your gaming:\n" +
                    "      1. Phone access, to inform the player of receiving game reward and participating to support our games in customer service.\n" +
                    "      2. Storage, read and write data to your account information to your storage for quickly login in the game and also saving screenshots.")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            needPermission(PHONE_STATE_PERMISSION_REQUEST,android.Manifest.permission.READ_PHONE_STATE);
                        }
                    }).show();
        }
        // Facebook and Google setup start immediately, without waiting for any permission dialog
        // to be answered.
        initFacebook();
        initGoogle();
	}

	/**
	 * Records requestCode, then asks for a single permission; returns true when a request was
	 * issued and false when the permission is already granted, in which case no result callback
	 * follows.
	 */
	private boolean needPermission(int requestCode,String permissionType)
    {
        pendingRequestCode = requestCode;
        boolean result = true;
        if (ContextCompat.checkSelfPermission(this,permissionType) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,new String[]{permissionType},requestCode);
        }
        else
        {
            result = false;
        }
        return  result;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only the first entry is checked because each request asks for one permission; an empty
        // array falls to the denial branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            switch (pendingRequestCode)
            {
                case STORAGE_PERMISSION_REQUEST:
                    // After storage is granted the chain moves on to phone state; if that is
                    // already granted, needPermission returns without prompting.
                    needPermission(PHONE_STATE_PERMISSION_REQUEST,android.Manifest.permission.READ_PHONE_STATE);
                break;
                default:
                break;
            }

        }
        else
        {
            // On denial the explanation is shown again: ok re-requests whichever permission
            // pendingRequestCode names, and exit finishes the activity.
            new AlertDialog.Builder(ctx).setTitle("Hello!").setMessage("Welcome to Clash of Titans, before the adventure start, we need some access to provide a better experience for your gaming:\n" +
                    "      1. Phone access, to inform the player of receiving game reward and participating to support our games in customer service.\n" +
                    "      2. Storage, read and write data to your account information to your storage for quickly login in the game and also saving screenshots.")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (pendingRequestCode)
                            {
                                case STORAGE_PERMISSION_REQUEST:
                                    needPermission(STORAGE_PERMISSION_REQUEST, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    break;
                                case PHONE_STATE_PERMISSION_REQUEST:
                                    needPermission(PHONE_STATE_PERMISSION_REQUEST, android.Manifest.permission.READ_PHONE_STATE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).setNegativeButton("exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }
    }

    /**
     * For each signing certificate, computes a SHA-1 digest ("SHA" is the standard alias) and
     * sends it Base64-encoded to DebugBack; lookup or algorithm failures are ignored and nothing
     * is sent.
     */
    void keyHash()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),  PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a trailing newline to the encoded hash.
                String KeyHash = Base64.encodeToString(md.digest(),Base64.DEFAULT);
                UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack","KeyHash:"+KeyHash);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {}
        catch (NoSuchAlgorithmException e)
        { }
    }
	/**
	 * Name of the SDKCallBack method loginBack calls: login sets LoginBack, bind sets BindBack,
	 * and the value left by the last call decides where an asynchronous result goes.
	 */
	String loginBackFunc = "LoginBack";
	
	/**
	 * Detaches the startup overlay on the UI thread and returns the device's ANDROID_ID; the info
	 * argument is not read. The overlay must still be attached, since its parent is cast and used
	 * directly.
	 */
	public String initSDK(String info)
	{
		LoginActivity.initSDK(ctx);
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup vg = (ViewGroup)(view.getParent());
                vg.removeView(view);
            }
        });

        // Returned synchronously, so the caller may get the ID before the overlay is actually
        // removed.
        String deviceid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceid;
	}

	/**
	 * Returns the default locale's country code, such as "US" for en_US, or an empty string when
	 * the locale has none; name is ignored.
	 */
	public String getLang(String name)
	{
		Locale locale  = Locale.getDefault();
		return locale.getCountry();
	}
	public String login(String name)
	{
		loginBackFunc = "LoginBack";
        UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "login!!!!!!!!!"+name);
        realLogin(name);
		return name;
	}
	/**
	 * Only "google" and "facebook" start a sign-in; any other name does nothing and no callback is
	 * sent.
	 */
	void realLogin(final String name)
    {
        if(name.equals("google"))
        {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SignInGoogle();
                }
            });
        }
        else if(name.equals("facebook"))
        {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SignInFacebook();
                }
            });
        }
    }
	/**
	 * Same flow as login, but the eventual user ID is reported to BindBack instead of LoginBack.
	 */
	public String bind(String name)
    {
        loginBackFunc = "BindBack";
        UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "bind!!!!!!!!!"+name);
        realLogin(name);
        return name;
    }
    // Signs out of both Google and Facebook
	public String loginOut(String name)
	{
		// Both sign-outs run on the UI thread; the toast appears right away, while Google's
		// asynchronous result is only logged, and Google is skipped entirely when Play services
		// are unavailable.
		ctx.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
                signOutGoogle();
                signOutFacebook();
				Toast.makeText(ctx,"LogOut Success",Toast.LENGTH_LONG).show();
			}
		});
		return name;
	}

	/**
	 * Forwards the user ID to the method named by loginBackFunc and registers it with the tracker
	 * as a registered user, sex unknown, age 0.
	 */
	public void loginBack(String userID)
	{
		UnityPlayer.UnitySendMessage("SDKCallBack", loginBackFunc, userID);
        TyrantdbGameTracker.setUser(userID, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered, TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0,"");
	}

	public String buy(String item)
	{
		buyItemStr = item;
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {

                // Expects at least four fields, e.g. "9.99,Gems,S01,100" gives price 9.99, name
                // Gems, shop code S01 and product if.cot.gem.100. Fewer fields throw
                // ArrayIndexOutOfBoundsException on the UI thread, and a comma inside a field
                // shifts the rest.
                String[] itemArray = buyItemStr.split(",");
                String price = itemArray[0];
                String name = itemArray[1];
                buyShopItemCode = itemArray[2];
                String productId = "if.cot.gem." + itemArray[3];

                PayInfo payInfo = new PayInfo();
                payInfo.setProductId(productId);
                payInfo.setPrice(price);
                payInfo.setProductName(name);
                payInfo.setCustomInfo(buyShopItemCode);
                Bundle bundle = new Bundle();
                // PayActivity receives the PayInfo as a serializable extra under the key
                // "payInfo".
                bundle.putSerializable("payInfo", payInfo);
                Intent intent = new Intent(ctx,PayActivity.class);
                intent.putExtras(bundle);
                ctx.startActivity(intent);
                // Sent once the pay screen has been launched, not when the purchase completes.
                UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "buy start:"+buyItemStr);
			}
		});

		return item;
	}

	 
	public String QuitGame(String name)
	{
		// Finishes only this activity; the returned name is just echoed back.
		finish();
		return name;
	}

	public String setLevel(String level)
	{
		// A non-integer string throws NumberFormatException here, leaving playerLevel and the
		// tracker unchanged.
		playerLevel = Integer.parseInt(level);

		TyrantdbGameTracker.setLevel(playerLevel);

		return level;
	}

    public int getPlayerLevel(){
        return playerLevel;
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();

        // Tracker session hooks are paired with the activity's onResume and onStop.
        TyrantdbGameTracker.onResume(ctx);

	}

	@Override
	protected void onStop()
	{
		super.onStop();

        TyrantdbGameTracker.onStop(ctx);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_SIGN_IN matches the code used in SignInGoogle, so Facebook's login result always
        // reaches the else branch.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    void initFacebook() {

        // The SDK is initialized before the callback manager is created and before any login call
        // uses it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Registers on the shared LoginManager; on success the access token is passed to
        // fetchUserInfo, while cancel and error are only logged and produce no loginBack call.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "facebook login: cancel");
            }

            @Override
            public void onError(FacebookException e) {
                UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "facebook login: error");
            }
            @Override
            public void onSuccess(LoginResult loginResult) {
                UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "facebook login: success");
                fetchUserInfo(loginResult.getAccessToken());
            }
        });

        UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "initSDK: facebook");

    }
    /**
     * Runs an asynchronous Graph "me" request for the token's user. On a response with no error
     * and HTTP 200 it reports the user's id to loginBack; otherwise it returns silently. A missing
     * "name" or "id" throws JSONException, which is caught, so loginBack is not called.
     */
    private void fetchUserInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
        {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response)
            {
                UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "facebook onCompleted:" + response.toString());
                try
                {

                    if (response.getError() != null || response.getConnection().getResponseCode() != 200) {
                        return;
                    }

                    String info = "name:"+object.getString("name")+"\n";
                    info += "Id:"+object.getString("id");

                    UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "facebook SignInResult:" + info);
                    getInstance().loginBack(object.getString("id"));
                }
                catch (Exception e)
                {
                }
            }
        });
        request.executeAsync();
    }
    public void SignInFacebook()
    {
        UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "SignInFacebook:");
        // Login results come back through onActivityResult into callbackManager.
        List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
        LoginManager.getInstance().logInWithReadPermissions(ctx, permissionNeeds);

    }

    void signOutFacebook()
    {
        LoginManager.getInstance().logOut();
    }

    void initGoogle()
    {
        // When Play services are unavailable, the client is not built and a toast is shown.
        if(checkPlayService())
        {
            // Requests the email and ID, and the ID becomes the user ID passed to loginBack.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .build();
            mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                    {
                        @Override
                        public void onConnectionSuspended(int cause) {
                            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onConnectionSuspended:");
                        }

                        @Override
                        public void onConnected(Bundle connectionHint) {
                            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onConnected:");
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener(){
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onConnectionFailed:"+result.toString());
                        }
                    })
                    .build();
            // Connection is asynchronous; its success, suspension or failure is only logged to
            // DebugBack.
            mGoogleApiClient.connect();
        }
    }
    public void SignInGoogle()
    {
        if (checkPlayService()) {
            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "SignInGoogle:");
            // The account picker's result returns through onActivityResult with RC_SIGN_IN.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    void signOutGoogle()
    {
        if (checkPlayService()) {
            // Sign-out completes asynchronously, and its status is only logged.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>()
                    {
                        @Override
                        public void onResult(Status status) {
                            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "signOut:"+status.toString());
                        }
                    });
        }
    }
    /**
     * On success, sends a debug summary of the account and calls loginBack only when both the
     * account and its ID are non-null; failure or cancel is only logged, so no LoginBack or
     * BindBack message is sent.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "handleSignInResult:"+result.getStatus());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                String info = "name:"+acct.getDisplayName()+"\n";
                info += "email:"+acct.getEmail()+"\n";
                info += "photo:"+acct.getPhotoUrl()+"\n";
                info += "Id:"+acct.getId()+"\n";
                UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "google SignInResult:" + info);

                if (acct.getId() != null) {
                    getInstance().loginBack(acct.getId());
                }
            }
        }
        else
        {
            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "google SignInResult:login faild or cancel");
        }
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status shows a toast on each call,
     * so each Google sign-in or sign-out attempt repeats it.
     */
    boolean checkPlayService()
    {
        boolean result = false;
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
        if (statusCode == ConnectionResult.SUCCESS) {
            result = true;
            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "checkPlayService:success");
        }
        else
        {
            Toast.makeText(ctx,"Google Play Services Unavailable",Toast.LENGTH_LONG).show();
            UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "checkPlayService:failed");
        }
        return result;
    }
}
