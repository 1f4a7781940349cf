/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.garvitia.android.COT;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.garvitia.android.COT.permission.C2D_MESSAGE";
    }
}
