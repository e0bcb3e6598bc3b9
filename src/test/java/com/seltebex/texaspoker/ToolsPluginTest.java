/*
 * Checks ToolsPlugin's bridges with UnityPlayerActivity set up before each test and
 * UnityPlayer.messages emptied, so only the test's own messages count. Robolectric records
 * activities that a call starts without running them. The tests take each intent from the Unity
 * activity's shadow and build that activity with it, as the system would.
 */
package com.seltebex.texaspoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolsPluginTest
{
	private Activity unity;
	
	@Before
	public void startUnity()
	{
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		UnityPlayer.messages.clear();
	}
	
	private Intent nextStarted()
	{
		return shadowOf(unity).getNextStartedActivity();
	}
	
	@Test
	public void getAndroidIdReadsSecureSettings()
	{
		Settings.Secure.putString(unity.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7788");
		assertEquals("1a2b3c4d5e6f7788", ToolsPlugin.Instance().GetAndroidId());
	}
	
	@Test
	public void androidNoticePostsOneNotificationAndNoneForNull()
	{
		NotificationManager mgr = (NotificationManager) unity.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// With a null message PushNotification is still started and run, yet no notification is
		// posted.
		ToolsPlugin.Instance().AndroidNotice(null);
		Robolectric.buildActivity(PushNotification.class, nextStarted()).setup();
		assertEquals(0, shadowOf(mgr).size());
		
		// A text gives exactly one notification, under id 0, with the text as ticker and a tap
		// that opens UnityPlayerActivity.
		ToolsPlugin.Instance().AndroidNotice("Your chips are ready");
		Robolectric.buildActivity(PushNotification.class, nextStarted()).setup();
		Notification noti = shadowOf(mgr).getNotification(0);
		assertEquals(1, shadowOf(mgr).size());
		assertEquals("Your chips are ready", noti.tickerText.toString());
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(noti.contentIntent).getSavedIntent().getComponent().getClassName());
	}
	
	@Test
	public void sendSmsToOpensSmsAppWithBody()
	{
		// The SMS composer opens with no recipient and the text in sms_body.
		ToolsPlugin.Instance().SendSMSTo("Join my table");
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertEquals("Join my table", sms.getStringExtra("sms_body"));
	}
	
	@Test
	public void isApkAvailableOnlyForInstalledPackages()
	{
		// Robolectric's package manager knows the app's own package, so it counts as installed,
		// while an unknown name does not.
		assertTrue(CommonTools.isApkAvailable(unity, unity.getPackageName()));
		assertFalse(CommonTools.isApkAvailable(unity, "com.example.absent"));
	}
	
	@Test
	public void selectPhotoCopiesPickedContentAndTellsUnity() throws Exception
	{
		File picked = File.createTempFile("picked", ".png");
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(picked.toPath(), bytes);
		// The target lies in the app's files directory and is absent until a pick succeeds.
		File target = new File(unity.getFilesDir(), "head.png");
		
		// The arguments are MIME type, target path and the Unity object to tell.
		ToolsPlugin.Instance().SelectPhoto("image/*", target.getPath(), "PhotoLoader");
		SelectPhoto select = Robolectric.buildActivity(SelectPhoto.class, nextStarted()).setup().get();
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		
		// The first request is answered with a cancel and no data.
		shadowOf(select).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(target.exists());
		assertTrue(UnityPlayer.messages.isEmpty());
		
		ToolsPlugin.Instance().SelectPhoto("image/*", target.getPath(), "PhotoLoader");
		select = Robolectric.buildActivity(SelectPhoto.class, nextStarted()).setup().get();
		pick = shadowOf(select).getNextStartedActivityForResult().intent;
		// The second is answered with the file's Uri. The copy must match byte for byte, the
		// activity must be finishing, and the message arrives as object, method, path.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(select.isFinishing());
		assertTrue(Arrays.equals(bytes, Files.readAllBytes(target.toPath())));
		assertEquals(Arrays.asList("PhotoLoader", "OnSelectPhoto", target.getPath()), Arrays.asList(UnityPlayer.messages.get(0)));
	}
}
