// Stand-in for Facebook's login manager: starts the Facebook login screen for a result and turns
// its answer into the callback's success, cancel or error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts the login screen for request 64206 and maps its answer to cancel, success or error.
 */
public class LoginManager
{
    /** The login screen's answer: the signed-in user's token, id and name. */
    public static final String EXTRA_TOKEN = "facebook.token";
    public static final String EXTRA_USER_ID = "facebook.user_id";
    public static final String EXTRA_USER_NAME = "facebook.user_name";
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "facebook.permissions";
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();
    private AccessToken currentToken;

    public static LoginManager getInstance()
    {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && token != null) {
                currentToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_USER_NAME));
                callback.onSuccess(new LoginResult(currentToken));
            } else {
                callback.onError(new FacebookException("Login answered without an access token"));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        // With no activity answering this action, this throws, where the SDK falls back to its own
        // login screen.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut()
    {
        currentToken = null;
    }
}
