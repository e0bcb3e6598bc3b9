/*
 * Produces a name-based UUID for the device and stores it, encrypted and checksummed in the same
 * layout as UUIDUtils, in both SharedPreferences and an external-storage file through SaveUtil.
 * saveUUID wraps a freshly computed getUUID value in a single-key map, encrypts it and writes both
 * copies. getCheckUUID reads back the preference copy first, then the file copy, and falls back to
 * UniqueIdUtil.getUUID when neither holds a record; it never writes.
 */
package com.seltebex.texaspoker.aes;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

public class UUIDUtilsNew
{
	
	/**
	 * 將對象轉換成json字符串
	 * 
	 * @param context
	 *            : 上下文
	 * @param obj
	 *            : 對象
	 * @return 轉換的json字符串，有可能為null
	 */
	private static String getJson(Context context, HashMap<String, String> obj)
	{
		return JsonUtil.createJson(obj);
	}
	
	/**
	 * 將對象轉換成json字符串
	 * 
	 * @param context
	 *            : 上下文
	 * @return 轉換的json字符串，有可能為null
	 */
	private static String getJson(Context context)
	{
		String json = null;
		
		HashMap<String, String> map = new HashMap<String, String>();
		// The map holds only uuid, while UUIDUtils also stores the hardware factors.
		String uuid = getUUID(context);
		if (!TextUtils.isEmpty(uuid))
			map.put("uuid", uuid);
		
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
	 * @param context : 上下文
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
		md5Json = new StringBuilder(md5Str).append(aesJson).toString();
		return md5Json;
	}
	
	/**
	 * 获取当前uuid，并保存
	 * 
	 * @param context
	 * 			: 上下文
	 */
	public static void saveUUID(Context context)
	{
		saveUUID(context, getJson(context));
	}
	
	/**
	 * 将uuid按照格式加密保存
	 * 
	 * @param context
	 *            : 上下文
	 * @param json != null
	 */
	private static void saveUUID(Context context, String json)
	{
		String aesJson = getMd5Json(context, json);
		
		SaveUtil.saveSharedPreferencesUUID(context, aesJson);
		// Both copies receive the same string, so either one can be read back by parseUUID.
		SaveUtil.saveSdcardUUID(context, aesJson);
	}
	
	/**
	 * 解析加密的uuid，校验Md5後解密並取出uuid
	 * 
	 * @param context
	 * 			: 上下文
	 * @param uuidJson
	 *            : 由saveUUID(context, json)加密的字符串
	 * @return uuid，有可能為null
	 */
	private static String parseUUID(Context context, String uuidJson)
	{
		String uuid = null;
		
		// Expects the getMd5Json layout of a 32-character checksum followed by the ciphertext; a
		// mismatch leaves uuid null.
		String uuidMd5 = uuidJson.substring(0, 32);
		
		String uuidAES = uuidJson.substring(32);
		
		String md5AES = MD5Util.getMD5Str(uuidAES);
		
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
				
				if (map != null && map.containsKey("uuid"))
				{
					uuid = map.get("uuid");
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
	 * @return 不是null
	 */
	public static String getUUID(Context context)
	{
		String uuid = null;
		
		// The Android ID is preferred. When it is missing a random UUID is used, so the result
		// then differs on each call and only a stored copy keeps it stable.
		uuid = UniqueIdUtil.getAndroidId(context);
		
		if (TextUtils.isEmpty(uuid))
		{
			uuid = UniqueIdUtil.getRandomUUID();
		}
		
		uuid = new StringBuilder("android").append(uuid).toString();
		
		// 转换为基于名称的UUID
		try
		{
			// nameUUIDFromBytes builds a version 3 UUID from the MD5 of the bytes, so the same
			// Android ID always maps to the same 36-character string.
			uuid = UUID.nameUUIDFromBytes(uuid.getBytes("UTF-8")).toString();
			uuid = uuid.toLowerCase();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return uuid;
	}
	
	public static String getCheckUUID(Context context)
	{
		String uuid = null;
		String uuidAES = null;
		
		uuidAES = SaveUtil.getSharedPreferencesUUID(context); 
		if (!TextUtils.isEmpty(uuidAES))
		{
			uuid = parseUUID(context, uuidAES);
			// A record that fails the checksum or decryption falls back to a hardware-derived ID
			// of the form android plus IMEI, MAC or Android ID, and nothing is saved.
			if (TextUtils.isEmpty(uuid))
			{
				uuid = UniqueIdUtil.getUUID(context);
			}
			return uuid;
		}
		
		// The file copy is read only when the preference copy is missing or empty, not when it
		// fails to parse.
		uuidAES = SaveUtil.getSdcardValue(context);
		
		if (!TextUtils.isEmpty(uuidAES))
		{
			uuid = parseUUID(context, uuidAES);
			if (TextUtils.isEmpty(uuid))
			{
				uuid = UniqueIdUtil.getUUID(context);
			}
			return uuid;
		}
		
		uuid = UniqueIdUtil.getUUID(context);
		return uuid;
		
	}
}
