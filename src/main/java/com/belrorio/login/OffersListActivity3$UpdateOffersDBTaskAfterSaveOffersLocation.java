/*
 * Rebuilds the offers list after the offers location is saved: onPreExecute resets the activity's
 * row and id lists, doInBackground filters activity.offersList by category_ids, stores each offer
 * through addToOffersDb and publishes unclaimed ones, and onProgressUpdate appends one row map per
 * published offer. It differs from the load-offers task in always showing the dialog, in not
 * consulting the updatedNewBadge preference when the read-status lookup fails, and in calling
 * populateTable(false) after the pass.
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

class OffersListActivity3$UpdateOffersDBTaskAfterSaveOffersLocation
  extends AsyncTask<Void, GetOffersXmlData, Void>
{
  protected ProgressDialog progressDialog;
  protected HashMap<String, String> entitiesHashMap;
  /**
   * Lets onProgressUpdate close the dialog and set has_offers on the first published offer only.
   */
  protected boolean firstRun = true;
  protected String isOfferS;
  final OffersListActivity3 activity;
  
  OffersListActivity3$UpdateOffersDBTaskAfterSaveOffersLocation(OffersListActivity3 activity)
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
    // Shown unconditionally, so progressDialog is non-null when onProgressUpdate first dismisses
    // it.
    this.progressDialog = ProgressDialog.show(this.activity, "Processing", "Displaying offers content", true, false);
    
    this.activity.clearIdList();
    // Old row maps are cleared, then the list, so the adapter sees an empty list before the first
    // publish; a null list is replaced with a new ArrayList.
    if (this.activity.hashMapListForListView != null)
    {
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
    // Stays false unless at least one offer is published.
    SharedPrefMgr.setBool(this.activity, "has_offers", false);
    this.isOfferS = (this.activity.isOffers ? "1" : "0");
  }
  
  protected Void doInBackground(Void... params)
  {
    if ((this.activity.offersList != null) && (this.activity.offersList.size() > 0))
    {
      new ArrayList();
	// Created once per pass, so every offer is compared against the same cutoff and parsed with
	// one formatter on this background thread.
	Date today = new Date();
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      Iterator iterator = this.activity.offersList.iterator();
      while (iterator.hasNext())
      {
		Return result;
		GetOffersXmlData offer = (GetOffersXmlData)iterator.next();
        // Only offers whose category id is in category_ids are recorded, stored or shown.
        if (this.activity.category_ids.contains(offer.getOfferCatId()))
        {
          // Recorded before parsing, so an offer with an unparseable or null created date keeps
          // its id here while continue skips storing and showing it.
          this.activity.addToIdList(offer.getId());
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
          String blnNew ;
          // offers whose id is stored as a flag in the preferences are claimed and skipped
          if (Constants.substractDays(today, 30).getTime() < created.getTime())
          {
            String msg = "yoffersCOMPANY value of updateNewBAdge change here is = " + SharedPrefMgr.getBool(this.activity, "updatedNewBadge_" + OffersListActivity3.uname + "_" + offer.getId());
          
        	  msg = "yoffersCOMPANY" + offer.getCompany();
          
               // For offers newer than the cutoff, the stored read status chooses the flag passed
               // to addToOffersDb: "1" in any case gives true, any other value false.
               result = OffersListActivity3.offersDb.getReadStatus(offer.getId());
            if ((result != null) && (result.getStatus()))
            {
              blnNew = (String)result.getData();
              if ((blnNew != null) && (blnNew.equalsIgnoreCase("1")))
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
              // A failed or null lookup stores an unclaimed offer with false; updatedNewBadge
              // appears only in the message string above and does not affect the flag.
              try{this.activity.blnTestClaim = SharedPrefMgr.getBool(this.activity, String.valueOf(offer.getId()));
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
            // Offers on or before the cutoff are stored with true when unclaimed.
            try{ this.activity.blnTestClaim = SharedPrefMgr.getBool(this.activity, String.valueOf(offer.getId()));
            }catch (Exception ex) {
            	String msg1 = "exception error: " + ex.toString();
            }
            if (!this.activity.blnTestClaim) {
              this.activity.addToOffersDb(true, offer);
            }
          }
          // Re-reading makes publishing depend on this offer's own claim preference; if the read
          // throws, blnTestClaim keeps the previous offer's value.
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
    // Set even when no offers exist, marking a finished pass.
    SharedPrefMgr.setBool(this.activity, "hasLoadedOffersOnce", true);
    return null;
  }
  
  protected void onProgressUpdate(GetOffersXmlData... params)
  {
    if (this.firstRun)
    {
      this.progressDialog.dismiss();
      this.firstRun = false;
      SharedPrefMgr.setBool(this.activity, "has_offers", true);
    }
    // A new map per offer is needed because the list stores references; txtIsRead below comes from
    // activity.readStatus at publish time, not from the offer.
    this.entitiesHashMap = new HashMap();
    this.entitiesHashMap.put("txtOfferID", Integer.toString(params[0].getId()));
    this.entitiesHashMap.put("txtOfferName", params[0].getName());
    this.entitiesHashMap.put("txtOfferCompany", params[0].getCompany());
    this.entitiesHashMap.put("txtOfferCatName", params[0].getOfferCatName());
    this.entitiesHashMap.put("txtOfferCatId", Integer.toString(params[0].getOfferCatId()));
    this.entitiesHashMap.put("isOffers", this.isOfferS);
    this.entitiesHashMap.put("txtIsRead", this.activity.readStatus);
    this.entitiesHashMap.put("txtFeaturePriority", Integer.toString(params[0].getFeaturePriority()));
    try
    {
      // An add failure is swallowed and the adapter is notified anyway.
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
    try
    {
      // If any offer was published, the first progress update already dismissed the dialog; the
      // catch absorbs any exception from this second dismiss.
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
    catch (Exception e) {}
    String str = getClass().getName();
    // The table is repopulated after the incremental rows, then the empty-list text is prepared
    // and offersDb.deleteAllNotUpdated runs.
    this.activity.populateTable(false);
    this.activity.txtOffersEmpty.setText("No offers from within 50 kms of your location. Please visit our website to find discounts www.discounts.example");
    this.activity.txtOffersEmpty.setTextSize(1, 17.0F);
    // Mask 15 is Linkify.ALL, linking web, email, phone and map text in the message.
    Linkify.addLinks(this.activity.txtOffersEmpty, 15);
    OffersListActivity3.offersDb.deleteAllNotUpdated();
  }
}
