/*
 * Builds the offer list the activity displays. doInBackground calls loadOffersData, takes the
 * offers from offers_result and adds to a fresh offersList each offer that passes three filters:
 * the distance radius (when checkable), not claimed in preferences, and a category in
 * category_ids. When isNeedToReloadOffersLocation is set, it also queues a SaveOffersLocationTask
 * and waits about three seconds. onPostExecute sorts by name or distance, then either starts the
 * first-run update task or repopulates the table, and replays a pending Find click.
 */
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

class OffersListActivity3$LoadOffersTask extends AsyncTask<Void, Void, Void>
{
    protected ProgressDialog progressDialog;
    final OffersListActivity3 activity;
    boolean isSortByDistance = true;
    boolean isLoadOffersTaskDone = false;

    OffersListActivity3$LoadOffersTask(OffersListActivity3 activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch(Exception e){}
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A dialog is shown only when loadOfferList is false, and it is not cancelable.
        // onPostExecute tolerates a null dialog through its try/catch.
        if(!OffersListActivity3$LoadOffersTask.this.activity.loadOfferList)
            progressDialog =  ProgressDialog.show(OffersListActivity3$LoadOffersTask.this.activity, "Processing", "Loading offers content",true, false);

        // This lookup runs on the UI thread, before doInBackground, so the placeholder text shows
        // while offers load.
        OffersListActivity3$LoadOffersTask.this.activity.txtOffersEmpty = (TextView)OffersListActivity3$LoadOffersTask.this.activity.findViewById(R.id.txtOffersEmpty);
        OffersListActivity3$LoadOffersTask.this.activity.txtOffersEmpty.setText("Discounts Loading");
    }

    protected Void doInBackground(Void...arg0) {
        try {

                OffersListActivity3$LoadOffersTask.this.activity.loadOffersData();

                if(OffersListActivity3$LoadOffersTask.this.activity.offers_result != null) {
                    if (OffersListActivity3$LoadOffersTask.this.activity.offers_result.getStatus()) {
                        // A new list is created only when the result succeeded; otherwise the
                        // previous offersList stays. A CopyOnWriteArrayList lets UI-thread readers
                        // iterate while this thread adds to it.
                        OffersListActivity3$LoadOffersTask.this.activity.offersList = new CopyOnWriteArrayList<GetOffersXmlData>();
                        OffersListActivity3$LoadOffersTask.this.activity.offersData = (List<GetOffersXmlData>) OffersListActivity3$LoadOffersTask.this.activity.offers_result.getData();
                        android.util.Log.d("TAG", "pila ang offersData" + OffersListActivity3$LoadOffersTask.this.activity.offersData.size());
                        if (SharedPrefMgr.getBool(OffersListActivity3$LoadOffersTask.this.activity, "isNeedToReloadOffersLocation")) {
                            // SaveOffersLocationTask reads activity.offersData, so it is queued
                            // only after offersData was assigned above.
                            OffersListActivity3$TaskHelper.execute(new OffersListActivity3$SaveOffersLocationTask(OffersListActivity3$LoadOffersTask.this.activity));
                        }
                            android.util.Log.d("TAG", "" + OffersListActivity3$LoadOffersTask.this.activity.just_20);
                            android.util.Log.d("TAG", "" + SharedPrefMgr.getBool(OffersListActivity3$LoadOffersTask.this.activity, "has_custom_loc"));

                        for (GetOffersXmlData offersData : OffersListActivity3$LoadOffersTask.this.activity.offersData) {
                                // Check if any of the locations of this offer is within the distance radius

                                Return ret = OffersListActivity3$LoadOffersTask.this.activity.offersLocDb.getLocationByOffersId(offersData.getId());

                                boolean isWithinDistRadius = false;

                                // The radius filter applies only when the stored location lookup
                                // succeeded and Session has a location. Other offers skip straight
                                // to the claim check.
                                if (ret != null && ret.getStatus() && Session.getCurrentLocation() != null) // has location
                                {
                                    List<LocationXmlData> locList = (List<LocationXmlData>) ret.getData();
                                    // there could be > 1 locs; the offer qualifies if any of them is within the radius
                                    for (LocationXmlData locationData : locList) {
                                        if (Constants.isWithInDistRadius(Session.getCurrentLocation().getLatitude(),
                                                Session.getCurrentLocation().getLongitude(), locationData.getLatitude(), locationData.getLongitude()))
                                            isWithinDistRadius = true;
                                    }

                                    if (!isWithinDistRadius) // no location is within the radius, so don't display this offer
                                    {
                                        android.util.Log.d("TAG", "we are skipping = " + offersData.getCompany());
                                        continue;
                                    }
                                }

                                android.util.Log.d("TAG", "check first if there is a claim here ofr offerData.getId() = " + String.valueOf(offersData.getId()) + "_" + OffersListActivity3.uname);
                                // test if claimed already offer
                                try {
                                    // The key is the offer id, an underscore and uname, for
                                    // example "42_" followed by uname for offer 42. blnTestClaim
                                    // is an activity field, so if this read throws, the previous
                                    // offer's value is used.
                                    OffersListActivity3$LoadOffersTask.this.activity.blnTestClaim = SharedPrefMgr.getBool(OffersListActivity3$LoadOffersTask.this.activity, String.valueOf(offersData.getId()) + "_" + OffersListActivity3.uname);
                                } catch (Exception e)
                                {
                                    android.util.Log.d("TAG", "exception error: " + e.toString());
                                }

                                android.util.Log.d("TAG", "DashboardActivity.this, String.valueOf(offerData.getId())) + uname = " + OffersListActivity3$LoadOffersTask.this.activity.blnTestClaim);

                                if (OffersListActivity3$LoadOffersTask.this.activity.blnTestClaim == false) {
                                    // only load offers not already claimed
                                    if (OffersListActivity3$LoadOffersTask.this.activity.category_ids.contains(offersData.getOfferCatId())){
                                        android.util.Log.d("TAG", "adding this to offersList here = " + offersData.getCompany());
                                        OffersListActivity3$LoadOffersTask.this.activity.offersList.add(offersData);
                                    }
                                }



                            } // end of for loop
                        }
                    }

                    android.util.Log.d("TAG1", "1 and pila naman ang offerslist diri = " + OffersListActivity3$LoadOffersTask.this.activity.offersList.size());

            } catch(Exception e) {

            // Any exception ends the filtering pass. offersList keeps the offers added before it.
            android.util.Log.d("TAG", "Error running doinbackground loadofferstask here really????????????? error: " + e.getMessage());

        }

        // When a location reload is pending, three one-second sleeps delay onPostExecute by about
        // three seconds.
        if (SharedPrefMgr.getBool(OffersListActivity3$LoadOffersTask.this.activity, "isNeedToReloadOffersLocation")) {
            for( int i=0; i < 3; i++ ){
                android.util.Log.d("TAG", "Working... " + (i+1)  + "/3 @ " + SystemClock.elapsedRealtime());
                try {
                    Thread.sleep(1000);
                } catch( InterruptedException e ) {}
            }
        }




        return null;
    }

