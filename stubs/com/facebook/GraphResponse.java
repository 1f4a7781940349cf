// Stand-in for a Graph API response: its object or its error, and the HTTP status it came with.
package com.facebook;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Holds an object or an error, with status 400 when there is an error and 200 otherwise; unlike
 * the SDK's, its connection was never opened and carries only that code.
 */
public class GraphResponse
{
    private final JSONObject object;
    private final FacebookException error;
    private final int status;
    private final HttpURLConnection connection;

    GraphResponse(JSONObject object, FacebookException error)
    {
        this.object = object;
        this.error = error;
        status = error == null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_REQUEST;
        connection = new HttpURLConnection(null) {
            { responseCode = status; }

            @Override
            public void connect()
            {
            }

            @Override
            public void disconnect()
            {
            }

            @Override
            public boolean usingProxy()
            {
                return false;
            }
        };
    }

    public FacebookException getError()
    {
        return error;
    }

    public HttpURLConnection getConnection()
    {
        return connection;
    }

    @Override
    public String toString()
    {
        return "{Response: responseCode: " + status + ", graphObject: " + object + ", error: " + error + "}";
    }
}
