/*
 * Keeps a persistent device ID in SharedPreferences as an AES-encrypted, MD5-checksummed JSON map
 * holding the ID and the hardware factors it was derived from. getUUID is the entry point. With
 * nothing stored it derives an ID from UniqueIdUtil and saves it. Otherwise parseUUID verifies and
 * decrypts the record, compares the stored imei, mac and androidid with the current device, and
 * may rewrite the record. Saving runs getJson, getAESJson and getMd5Json in turn; parsing undoes
 * those steps in reverse.
 */
package com.seltebex.texaspoker.aes;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class UUIDUtils {
	
	/**
	 * 将对象转换成json字符串
	 * 
	 * @param context 
	 * @param obj 对象
	 * @return 转换的json字符串，有可能为null
	 */
	private static String getJson(Context context, HashMap<String, String> obj)
	{
		return JsonUtil.createJson(obj);
	}
	
	/**
	 * 将对象转换成json字符串
	 * 
	 * @param context
	 * @return 转换的json字符串，有可能为null
	 */
	private static String getJson(Context context)
	{
		String json = null;
		
		HashMap<String, String> map = new HashMap<String, String>();
		String uuid = UniqueIdUtil.getUUID(context);
		String deviceID = UniqueIdUtil.getDeviceId(context);
		String macAddress = UniqueIdUtil.getMacAdress(context);
		String androidID = UniqueIdUtil.getAndroidId(context);
		
		// Empty factors are left out, so parseUUID never compares keys that were not recorded.
		if (!TextUtils.isEmpty(uuid))
			map.put("uuid", uuid);
		if (!TextUtils.isEmpty(deviceID))
			map.put("imei", deviceID);
		if (!TextUtils.isEmpty(macAddress))
			map.put("mac", macAddress);
		if (!TextUtils.isEmpty(androidID))
			map.put("androidid", androidID);
		
		json = getJson(context, map);
		return json;
	}
	
	/**
	 * 将json字符串加密
	 * 
	 * @param context
	 * @param json
	 * @return 加密的json字符串，有可能为null
	 */
	private static String getAESJson(Context context, String json)
	{
		String aesJson = null;
		// Null or empty JSON yields null without calling the cipher; an encryption exception also
		// yields null.
		if (TextUtils.isEmpty(json))
		{
			return aesJson;
		}
		try
		{
			aesJson = AESUtil.encrypt(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return aesJson;
	}
	
	/**
	 * 将json字符串加密，并在前面加上加密json字符串的Md5值
	 * 
	 * @param context
	 * @param json
	 * @return 加密的json字符串，有可能为null
	 */
	private static String getMd5Json(Context context, String json)
	{
		String md5Json = null;
		String aesJson = getAESJson(context, json);
		if (TextUtils.isEmpty(aesJson))
		{
			return md5Json;
		}
		String md5Str = MD5Util.getMD5Str(aesJson);
		// The record is the checksum followed by the ciphertext; parseUUID splits at index 32 and
		// expects a checksum of exactly that length.
		md5Json = new StringBuilder(md5Str).append(aesJson).toString();
		return md5Json;
	}
	
	/**
	 * 获取当前uuid，并保存
	 * 
	 * @param context
	 */
	private static void saveUUID(Context context)
	{
		saveUUID(context, getJson(context));
	}
	
	/**
	 * 将uuid按照格式加密保存
	 * 
	 * @param context
	 * @param json != null
	 */
	private static void saveUUID(Context context, String json)
	{
		String aesJson = getMd5Json(context, json);
		
		SharedPreferences sp = context.getSharedPreferences("UniqueId", Context.MODE_PRIVATE);
		sp.edit().putString("UniqueIdAES", aesJson).commit();
	}
	
	/**
	 * 分析加密的uuid，只要有一个相同，则原样返回，否则唯一因子只要发生变化，需加密保存返回
	 * 
	 * @param context
	 * @param aesJson
	 * @return uuid，有可能为null
	 */
	private static String parseUUID(Context context, String aesJson)
	{
		String uuid = null;
		
		String uuidMd5 = aesJson.substring(0, 32);
		
		String uuidAES = aesJson.substring(32);
		
		String md5AES = MD5Util.getMD5Str(uuidAES);
		
		// If the checksum does not match the ciphertext, the record is ignored and null is
		// returned, which makes getUUID regenerate and save the ID.
		if (uuidMd5.equals(md5AES))
		{
			try
			{
				String json = AESUtil.decrypt(uuidAES);
				if (TextUtils.isEmpty(json))
				{
					return uuid;
				}
				
				HashMap<String, String> map = JsonUtil.parseJson(json);
				
				String deviceId = UniqueIdUtil.getDeviceId(context);
				String macAdress = UniqueIdUtil.getMacAdress(context);
				String androidId = UniqueIdUtil.getAndroidId(context);
				
				// isFactorMatched: at least one stored factor equals the current value.
				// isFactorChanged: at least one differs, and the map now holds the current value
				// for saving.
				boolean isFactorMatched = false;
				boolean isFactorChanged = false;
				
				if (map != null)
				{
					if (map.containsKey("imei"))
					{
						// A null current value never equals the stored one, so it counts as a
						// change, but the stored entry is kept because empty values are not
						// written back.
						if (map.get("imei").equals(deviceId))
							isFactorMatched = true;
						else
						{
							isFactorChanged = true;
							if (!TextUtils.isEmpty(deviceId))
								map.put("imei", deviceId);
						}
					}
					
					if (map.containsKey("mac"))
					{
						if (map.get("mac").equals(macAdress))
							isFactorMatched = true;
						else
						{
							isFactorChanged = true;
							if (!TextUtils.isEmpty(macAdress))
								map.put("mac", macAdress);
						}
					}
					
					if (map.containsKey("androidid"))
					{
						if (map.get("androidid").equals(androidId))
							isFactorMatched = true;
						else
						{
							isFactorChanged = true;
							if (!TextUtils.isEmpty(androidId))
								map.put("androidid", androidId);
						}
					}
					
					if (map.containsKey("uuid"))
					{
						String temp = map.get("uuid");
						// If any factor still matches, the stored ID is kept. Otherwise it
						// survives only when the text after its 7-character android prefix equals
						// the current IMEI or MAC; for example, androidABC gives ABC. The map,
						// already holding the current factors, is then saved.
						if (isFactorMatched)
							uuid = temp;
						else
						{
							String tempId = temp.substring(7);
							if (tempId.equals(deviceId) || tempId.equals(macAdress))
							{
								uuid = temp;
								
								//更新
								saveUUID(context, getJson(context, map));
							}
						}
					}
					
					//重新设定
					if (isFactorChanged && isFactorMatched)
					{
						saveUUID(context, getJson(context, map));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return uuid;
	}
	
	/**
	 * 获取uuid
	 * 
	 * @param context
	 * @return 有可能为null
	 */
	public static String getUUID(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("UniqueId", Context.MODE_PRIVATE);
		String uuidAES = sp.getString("UniqueIdAES", null);
		String uuid = null;
		// With no stored record the ID comes from the current factors, and saveUUID derives it
		// again inside getJson to store alongside them.
		if (TextUtils.isEmpty(uuidAES))
		{
			uuid = UniqueIdUtil.getUUID(context);
			
			saveUUID(context);
		}
		else
		{
			uuid = parseUUID(context, uuidAES);
			
			// Null results and these two literal IDs are discarded, and a fresh ID is derived and
			// saved over the record.
			if (TextUtils.isEmpty(uuid) || "android02-00-00-00-00-00".equals(uuid) || "android00-00-00-00-00-00".equals(uuid))
			{
				uuid = UniqueIdUtil.getUUID(context);
				
				saveUUID(context);
			}
		}
		return uuid;
	}
}
