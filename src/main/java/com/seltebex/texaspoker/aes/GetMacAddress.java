/*
 * Reads the MAC address of the current Wi-Fi connection from the application context's
 * WifiManager, giving null when there is no connection info.
 */
package com.seltebex.texaspoker.aes;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class GetMacAddress
{
	/**
	 * @return Wi-Fi的MAC地址，以':'分隔，可能为null
	 */
	public static String getMacAddress(Context context)
	{
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}
