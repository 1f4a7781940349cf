// Stand-in for Facebook's Graph API: the "me" request answers, on the main thread, with the id and
// name of the token's user; without a token, with an error.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the me answer from the token's own fields.
 */
public class GraphRequest
{
    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
    {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
    {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync()
    {
        // Unlike the SDK, nothing is fetched; posting still delivers the answer later, on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null) {
                callback.onCompleted(null, new GraphResponse(null, new FacebookException("An active access token must be used")));
                return;
            }
            try {
                JSONObject me = new JSONObject().put("id", accessToken.userId).put("name", accessToken.userName);
                callback.onCompleted(me, new GraphResponse(me, null));
            } catch (JSONException e) {
                callback.onCompleted(null, new GraphResponse(null, new FacebookException(e.getMessage())));
            }
        });
    }
}
