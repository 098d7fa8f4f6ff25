/*
 * Rebuilds the offers list in the background. Before work starts, it shows a blocking progress
 * dialog and empties the activity's id list and list rows. The background pass takes the
 * activity's offers whose category id is in category_ids, records each id, and, unless a claim
 * flag stored under its id is set, writes it to the offers store with a flag chosen from its
 * created date and read status. It then publishes it. On the UI thread each published offer
 * becomes one row map, and the first one dismisses the dialog. At the end the table is
 * repopulated, the empty-list text is set, and deleteAllNotUpdated is called on the offers store.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.util.TypedValue;

import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

class OffersListActivity4$UpdateOffersDBTaskAfterSaveOffersLocation extends AsyncTask<Void, GetOffersXmlData, Void> {
	/**
	 * Stays true until the first progress update, so the dialog is dismissed and has_offers is set
	 * only once.
	 */
	protected boolean firstRun;
	protected ProgressDialog progressDialog;
	protected HashMap<String, String> entitiesHashMap;
	/**
	 * Either "1" or "0", taken from activity.isOffers in onPreExecute and copied into every row
	 * map.
	 */
	protected String isOfferS;
	final OffersListActivity4 activity;
	 
	OffersListActivity4$UpdateOffersDBTaskAfterSaveOffersLocation(OffersListActivity4 activity) {
		super();
		this.activity = activity;
		firstRun = true;
	}

	 @Override
     protected void onCancelled() {
         super.onCancelled();
         try {
	 		// A null dialog or any other exception here is swallowed.
	 		this.progressDialog.dismiss(); 
	 		this.progressDialog = null;}
	 	 catch	(Exception e) {}
	 }
   

    @Override
    protected void onPreExecute() {
    	
    	super.onPreExecute();
    	// The last two arguments make the dialog indeterminate and not cancelable by the user.
    	progressDialog = ProgressDialog.show(activity, "Processing", "Displaying offers content", true, false);
    	activity.clearIdList();
		if (activity.hashMapListForListView != null) {
			HashMap <String, String> hash;
			// Each row map is emptied as well as the list itself.
			for (Iterator iterator = activity.hashMapListForListView.iterator(); iterator.hasNext();) {
				hash = (HashMap<String, String>) iterator.next();
				hash.clear();
			}
			activity.hashMapListForListView.clear();
		} else {
			activity.hashMapListForListView = new ArrayList<HashMap<String, String>>();
		}
		// Reset to false here and only set true when the first offer is published, so it stays
		// false if no offer passes the filters.
		SharedPrefMgr.setBool(activity, "has_offers", false);
		isOfferS = activity.isOffers ? "1" : "0";
    }
    

	@Override
	protected Void doInBackground(Void... params) {
		
		if (activity.offersList != null) { 
			if (activity.offersList.size() > 0) {
				ArrayList<GetOffersXmlData> offerData = new ArrayList<GetOffersXmlData>();
				for (GetOffersXmlData offerItem : activity.offersList) {
					
					// Offers outside the selected categories are skipped entirely.
					if (activity.category_ids.contains(offerItem.getOfferCatId()) == true) {
						activity.addToIdList(offerItem.getId());
						// this part is used to figure out how many days have passed.
						Date currentDay = new Date();
						Date offerDay;
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						String sstime = offerItem.getCreated();
						try {
							// An unparseable created date hits continue, so the offer's id is
							// already in the id list but it is neither stored nor published.
							offerDay = (Date) sdf.parse(sstime);

						} catch (Exception e) {
							// date parse exception..
							String e1 = "some exception occurred: "
									+ e.getMessage();
							continue;
						}
						// here we created the current time minus 30 days
						Date currentDayMinusSeven = Constants.substractDays(
								currentDay, 30);

						// testing if the offer date and time falls within the 30
						// days period
						if ((currentDayMinusSeven.getTime()) < (offerDay
								.getTime())) {
							// Reached for offers created within the last 30 days. For example, an
							// offer created 10 days ago lands here, and one created 40 days ago
							// goes to the else branch below.
							boolean blnsalu = SharedPrefMgr.getBool(
									activity,
									"updatedNewBadge_" + OffersListActivity4.uname
											+ "_" + offerItem.getId());

							String salu = "yoffersCOMPANY value of updateNewBAdge change here is = "
									+ blnsalu;

							String juga = "yoffersCOMPANY" + offerItem.getCompany();

							// check the readstatus
							Return readStatus = OffersListActivity4.offersDb.getReadStatus(offerItem
									.getId());
							// The store flag is true only when the lookup succeeds and its data
							// equals "1" ignoring case. A null or failed lookup stores false.
							if (readStatus != null && readStatus.getStatus()) {
								String readData = (String) readStatus.getData();
								if (readData != null && readData.equalsIgnoreCase("1")) {
									try {
										// If this read throws, blnTestClaim keeps the value left
										// by the previous offer, since it is a field on the
										// activity.
										activity.blnTestClaim = SharedPrefMgr
												.getBool(
														activity,
														String.valueOf(offerItem
																.getId()));
									} catch (Exception e) {
										String e1 = "exception error: "
												+ e.toString();
									}
									if (!activity.blnTestClaim) {
										activity.addToOffersDb(true,
												offerItem);
									}

								} else {
									try {
										activity.blnTestClaim = SharedPrefMgr
												.getBool(
														activity,
														String.valueOf(offerItem
																.getId()));
									} catch (Exception e) {
										String e1 = "exception error: "
												+ e.toString();
									}
									if (!activity.blnTestClaim) {
										activity.addToOffersDb(false,
												offerItem);
									}

								}
							} else {
								try {
									activity.blnTestClaim = SharedPrefMgr.getBool(
											activity, String.valueOf(offerItem
													.getId()));
								} catch (Exception e) {
									String e1 = "exception error: "
											+ e.toString();
								}
								if (!activity.blnTestClaim) {
									activity.addToOffersDb(false, offerItem);
								}

							}

						} else {

							// Offers older than 30 days are stored with the flag true, like read
							// ones.
							try {
								activity.blnTestClaim = SharedPrefMgr.getBool(
										activity,
										String.valueOf(offerItem.getId()));
							} catch (Exception e) {
								String e1 = "exception error: " + e.toString();
							}
							if (!activity.blnTestClaim) {
								activity.addToOffersDb(true, offerItem);
							}

						}

						// The claim flag is read again, so a claimed offer is neither stored nor
						// shown.
						try {
							activity.blnTestClaim = SharedPrefMgr
									.getBool(
											activity,
											String.valueOf(offerItem.getId()));
						} catch (Exception e) {
							String e1 = "exception error: " + e.toString();
						}
						if (!activity.blnTestClaim) {
							publishProgress(offerItem);
						}

					}
				}// end of offersList loop
				
			}
		
		}
		// Set even when offersList is null or empty.
		SharedPrefMgr.setBool(activity, "hasLoadedOffersOnce", true);
		return null;
	}
	
	@Override
	protected void onProgressUpdate(GetOffersXmlData... values) {
		if (firstRun) {
			progressDialog.dismiss();
			firstRun = false;
			SharedPrefMgr.setBool(activity, "has_offers", true);
		}
		entitiesHashMap = new HashMap<String, String>();
		// values[0] is the single offer passed to publishProgress.
		entitiesHashMap.put("txtOfferID", Integer.toString(values[0].getId()));
		entitiesHashMap.put("txtOfferName", values[0].getName());
		entitiesHashMap.put("txtOfferCompany", values[0].getCompany());
		entitiesHashMap.put("txtOfferCatName", values[0].getOfferCatName());
		entitiesHashMap.put("txtOfferCatId", Integer.toString(values[0].getOfferCatId()));
		entitiesHashMap.put("isOffers", isOfferS);
		// The read value comes from the activity's readStatus field, not from this offer's lookup
		// in the background pass.
		entitiesHashMap.put("txtIsRead", activity.readStatus);
		entitiesHashMap.put("txtFeaturePriority", Integer.toString(values[0].getFeaturePriority()));
		try {
			activity.hashMapListForListView.add(entitiesHashMap);
		}
		catch (Exception e) {
			String error = "Error "+ e;
		}
		// The adapter is notified after each offer, so rows appear one by one while the pass runs.
		activity.viewListAdapter.notifyDataSetChanged();
		activity.setViews();
		SharedPrefMgr.setBool(activity, "hasOffersRun", true);
	}

    @Override
    protected void onPostExecute(Void result) {
	 	try {
	 		this.progressDialog.dismiss(); 
	 		this.progressDialog = null;}
	 	 catch	(Exception e) {}
         final String ClassTag = getClass().getName();

         // Runs after the dialog is gone, whether or not any offer was published.
         activity.populateTable(false);
         activity.txtOffersEmpty.setText("No offers from within 50 kms of your location. Please visit our website to find discounts www.discounts.example");
         activity.txtOffersEmpty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
 		// Linkify.ALL turns the web address in the empty-list text into a tappable link.
 		Linkify.addLinks(activity.txtOffersEmpty, Linkify.ALL);
         // Deleting offers that were not updated from Offers db
         OffersListActivity4.offersDb.deleteAllNotUpdated();
    }
}
