/*
 * Records a click on a news item's link with the server in the background, then opens that link in
 * an external viewer. It reads NewsId and urlToRedirect from the NewsDialog, so onClick must set
 * urlToRedirect before calling execute().
 */
package com.belrorio.login;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class NewsLinkClickTask extends AsyncTask<Object, Void, Return>{
	final NewsDialog activity;
	NewsLinkClickTask(NewsDialog activity){
		this.activity = activity;
	}
protected void onPreExecute() {
	super.onPreExecute();
	Log.v(activity.TAG, "Perform News Link Click -- async");
	

    }
protected Return doInBackground(Object...params){
		return  PokitPalApi.doNewsLinkClick(activity, 
												SharedPrefMgr.getString(activity,"sessionID"), 
												activity.NewsId, activity.urlToRedirect);
	}
protected void onPostExecute(Return res){
	if(res.getStatus()){
		Log.v(activity.TAG,"success on doNewsLinkClick ");
			
	}else{
		Log.v(activity.TAG,"Else doNewsLinkClick ");
	}

	// open to browser here
	
	Log.i(activity.TAG,"opening the link in the browser");
	// The link opens whether or not the server call succeeded. A failure to parse the URI or start
	// the viewer, such as when no app handles the URI, is caught and logged.
	Intent urlNewsLink = new Intent(Intent.ACTION_VIEW);
	try{
		urlNewsLink.setData(Uri.parse(activity.urlToRedirect));
		activity.startActivity(urlNewsLink);
		activity.overridePendingTransition(R.anim.slide_up_in, 0);
	}catch(Exception e){
		Log.e(activity.TAG, "Error in parsing to urlNewsLink here = "+e.getMessage());
	}
	
	


}
}
