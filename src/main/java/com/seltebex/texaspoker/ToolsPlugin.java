/*
 * Lazily created singleton whose methods all act on the current player activity. It launches
 * activities with intent extras, opens an SMS composer, and returns device identifiers. The "msg"
 * extra set in AndroidNotice is the key PushNotification reads back.
 */
package com.seltebex.texaspoker;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.seltebex.texaspoker.aes.UUIDUtilsNew;
import com.unity3d.player.UnityPlayer;

public class ToolsPlugin
{
	private static ToolsPlugin _instance = null;
	
	public static ToolsPlugin Instance()
	{
		// The check-then-create is not synchronized, so the instance is created on the first call.
		if(_instance == null)
		{
			_instance = new ToolsPlugin();
		}
		
		return _instance;
	}
	
	public void SelectPhoto(String type, String path, String scriptObj)
	{
		Intent intent = new Intent(UnityPlayer.currentActivity, SelectPhoto.class);
		intent.putExtra("type", type);
		intent.putExtra("path", path);
		intent.putExtra("scriptObj", scriptObj);
		UnityPlayer.currentActivity.startActivity(intent);
	}
	
	public void AndroidNotice(String msgNotice)
	{
		Intent intentNotice = new Intent(UnityPlayer.currentActivity, PushNotification.class);
		intentNotice.putExtra("msg", msgNotice);
		UnityPlayer.currentActivity.startActivity(intentNotice);
	}
	
	public void SendSMSTo(String msgSMS)
	{
		// The bare smsto: URI gives no recipient; only the message text is preset through
		// sms_body.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", msgSMS);
		UnityPlayer.currentActivity.startActivity(intent);
	}
	
	public String GetUUID()
	{
		return UUIDUtilsNew.getUUID(UnityPlayer.currentActivity);
	}
	
	public String GetAndroidId()
	{
		String androidId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}
	
	public String GetCheckUUID()
	{
		return UUIDUtilsNew.getCheckUUID(UnityPlayer.currentActivity);
	}
	
	public void SaveUUID()
	{
		UUIDUtilsNew.saveUUID(UnityPlayer.currentActivity);
	}
}
