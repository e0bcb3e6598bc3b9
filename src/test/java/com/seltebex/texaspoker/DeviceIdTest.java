/*
 * Pins down how device ids are derived and saved. setDevice fakes IMEI, Wi-Fi MAC and ANDROID_ID
 * through Robolectric shadows. stored() checks the value in the UniqueId preferences before
 * decrypting its JSON; that value is 32 hex characters of MD5 followed by the AES text they hash.
 * External storage is mounted in startUnity, so a saved id can also be read back after the
 * preferences are cleared.
 */
package com.seltebex.texaspoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.seltebex.texaspoker.aes.AESUtil;
import com.seltebex.texaspoker.aes.MD5Util;
import com.seltebex.texaspoker.aes.UUIDUtils;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest
{
	private Activity unity;
	private SharedPreferences prefs;
	
	@Before
	public void startUnity()
	{
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		prefs = unity.getSharedPreferences("UniqueId", Context.MODE_PRIVATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
	
	private void setDevice(String imei, String mac, String androidId)
	{
		shadowOf((TelephonyManager) unity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) unity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		Settings.Secure.putString(unity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}
	
	private JSONObject stored() throws Exception
	{
		String value = prefs.getString("UniqueIdAES", null);
		assertEquals(MD5Util.getMD5Str(value.substring(32)), value.substring(0, 32));
		return new JSONObject(AESUtil.decrypt(value.substring(32)));
	}
	
	@Test
	public void getUUIDIsNameBasedOnAndroidIdAndRandomWithoutOne() throws Exception
	{
		// With only an ANDROID_ID, GetUUID is expected to give the name-based UUID of "android"
		// plus that id.
		setDevice(null, null, "1a2b3c4d5e6f7788");
		String expected = UUID.nameUUIDFromBytes("android1a2b3c4d5e6f7788".getBytes("UTF-8")).toString();
		assertEquals(expected, ToolsPlugin.Instance().GetUUID());
		
		// Without one, each call gives a fresh random UUID: it survives a parse unchanged, and two
		// calls differ.
		setDevice(null, null, null);
		String random = ToolsPlugin.Instance().GetUUID();
		assertEquals(random, UUID.fromString(random).toString());
		assertNotEquals(random, ToolsPlugin.Instance().GetUUID());
	}
	
	@Test
	public void savedIdComesBackFromPrefsThenFileElseDeviceId() throws Exception
	{
		setDevice("356938035643809", "aa:bb:cc:dd:ee:ff", "1a2b3c4d5e6f7788");
		String uuid = ToolsPlugin.Instance().GetUUID();
		ToolsPlugin.Instance().SaveUUID();
		assertEquals(uuid, stored().getString("uuid"));
		assertEquals(uuid, ToolsPlugin.Instance().GetCheckUUID());
		
		String saved = prefs.getString("UniqueIdAES", null);
		// With prefs cleared, the same uuid still comes back, read from the copy on mounted
		// storage.
		prefs.edit().clear().commit();
		assertEquals(uuid, ToolsPlugin.Instance().GetCheckUUID());
		
		// Changing the first hash character makes the stored value fail its MD5 pairing, and the
		// expected answer becomes "android" plus the IMEI instead of the saved uuid.
		prefs.edit().putString("UniqueIdAES", "0" + saved.substring(1)).commit();
		assertEquals("android356938035643809", ToolsPlugin.Instance().GetCheckUUID());
		// Without an IMEI the MAC is used, with its colons turned into hyphens.
		setDevice(null, "aa:bb:cc:dd:ee:ff", "1a2b3c4d5e6f7788");
		assertEquals("androidaa-bb-cc-dd-ee-ff", ToolsPlugin.Instance().GetCheckUUID());
		
		prefs.edit().clear().commit();
		// With neither prefs nor mounted storage, the id is derived again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("androidaa-bb-cc-dd-ee-ff", ToolsPlugin.Instance().GetCheckUUID());
	}
	
	@Test
	public void legacyIdKeptWhileOneFactorMatchesElseRebuilt() throws Exception
	{
		setDevice("356938035643809", "aa:bb:cc:dd:ee:ff", "1a2b3c4d5e6f7788");
		assertEquals("android356938035643809", UUIDUtils.getUUID(unity));
		
		// Only the IMEI changed while MAC and ANDROID_ID still match, so the old id is kept but
		// the stored imei follows the device.
		setDevice("490154203237518", "aa:bb:cc:dd:ee:ff", "1a2b3c4d5e6f7788");
		assertEquals("android356938035643809", UUIDUtils.getUUID(unity));
		assertEquals("490154203237518", stored().getString("imei"));
		
		// All three changed, so the id is rebuilt from the new IMEI and stored.
		setDevice("011234567890123", "11:22:33:44:55:66", "99aa88bb77cc66dd");
		assertEquals("android011234567890123", UUIDUtils.getUUID(unity));
		assertEquals("android011234567890123", stored().getString("uuid"));
	}
}
