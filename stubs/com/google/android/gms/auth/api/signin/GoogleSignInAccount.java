// Stand-in for a signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Holds the id, email, name, photo link and id token of a signed-in account.
 */
public class GoogleSignInAccount
{
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl, String idToken)
    {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId()
    {
        return id;
    }

    public String getEmail()
    {
        return email;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public Uri getPhotoUrl()
    {
        return photoUrl;
    }

    public String getIdToken()
    {
        return idToken;
    }
}
