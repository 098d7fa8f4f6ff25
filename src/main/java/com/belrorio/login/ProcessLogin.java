/*
 * Runs a login request off the UI thread, either with a Facebook user id or with the activity's
 * username and password, each encrypted with AES256Cipher before PokitPalApi sends it.
 * onPreExecute shows a progress dialog held in a static field of LoginActivity2. doInBackground
 * picks the path by whether an argument was passed. onPostExecute closes that dialog, then either
 * hands the result to the activity or, for a failed Facebook login, clears the session or offers
 * registration. The task's flags are read across these steps, and the activity's processLoginTask
 * reference is cleared at the end.
 */
package com.belrorio.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.AES256Cipher;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.LoginXmlData;

class ProcessLogin extends AsyncTask<Object, Void, Return> {
   private static final String TAG = "LoginActivity2.ProcessLogin";
   final LoginActivity2 activity;
   /**
    * Must be set before execute(), because onPreExecute reads it only to pick the progress
    * message.
    */
   public boolean isAutoLogin = false;

   /**
    * Written in doInBackground on the worker thread and read in onPostExecute, which AsyncTask
    * runs after doInBackground returns, so the UI side sees which path was taken.
    */
   private boolean isFbLogin = false;

   ProcessLogin(LoginActivity2 loginActivity2) {

      activity = loginActivity2;

   }

   @Override
   protected void onPreExecute() {

      // clear the cluster prompt bool every time someone restarts the auth
      // flow

      SharedPrefMgr.setBool(activity.getApplicationContext(), "hasClickedClusterPin", false);

      Crittercism.leaveBreadcrumb("pre-execute of processlogin");

      super.onPreExecute();
      String message = null;
      if (isAutoLogin) {
         message = "Automatically logging you in.";
      } else {
         message = "Contacting the server, please wait.";
      }

      // Kept in a static field so onCancelled and onPostExecute can dismiss it; the last two
      // arguments make it indeterminate and not cancelable by the user.
      LoginActivity2.processLoginDialog = ProgressDialog.show(activity, "Authenticating", message, true, false);

   }

   @Override
   protected void onCancelled() {

      super.onCancelled();

      // Any exception from dismissing is swallowed, so cancelling cannot crash on a null or
      // already closed dialog.
      try {
         LoginActivity2.processLoginDialog.dismiss();
      } catch (Exception e) {

      }

   }

   @Override
   protected Return doInBackground(final Object... params) {

      Crittercism.leaveBreadcrumb("doinbackground of processlogin");

      Return loginReturn;

      // params here is either the Facebook user or nothing

      if (params.length > 0) {

         // Any argument at all switches to the Facebook path; only params[0] is used, and it must
         // be a GraphUser or the cast throws.
         isFbLogin = true;
         LoginActivity2.fbUser = (GraphUser) params[0];

         loginReturn = PokitPalApi.doFacebookLogin(activity.getApplicationContext(),
               AES256Cipher.Encrypt(LoginActivity2.fbUser.getId()));

      } else {

         // The activity's uname and pword must already be filled, since both are encrypted and
         // sent as they are.
         loginReturn = PokitPalApi.doLogin(activity.getApplicationContext(),
               AES256Cipher.Encrypt(activity.uname), AES256Cipher.Encrypt(activity.pword));

      }

      return loginReturn;

   }

   @Override
   protected void onPostExecute(final Return loginReturn) {

      super.onPostExecute(loginReturn);

      Crittercism.leaveBreadcrumb("onpostexecute of processlogin");

      // Dismissed before the cancel check, so the progress dialog closes on every path.
      LoginActivity2.processLoginDialog.dismiss();

      if (!isCancelled()) {

         // On success getData must be a LoginXmlData; on failure it is cast to a String message. A
         // failed username and password login gets nothing here beyond the closed dialog.
         if (loginReturn.getStatus()) {

            activity.doSuccessfullLoginAction((LoginXmlData) loginReturn.getData(), isFbLogin);

         } else {

            if (isFbLogin) {

               // Only the exact text "Login Failed!" clears the Facebook token and shows a toast;
               // any other failure text leads to the registration prompt.
               if (((String) loginReturn.getData()).equals("Login Failed!")) {

                  Session.getActiveSession().closeAndClearTokenInformation();
                  Toast.makeText(activity, ((String) loginReturn.getData()), Toast.LENGTH_SHORT)
                        .show();

               } else {

                  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                  // Yes hands off to ProcessLoginRegisterListener, which reaches the activity
                  // through this task; No just closes the dialog, and setCancelable(false) forces
                  // a choice.
                  builder.setMessage("Facebook account not registered, do you want to register?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new ProcessLoginRegisterListener(this))
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {

                           }
                        });
                  final AlertDialog alert = builder.create();

                  alert.show();

               }

            }

         }

      } else {

         onCancelled();

      }

      // Cleared on every path of this method, so the activity no longer holds a finished task.
      activity.processLoginTask = null;

   }

}