    protected void onPostExecute(Void result) {
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch(Exception e){}

        // Sorting runs on the UI thread after the background pass, following the sort_alpha
        // preference.
        if (SharedPrefMgr.getBool(OffersListActivity3$LoadOffersTask.this.activity, "sort_alpha"))
            OffersListActivity3$LoadOffersTask.this.activity.sortAZ();
        else
            OffersListActivity3$LoadOffersTask.this.activity.sortDistance();


        isLoadOffersTaskDone = true;
        OffersListActivity3$LoadOffersTask.this.activity.loadOffersTask = null;

            // On the first load (loadOfferList set and hasOffersRun unset), the update task starts
            // and is kept in the static updateoffers. Clearing loadOfferList sends later runs to
            // populateTable instead.
            if (OffersListActivity3$LoadOffersTask.this.activity.loadOfferList && !SharedPrefMgr.getBool(OffersListActivity3$LoadOffersTask.this.activity, "hasOffersRun")) {
                SharedPrefMgr.setBool(OffersListActivity3$LoadOffersTask.this.activity, "isfromDashboard", false);
                OffersListActivity3.updateoffers = new OffersListActivity3$UpdateOffersDBTaskAfterLoadOffers(OffersListActivity3$LoadOffersTask.this.activity)
                        .execute();
                OffersListActivity3$LoadOffersTask.this.activity.loadOfferList = false;
            }
            else
                OffersListActivity3$LoadOffersTask.this.activity.populateTable(false);

        if (OffersListActivity3$LoadOffersTask.this.activity.isCallFind)
        {
            // The flag is cleared before performClick, so the Find click is replayed only once.
            OffersListActivity3$LoadOffersTask.this.activity.isCallFind = false;
            OffersListActivity3$LoadOffersTask.this.activity.frmFind.performClick();
        }
    }
}
