// Stand-in for Google sign-in through Play services: the sign-in screen is started for a result,
// and the account comes back in the extras of its answer.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Signs in through a Play services screen started for a result, reading the account from its
 * answer's extras.
 */
public final class Auth
{
    /** The sign-in screen's answer: the signed-in account. */
    public static final String EXTRA_ID = "google.id";
    public static final String EXTRA_EMAIL = "google.email";
    public static final String EXTRA_DISPLAY_NAME = "google.display_name";
    public static final String EXTRA_PHOTO_URL = "google.photo_url";
    public static final String EXTRA_ID_TOKEN = "google.id_token";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi
    {
        public Intent getSignInIntent(GoogleApiClient client)
        {
            return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data)
        {
            if (data == null || data.getStringExtra(EXTRA_ID) == null) {
                return new GoogleSignInResult(null, new Status("CANCELED"));
            }
            String photo = data.getStringExtra(EXTRA_PHOTO_URL);
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                    data.getStringExtra(EXTRA_DISPLAY_NAME), photo == null ? null : Uri.parse(photo), data.getStringExtra(EXTRA_ID_TOKEN));
            return new GoogleSignInResult(account, new Status("SUCCESS"));
        }

        /**
         * Unlike Play services, nothing is signed out: success is reported at once.
         */
        public SignOutResult signOut(GoogleApiClient client)
        {
            return new SignOutResult();
        }
    }

    public static final class SignOutResult
    {
        public void setResultCallback(ResultCallback<Status> callback)
        {
            callback.onResult(new Status("SUCCESS"));
        }
    }
}
