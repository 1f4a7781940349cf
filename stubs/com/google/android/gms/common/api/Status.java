// Stand-in for a Play services status.
package com.google.android.gms.common.api;

/**
 * Holds a status code string.
 */
public class Status
{
    private final String statusCode;

    public Status(String statusCode)
    {
        this.statusCode = statusCode;
    }

    @Override
    public String toString()
    {
        return "Status{statusCode=" + statusCode + "}";
    }
}
