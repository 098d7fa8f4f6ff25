/*
 * Loads the campus list for registration on a background thread while a progress dialog that
 * cannot be cancelled is shown. Campuses already held by Session are reused; otherwise they come
 * from PokitPalApi.getCampuses. On success the campus names fill the campus spinner and
 * activity.campuses_hash maps each name to its id. On failure the returned data is shown as a
 * toast. The dialog made in onPreExecute is dismissed in onCancelled or onPostExecute.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.CampusXmlData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class RegisterLoadCampuses  extends AsyncTask<Object, Void, Return>
{

    final RegisterActivity activity;
	protected ProgressDialog progressDialog;

    RegisterLoadCampuses(RegisterActivity activity)
    {
    	this.activity = activity;
    }
    
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	
    	if (progressDialog != null)
    		progressDialog.dismiss();    	
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
		String str_msg = "Loading available campuses";
		if (activity.isOffers || activity.apiURL.contains("base") || activity.apiURL.contains("vocation")) {
			str_msg = "Loading needed data for registration";
		}
        // The dialog is indeterminate and not cancelable, so the back key cannot close it and only
        // this task removes it.
        progressDialog = ProgressDialog.show(activity, "Processing", str_msg, true, false);
    }

    @Override
    protected Return doInBackground(Object... arg0)
    {
		Hashtable<Integer, CampusXmlData> campusDataSession = Session.getCampusDataSession();

		// Starts as a failure, but both branches below replace or overwrite it before it is
		// returned.
		Return rtrn = new Return(false, null);
		List<CampusXmlData> cListData = new ArrayList<CampusXmlData>();

		if (campusDataSession != null) {

			// Hashtable keys come back in no set order, so the spinner follows hash order rather
			// than id order.
			for (Enumeration<?> e = campusDataSession.keys(); e.hasMoreElements();) {
				cListData.add(campusDataSession.get(e.nextElement()));
			}
			rtrn.setStatus(true);
			rtrn.setData(cListData);
		} else {
			rtrn = PokitPalApi.getCampuses(activity.getApplicationContext());
		}

        return rtrn;

    }
    
    @Override
    protected void onPostExecute(final Return rtrn)
    {
        super.onPostExecute(rtrn);
        
    	// Any exception from the dismiss is swallowed so that the result is still shown.
    	try{
	        progressDialog.dismiss(); 
	        progressDialog = null;
    	}catch(Exception e){}
    	
        Spinner cspin = (Spinner)activity.findViewById(R.id.campus_spinner);
    	
        if(rtrn!=null)
        {
            if (rtrn.getStatus()) {
                // A fresh map replaces any earlier one. With duplicate names, the later id
                // overwrites the earlier, while the spinner still lists both entries.
                activity.campuses_hash = new Hashtable<String, Integer>();
                List<String> cListData = new ArrayList<String>();

                List<CampusXmlData> d = (List<CampusXmlData>) rtrn.getData();

                cListData.clear();

                for (CampusXmlData cData : d) {
                    activity.campuses_hash.put(cData.getCampusName(), cData.getCampusId());
                    cListData.add(cData.getCampusName());
                }

                ArrayAdapter<String> campus_adapter = new ArrayAdapter<String>(activity,
                        android.R.layout.simple_spinner_item, cListData);
                campus_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cspin.setAdapter(campus_adapter);
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {}


            } else {
            	try{
	                progressDialog.dismiss(); 
	                progressDialog = null;
            	}catch(Exception e){}
            	
                // On failure the data is expected to be a String message; another type would make
                // this cast throw.
                Toast.makeText(activity, (String)rtrn.getData(), Toast.LENGTH_SHORT).show();
            	
            }
        } else {
	    	try{
                progressDialog.dismiss(); 
                progressDialog = null;
        	}catch(Exception e){}
		}
    }

}
