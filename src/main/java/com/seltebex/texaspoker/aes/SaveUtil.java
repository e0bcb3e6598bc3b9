/*
 * Stores and loads one string, the checksummed encrypted ID record, in two places: a private
 * SharedPreferences file under the key UniqueIdAES, and a file on external storage. The public
 * save and get methods are thin wrappers. readFile and writeFile both build their path from
 * getFilePath and getFileName, so getSdcardValue reads back what saveSdcardUUID wrote. External
 * storage is used only when it is mounted, and I/O errors are printed rather than thrown.
 */
package com.seltebex.texaspoker.aes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SaveUtil 
{
	/**
	 * 从SharedPreferences中取出uuid
	 * 
	 * @return
	 * 		UUID值，有可能为null
	 */
	public static String getSharedPreferencesUUID(Context context)
	{
		// UUIDUtils uses the same preference file and key, so records it saves are also read here.
		SharedPreferences sp = context.getSharedPreferences("UniqueId", Context.MODE_PRIVATE);
		String uuidAES = sp.getString("UniqueIdAES", null);
		return uuidAES;
	}
	
	public static String getSdcardValue(Context context)
	{
		// Returns an empty string, not null, when storage is unmounted, the file is absent or
		// reading fails.
		String uuidAES = readFile(context);
		return uuidAES;
	}
	
	/**
	 * 将uuid存入到SharedPreferences中
	 * 
	 * @param context
	 * @param value : 不可为null或者""
	 * 		加密存入json对象，是uuid保存格式
	 */
	public static void saveSharedPreferencesUUID(Context context, String value)
	{
		SharedPreferences sp = context.getSharedPreferences("UniqueId", Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk before the method returns; its
		// boolean result is ignored.
		sp.edit().putString("UniqueIdAES", value).commit();
	}
	
	public static void saveSdcardUUID(Context context, String value)
	{
		writeFile(context, value);
	}
	
	/**
	 * @param context
	 * @return 内容
	 */
	private static String readFile(Context context)
	{
		String value = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		try
		{
			if (sdCardExist)
			{
				String filePath = getFilePath(context);
				String fileName = getFileName();
				
				File file = new File(filePath, fileName);
				if (file.exists())
				{
					FileInputStream fileInputStream = new FileInputStream(file);
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
					StringBuilder sb = new StringBuilder();
					String line;
					try
					{
						// readLine drops line terminators, so a multi-line file comes back joined
						// into one line with no separators.
						while ((line = bufferedReader.readLine()) != null)
						{
							sb.append(line);
						}
					}
					finally
					{
						// Closing the reader in finally also closes the wrapped FileInputStream,
						// even if readLine throws.
						bufferedReader.close();
					}
					value = sb.toString();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * @param context
	 * @return 文件路径
	 */
	private static String getFilePath(Context context)
	{
		String filePath = null;
		
		try
		{
			String packageName = context.getPackageName();
			// The path is the external root, then a dot-prefixed directory, then the package name,
			// so each package gets its own directory; the method returns null if resolving the
			// canonical path throws.
			filePath = new StringBuilder(Environment.getExternalStorageDirectory().getCanonicalPath()).append("/.").
					append("artrix").append("/").append(packageName).toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return filePath;
	}
	
	/**
	 * @return 文件名
	 */
	private static String getFileName()
	{
		// Hashing a constant gives the same name on every call, so reads and writes always meet at
		// one file.
		String fileName = MD5Util.getMD5Str("uuid");
		return fileName;
	}
	
	/**
	 * @param context
	 * @param content 写入内容
	 */
	private static void writeFile(Context context, String content)
	{
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		try
		{
			if (sdCardExist)
			{
				String filePath = getFilePath(context);
				String fileName = getFileName();
				
				File dir = new File(filePath);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				
				File file = new File(filePath, fileName);
				if (!file.exists())
				{
					file.createNewFile();
				}
				
				// This stream truncates an existing file, so each save replaces the previous
				// record; getBytes uses the platform default charset.
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try
				{
					fileOutputStream.write(content.getBytes());
				}
				finally
				{
					fileOutputStream.close();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
