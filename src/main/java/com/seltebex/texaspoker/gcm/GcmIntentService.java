package com.seltebex.texaspoker.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.facebook.android.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.seltebex.texaspoker.CommonTools;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	public static final String TAG = "UnityPlugin";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (extras != null && !extras.isEmpty()) { // has effect of
													// unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// parse json message
				parseMsg(extras.getString(GcmConstants.GCM_JSON_TEXAS));

				// The payload is parsed before it is logged, so a failed parse still logs it.
				CommonTools.logDebug(TAG,
						"onHandleIntent:"
								+ extras.getString(GcmConstants.GCM_JSON_TEXAS));
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String title, String msg, String bundle,
			int vtype) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		CommonTools.logDebug(TAG, "getPackageName(): " + getPackageName());
		Intent intent_app = new Intent();
		intent_app.setPackage(getPackageName());
		intent_app.setAction(Intent.ACTION_VIEW);
		intent_app.setData(Uri.parse("seltebex-texaspoker-applink:"));
		// The raw JSON payload travels to the launched activity under the "gcm" extra.
		intent_app.putExtra(GcmConstants.GCM_INTENT, bundle);

		// The vtype is the request code, so FLAG_CANCEL_CURRENT replaces only the PendingIntent
		// of a push with the same vtype and each notification keeps its own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, vtype,
				intent_app, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.app_icon).setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setAutoCancel(true).setContentText(msg);

		mBuilder.setContentIntent(contentIntent);

		// Below 1000 all share id 3, so a newer one replaces the older; 1000 uses id 4; above 1000
		// the vtype is the id, e.g. 1005 -> 1005.
		int nid = vtype;

		if (vtype < 1000)
			nid = 3;
		else if (vtype == 1000)
			nid = 4;

		mNotificationManager.notify(nid, mBuilder.build());
	}

	/**
	 * 解析推送消息
	 * 
	 * @param msg
	 */
	private void parseMsg(String msg) {
		// A null or empty payload posts no notification.
		if (TextUtils.isEmpty(msg))
			return;

		CommonTools.logDebug(TAG, "parseMsg:" + msg);
		try {
			JSONObject jsonTexas = new JSONObject(msg);
			String content = jsonTexas
					.getJSONObject(GcmConstants.GCM_JSON_APS).optString(
							GcmConstants.GCM_JSON_ALERT);
			String title = jsonTexas.optString(GcmConstants.GCM_JSON_TITLE);
			// optInt gives 0 when vtype is absent, which maps to id 3.
			int vtype = jsonTexas.optInt(GcmConstants.GCM_JSON_VIEWTYPE);

			// show push nofication
			sendNotification(title, content, msg, vtype);
		} catch (JSONException e) {
			// Malformed JSON, or a payload without aps, is dropped; onHandleIntent still
			// releases the wake lock.
			e.printStackTrace();
		}
	}
}
