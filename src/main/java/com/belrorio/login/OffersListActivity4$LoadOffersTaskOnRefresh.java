package com.belrorio.login;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uses the same filtering as LoadOffersTask but shows no progress dialog. It also calls
 * renewOffersDb on the background thread before returning, unless loading threw.
 */
class OffersListActivity4$LoadOffersTaskOnRefresh extends
        AsyncTask<Void, Void, Void> {

    boolean isSortByDistance = true;

    boolean isLoadOffersTaskDone = false;

    final OffersListActivity4 activity;

    OffersListActivity4$LoadOffersTaskOnRefresh(OffersListActivity4 activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // can be used to disable the button for example or get UI parameters
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean isLoadFailed = false;
        try {
            activity.loadOffersData();

            // A new list is assigned only when the load succeeds. Otherwise offersList keeps its
            // earlier contents, which are still sorted and shown.
            if (activity.offers_result != null && activity.offers_result.getStatus()) {

                // collect the filtered offers before replacing offersList
                CopyOnWriteArrayList<GetOffersXmlData> loadedOffers = new CopyOnWriteArrayList<GetOffersXmlData>();

                // populate the list with the loaded offers
                activity.offersData = (List<GetOffersXmlData>) activity.offers_result.getData();

                String aa = "pila ang offersData" + activity.offersData.size();

                if (SharedPrefMgr.getBool(activity, "isNeedToReloadOffersLocation")) {
                    // With this flag set, the location save runs as its own task and the sleep
                    // below adds 3 × 1000 ms = 3 s before renewOffersDb.
                    OffersListActivity4$TaskHelper.execute(new OffersListActivity4$SaveOffersLocationTask(activity));
                }

                String bb = activity.just_20 + "";
                String cc = SharedPrefMgr.getBool(activity, "has_custom_loc")+ "";

                for (GetOffersXmlData offerData : activity.offersData) {
                    Return locationsRet = activity.offersLocDb.getLocationByOffersId(offerData.getId());
                    // A null or failed location lookup skips the range check and keeps the offer
                    // eligible.
                    if (locationsRet != null && locationsRet.getStatus()) {
                        boolean isWithinRange = false;
                        // process the data object
                        @SuppressWarnings("unchecked")
                        List<LocationXmlData> locations = (List<LocationXmlData>) locationsRet.getData();
                        // skip the offer unless one of its locations is within range
                        for (LocationXmlData loc : locations) {
                            // Any location within the radius keeps the offer.
                            // Session.getCurrentLocation() must be non-null, otherwise the outer
                            // catch stops the loop and offersList keeps its earlier contents.
                            if (Constants.isWithInDistRadius(Session.getCurrentLocation().getLatitude(), Session.getCurrentLocation().getLongitude(), loc.getLatitude(), loc.getLongitude())) {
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
                        // A throwing getBool leaves blnTestClaim at the previous offer's value.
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
                            loadedOffers.add(offerData);
                        }
                    }
                }
                activity.offersList = loadedOffers;
            }

            String sdf = "1 and pila naman ang offerslist diri = " + activity.offersList.size();
        } catch (Exception e) {
            String fsdfsd1 = "Error running doinbackground loadofferstask here really????????????? error: " + e.getMessage();
            isLoadFailed = true;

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

        // refresh the offers db
        if (!isLoadFailed) {
            activity.renewOffersDb();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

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

        // This task also clears activity.loadOffersTask, the field LoadOffersTask uses. On a first
        // load with loadOfferList set and "hasOffersRun" false, the update task runs in place of
        // populateTable.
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
        else {
            // Runs only when no find click is pending.
            activity.lv_offer_details.o();
        }
    }
}
