/*
 * Application subclass whose onCreate only runs the superclass implementation.
 */
package com.garvitia.android.COT;

import android.app.Application;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

	}
}
