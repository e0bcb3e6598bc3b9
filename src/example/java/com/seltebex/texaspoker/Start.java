/*
 * Runs one plugin call in a Robolectric runtime from the command line and prints what it caused.
 * JUnitCore passes no arguments to a test, so main packs them into the start.call property and
 * runs only start. start unpacks them, dispatches the call, plays the system for any activity the
 * call launched, waits out pending purchases, then prints notifications and UnityPlayer.messages.
 * The exit status is 0 only when start passed.
 */
package com.seltebex.texaspoker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.seltebex.texaspoker.gcm.GcmConstants;
import com.seltebex.texaspoker.gcm.GcmIntentService;
import com.seltebex.texaspoker.purchase.UnityPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The README's start, not a test: it plays Unity's part and no more, under Robolectric. It starts
 * the stand-in UnityPlayerActivity, makes the one call named on the command line and prints what
 * came back. Calls: any ToolsPlugin method with its String arguments, "verifyPurchases URL OBJ"
 * (UnityPlugin's purchase start) or "push TEXAS_JSON" (the c2dm broadcast of a GCM push).
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args)
	{
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Joined with newlines and split again in start, so an argument holding a newline arrives
		// as two. With no arguments the call name is empty, getMethod finds nothing and the run
		// exits with 1.
		System.setProperty("start.call", String.join("\n", args));
		Result result = new JUnitCore().run(Request.method(Start.class, "start"));
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
	
	/**
	 * Runs the tasks now due on the main looper; queued broadcasts and HttpComm's answers wait
	 * there until this is called.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void start() throws Exception
	{
		String[] args = System.getProperty("start.call").split("\n");
		String call = args[0];
		String[] params = Arrays.copyOfRange(args, 1, args.length);
		Application app = RuntimeEnvironment.getApplication();
		Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		
		if (call.equals("push"))
		{
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
			app.sendBroadcast(push.putExtra(GcmConstants.GCM_JSON_TEXAS, params[0]));
			idle();
			// Robolectric records a started service without running it, so the intent is built
			// into a GcmIntentService here and handleIntent runs it on this thread.
			Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		}
		else if (call.equals("verifyPurchases"))
		{
			UnityPlugin.instance().verifyPurchases(params[0], params[1]);
			System.out.println("pending purchases posted: " + UnityPlugin.instance().getmPurchases().size());
		}
		else
		{
			Class<?>[] types = new Class<?>[params.length];
			// Every parameter is typed String, so only a public ToolsPlugin method taking exactly
			// params.length Strings matches: "GetAndroidId" finds GetAndroidId(), and
			// "AndroidNotice Hi" finds AndroidNotice(String).
			Arrays.fill(types, String.class);
			Object returned = ToolsPlugin.class.getMethod(call, types).invoke(ToolsPlugin.Instance(), (Object[]) params);
			System.out.println("returned: " + returned);
		}
		
		// The system's part for the activity that the call started.
		Intent started = shadowOf(unity).getNextStartedActivity();
		// getNextStartedActivity removes one recorded intent, so only the first activity the call
		// started is handled.
		if (started != null)
		{
			System.out.println("activity started: " + started + " " + toText(started.getExtras()));
			String component = started.getComponent() == null ? "" : started.getComponent().getClassName();
			if (component.equals(PushNotification.class.getName()))
			{
				Robolectric.buildActivity(PushNotification.class, started).setup();
			}
			else if (component.equals(SelectPhoto.class.getName()))
			{
				SelectPhoto select = Robolectric.buildActivity(SelectPhoto.class, started).setup().get();
				Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
				System.out.println("picker asked for: " + pick);
				File picked = File.createTempFile("picked", ".png");
				FileOutputStream out = new FileOutputStream(picked);
				out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
				out.close();
				// RESULT_OK with the file's Uri makes SelectPhoto copy it to its path extra;
				// params[1] is that path because SelectPhoto's second argument is the target.
				shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
				System.out.println("picked " + picked + ", saved " + new File(params[1]).length() + " bytes at " + params[1]);
			}
		}
		
		// HttpComm answers on the main looper.
		for (long end = System.currentTimeMillis() + 5000; !UnityPlugin.instance().getmPurchases().isEmpty() && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
			idle();
		}
		
		NotificationManager mgr = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : mgr.getActiveNotifications())
		{
			Notification noti = posted.getNotification();
			System.out.println("notification " + posted.getId() + ": title=" + noti.extras.get(Notification.EXTRA_TITLE) + " text="
					+ noti.extras.get(Notification.EXTRA_TEXT) + " tap=" + shadowOf(noti.contentIntent).getSavedIntent() + " "
					+ toText(shadowOf(noti.contentIntent).getSavedIntent().getExtras()));
		}
		for (String[] message : UnityPlayer.messages)
		{
			System.out.println("UnitySendMessage(" + String.join(", ", message) + ")");
		}
	}
	
	/**
	 * Gives "{}" for a null bundle, else each key=value followed by "; " in keySet order, e.g.
	 * "{sms_body=Join my table; }".
	 */
	private static String toText(Bundle bundle)
	{
		if (bundle == null)
			return "{}";
		StringBuilder text = new StringBuilder("{");
		for (String key : bundle.keySet())
			text.append(key).append('=').append(bundle.get(key)).append("; ");
		return text.append('}').toString();
	}
}
