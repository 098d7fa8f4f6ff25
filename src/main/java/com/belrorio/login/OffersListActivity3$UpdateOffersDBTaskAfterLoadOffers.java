/*
 * Rebuilds the offers list after offers are loaded: onPreExecute empties the activity's row list
 * and id list, doInBackground walks activity.offersList, keeps offers whose category is in
 * category_ids, stores each through addToOffersDb and publishes unclaimed ones, and
 * onProgressUpdate turns each published offer into a row map and refreshes the adapter. The task
 * reads and writes activity fields such as blnTestClaim and hashMapListForListView from both
 * threads, so the activity must outlive the run. onPostExecute prepares the empty-list text and
 * calls offersDb.deleteAllNotUpdated.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.util.Linkify;

import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

class OffersListActivity3$UpdateOffersDBTaskAfterLoadOffers
  extends AsyncTask<Void, GetOffersXmlData, Void>
{
  protected ProgressDialog progressDialog;
  protected HashMap<String, String> entitiesHashMap;
  /**
   * True until the first published offer, so onProgressUpdate closes the dialog and sets
   * has_offers only once.
   */
  protected boolean firstRun = true;
  /**
   * Snapshot of activity.isOffers as "1" or "0", copied into every row map.
   */
  protected String isOfferS;
  final OffersListActivity3 activity;
  
  OffersListActivity3$UpdateOffersDBTaskAfterLoadOffers(OffersListActivity3 activity)
  {
    this.activity = activity;
  }
  
  protected void onCancelled()
  {
    super.onCancelled();
    try
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
      return;
    }
    catch (Exception e) {}
  }
  
  protected void onPreExecute()
  {
    super.onPreExecute();
    // No dialog is shown while the activity is finishing, so progressDialog can stay null; later
    // code null-checks or catches around it.
    if (!this.activity.isFinishing()) {
      this.progressDialog = ProgressDialog.show(this.activity, "Processing", "Displaying offers content", true, false);
    }
    this.activity.clearIdList();
    if (this.activity.hashMapListForListView != null)
    {
      // Each old row map is cleared before the list, so any reference still held to an old map is
      // emptied too.
      Iterator iterator = this.activity.hashMapListForListView.iterator();
      while (iterator.hasNext())
      {
        HashMap map = (HashMap)iterator.next();
        map.clear();
      }
      this.activity.hashMapListForListView.clear();
    }
    else
    {
      this.activity.hashMapListForListView = new ArrayList();
    }
    // Stays false unless onProgressUpdate publishes at least one offer.
    SharedPrefMgr.setBool(this.activity, "has_offers", false);
    this.isOfferS = (this.activity.isOffers ? "1" : "0");
  }
  
  protected Void doInBackground(Void... params)
  {
    if ((this.activity.offersList != null) && (this.activity.offersList.size() > 0))
    {
      new ArrayList();
      Iterator iterator = this.activity.offersList.iterator();
      while (iterator.hasNext())
      {
        GetOffersXmlData offer = (GetOffersXmlData)iterator.next();
        // Offers outside the selected categories are skipped entirely: not recorded, stored or
        // shown.
        if (this.activity.category_ids.contains(offer.getOfferCatId()))
        {
          // Recorded before the date is parsed, so an offer whose created date fails to parse
          // stays in the id list but is neither stored nor shown.
          this.activity.addToIdList(offer.getId());
          Date today = new Date();
          // The created string must match dd/MM/yyyy; a parse failure or null date lands in the
          // catch and skips the offer via continue.
          SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
          Date created;
          try
          {
            created = sdf.parse(offer.getCreated());
          }
          catch (Exception e)
          {
            String msg = "some exception occurred: " + e.getMessage();
            continue;
          }
          // offers whose id is stored as a flag in the preferences are claimed and skipped
          if (Constants.substractDays(today, 30).getTime() < created.getTime())
          {
            String msg = "xoffersCOMPANY value of updateNewBAdge change here is = " + SharedPrefMgr.getBool(this.activity, "updatedNewBadge_" + OffersListActivity3.uname + "_" + offer.getId());
            msg = "xoffersCOMPANY" + offer.getCompany();
            // For offers created after the cutoff from Constants.substractDays(today, 30), the
            // stored read status picks the flag: "1" in any case passes true, anything else false;
            // e.g. status "0" with an unclaimed id stores the offer with false.
            Return result = OffersListActivity3.offersDb.getReadStatus(offer.getId());
            if ((result != null) && (result.getStatus()))
            {
              String readValue = (String)result.getData();
              if ((readValue != null) && (readValue.equalsIgnoreCase("1")))
              {
                try {this.activity.blnTestClaim = SharedPrefMgr.getBool(this.activity, String.valueOf(offer.getId()));}
                catch (Exception ex) {
                	String msg1 = "exception error: " + ex.toString();
                }
                if (!this.activity.blnTestClaim) {
                  this.activity.addToOffersDb(true, offer);
                }
              }
              else
              {
                try {this.activity.blnTestClaim = SharedPrefMgr.getBool(this.activity, String.valueOf(offer.getId()));
                }catch (Exception ex) {
                	String msg1 = "exception error: " + ex.toString();
                }
                if (!this.activity.blnTestClaim) {
                  this.activity.addToOffersDb(false, offer);
                }
              }
            }
            else
            {
              try{this.activity.blnTestClaim = SharedPrefMgr.getBool(this.activity, String.valueOf(offer.getId()));
              }catch (Exception ex) {
            	  String msg1 = "exception error: " + ex.toString();
              }
              // When the read-status lookup fails, the per-user updatedNewBadge preference is
              // checked before the claim flag, so an offer with that preference set is stored with
              // true even if it is claimed.
              if (SharedPrefMgr.getBool(this.activity, "updatedNewBadge_" + OffersListActivity3.uname + "_" + offer.getId())) {
                this.activity.addToOffersDb(true, offer);
              } else if (!this.activity.blnTestClaim) {
                this.activity.addToOffersDb(false, offer);
              }
            }
          }
          else
          {
            // Offers created on or before the cutoff are stored with true when unclaimed.
            try{ this.activity.blnTestClaim = SharedPrefMgr.getBool(this.activity, String.valueOf(offer.getId()));
            }catch (Exception ex) {
            	String msg1 = "exception error: " + ex.toString();
            }
            if (!this.activity.blnTestClaim) {
              this.activity.addToOffersDb(true, offer);
            }
          }
          // The flag is read again because each read overwrites the shared activity field, and a
          // read that throws leaves the value from the previous offer; only unclaimed offers reach
          // the list.
          try {this.activity.blnTestClaim = SharedPrefMgr.getBool(this.activity, String.valueOf(offer.getId()));
          }catch (Exception ex) {
          	String msg1 = "exception error: " + ex.toString();
          }
          if (!this.activity.blnTestClaim) {
            publishProgress(new GetOffersXmlData[] { offer });
          }
        }
      }
    }
    // Set even when offersList is null or empty, marking a completed pass.
    SharedPrefMgr.setBool(this.activity, "hasLoadedOffersOnce", true);
    return null;
  }
  
  protected void onProgressUpdate(GetOffersXmlData... params)
  {
    // The first published offer replaces the dialog with the list.
    if (this.firstRun)
    {
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
      this.firstRun = false;
      SharedPrefMgr.setBool(this.activity, "has_offers", true);
    }
    // A fresh map per offer is needed because the list keeps references; reusing one map would
    // make every row show the last offer.
    this.entitiesHashMap = new HashMap();
    this.entitiesHashMap.put("txtOfferID", Integer.toString(params[0].getId()));
    this.entitiesHashMap.put("txtOfferName", params[0].getName());
    this.entitiesHashMap.put("txtOfferCompany", params[0].getCompany());
    this.entitiesHashMap.put("txtOfferCatName", params[0].getOfferCatName());
    this.entitiesHashMap.put("txtOfferCatId", Integer.toString(params[0].getOfferCatId()));
    this.entitiesHashMap.put("isOffers", this.isOfferS);
    // Taken from activity.readStatus at publish time, not from the offer.
    this.entitiesHashMap.put("txtIsRead", this.activity.readStatus);
    this.entitiesHashMap.put("txtFeaturePriority", Integer.toString(params[0].getFeaturePriority()));
    try
    {
      // An add failure is swallowed and the adapter is still notified below.
      this.activity.hashMapListForListView.add(this.entitiesHashMap);
    }
    catch (Exception e)
    {
      String msg = "Error " + e;
    }
    this.activity.viewListAdapter.notifyDataSetChanged();
    this.activity.setViews();
    SharedPrefMgr.setBool(this.activity, "hasOffersRun", true);
  }
  
  protected void onPostExecute(Void result)
  {
    // The dialog may already be dismissed by the first progress update or be null if the activity
    // was finishing; the catch absorbs either case.
    try
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
    catch (Exception e) {}
    String str = getClass().getName();
    this.activity.txtOffersEmpty.setText("No offers from within 50 kms of your location. Please visit our website to find discounts www.discounts.example");
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, giving 17 density-independent pixels.
    this.activity.txtOffersEmpty.setTextSize(1, 17.0F);
    // Mask 15 is Linkify.ALL, linking web, email, phone and map text in the message.
    Linkify.addLinks(this.activity.txtOffersEmpty, 15);
    // Runs after every completed pass, including one where no offer matched.
    OffersListActivity3.offersDb.deleteAllNotUpdated();
  }
}
