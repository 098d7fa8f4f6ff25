/*
 * Opens the offer linked to a tapped news item. onPreExecute shows the activity's shared progress
 * dialog and starts four threads, each reading one result for activity.id_offer_click from the
 * activity's OffersDb or OffersLocationDb. doInBackground only waits until all four Return fields
 * are set. onPostExecute copies the offer, its location and its favourite state into an Intent for
 * OffersDialog3, or shows a toast when the offer lookup failed. The activity's offersDb and
 * offersLocDb must already exist; loadNewsData creates them.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.util.List;

class FetchOffersTask extends AsyncTask<Void, Void, Void> {

	final WhatsOnActivity activity;
	/**
	 * Each field is written by exactly one lookup thread. null means that thread has not finished
	 * yet, which is what doInBackground polls for.
	 */
	volatile Return retOffers = null;
	volatile Return retLocations = null;
	volatile Return retFaves = null;
	volatile Return retIsRead = null;
	Thread th_retIsRead;
	Thread th_retFaves;
	Thread th_retOffers;
	Thread th_retLocations;
	protected Intent myIntent;
	
	FetchOffersTask(WhatsOnActivity act)
	{
		super();
		activity = act;
	}
	

	@Override
	protected void onCancelled() {
		super.onCancelled();
		try {
			// The dialog is shared through the activity's static pd. The try block absorbs the
			// case where it is already null.
			activity.pd.dismiss(); // dismiss dialog
			activity.pd = null;
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The last argument makes the dialog cancelable by the user. No cancel listener is set, so
		// cancelling the dialog only hides it.
		activity.pd = ProgressDialog.show(activity, "Processing",
				"Opening offer", true, true);

		th_retOffers = new Thread() {
			public void run() {
				retOffers = activity.offersDb.getData(activity.id_offer_click);
			}
		};
		th_retOffers.start();

		th_retLocations = new Thread() {
			public void run() {

				 Return retmao =
				 activity.offersDb.getData(activity.id_offer_click);
					
					 String message9 = "logging the id_offer_click = " +
							 activity.id_offer_click;
					
					
					String message7 = "and its returned status = " +
							retmao.getStatus(); String message8 =
									"and its return data = " + retmao.getData();
				retLocations = activity.offersLocDb
						.getLocationByOffersId(activity.id_offer_click);
			}
		};
		th_retLocations.start();

		th_retFaves = new Thread() {
			public void run() {
				retFaves = activity.offersDb
						.getFavorite(activity.id_offer_click);
			}
		};
		th_retFaves.start();

		th_retIsRead = new Thread() {
			public void run() {
				retIsRead = activity.offersDb
						.getReadStatus(activity.id_offer_click);
			}
		};
		th_retIsRead.start();
	}

	/**
	 * Polls every 50 ms until all four Return fields are non-null. An interrupt is ignored and
	 * polling continues.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// wait until all four lookup threads have delivered their results

		while (retOffers == null || retLocations == null || retFaves == null
				|| retIsRead == null) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.getMessage();
			}

		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		myIntent = new Intent(activity, OffersDialog3.class);

		// Extras are added one by one inside the try block. An exception stops adding further
		// extras, but OffersDialog3 is still started with whatever was already put.
		if (retOffers.getStatus()) {

			GetOffersXmlData xmlData = (GetOffersXmlData) retOffers.getData();

			try {

				myIntent.putExtra("opentype", "O");// O = Offers

				myIntent.putExtra("offersId", activity.id_offer_click);

				myIntent.putExtra("offerLogoUrl", xmlData.getLogoUrl());

				myIntent.putExtra("offerClaimUrl", xmlData.getClaimUrl());

				myIntent.putExtra("offerCovershotUrl",
						xmlData.getCover_shotUrl());

				myIntent.putExtra("offerName", xmlData.getName());

				myIntent.putExtra("offerCompany", xmlData.getCompany());

				myIntent.putExtra("offerCatName", xmlData.getOfferCatName());

				myIntent.putExtra("offerCatId",
						Integer.toString(xmlData.getOfferCatId()));

				myIntent.putExtra("offerTerms", xmlData.getTerms());

				myIntent.putExtra("offerDescription", xmlData.getContent());

				myIntent.putExtra("offerBarcodeData", xmlData.getBarcodeData());

				myIntent.putExtra("offerBarcodeURL", xmlData.getBarcodeUrl());

				myIntent.putExtra("offerClaimOnce", xmlData.getClaim_once());

				myIntent.putExtra("offerRatingAvg", xmlData.getRating_average());

				myIntent.putExtra("offerHashtag", xmlData.getHashtag());

				myIntent.putExtra("offerAnimationUrl",
						xmlData.getAnimationUrl());

				if (retLocations.getStatus()) {

					myIntent.putExtra("hasLocation", true);

					List<LocationXmlData> listLocation = (List<LocationXmlData>) retLocations
							.getData();

					// More than one location gives a generic prompt and hasMultipleLocations.
					// Otherwise the first location's address and coordinates are sent: 3 locations
					// give the prompt, and 1 gives its address.
					if (listLocation.size() > 1) {
						myIntent.putExtra("offerLocation",
								"Multiple locations, hit target for map or click here for addresses.");
						myIntent.putExtra("hasMultipleLocations", true);
					} else {

						myIntent.putExtra("offerLocation", listLocation.get(0)
								.getAddress());
						myIntent.putExtra("offerLongitude", listLocation.get(0)
								.getLongitude());
						myIntent.putExtra("offerLatitude", listLocation.get(0)
								.getLatitude());
					}
				} else {
					myIntent.putExtra("offerLocation", "Address not available");
				}

				if (retFaves.getStatus()) {
					String isFaveValue = (String) retFaves.getData();

					// isFave is true only when the stored value is "1"; it is absent when the
					// favourite lookup failed.
					if (isFaveValue != null && isFaveValue.equals("1"))
						myIntent.putExtra("isFave", true);
					else
						myIntent.putExtra("isFave", false);
				}
				if (retIsRead.getStatus()) {
					String status = (String) retIsRead.getData();

					if (status != null && status.equals("0")) {

						String mymsg01 = "lstNews.getVisibility() = "
								+ activity.lstNews.getVisibility();
						String mymsg02 = "lstSearchNews.getVisibility() = "
								+ activity.lstSearchNews.getVisibility();
						String mymsg03 = "lstEvents.getVisibility() = "
								+ activity.lstEvents.getVisibility();

					}

				}
			} catch (Exception ex) {
				String message2 = "some exception occurred: " + ex.getMessage();
			}

			activity.startActivity(myIntent);
		}

		else {

			Toast.makeText(this.activity,
					"Offer not available or has already been claimed",
					Toast.LENGTH_LONG).show();

			try {
				activity.pd.dismiss(); // dismiss dialog
				activity.pd = null;
			} catch (Exception e) {
			}
		}

		// Clears the activity's reference so a later tap creates a fresh task.
		activity.fetchOffersTask = null;
	}
}
