/*
 * Starts UnityPlayerNativeActivity as soon as it is created and does nothing else; restartActivity
 * in CheckNavgation launches it to bring the Unity player back.
 */
package com.example.test1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class Empty extends Activity 
{
	@Override  
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );  
		Intent intent = new Intent(this, UnityPlayerNativeActivity.class);  
		startActivity(intent);
	}
	
}
