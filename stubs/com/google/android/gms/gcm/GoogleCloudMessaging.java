/*
 * Stand-in for the Google Cloud Messaging client, which no registry here serves: only what
 * GcmIntentService calls. The type is read from the intent that the push brought.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	
	private static GoogleCloudMessaging instance;
	
	/**
	 * The context is ignored here, unlike Google's client, which keeps it for later calls.
	 */
	public static synchronized GoogleCloudMessaging getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}
	
	/** A push that names no type is a plain message. */
	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
