/*
 * Short-lived activity that turns its "msg" intent extra into a system notification and then
 * closes itself. The notification shows the message as both ticker and text, vibrates, and clears
 * when tapped. Tapping it opens the player activity in a new task. Without the extra, the activity
 * finishes at once and posts nothing.
 */
package com.seltebex.texaspoker;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class PushNotification extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String msgNotice = intent.getStringExtra("msg");
		if(msgNotice == null)
		{
			finish();
			return;
		}
		
		Notification noti = new Notification();
		noti.icon = R.drawable.app_icon;
		noti.defaults = Notification.DEFAULT_VIBRATE;
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.tickerText = msgNotice;
		
		Intent i = new Intent(UnityPlayer.currentActivity, UnityPlayerActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, i, 0);
		noti.contentIntent = pendingIntent;
		
		noti.setLatestEventInfo(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getString(com.google.android.gms.R.color.com_facebook_usersettingsfragment_connected_text_color), msgNotice, pendingIntent);
		NotificationManager mgr = (NotificationManager)UnityPlayer.currentActivity.getSystemService(NOTIFICATION_SERVICE);
		// The id is always 0, so each new notice replaces the previous one instead of stacking.
		mgr.notify(0, noti);
		
		finish();
	}
}
