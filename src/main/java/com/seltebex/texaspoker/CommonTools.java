/*
 * Two static helpers: one asks the package manager whether a package is installed, and one writes
 * debug log lines only when the compile-time isDebug flag is true.
 */
package com.seltebex.texaspoker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class CommonTools {
	private static final boolean isDebug = false;
	
	/**
	 * Returns true only when getPackageInfo finds the package; a NameNotFoundException is taken to
	 * mean it is not installed.
	 */
	public static boolean isApkAvailable(Context context,String packagename){
		boolean isAvaiable = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo =packageManager.getPackageInfo(packagename, 0);
			
			if (packageInfo != null)
				isAvaiable = true;
			else
				isAvaiable = false;
		} catch (PackageManager.NameNotFoundException e1) {
			isAvaiable = false;
		}
		
		return isAvaiable;
	}
	
	public static void logDebug(String tag,String msg){
		if(isDebug)
			Log.d(tag,msg);
	}
}
