/*
 * Facebook status callback for NewsDialog that logs the session, state and exception, then hands
 * the call to the dialog's onFBSessionStateChange.
 */
package com.belrorio.login;

import android.util.Log;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

class NewsSessionStatusCallback implements StatusCallback {
    final NewsDialog activity;
    public NewsSessionStatusCallback(NewsDialog activity) {
        this.activity = activity;
    }
    
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        try{           
        Log.e(activity.TAG, "call: ");
        Log.e(activity.TAG, "session = " + session.toString());
        Log.e(activity.TAG, "state = " + state.toString());
        // A null exception makes toString throw, caught below; the forward still runs because it
        // sits outside the try.
        Log.e(activity.TAG, "exception = " + exception.toString());
        
        }catch(Exception e){
            Log.e(activity.TAG, "Error: " + e.toString());
        }
        activity.onFBSessionStateChange(session, state, exception);
    }
}
