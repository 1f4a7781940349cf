// Stand-in for a Facebook access token: the token the login screen answered with, and its user.
package com.facebook;

public class AccessToken
{
    final String token;
    final String userId;
    final String userName;

    public AccessToken(String token, String userId, String userName)
    {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }
}
