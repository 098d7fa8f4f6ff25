package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads offers and keeps those with a location in range or no stored location, not yet claimed by
 * this user, and in a requested category. It then sorts and shows them.
 */
class OffersListActivity4$LoadOffersTask extends AsyncTask<Void, Void, Void> {
	protected ProgressDialog	progressDialog;

	boolean						isSortByDistance		= true;

	boolean						isLoadOffersTaskDone	= false;

	final OffersListActivity4	activity;

	OffersListActivity4$LoadOffersTask(OffersListActivity4 activity) {
		super();
		this.activity = activity;
	}

	// need to handle this just in case since the default
	// cancel method doesn't do anything
	@Override
	protected void onCancelled() {
		// if it was cancelled make sure we clear the progress dialog
		super.onCancelled();
		// just incase a full cancel occurs
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
			// nothing
		}
	}

	@Override
	protected void onPreExecute() {
		// can be used to disable the button for example or get UI parameters
		super.onPreExecute();
		// create and start the progress dialog
		if (!activity.loadOfferList) {
			// The dialog appears only when loadOfferList is false and cannot be cancelled.
			// onPostExecute may therefore find progressDialog null, and its catch covers that.
			progressDialog = ProgressDialog.show(activity, "Processing", "Loading offers content", true, false);
		}

		activity.txtOffersEmpty = (TextView) activity.findViewById(R.id.txtOffersEmpty);
		activity.txtOffersEmpty.setText("Discounts Loading");

	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			activity.loadOffersData();

			// A new list is assigned instead of clearing the old one, so a reader holding the
			// previous list is not affected.
			if (activity.offers_result != null && activity.offers_result.getStatus()) {

				// clear the offersList just in case
				activity.offersList = new CopyOnWriteArrayList<GetOffersXmlData>();

				// populate the list with the loaded offers
				activity.offersData = (List<GetOffersXmlData>) activity.offers_result.getData();

				String aa = "pila ang offersData" + activity.offersData.size();

				if (SharedPrefMgr.getBool(activity, "isNeedToReloadOffersLocation")) {
					// When this flag is set, the location save runs as its own task and
					// doInBackground also sleeps 3 × 1000 ms = 3 s before returning.
					OffersListActivity4$TaskHelper.execute(new OffersListActivity4$SaveOffersLocationTask(activity));
				}				
				
				String bb = activity.just_20 + "";
				String cc = SharedPrefMgr.getBool(activity, "has_custom_loc")+ "";
				
				for (GetOffersXmlData offerData : activity.offersData) {
					try {
					Return locationsRet = activity.offersLocDb.getLocationByOffersId(offerData.getId());
					// A null or failed location lookup skips the range check, so the offer stays
					// eligible.
					if (locationsRet != null && locationsRet.getStatus()) {	
						boolean isWithinRange = false;
						// process the data object
						@SuppressWarnings("unchecked")
						List<LocationXmlData> locations = (List<LocationXmlData>) locationsRet.getData();
						// skip the offer unless one of its locations is within range
						for (LocationXmlData loc : locations) {		
							// One location within the radius is enough.
							// Without a current location the range check is skipped, so the
							// offer stays eligible.
							if (Session.getCurrentLocation() == null || Constants.isWithInDistRadius(Session.getCurrentLocation().getLatitude(), Session.getCurrentLocation().getLongitude(), loc.getLatitude(), loc.getLongitude())) {								
								isWithinRange = true;
							}
						}
						
						if(isWithinRange == false) {
							String logLastStatement = "we are skipping = " + offerData.getCompany();
							continue;
						}
					}

					// check first if there is a claim here
					String test = "check first if there is a claim here ofr offerData.getId() = " + String.valueOf(offerData.getId()) + "_" + OffersListActivity4.uname;
					
					try {
						// The key is "<offerId>_<uname>", so offer 42 for user bob gives "42_bob".
						// If getBool throws, blnTestClaim keeps the previous offer's value.
						activity.blnTestClaim = SharedPrefMgr.getBool(activity, String.valueOf(offerData.getId() + "_" + OffersListActivity4.uname));
					}
					catch (Exception e) {
						String fds = "exception error: " + e.toString();						
					}
					
                    String fsda = "DashboardActivity.this, String.valueOf(offerData.getId())) + uname = " + activity.blnTestClaim;
					if(!activity.blnTestClaim) { // offer not claimed
					// only add this to the list IF this category is requested
					
					if(activity.category_ids.contains(offerData.getOfferCatId())) {		
						String log = "adding this to offersList here = " + offerData.getCompany();
						// add data element to array
						activity.offersList.add(offerData);
					}
					}
					} catch (Exception e) {
						String offerErr = "error filtering offer " + offerData.getId() + ": " + e.getMessage();
					}
				}
			}
			
			String sdf = "1 and pila naman ang offerslist diri = " + activity.offersList.size();
		} catch (Exception e) {
			String fsdfsd1 = "Error running doinbackground loadofferstask here really????????????? error: " + e.getMessage();

		}
		
		if (SharedPrefMgr.getBool(activity, "isNeedToReloadOffersLocation")) {
			for (int i = 0; i < 3; i++) {
				String aab = "Working... " + (i + 1) + "/3 @ " + SystemClock.elapsedRealtime();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// the progress dialog may not have been shown
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
			// nothing
		}

		if (SharedPrefMgr.getBool(activity, "sort_alpha")) {			
			activity.sortAZ();
		}
		else {			
			activity.sortDistance();
		}
		
		// this task is done!
		isLoadOffersTaskDone = true;
		// clear the task
		activity.loadOffersTask = null;

		
		

		// On a first load with loadOfferList set and "hasOffersRun" false, the database update
		// task runs instead of populateTable. loadOfferList is then reset so this happens once.
		if (activity.loadOfferList && !SharedPrefMgr.getBool(activity, "hasOffersRun")) {
			SharedPrefMgr.setBool(activity, "isfromDashboard", false);
			OffersListActivity4.updateoffers = new OffersListActivity4$UpdateOffersDBTaskAfterLoadOffers(activity).execute();
			activity.loadOfferList = false;
		}
		else {
			// populate the table
			activity.populateTable(false);
		}
		
		if (activity.isCallFind) {			
			activity.isCallFind = false;
			activity.frmFind.performClick();
		}
		
			
	}
}
