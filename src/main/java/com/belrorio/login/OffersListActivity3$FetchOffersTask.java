/*
 * Opens the detail dialog for the offer the user tapped. onPreExecute shows the shared progress
 * dialog and starts four worker threads that fetch, in parallel, the offer, its locations, its
 * favourite flag and its read flag, each using the stored session ID and the activity's
 * id_offer_click. doInBackground only waits for all four results. onPostExecute then copies the
 * offer into an Intent for OffersDialog3 and starts it, or shows a toast when the offer request
 * failed. The progress dialog lives in the static OffersListActivity3.pd field, so both the
 * activity and this task reach it.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.util.List;

class OffersListActivity3$FetchOffersTask extends AsyncTask<Void, Void, Void>
{
    protected Intent myIntent;
    /**
     * Worker threads write these results and the AsyncTask background thread reads them, hence
     * volatile. Null means that call has not returned yet, and doInBackground finishes only once
     * all four are non-null.
     */
    volatile Return retOffers = null;
    volatile Return retLocations = null;
    volatile Return retFaves = null;
    volatile Return retIsRead = null;
    Thread th_retOffers;
    Thread th_retLocations;
    Thread th_retFaves;
    Thread th_retIsRead;
    final OffersListActivity3 activity;

    OffersListActivity3$FetchOffersTask(OffersListActivity3 activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        try
        {
            // The empty catch absorbs the case where pd is already null or was dismissed
            // elsewhere.
            OffersListActivity3.pd.dismiss();
            OffersListActivity3.pd = null;
        }
        catch(Exception e){}
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // The last argument makes the dialog cancelable by the user. The third argument makes it
        // indeterminate.
        OffersListActivity3.pd =  ProgressDialog.show(OffersListActivity3$FetchOffersTask.this.activity, "Processing",
                "Opening offer",
                true, true);

        // The threads start here on the UI thread, so the four requests are already running before
        // doInBackground begins polling. Each one reads sessionID and id_offer_click when it runs,
        // not when it is created.
        th_retOffers = new Thread() {
            @Override
            public void run() {
                retOffers = PokitPalApi.doGetOffers(OffersListActivity3$FetchOffersTask.this.activity, SharedPrefMgr.getString(OffersListActivity3$FetchOffersTask.this.activity, "sessionID"), String.valueOf(OffersListActivity3$FetchOffersTask.this.activity.id_offer_click));

            } // end of run
        };

        th_retOffers.start();

        th_retLocations = new Thread() {
            @Override
            public void run() {
                retLocations = PokitPalApi.doGetLocationsByOffer(OffersListActivity3$FetchOffersTask.this.activity, SharedPrefMgr.getString(OffersListActivity3$FetchOffersTask.this.activity, "sessionID"), String.valueOf(OffersListActivity3$FetchOffersTask.this.activity.id_offer_click));
            } // end of run
        };

        th_retLocations.start();

        th_retFaves = new Thread() {
            @Override
            public void run() {
                retFaves = PokitPalApi.doGetFavesUsingUserCred(OffersListActivity3$FetchOffersTask.this.activity, SharedPrefMgr.getString(OffersListActivity3$FetchOffersTask.this.activity, "sessionID"),
                        String.valueOf(OffersListActivity3$FetchOffersTask.this.activity.id_offer_click));
            } // end of run
        };

        th_retFaves.start();

        th_retIsRead = new Thread() {
            @Override
            public void run() {
                retIsRead = PokitPalApi.doIsOfferRead(OffersListActivity3$FetchOffersTask.this.activity, SharedPrefMgr.getString(OffersListActivity3$FetchOffersTask.this.activity, "sessionID"),
                        String.valueOf(OffersListActivity3$FetchOffersTask.this.activity.id_offer_click));
            } // end of run
        };

        th_retIsRead.start();
    }

    protected Void doInBackground(Void... params) {
        // Polls every 50 ms with no timeout. An interrupt only cuts one sleep short, and the loop
        // keeps waiting.
        while(true) {
            if (retOffers != null && retLocations != null && retFaves != null && retIsRead != null)
                break;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.getMessage();
            }
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        // make an Intent to pass the contents of the tapped offer to the offer dialog

        myIntent = new Intent(OffersListActivity3$FetchOffersTask.this.activity, OffersDialog3.class);
        // Only the offer result decides whether the dialog opens. Locations, favourite and read
        // status only add or skip extras.
        if (retOffers.getStatus()) {

            GetOffersXmlData gotOffers = (GetOffersXmlData)retOffers.getData();
            try {

                myIntent.putExtra("opentype", "O");
                myIntent.putExtra("offersId", OffersListActivity3$FetchOffersTask.this.activity.id_offer_click);
                myIntent.putExtra("offerLogoUrl",gotOffers.getLogoUrl());
                myIntent.putExtra("offerClaimUrl",gotOffers.getClaimUrl());
                myIntent.putExtra("offerCovershotUrl", gotOffers.getCover_shotUrl());
                myIntent.putExtra("offerName",gotOffers.getName());
                myIntent.putExtra("offerCompany", gotOffers.getCompany());
                myIntent.putExtra("offerCatName",gotOffers.getOfferCatName());
                // The category id is sent as a String extra, so the receiver must read it as a
                // string, not an int.
                myIntent.putExtra("offerCatId",Integer.toString(gotOffers.getOfferCatId()));
                myIntent.putExtra("offerTerms",gotOffers.getTerms());
                myIntent.putExtra("offerDescription", gotOffers.getContent());
                myIntent.putExtra("offerBarcodeData",gotOffers.getBarcodeData());
                myIntent.putExtra("offerBarcodeURL",gotOffers.getBarcodeUrl());
                myIntent.putExtra("offerClaimOnce", gotOffers.getClaim_once());
                myIntent.putExtra("offerRatingAvg",gotOffers.getRating_average());
                myIntent.putExtra("offerHashtag",gotOffers.getHashtag());
                myIntent.putExtra("offerAnimationUrl" ,gotOffers.getAnimationUrl());

                // With more than one location only a fixed message and hasMultipleLocations are
                // sent. With exactly one, its address and coordinates are sent. An empty list
                // makes get(0) throw, which the catch below absorbs, leaving the location extras
                // out.
                if(retLocations.getStatus()) {
                    myIntent.putExtra("hasLocation", true);
                    List<LocationXmlData> locList = (List<LocationXmlData>)retLocations.getData();
                    if(locList.size()>1) {
                        myIntent.putExtra("offerLocation","Multiple locations, hit target for map or click here for addresses.");
                        myIntent.putExtra("hasMultipleLocations", true);
                    }
                    else
                    {
                        myIntent.putExtra("offerLocation", locList.get(0).getAddress());
                        myIntent.putExtra("offerLongitude",locList.get(0).getLongitude());
                        myIntent.putExtra("offerLatitude",locList.get(0).getLatitude());
                    }

                } else
                    myIntent.putExtra("offerLocation","Address not available");

                // isFave is true only when the data is exactly "1". If the favourite call failed,
                // the isFave extra is not set at all.
                if (retFaves.getStatus()) {
                    String res = (String) retFaves.getData();
                    if (res != null && res.equals("1")) {
                        myIntent.putExtra("isFave", true);
                    } else
                        myIntent.putExtra("isFave", false);
                }

                if (retIsRead.getStatus()) {
                    String res = (String) retIsRead.getData();
                    // A read status of "0" makes the activity update the row at selectedPosition
                    // before the dialog opens.
                    if (res != null && res.equals("0")) {
                        android.util.Log.d("TAG", "lv_offer_details.getVisibility() = " + OffersListActivity3$FetchOffersTask.this.activity.lv_offer_details.getVisibility());
                        android.util.Log.d("TAG", "lv_offer_details_searched.getVisibility() = " + OffersListActivity3$FetchOffersTask.this.activity.lv_offer_details_searched.getVisibility());
                        android.util.Log.d("TAG", "selectedPosition = " + OffersListActivity3$FetchOffersTask.this.activity.selectedPosition);
                        OffersListActivity3$FetchOffersTask.this.activity.updateItemAtPosition(OffersListActivity3$FetchOffersTask.this.activity.selectedPosition);
                    }
                }
            }catch(Exception e){

                // Any exception while filling extras is only logged. The Intent is still started
                // below, carrying the extras added before the failure.
                android.util.Log.d("TAG", "some exception occurred: " + e.getMessage());
            }

            // The Reload preference is cleared before the dialog activity is launched.
            SharedPrefMgr.setBool(OffersListActivity3$FetchOffersTask.this.activity, "Reload", false);
            OffersListActivity3$FetchOffersTask.this.activity.startActivity(myIntent);
        }
        else {
            Toast.makeText(OffersListActivity3$FetchOffersTask.this.activity, "Offer not available or has already been claimed", Toast.LENGTH_LONG).show();
            try{
                // On the failure path the shared dialog is dismissed here.
                OffersListActivity3.pd.dismiss();
                OffersListActivity3.pd = null;
            }
            catch(Exception e){}
        }
        // Runs on both paths, so the activity's task reference is cleared whether or not the
        // dialog opened.
        OffersListActivity3$FetchOffersTask.this.activity.fetchOffersTask = null;
    }
}
