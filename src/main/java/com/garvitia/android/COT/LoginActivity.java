/*
 * Login screen offering Facebook and Google sign-in, with its layout and view IDs looked up by
 * name at runtime. onCreate wires two sign-in buttons and a log-out text that signs out of both
 * services, then initialises both SDKs. Both sign-in flows come back through onActivityResult,
 * which sends the Google request code to handleSignInResult and all other codes to the Facebook
 * CallbackManager. A signed-in user's ID is passed to MainActivity.getInstance().loginBack, and
 * progress is reported to the Unity object "SDKCallBack" as DebugBack messages.
 */
package com.garvitia.android.COT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends Activity
{
	CallbackManager callbackManager; 
	Activity ctx;
	private static int RC_SIGN_IN = 10001;
	GoogleApiClient mGoogleApiClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    // getIdentifier looks resources up by name in the given package and returns 0 when none
	    // exists, so these names must match the package's resources exactly.
	    int srcId = this.getResources().getIdentifier("login_activity_main","layout","com.garvitia.android.COT");
		setContentView(srcId);
		ctx = this;
		
	    srcId = this.getResources().getIdentifier("fb_login","id","com.garvitia.android.COT");
		Button facebookButton = ctx.findViewById(srcId);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.SignInFacebook();
			}
		});
		
	    srcId = this.getResources().getIdentifier("google_login","id","com.garvitia.android.COT");
		Button googleButton = ctx.findViewById(srcId);
		googleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.SignInGoogle();
			}
		});
		
		
		srcId = this.getResources().getIdentifier("logOut","id","com.garvitia.android.COT");
		TextView logOutText = ctx.findViewById(srcId);
		logOutText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both services are signed out whichever one was used; the toast appears without
				// waiting for the Google sign-out result.
				LoginActivity.this.signOutGoogle();
				LoginActivity.this.signOutFacebook();
				Toast.makeText(LoginActivity.this.ctx, "LogOut Success", Toast.LENGTH_LONG).show();
			}
		});
		
		// Initialisation can follow the listener setup because clicks are only delivered after
		// onCreate returns; initGoogle must run before SignInGoogle, which needs mGoogleApiClient.
		initFacebook();
		initGoogle();
	}  
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only Google sign-in uses RC_SIGN_IN; every other code, including the Facebook login
		// result, goes to callbackManager, which initFacebook creates.
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
		else
		{
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}


	}
	
	
	
	
	
	
	public static void initSDK(Activity mainCtx)
	{
	}
	
	void initFacebook()
	{
		// sdkInitialize must run before the CallbackManager and LoginManager are used.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onCancel() 
			{
				UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "facebook login: cancel");
				LoginActivity.this.finish();
			}
			@Override
			public void onError(FacebookException error) 
			{
				UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "facebook login: error");
				LoginActivity.this.finish();
			}
			@Override
			public void onSuccess(LoginResult result) 
			{
				UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "facebook login: success");
				// fetchUserInfo only starts an asynchronous request, so the activity finishes
				// before the ID reaches MainActivity.
				fetchUserInfo(result.getAccessToken());
				LoginActivity.this.finish();
			}
		});
		UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "initSDK: facebook");
	}
	
	private void fetchUserInfo(AccessToken accessToken)
	{
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() 
	    {
	        @Override
	        public void onCompleted(JSONObject object, GraphResponse response) 
	        {
	            try 
	            {
	                // Only an error-free response with HTTP 200 forwards the "id" field; any
	                // exception, such as a missing id, is caught and ignored, and loginBack is
	                // then not called.
	                if (response.getError() == null && response.getConnection().getResponseCode() == 200) 
	                {
	                	String id = object.getString("id");
	                	MainActivity.getInstance().loginBack(id);
	                }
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
	    List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
	    // The login result comes back to this activity through onActivityResult and
	    // callbackManager.
	    LoginManager.getInstance().logInWithReadPermissions(ctx, permissionNeeds);
	}
	
	void signOutFacebook()
	{
		LoginManager.getInstance().logOut();
	}
	
	
	void initGoogle()
	{
		// Without Play Services, mGoogleApiClient stays null; SignInGoogle and signOutGoogle
		// repeat this check before using it.
		if(checkPlayService())
		{
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		        .requestEmail()
		        .requestId()
		        .build();
		    
			mGoogleApiClient = new GoogleApiClient.Builder(ctx)
			        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
				        @Override
				        public void onConnectionSuspended(int cause) {
				        	UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onConnectionSuspended:");
				        }
				        @Override
				     	public void onConnected(Bundle connectionHint) {
				        	UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onConnected:");
				     	}
				     	})
			        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				     	@Override
				     	public void onConnectionFailed(ConnectionResult result) {
				     		UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "onConnectionFailed:"+result.toString());
				     	}
			        })
			        .build();
			
			
			// connect returns at once; the callbacks above only report its outcome to Unity, and
			// SignInGoogle does not wait for it.
			mGoogleApiClient.connect();
		}
	}
	public void SignInGoogle()
	{
		if(checkPlayService())
		{
			UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "SignInGoogle:");
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		    startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}
	
	
	void signOutGoogle()
	{
		if(checkPlayService())
		{
			Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "signOut:"+status.toString());
				        }
			    });
		}
	}
	
	
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	}

	@Override
	protected void onDestroy() {
		// mGoogleApiClient is null when initGoogle found Play Services unavailable.
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		super.onDestroy();
	}
	
	
	

	private void handleSignInResult(GoogleSignInResult result)
	{
		UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "handleSignInResult:"+result.getStatus());
		if (result.isSuccess()) 
		{
			GoogleSignInAccount acct = result.getSignInAccount();
			// A successful result without an account leaves the activity open.
			if(acct != null)
			{
				// info is built only for the debug message; IdToken is null unless requestIdToken
				// was set on the options, which the builder above does not do.
				String info = "name:"+acct.getDisplayName()+"\n";
				info+="email:"+acct.getEmail()+"\n";
				info+="photo:"+acct.getPhotoUrl()+"\n";
				info+="Id:"+acct.getId()+"\n";
				info+="IdToken:"+acct.getIdToken();
				
				UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "google SignInResult:"+info);
				// Only the Google account ID is sent to loginBack, matching the Facebook "id"
				// passed in fetchUserInfo.
				if(acct.getId() != null)
				{
					MainActivity.getInstance().loginBack(acct.getId());
				}
				this.finish();
			}
		}
		else
		{
			
			UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "google SignInResult:login faild or cancel");
			this.finish();
		}
	}
	
	
	boolean checkPlayService()
	{
		// Any status other than SUCCESS shows a toast and returns false, including states the user
		// could resolve by updating or enabling Play Services.
		boolean result = true;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    int statusCode = apiAvailability.isGooglePlayServicesAvailable(ctx);
	    if (statusCode != ConnectionResult.SUCCESS) 
	    {
	    	Toast.makeText(ctx, "Google Play Services Unavailable", Toast.LENGTH_LONG).show();
	    	UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "checkPlayService:failed");
	        result = false;
	    }
	    else
	    {
	    	UnityPlayer.UnitySendMessage("SDKCallBack", "DebugBack", "checkPlayService:success");
	    }
		return result;
		
	}
}
