/*
 * Fetches the campus list in the background for the offers flavour and for API URLs containing
 * "base" or "vocation", showing a progress dialog meanwhile. onPostExecute indexes the returned
 * CampusXmlData by campus id and stores that table with Session.setCampusDataSession. It also
 * writes each id into the static RegisterActivity.campus_id, which DoRegister later sends.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.CampusXmlData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class LoadBufferCampus  extends AsyncTask<Object, Void, Return>
{

    final RegisterActivity activity;
	private List<CampusXmlData> cListData = new ArrayList<CampusXmlData>();
	protected ProgressDialog progressDialog;

    LoadBufferCampus(RegisterActivity activity)
    {
    	this.activity = activity;
    }
    
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	
    	// A cancelled task never reaches onPostExecute, so the dialog has to be dismissed here.
    	if (progressDialog != null)
    		progressDialog.dismiss();    	
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        String str_msg = "Loading available campuses";
        // Only the wording changes by flavour; the same request runs in every case.
        if (activity.isOffers || activity.apiURL.contains("base")|| activity.apiURL.contains("vocation")) {
            str_msg = "Loading needed data for registration";
        }
        progressDialog = ProgressDialog.show(activity, "Processing", str_msg, true, false);
    }


    @Override
    protected Return doInBackground(Object... arg0)
    {
        Return rtrn = new Return(false, null);


        rtrn = PokitPalApi.getCampuses( activity.getApplicationContext() );

        return rtrn;

    }
    
    @Override
    protected void onPostExecute(final Return rtrn)
    {

    	try{
	        progressDialog.dismiss();
	        progressDialog = null;
    	}catch(Exception e){}

		Crittercism.leaveBreadcrumb("onpostexecute of loadcampuses");
        super.onPostExecute(rtrn);
        Hashtable<Integer,CampusXmlData> tempData = new Hashtable<Integer,CampusXmlData>();

		Hashtable<String, Integer> campuses_hash = new Hashtable<String, Integer>();


        // Each pass overwrites campus_id, so after the loop it holds the last campus iterated.
        // With a single campus, that is its id; with several, Hashtable iteration order decides.
        if(rtrn!=null && rtrn.getStatus() && rtrn.getData() != null) {
			for( CampusXmlData cData : (List<CampusXmlData>) rtrn.getData() ) {
				tempData.put(cData.getCampusId(), cData);
				String idMessage = "April 4 campid = " + cData.getCampusId();
				String nameMessage = "April 4 campid = " + cData.getCampusName();
				activity.campus_id = cData.getCampusId();
			}
			// The session table is replaced only on success; after a failure, any earlier table
			// stays in place.
			Session.setCampusDataSession(tempData);
		} else {
			Toast.makeText(activity, "Failed to Load Campus Data", Toast.LENGTH_SHORT).show();
		}

		Hashtable<Integer, CampusXmlData> campusDataSession = Session.getCampusDataSession();

		if (campusDataSession != null) {
			for (Integer tKey: campusDataSession.keySet()) {
				String keyMessage = "Key = " + tKey;
			}

			for( CampusXmlData cData : campusDataSession.values() ){
				String valueMessage = "Value = " + cData.getCampusName();

			}
		}

    }

}
