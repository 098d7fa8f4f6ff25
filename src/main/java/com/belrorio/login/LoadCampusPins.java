/*
 * Loads campus pins in the background and puts them on EventMapActivity's map. doInBackground
 * fetches pins from the API for the session user's campus when the local PinsDb is empty, and
 * otherwise reads the selected pins. onPostExecute saves a fresh fetch into PinsDb, then hands the
 * list to the activity and builds a SitesOverlay, or falls back to the static web map. The
 * activity's mapView, webmap and campusmapurl must already be set up, as onCreate does.
 */
package com.belrorio.login;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebSettings;

import com.belrorio.login.database.datasource.PinsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.CampusPinsXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.util.Iterator;
import java.util.List;

class LoadCampusPins extends AsyncTask< Object, Void, Return >
{
	private static final String TAG = "EventMapActivity.LoadCampusPins";
	
	final EventMapActivity activity;
	/**
	 * Each task opens its own PinsDb, used by both the background step and onPostExecute.
	 */
	PinsDb pinsDb;
	
	LoadCampusPins(EventMapActivity a)
	{
		activity = a;
		pinsDb = new PinsDb(activity);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}
	
	@Override
	protected Return doInBackground(Object... params)
	{
		Return ret = null;
		
		UserDetailsXmlData userData = Session.getUserData();
		
		// Session.getUserData() is read on every run, but its campus id is used only when the
		// database is empty.
		if (pinsDb.isEmpty())
		{
			ret = PokitPalApi.getCampusPins(activity.getApplicationContext(),  
					                        userData.getCampusId() );
		}
		else
		{
			// When the selected-pins query returns a false status, every pin is marked selected
			// and the whole table is returned, so stored pins with none selected fall back to
			// showing all of them.
			ret = pinsDb.getData("isselected=1");
			if (ret != null && ret.getStatus() == false)
			{
				pinsDb.setAllAsSelected();
				ret = pinsDb.getAll();
			}
		}
		
		return ret;
	}
	
	@Override
	protected void onPostExecute(Return returnVal)
	{
		super.onPostExecute(returnVal);
		
		List pinsList = null;
		
		// Emptiness is checked again after the background step; if the table is still empty, the
		// returned list is written row by row. A failed fetch leaves pinsList null, so the
		// iterator call throws inside the try and nothing is saved.
		boolean needsToSave = pinsDb.isEmpty();
		
		if (returnVal != null && returnVal.getStatus() == true)
		{
			pinsList = (List) returnVal.getData();
		}
		
		if (needsToSave)
		{
			try
			{
				Iterator i =  pinsList.iterator();
				while(i.hasNext())
				{
					CampusPinsXmlData cp = (CampusPinsXmlData) i.next();
					pinsDb.create(cp);
				}
			}
			catch (Exception e)
			{
				e.toString();
			}	
		}
		
		String resultTag = "" + returnVal;

		String statusTag = returnVal != null ? "" + returnVal.getStatus() : "null";
		
		// Do the appropriate thing
		if (returnVal != null && returnVal.getStatus() == true && returnVal.getData() != null)
		{	
			// On success the activity's pin list is replaced, all overlays and child views such as
			// open balloons are removed, and a SitesOverlay with showSelected false rebuilds the
			// list rows, places every pin and zooms to fit them.
			activity.cpinsListData = (List) returnVal.getData();								
			activity.mapView.getOverlays().clear();					
			activity.mapView.removeAllViews();
			
            Drawable drawable = activity.getResources().getDrawable(R.drawable.mapmarker_sel);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            activity.mapView.getOverlays().add(new SitesOverlay(activity, drawable, false));
		}
		else if (activity.campusmapurl.contains("staticmap") 
				&& activity.isValidMapUrl(activity.campusmapurl)) 
			{		        	
			    
				// Without pins, a reachable "staticmap" URL is shown in the WebView instead, with
				// zoom off, clicks disabled and header_third hidden.
				activity.pixViews();	 
				activity.header_third.setVisibility(View.GONE);
				
				String msg = getClass().getName();
	        	
	            try {
					activity.webmap.setWebViewClient(new myWebClient(this.activity));
					activity.webmap.getSettings().setBuiltInZoomControls(false);
					activity.webmap.getSettings().setSupportZoom(false);
					activity.webmap.getSettings().setUseWideViewPort(true);
					activity.webmap.loadUrl(activity.campusmapurl);
					activity.webmap.setClickable(false);
					activity.webmap.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				} catch ( Exception e ) {
					e.toString();
				}
		        
			}
		}
}
