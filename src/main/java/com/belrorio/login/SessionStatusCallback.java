/*
 * Forwards each Facebook session status change, with its state and any exception, to the
 * activity's onFBSessionStateChange; the activity is given once in the constructor and used for
 * every later call.
 */
package com.belrorio.login;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {
   final LoginActivity2 activity;

   SessionStatusCallback(LoginActivity2 loginActivity) {

      activity = loginActivity;
   }

   public void call(Session session, SessionState state, Exception exception) {

      activity.onFBSessionStateChange(session, state, exception);

      try {
         final String session_debug = "session = " + session.toString();
         final String state_debug = "state = " + state.toString();
         final String exception_debug = "exception = " + exception.toString();
      } catch (Exception e) {
         final String error_debug = "Error: " + e.toString();
      }
   }
}
