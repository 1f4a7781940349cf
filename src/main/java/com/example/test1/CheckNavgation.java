/*
 * Static helpers for the Unity side, each reaching Android through UnityPlayer.currentActivity,
 * which must be set before any of them runs. One treats the device as having an on-screen
 * navigation bar when it has neither a hardware menu key nor a back key. Two relaunch the game:
 * one starts Empty, which starts the Unity player activity, and the other schedules the launcher
 * intent with AlarmManager and then kills the process. The rest wrap StorageManager to report the
 * OBB directory and to mount, locate and query OBB files.
 */
package com.example.test1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.unity3d.player.UnityPlayer;

public class CheckNavgation extends Activity 
{

  /**
   * A device with either hardware key yields false, so only a device with neither key is assumed
   * to draw its own navigation bar.
   */
  @SuppressLint("NewApi")
  public static boolean checkDeviceHasNavigationBar(Context mcontext){
	    boolean hasMenuKey = ViewConfiguration.get(mcontext).hasPermanentMenuKey();
	    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

	    return !hasMenuKey && !hasBackKey;
  }
  
  
  /**
   * The current activity is not finished; Empty is started on top of it and in turn starts
   * UnityPlayerNativeActivity.
   */
  public static void restartActivity(){
	  Activity activity = UnityPlayer.currentActivity;  
	  Intent i = new Intent( activity, Empty.class );
	  activity.startActivity( i ); // 重启这个Activity 
	}

  
  public static void restartApplication() { 
	   Activity activity = UnityPlayer.currentActivity;  
	   Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
	   PendingIntent restartIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	   // RTC follows wall-clock time and, unlike RTC_WAKEUP, does not wake a sleeping device; the
	   // alarm is registered before killProcess because nothing after that call runs.
	   AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE); 
	   // 200毫秒后重启应用
	   mgr.set(AlarmManager.RTC, System.currentTimeMillis()+200, restartIntent); 
	   activity.finish(); 
	   android.os.Process.killProcess(android.os.Process.myPid());
	  }
  

  
  public static String UnityGetObbPath(){
	Activity activity = UnityPlayer.currentActivity;
	String obbPath = activity.getObbDir().getPath();
	return obbPath;
	
  }
  
  
  
  
  
  
  public static String UnityGetAbsoluteObbPath(){
	Activity activity = UnityPlayer.currentActivity;
	String absobbPath = activity.getObbDir().getAbsolutePath();
	return absobbPath;
	
  }
  
  
  /**
   * Returns where the system mounted the OBB at rawPath, or null when it is not mounted.
   */
  public static String UnityGetMountedPath(String rawPath){
	StorageManager storageManager = (StorageManager) UnityPlayer.currentActivity.getSystemService(Context.STORAGE_SERVICE);
	String mountedObbPath = storageManager.getMountedObbPath(rawPath);
	return mountedObbPath;
	}
  
  /**
   * mountObb only queues the request, so the returned boolean says whether it was queued, not
   * whether it was mounted; the real outcome reaches the listener later and is only logged. The
   * null key means no decryption key is supplied.
   */
  public static boolean UnityMountObb(String rawPath){
	StorageManager storageManager = (StorageManager) UnityPlayer.currentActivity.getSystemService(Context.STORAGE_SERVICE);
	boolean isAddToQueue = storageManager.mountObb(rawPath, null, new OnObbStateChangeListener() {
		@Override
		public void onObbStateChange(String path, int state) {
			super.onObbStateChange(path, state);
			switch (state){
			case OnObbStateChangeListener.MOUNTED:
				Log.v("Unity", "The OBB container is now mounted and ready for use"); 
				break;
			case OnObbStateChangeListener.UNMOUNTED:
				Log.v("Unity", "The OBB container is now unmounted and not usable.");
				break;
			case OnObbStateChangeListener.ERROR_ALREADY_MOUNTED:
				Log.v("Unity", "The OBB has already been mounted");
				// falls through
			case OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT:
				Log.v("Unity", "The OBB could not be mounted by the system");
				break;
			case OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT:
				Log.v("Unity", "The OBB could not be unmounted");
				break;
			case OnObbStateChangeListener.ERROR_NOT_MOUNTED:
				Log.v("Unity", "A call was made to unmount the OBB when it was not mounted");
				break;
			case OnObbStateChangeListener.ERROR_PERMISSION_DENIED:
				Log.v("Unity", "The current application does not have permission to use this OBB");
				break;
			case OnObbStateChangeListener.ERROR_INTERNAL:
				Log.v("Unity", "There was an internal system error encountered while trying to mount the OBB");
				break;
			}
		}
		});
	return isAddToQueue;
	}
  
  
  /**
   * Lets callers check afterwards whether a mount queued by UnityMountObb has completed.
   */
  public static boolean isUnityPathMount(String rawPath){
	StorageManager storageManager = (StorageManager) UnityPlayer.currentActivity.getSystemService(Context.STORAGE_SERVICE);
	return storageManager.isObbMounted(rawPath);
	}
}
