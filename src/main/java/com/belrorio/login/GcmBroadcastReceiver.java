/*
 * Forwards each received broadcast to GCMIntentService3 in this package and starts it under a wake
 * lock, keeping the device awake until that service finishes.
 */
package com.belrorio.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands incoming GCM broadcasts to GCMIntentService3 while holding a wake lock
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	 
	public static final String TAG = "GcmBroadcastReceiver";
 
     @Override
     public void onReceive(Context context, Intent intent) {
    	 ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService3.class.getName());
    	 String abb = "context.getPackageName() = "+context.getPackageName();
    	 abb = "GCMIntentService3.class.getName())"+GCMIntentService3.class.getName();
    	 // setComponent changes the intent in place, so repeating it with the same component keeps
    	 // the same target.
    	 abb = "now what intent am I passing into service here intent.setComponent(comp) = " + intent.setComponent(comp);
    	 abb = "now what intent am I passing into service here = intent.setComponent(comp).getPackage()" + intent.setComponent(comp).getPackage();
    	 // The wake lock is released when onMessage calls completeWakefulIntent in its finally
    	 // block.
    	 startWakefulService(context, (intent.setComponent(comp)));
         setResultCode(Activity.RESULT_OK);
     }
}
