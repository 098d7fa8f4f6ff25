/*
 * Stores the locations of the offers already held in activity.offersData into offersLocDb, grouped
 * by offer ID, on a background thread. Then, on the main thread, it records the current position,
 * sorts the list, and either starts the next database update task or redraws the table.
 * isSaveOffersRunning is true from the start of doInBackground until onPostExecute runs. Old
 * location rows are cleared only when no offer is marked as favorite.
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

class OffersListActivity4$SaveOffersLocationTask extends AsyncTask<Void, Void, Void> {

    final OffersListActivity4 activity;

    OffersListActivity4$SaveOffersLocationTask(OffersListActivity4 offersListActivity4) {
        super();
        activity = offersListActivity4;
    }

    protected Void doInBackground(Void... vArr) {
        activity.isSaveOffersRunning = true;

        Map<Integer, List<LocationXmlData>> mapLocations = new HashMap<>();
        OffersListActivity4$NewLocationMap mapDBLocations = new OffersListActivity4$NewLocationMap(activity);

        int count = 0;
        // Offers whose getLocations is null add nothing. count ends as the total number of
        // location entries across all offers.
        for (GetOffersXmlData k : activity.offersData) {
            LocationsXmlData locationsData = k.getLocations();
            String s = "Yes there is a locXmldata here =" + locationsData;
            if (locationsData != null) {
                String sa = "now we are reading = " + k.getCompany();

                List<LocationIdXmlData> locationsId = locationsData.getLocationIdXmlData();
                if (locationsId != null && locationsId.size() > 0) {
                    for (LocationIdXmlData ldata : locationsId) {
                        List<LocationXmlData> location = ldata.getLocationXmlData();
                        for (LocationXmlData locationXmlData : location) {
                            if (!mapLocations.containsKey(k.getId())) {
                                mapLocations.put(k.getId(), new ArrayList<LocationXmlData>());
                                mapDBLocations.put(k.getId(), new ArrayList<LocationXmlData>());
                            }
                            mapLocations.get(k.getId()).add(locationXmlData);
                            mapDBLocations.get(k.getId()).add(locationXmlData);

                            count++;
                        }
                    }
                }
            } else {
                String sa = "getoffersid for this is " + k.getId();
            }
        }

        String s = "how many locations qualified = " + count;

        // A new NewsDb is created on every run and replaces the activity's previous instance.
        activity.newsDb = new NewsDb(activity);
        String p = "newsdb is now with content = " + activity.newsDb.isEmpty();
        if (mapDBLocations.size() > 0) {
            // With a non-empty table and no favorites, all rows are deleted first. When at least
            // one favorite exists, the old rows are kept and the new rows are added alongside
            // them.
            if (!activity.offersLocDb.isEmpty() && activity.offersDb.getFavoriteCount() == 0) {
                activity.offersLocDb.delete(null, null);
            }else{
                String sep = "favecount = " + activity.offersDb.getFavoriteCount();
            }
            for (Map.Entry<Integer, List<LocationXmlData>> entry2x : mapDBLocations.entrySet()) {
                Integer offerKey = entry2x.getKey();
                List<LocationXmlData> locationXmlDatas = entry2x.getValue();

                if (locationXmlDatas != null && locationXmlDatas.size() > 0) {
                    for (LocationXmlData locationXmlData : locationXmlDatas) {
                        String ss = "storing offer_id = " + offerKey;
                        String ss2 = "locationXmlData.getId() = " + locationXmlData.getId();

                        activity.newsDb.isADiscount(offerKey);
                        activity.offersLocDb.create(locationXmlData, offerKey);
                    }
                }
            }
        }
        return null;
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The saved coordinates come from Session.getCurrentLocation at the moment this runs, not from
     * the offers. sortAZ and sortDistance run here on the main thread. A distance sort follows
     * only when isDefaultSorting is true; otherwise the flag is written as false, so it exists
     * afterwards.
     */
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        activity.isSaveOffersRunning = false;
        SharedPrefMgr.setDouble(activity, "lastLatitudeSaved", Session.getCurrentLocation().getLatitude());
        SharedPrefMgr.setDouble(activity, "lastLongitudeSaved", Session.getCurrentLocation().getLongitude());

        activity.sortAZ();

        if (SharedPrefMgr.getBool(activity, "isDefaultSorting")) {
            activity.sortDistance();
        } else {
            SharedPrefMgr.setBool(activity, "isDefaultSorting", false);
        }

        activity.loadOffersTask = null;
        // The follow-up task starts only while loadOfferList is set and hasOffersRun is not yet
        // true; UpdateOffersDBTaskAfterLoadOffers sets hasOffersRun when it publishes a row.
        // loadOfferList is then cleared, so a later run redraws with populateTable(false) instead.
        if (activity.loadOfferList && !SharedPrefMgr.getBool(activity, "hasOffersRun")) {
            SharedPrefMgr.setBool(activity, "isfromDashboard", false);
            OffersListActivity4.updateoffers = (new OffersListActivity4$UpdateOffersDBTaskAfterSaveOffersLocation(activity)).execute();
            activity.loadOfferList = false;

        } else {
            activity.populateTable(false);
        }

        // isCallFind is cleared before performClick, so one pending find request produces exactly
        // one click.
        if (activity.isCallFind) {
            activity.isCallFind = false;
            activity.frmFind.performClick();
        }
    }
}
