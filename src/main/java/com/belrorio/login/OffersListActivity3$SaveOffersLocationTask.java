/*
 * Rebuilds the stored offer locations from the downloaded offers. doInBackground walks
 * activity.offersData, groups every location under its offer id, and, when any were found, writes
 * each one through offersLocDb.create. onPostExecute clears isSaveOffersRunning, saves Session's
 * coordinates as the last saved location, and sorts. It then either starts the post-save update
 * task or repopulates the table, and replays a pending Find click, following the same finish as
 * LoadOffersTask.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.database.datasource.NewsDb;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationIdXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.belrorio.login.xml.LocationsXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OffersListActivity3$SaveOffersLocationTask extends AsyncTask<Void, Void, Void>
{
    final OffersListActivity3 activity;

    OffersListActivity3$SaveOffersLocationTask(OffersListActivity3 activity)
    {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        // Set on the background thread and cleared in onPostExecute. onCancelled does not reset
        // it.
        OffersListActivity3$SaveOffersLocationTask.this.activity.isSaveOffersRunning = true;
        // group the locations of each offer by offer id
        HashMap<Integer, List<LocationXmlData>> qualifiedOffers = new HashMap<Integer, List<LocationXmlData>>();
        // Both maps receive the same locations. qualifiedOffers is the one checked to decide when
        // an id's lists are first created.
        OffersListActivity3$NewLocationMap qualifiedLocs = new OffersListActivity3$NewLocationMap(OffersListActivity3$SaveOffersLocationTask.this.activity);
        // cycle thru each offer
        int locations_qualified = 0;
        for (GetOffersXmlData offersData : OffersListActivity3$SaveOffersLocationTask.this.activity.offersData) {
            LocationsXmlData locXmlData = offersData.getLocations();
            android.util.Log.d("TAG1", "Yes there is a locXmldata here =" + locXmlData);
            // Offers without a locations element or with an empty id list contribute nothing, so
            // no rows are written for them.
            if (locXmlData == null) {
                android.util.Log.d("TAG", "getoffersid for this is " + offersData.getId());
                continue;
            }
            else
                android.util.Log.d("TAG1", "now we are reading = " + offersData.getCompany());
            List<LocationIdXmlData> locIdList = locXmlData.getLocationIdXmlData();

            if (locIdList == null || locIdList.size() <= 0)
                continue;

            for (LocationIdXmlData locationIdData : locIdList) {

                    // Every location under every location id is added. Example: an offer with two
                    // ids carrying three locations each adds six and raises locations_qualified by
                    // 6.
                    List<LocationXmlData> locXmlDataList = locationIdData.getLocationXmlData();
                    for (LocationXmlData locationData : locXmlDataList) {
                            if (!qualifiedOffers.containsKey(offersData.getId())) {
                                qualifiedOffers.put(offersData.getId(), new ArrayList<>());
                                qualifiedLocs.put(offersData.getId(), new ArrayList<>());
                            }

                            qualifiedOffers.get(offersData.getId()).add(locationData);
                            qualifiedLocs.get(offersData.getId()).add(locationData);

                            locations_qualified++;
                    }

            }
       }

        android.util.Log.d("TAG", "how many locations qualified = " + locations_qualified);

            // A new NewsDb instance replaces the activity's on each run.
            OffersListActivity3$SaveOffersLocationTask.this.activity.newsDb = new NewsDb(OffersListActivity3$SaveOffersLocationTask.this.activity);

            android.util.Log.d("TAG", "newsdb is now with content = " + OffersListActivity3$SaveOffersLocationTask.this.activity.newsDb.isEmpty());


            // When no offer had locations, nothing is deleted or written.
            if (qualifiedLocs.size() > 0) {

                // clear the stored locations only when there are no favorites
                if (OffersListActivity3$SaveOffersLocationTask.this.activity.offersLocDb.isEmpty() == false && OffersListActivity3.offersDb.getFavoriteCount() == 0) {
                    OffersListActivity3$SaveOffersLocationTask.this.activity.offersLocDb.delete(null, null);
                } else
                    android.util.Log.d("TAG", "favecount = " + OffersListActivity3.offersDb.getFavoriteCount());


                // save all the locations where this offer is available
                for (Map.Entry<Integer, List<LocationXmlData>> entry : qualifiedLocs.entrySet()) {
                    Integer offerId = entry.getKey();
                    List<LocationXmlData> locations = entry.getValue();
                    if (locations != null && locations.size() > 0) {
                        for (LocationXmlData locationXmlData : locations) {
                            android.util.Log.d("TAG", "storing offer_id = " + offerId);
                            android.util.Log.d("TAG", "locationXmlData.getId() = " + locationXmlData.getId());

                            OffersListActivity3$SaveOffersLocationTask.this.activity.newsDb.isADiscount(offerId);

                            // Each location is stored with its offer id as an int. An offer with
                            // several locations yields several rows.
                            OffersListActivity3$SaveOffersLocationTask.this.activity.offersLocDb.create(locationXmlData, offerId.intValue());
                        }
                    }
                }
            }

        return null;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        OffersListActivity3$SaveOffersLocationTask.this.activity.isSaveOffersRunning = false;
        // Requires Session to still have a current location when this runs.
        SharedPrefMgr.setDouble(OffersListActivity3$SaveOffersLocationTask.this.activity, "lastLatitudeSaved", Session.getCurrentLocation().getLatitude());
        SharedPrefMgr.setDouble(OffersListActivity3$SaveOffersLocationTask.this.activity, "lastLongitudeSaved",Session.getCurrentLocation().getLongitude());

        // use user sort preference
        OffersListActivity3$SaveOffersLocationTask.this.activity.sortAZ();
        if (SharedPrefMgr.getBool(OffersListActivity3$SaveOffersLocationTask.this.activity, "isDefaultSorting")) { // default
            OffersListActivity3$SaveOffersLocationTask.this.activity.sortDistance();
        } else {
            SharedPrefMgr.setBool(OffersListActivity3$SaveOffersLocationTask.this.activity, "isDefaultSorting", false);
        }

        OffersListActivity3$SaveOffersLocationTask.this.activity.loadOffersTask = null;

        // Same first-run check as LoadOffersTask, but this path starts the variant that runs after
        // saving locations.
        if (OffersListActivity3$SaveOffersLocationTask.this.activity.loadOfferList && !SharedPrefMgr.getBool(OffersListActivity3$SaveOffersLocationTask.this.activity, "hasOffersRun")) {
            SharedPrefMgr.setBool(OffersListActivity3$SaveOffersLocationTask.this.activity, "isfromDashboard", false);
            OffersListActivity3.updateoffers = new OffersListActivity3$UpdateOffersDBTaskAfterSaveOffersLocation(OffersListActivity3$SaveOffersLocationTask.this.activity)
                    .execute();
            OffersListActivity3$SaveOffersLocationTask.this.activity.loadOfferList = false;
        }
        else
            OffersListActivity3$SaveOffersLocationTask.this.activity.populateTable(false);

        if (OffersListActivity3$SaveOffersLocationTask.this.activity.isCallFind)
        {
            OffersListActivity3$SaveOffersLocationTask.this.activity.isCallFind = false;
            // Cleared before the click so a pending Find is replayed only once.
            OffersListActivity3$SaveOffersLocationTask.this.activity.frmFind.performClick();
        }
    }
}
