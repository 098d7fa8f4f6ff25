package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.util.List;

/**
 * Opens the OffersDialog3 pop-up for activity.id_offer_click. onPreExecute starts four database
 * reads on plain threads, doInBackground only waits for them, and onPostExecute turns their
 * results into intent extras.
 */
class OffersListActivity4$FetchOffersTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Each Return stays null until its thread assigns it, and doInBackground reads null as still
	 * running.
	 */
	volatile Return		retOffers		= null;
	volatile Return		retLocations	= null;
	volatile Return	    retFaves		= null;
	volatile Return		retIsRead		= null;
	Thread		th_retOffers, th_retLocations, th_retFaves, th_retIsRead;
	protected Intent	myIntent;
	final OffersListActivity4	activity;

	// constructor
	OffersListActivity4$FetchOffersTask(OffersListActivity4 activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onCancelled() {
		// if it was cancelled make sure we clear the progress dialog
		super.onCancelled();
		// just incase a full cancel occurs
		try {
			// pd is a static field reached through the activity. If it is already null, dismiss
			// throws and the catch absorbs it.
			OffersListActivity4.pd.dismiss();
			OffersListActivity4.pd = null;
		} catch (Exception e) {
			// nothing
		}
	}

	/**
	 * Every thread reads activity.id_offer_click, so it must be set before execute() and stay
	 * unchanged until the reads finish. The dialog is cancelable, so the user can back out while
	 * they run.
	 */
	@Override
	protected void onPreExecute() {
		// can be used to disable the button for example or get UI parameters
		super.onPreExecute();

		// create and start the progress dialog
		OffersListActivity4.pd = ProgressDialog.show(activity, "Processing", "Opening offer", true, true);

		// get the offer itself
		th_retOffers = new Thread() {
			@Override
			public void run() {
				retOffers = OffersListActivity4.offersDb.getByOfferId(activity.id_offer_click);
			}
		};
		th_retOffers.start();

		// get location info for this offer
		th_retLocations = new Thread() {
			@Override
			public void run() {
				retLocations = activity.offersLocDb.getLocationByOffersId(activity.id_offer_click);
			}
		};
		th_retLocations.start();

		// get a value from the db,, this can be done in the postExecute but
		// let's put into thread for now,, just in case it takes a bit to load
        th_retFaves = new Thread() {

            @Override
            public void run() {
                retFaves = OffersListActivity4.offersDb.getFavorite(activity.id_offer_click);
            }
        };
        th_retFaves.start();

		// get a value from the db,, this can be done in the postExecute but
		// let's put into thread for now,, just in case it takes a bit to load
		th_retIsRead = new Thread() {

			@Override
			public void run() {
				retIsRead = OffersListActivity4.offersDb.getReadStatus(activity.id_offer_click);
			}
		};
		th_retIsRead.start();

	}

	@Override
	protected Void doInBackground(Void... params) {
		// keep checking, threads still running,,
		// we could have checked a zillion times
		while (retOffers == null || retLocations == null || retFaves == null || retIsRead == null) {
			// This polls every 50 ms with no timeout, so each query must hand back a non-null
			// Return even when it finds nothing.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// nothing to do here
				e.getMessage();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// setup what we are going to open
		myIntent = new Intent(activity, OffersDialog3.class);

		// look at the data for the offer
		if (retOffers.getStatus()) {
			// process the data object
			GetOffersXmlData offerData = (GetOffersXmlData) retOffers.getData();
			// An exception here skips the remaining extras, but the pop-up still opens with the
			// extras already set.
			try {
				// setup parameters to send to pop-up
				myIntent.putExtra("opentype", "O");
				// These key names are what OffersDialog3 receives, so a key renamed here must be
				// renamed there too.
				myIntent.putExtra("offersId", activity.id_offer_click);
				myIntent.putExtra("offerLogoUrl", offerData.getLogoUrl());
				myIntent.putExtra("offerClaimUrl", offerData.getClaimUrl());
				myIntent.putExtra("offerCovershotUrl", offerData.getCover_shotUrl());
				myIntent.putExtra("offerName", offerData.getName());
				myIntent.putExtra("offerCompany", offerData.getCompany());
				myIntent.putExtra("offerCatName", offerData.getOfferCatName());
				// The category id travels as a String, not an int.
				myIntent.putExtra("offerCatId", Integer.toString(offerData.getOfferCatId()));
				myIntent.putExtra("offerTerms", offerData.getTerms());
				myIntent.putExtra("offerDescription", offerData.getContent());
				myIntent.putExtra("offerBarcodeData", offerData.getBarcodeData());
				myIntent.putExtra("offerBarcodeURL", offerData.getBarcodeUrl());
				myIntent.putExtra("offerClaimOnce", offerData.getClaim_once());
				myIntent.putExtra("offerRatingAvg", offerData.getRating_average());
				myIntent.putExtra("offerHashtag", offerData.getHashtag());
				myIntent.putExtra("offerAnimationUrl", offerData.getAnimationUrl());


				// setup details of the offer's location

                if (retLocations.getStatus()) {
					// tell the pop-up other values
					myIntent.putExtra("hasLocation", true);
                    List<LocationXmlData> locationDataList = (List<LocationXmlData>) retLocations.getData();

                    // With several locations only a summary text and a flag are sent, with no
                    // coordinates. With exactly one, its address and coordinates are sent. An
                    // empty list makes get(0) throw into the catch below.
                    if(locationDataList.size() > 1) {
                        myIntent.putExtra("offerLocation", "Multiple locations, hit target for map or click here for addresses.");
                        myIntent.putExtra("hasMultipleLocations", true);
                    }
                    else {
                        LocationXmlData locationData = locationDataList.get(0);
                        myIntent.putExtra("offerLocation", locationData.getAddress());
                        myIntent.putExtra("offerLongitude", locationData.getLongitude());
                        myIntent.putExtra("offerLatitude", locationData.getLatitude());
                    }
                }
				// no location specified
				else {
					myIntent.putExtra("offerLocation", "Address not available");
				}

                // isFave is true only for the string "1", and null or any other value gives false.
                // If the lookup fails, no isFave extra is set.
                if(retFaves.getStatus()) {
                    String fave = (String) retFaves.getData();
                    if(fave != null && fave.equals("1")) {
                        myIntent.putExtra("isFave", true);
                    }
                    else {
                        myIntent.putExtra("isFave", false);
                    }
                }

				if(retIsRead.getStatus()) {
					String isRead = (String) retIsRead.getData();
					// Only a read status of exactly "0" refreshes the selected row.
					if(isRead != null && isRead.equals("0")) {
						String test1 = "lv_offer_details.getVisibility() = " + activity.lv_offer_details.getVisibility();
						String test2 = "lv_offer_details_searched.getVisibility() = " + activity.lv_offer_details_searched.getVisibility();
						String test3 = "selectedPosition = " + activity.selectedPosition;
						activity.updateItemAtPosition(activity.selectedPosition);
					}
				}
			} catch (Exception e) {
				String err = "some exception occurred: " + e.getMessage();
			}
			// clear the reload tag
			SharedPrefMgr.setBool(activity, "Reload", false);
			// "Reload" is cleared only when the pop-up opens, not on the failure path.
			activity.startActivity(myIntent);
		}
		else {
			// something happened,, at least let user see that
			Toast.makeText(activity, "Offer not available or has already been claimed", Toast.LENGTH_LONG).show();
			try {
				OffersListActivity4.pd.dismiss();
				OffersListActivity4.pd = null;
			} catch (Exception e) {
				// nothing
			}
		}

		// important to clear this if we are done!!
		activity.fetchOffersTask = null;

	}
}
