package com.belrorio.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.util.List;

/**
 * Opens the OffersDialog3 pop-up for the offer whose id OffersListActivity4 stored in pref
 * "offerId" (the lookup of OffersListActivity4$FetchOffersTask: the offer, its locations and
 * favourite state from the database), then finishes. It has no layout of its own.
 */
public class OffersDetailsFRActivity3 extends Activity {

	int offerId;
	/** The offer itself when the caller hands it over; null means it is read from OffersDb. */
	GetOffersXmlData offerData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (offerData == null)
			offerId = SharedPrefMgr.getInt(this, "offerId");
		new FetchOffersTask().execute();
	}

	class FetchOffersTask extends AsyncTask<Void, Void, Void> {
		Return retOffers, retLocations, retFaves;
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(OffersDetailsFRActivity3.this, "Processing", "Opening offer", true, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			OffersDb offersDb = new OffersDb(OffersDetailsFRActivity3.this);
			// get the offer itself
			retOffers = offerData != null ? new Return(true, offerData) : offersDb.getData(offerId);
			// get location info for this offer
			retLocations = new OffersLocationDb(OffersDetailsFRActivity3.this).getLocationByOffersId(offerId);
			retFaves = offersDb.getFavorite(offerId);
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Void result) {
			try {
				pd.dismiss();
			} catch (Exception e) {
				// nothing
			}

			// look at the data for the offer
			if (retOffers.getStatus()) {
				GetOffersXmlData offerData = (GetOffersXmlData) retOffers.getData();
				Intent myIntent = new Intent(OffersDetailsFRActivity3.this, OffersDialog3.class);
				// An exception here skips the remaining extras, but the pop-up still opens with the
				// extras already set.
				try {
					// setup parameters to send to pop-up
					myIntent.putExtra("opentype", "O");
					myIntent.putExtra("offersId", offerId);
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
						myIntent.putExtra("hasLocation", true);
						List<LocationXmlData> locationDataList = (List<LocationXmlData>) retLocations.getData();
						// With several locations only a summary text and a flag are sent; with
						// exactly one, its address and coordinates.
						if (locationDataList.size() > 1) {
							myIntent.putExtra("offerLocation", "Multiple locations, hit target for map or click here for addresses.");
							myIntent.putExtra("hasMultipleLocations", true);
						} else {
							LocationXmlData locationData = locationDataList.get(0);
							myIntent.putExtra("offerLocation", locationData.getAddress());
							myIntent.putExtra("offerLongitude", locationData.getLongitude());
							myIntent.putExtra("offerLatitude", locationData.getLatitude());
						}
					} else {
						// no location specified
						myIntent.putExtra("offerLocation", "Address not available");
					}

					// isFave is true only for the string "1"
					if (retFaves.getStatus()) {
						String fave = (String) retFaves.getData();
						myIntent.putExtra("isFave", fave != null && fave.equals("1"));
					}
				} catch (Exception e) {
					String err = "some exception occurred: " + e.getMessage();
				}
				// clear the reload tag
				SharedPrefMgr.setBool(OffersDetailsFRActivity3.this, "Reload", false);
				startActivity(myIntent);
			} else {
				// something happened,, at least let user see that
				Toast.makeText(OffersDetailsFRActivity3.this, "Offer not available or has already been claimed", Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}
}
