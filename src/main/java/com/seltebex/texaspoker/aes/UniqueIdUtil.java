/*
 * Reads the device identifiers used by the ID classes: the IMEI from TelephonyManager, the MAC
 * from GetMacAddress and the Android ID from secure settings. Empty or listed placeholder values
 * become null. getUUID tries them in that order and returns the first one present, prefixed with
 * android, or null when all three are absent.
 */
package com.seltebex.texaspoker.aes;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class UniqueIdUtil
{

	/**
	 * 获取手机的IMEI
	 * 
	 * @param context
	 * @return imei, 可能为null
	 */
	public static String getDeviceId(Context context)
	{
		String deviceId = null;
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
		// 排除假的手机串号
		if (TextUtils.isEmpty(deviceId) || "000000000000000".equals(deviceId))
		{
			deviceId = null;
		}
		
		return deviceId;
	}

	/**
	 * 获取手机的MAC(Media Access Control)地址
	 * 
	 * @param context
	 * @return mac, 可能为null
	 */
	public static String getMacAdress(Context context)
	{
		String macAddress = null;
		
		macAddress = GetMacAddress.getMacAddress(context);
		
		if (!TextUtils.isEmpty(macAddress))
		{
			// Colons become dashes, so aa:bb:cc becomes aa-bb-cc, the form stored under mac and
			// compared after the android prefix.
			macAddress = macAddress.replace(':', '-');
		}
		else
		{
			macAddress = null;
		}
		
		return macAddress;
	}
	
	/**
	 * 手机识别码（ANDROID_ID）
	 * 
	 * @param context
	 * @return androidId, 可能为null
	 */
	public static String getAndroidId(Context context)
	{
		String androidId = null;
		
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// 排除假的AndroidId
		if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId) || "0000000000000000".equals(androidId))
		{
			// A null here makes getUUID fall through and makes UUIDUtilsNew use a random UUID.
			androidId = null;
		}
		
		return androidId;
	}
	
	/**
	 * 获取一个UUID
	 * @return uuid
	 */
	public static String getRandomUUID()
	{
		// Each call returns a new random version 4 value; nothing is cached.
		return UUID.randomUUID().toString();
	}
	

	/**
	 * 获取一个手机的单一标识符
	 * 
	 * @param context : 上下文
	 * @return 手机识别码，可能为null
	 */
	public static String getUUID(Context context)
	{
		String uuid = null;

		// For example, with no IMEI and a MAC of 12-34 the result is android12-34, and UUIDUtils
		// later strips those 7 prefix characters to compare.
		uuid = getDeviceId(context);

		if (!TextUtils.isEmpty(uuid))
		{
			uuid = new StringBuilder("android").append(uuid).toString();
			
			return uuid;
		}

		uuid = getMacAdress(context);

		if (!TextUtils.isEmpty(uuid))
		{
			uuid = new StringBuilder("android").append(uuid).toString();

			return uuid;
		}

		uuid = getAndroidId(context);

		if (!TextUtils.isEmpty(uuid))
		{
			uuid = new StringBuilder("android").append(uuid).toString();

			return uuid;
		}
		
		// Reached only when all three identifiers are absent, so this returns null.
		return uuid;
	}
}
