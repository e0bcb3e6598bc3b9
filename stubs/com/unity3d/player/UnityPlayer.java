/*
 * Stand-in for Unity's player. Unity is the host that loads this plug-in and is not rebuilt here:
 * this keeps the current activity and records what the plug-in sends back to Unity's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;
	
	/** Each UnitySendMessage call as {obj, method, msg}, oldest first. */
	public static final List<String[]> messages = new ArrayList<String[]>();
	
	/**
	 * Only logged and recorded here; Unity calls the named GameObject's method.
	 */
	public static void UnitySendMessage(String obj, String method, String msg)
	{
		Log.i("Unity", obj + "." + method + "(" + msg + ")");
		synchronized (messages)
		{
			messages.add(new String[] { obj, method, msg });
		}
	}
}
