/*
 * Tells the server, on a background thread, that the news item shown in a NewsDialog was opened,
 * then logs whether that call succeeded.
 */
package com.belrorio.login;

import android.os.AsyncTask;
import android.util.Log;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class NewsClickTask extends AsyncTask<Object, Void, Return>{
	final NewsDialog activity;
	NewsClickTask(NewsDialog activity){
		this.activity = activity;
	}
protected void onPreExecute() {
	super.onPreExecute();
	Log.v(activity.TAG, "Perform News Click -- async");	
    }
protected Return doInBackground(Object...params){
		// Runs off the main thread and reads the stored session ID and the dialog's NewsId, so
		// NewsId must be set before execute() is called.
		return  PokitPalApi.doNewsClick(activity, SharedPrefMgr.getString(activity,"sessionID"), activity.NewsId);
	}
	protected void onPostExecute(Return res){
		if(res.getStatus()){
			Log.v(activity.TAG,"success on doNewsClick ");
		}else{
			Log.v(activity.TAG,"Else doNewsClick ");
		}
	}
}
