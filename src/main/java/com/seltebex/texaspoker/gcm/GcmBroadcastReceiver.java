/*
 * Forwards each incoming GCM broadcast to GcmIntentService in this package, starting it under a
 * wake lock that the service releases with completeWakefulIntent.
 */
package com.seltebex.texaspoker.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
    	
    	ComponentName comp = new ComponentName(context.getPackageName(), 
    			GcmIntentService.class.getName());
    	
        startWakefulService(context, intent.setComponent(comp));
        // This only has an effect on ordered broadcasts, where it reports the broadcast as
        // handled.
        setResultCode(Activity.RESULT_OK);
    }
}
