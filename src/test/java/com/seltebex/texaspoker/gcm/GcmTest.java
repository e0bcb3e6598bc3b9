/*
 * Drives a GCM push through the app. push sends the c2dm RECEIVE broadcast with the payload under
 * GCM_JSON_TEXAS and idles the main looper so the receiver runs. It then builds and runs the
 * GcmIntentService that the receiver started. The tests read back what the NotificationManager
 * holds.
 */
package com.seltebex.texaspoker.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager mgr = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	
	/** The c2dm broadcast as the system hands it over, then the service that the receiver starts. */
	private void push(String texas)
	{
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		intent.putExtra(GcmConstants.GCM_JSON_TEXAS, texas);
		app.sendBroadcast(intent);
		shadowOf(app.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
	}
	
	@Test
	public void pushPostsNotificationThatOpensAppLink()
	{
		String texas = "{\"aps\":{\"alert\":\"The final table starts now\"},\"title\":\"Texas\",\"vtype\":1005}";
		push(texas);
		// Expected under id 1005, with the payload's title and alert as title and text.
		Notification noti = shadowOf(mgr).getNotification(1005);
		assertEquals("Texas", shadowOf(noti).getContentTitle());
		assertEquals("The final table starts now", shadowOf(noti).getContentText());
		Intent tap = shadowOf(noti.contentIntent).getSavedIntent();
		// Tapping sends a VIEW intent to the app-link scheme carrying the whole payload under
		// GCM_INTENT, which the manifest routes to UnityPlayerActivity.
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(Uri.parse("seltebex-texaspoker-applink:"), tap.getData());
		assertEquals(texas, tap.getStringExtra(GcmConstants.GCM_INTENT));
		assertEquals(UnityPlayerActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
	}
	
	@Test
	public void vtypeChoosesNotificationId()
	{
		// vtype 999 and 1000 are expected under ids 3 and 4, and neither replaces the other.
		push("{\"aps\":{\"alert\":\"a\"},\"vtype\":999}");
		push("{\"aps\":{\"alert\":\"b\"},\"vtype\":1000}");
		assertEquals("a", shadowOf(shadowOf(mgr).getNotification(3)).getContentText());
		assertEquals("b", shadowOf(shadowOf(mgr).getNotification(4)).getContentText());
		assertEquals(2, shadowOf(mgr).size());
	}
	
	@Test
	public void emptyOrBadPayloadPostsNothing()
	{
		// An empty payload, text that is not JSON and a payload without aps each post nothing, and
		// none of them makes the service run throw.
		push("");
		push("{not json");
		push("{\"title\":\"Texas\",\"vtype\":1005}");
		assertEquals(0, shadowOf(mgr).size());
	}
}
