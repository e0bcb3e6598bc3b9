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
    	
        // setComponent changes the incoming intent itself and returns it, so i and intent are the
        // same object.
        Intent i = intent.setComponent(comp);
        
        // Holds a wake lock until GcmIntentService calls completeWakefulIntent on this intent.
        startWakefulService(context, i);
        setResultCode(Activity.RESULT_OK);
    }
}
