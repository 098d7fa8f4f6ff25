/*
 * Registers a new account in the background and, when that succeeds, logs in at once with the same
 * credentials and moves the user on from RegisterActivity. RegisterActivity's register handler
 * passes nine strings in a fixed order, and doInBackground reads them by index. It reformats the
 * date of birth and gender, adds any stored location, then calls the API's doRegister followed by
 * doLogin. On the UI thread, onPostExecute dismisses the progress dialog opened in onPreExecute,
 * destroys the old session and saves the typed email and password, then opens the video or login
 * screen depending on flavour.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belrorio.login.database.datasource.OffersCategoryDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

import java.io.IOException;

class DoRegister extends AsyncTask<Object, Void, Return>
{
    private static final String TAG = "RegisterActivity.DoRegister";
    final RegisterActivity activity;
	protected ProgressDialog progressDialog;
	
    
    private String email;
    private String password;
    private String membership_text;
    private String dob_text;
    private int selected_gender_id;
	private String region_or_base;
    private String demographic;
    private String session_id;
    
    DoRegister(RegisterActivity activity)
    {
    	this.activity = activity;
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Indeterminate and not cancelable, so the back key cannot close it while the request
        // runs; onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(activity, "Processing", "Registering new user", true, false);
    }


    @Override
    protected Return doInBackground(Object... params)
    {
        Return rtrn;

        Return register_rtrn;
        
        // pick parameters
        this.email = (String)params[0];
        this.password = (String)params[1];
        // Indexes follow the argument order in RegisterActivity.onClick: 0 encrypted email, 1
        // encrypted password, 3 membership text, 4 date-of-birth text, 6 checked radio id, 7
        // region or base, 8 demographic; the campus id comes from the static
        // RegisterActivity.campus_id instead.
        this.membership_text = (String)params[3];
        this.dob_text = (String)params[4];


		String campusIdMessage = "April 4 now here we have campus_id yeah = " + RegisterActivity.campus_id;


		this.selected_gender_id = Integer.parseInt((String)params[6]);
		this.demographic = (String)params[8];
		// Region or base is passed through only for the offers flavour or an API URL containing
		// "vocation" or "base"; any other flavour sends an empty string.
		if( activity.isOffers) {
			this.region_or_base = (String)params[7];
		} else if (activity.apiURL.contains("vocation")) {
			this.region_or_base = (String)params[7];
		} else if (activity.apiURL.contains("base")) {
			this.region_or_base = (String)params[7];
		} else {
			this.region_or_base = "";
		}
    	
        // The gender argument is the checked RadioButton's view id, so its label is looked up and
        // sent in lower case, e.g. "Female" becomes "female".
        RadioButton gen = (RadioButton)activity.findViewById(selected_gender_id);
        String gender_str = gen.getText().toString().toLowerCase();
        
        // A picked date arrives as the "dd/MM/yyyy" text written by updateDisplay; while the
        // button still shows a "Date of Birth" prompt, an empty date is sent.
        if (!dob_text.contains("Date of Birth")) {
	        String[] dob_vals = dob_text.split("/");

	        dob_text = dob_vals[2] + "-" + dob_vals[1] + "-" + dob_vals[0];
	        String originalDobMessage = "original dob = " + dob_text;
	        // The month in the text is one-based, so one is subtracted to index months; e.g.
	        // "05/03/1995" gives index 2, "March", and the value sent is "05 March 1995".
	        String month = activity.months[Integer.parseInt(dob_vals[1]) - 1];
	        dob_text = dob_vals[0] + " " + month + " " + dob_vals[2];
	        
	        String convertedDobMessage = "converted dob = " + dob_text;
        } else {
        	dob_text = "";
        }
	        
        String str_rtrn_lat = "";
		String str_rtrn_long = "";


        // Each stored coordinate is sent only when present and non-zero; a missing or 0.0 value
        // leaves that field empty.
        if( (SharedPrefMgr.getDouble(activity, "currentLatitude") != null) &&  (SharedPrefMgr.getDouble(activity, "currentLatitude") != 0.0)  ) {
		  str_rtrn_lat = String.valueOf(SharedPrefMgr.getDouble(activity, "currentLatitude"));
		}
		if( (SharedPrefMgr.getDouble(activity, "currentLongitude") != null) && (SharedPrefMgr.getDouble(activity, "currentLongitude") != 0.0) ) {
		 str_rtrn_long = String.valueOf(SharedPrefMgr.getDouble(activity, "currentLongitude"));
		}


        String locationMessage = "and did we indeed?  lat = " + str_rtrn_lat + "  longitude" + str_rtrn_long;

        rtrn = PokitPalApi.doRegister(activity.getApplicationContext(), email, password, RegisterActivity.campus_id, gender_str, dob_text,region_or_base,demographic,str_rtrn_lat,str_rtrn_long);

        // Login runs only after a successful registration. Whichever call fails supplies its own
        // data as the failure message shown later.
        if (rtrn.getStatus()) {
            Return tmp = PokitPalApi.doLogin(activity.getApplicationContext(), email, password);

            if (tmp.getStatus()) {
                return new Return(true, "Registration Successfull");
            } else {
            	tmp.getData();
                return new Return(false, tmp.getData());
            }
        } else {
        	rtrn.getData();
            return new Return(false, rtrn.getData());
        }
    }
    
    
    @Override
    protected void onPostExecute(final Return rtrn)
    {
    	try{
	        progressDialog.dismiss();
	        progressDialog = null;
    	}catch(Exception e){}

        // CASE: Return status was Successfull
		if (rtrn!=null && rtrn.getStatus()) {
			try {
				// Any exception while destroying the session is caught and ignored, so the
				// clean-up and navigation below still run.
				Session.destroySession(activity.getApplicationContext());
			} catch (IOException e) {
				String errorMessage = "error destroying session "+e.getMessage();
			} catch (ClassNotFoundException e) {
				String errorMessage = "error destroying session "+e.getMessage();
			} catch (Exception e) {
				String errorMessage = "error destroying session "+e.getMessage();
			}
			OffersCategoryDb offersCatDb = new OffersCategoryDb(activity);
			String emptyMessage = "is offersCatDb empty  = "+offersCatDb.isEmpty();
			offersCatDb.delete(null, null);
			// The plain email and password the user typed are stored, not the encrypted values
			// sent to the API.
			SharedPrefMgr.setString(activity, "sessionID", session_id);
			Session.setEmailAddress(activity, activity.email_text);
			Session.setPassword(activity, activity.password_text);
			Bundle bundle = new Bundle();
			// Flavours other than offers and a "base" URL go to Video with videoToPlay 4. The rest
			// show a toast and return to LoginActivity2. Both set isFromNewRegistration, clear the
			// stack above the target and finish this activity.
			if (!activity.isOffers && !activity.apiURL.contains("base")) {
				bundle.putInt("videoToPlay", 4);
				SharedPrefMgr.setBool(activity, "isFromNewRegistration", true);
				Intent go_to_video = new Intent(activity, Video.class);
				go_to_video.putExtras(bundle);
				go_to_video.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(go_to_video);
				activity.overridePendingTransition(R.anim.push_left_in, 0);
				activity.finish();
			} else {
				Toast.makeText(activity, "Registration Successful",
						Toast.LENGTH_SHORT).show();
				SharedPrefMgr.setBool(activity, "isFromNewRegistration", true);
				Intent backtologin = new Intent(activity,
						LoginActivity2.class);
				backtologin.putExtras(bundle);
				backtologin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(backtologin);
				activity.overridePendingTransition(R.anim.push_left_in, 0);
				activity.finish();
			}

        } else {
            Toast.makeText(activity, (String)rtrn.getData(), Toast.LENGTH_SHORT).show();
        }

    }
}
