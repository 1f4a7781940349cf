// Stand-in for the Unity engine's native player activity.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity
{
}
