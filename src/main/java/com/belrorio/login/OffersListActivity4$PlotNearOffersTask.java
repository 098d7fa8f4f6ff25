/*
 * Fetches offers for a stored latitude and longitude in the categories marked as selected, and
 * rebuilds the custom offer tables from the reply on a background thread. doInBackground gathers
 * the selected category IDs from offersCatDb and calls PokitPalApi.getOffersByLocation with the
 * session ID and the dealMarkLat/dealMarkLon point. On a successful reply it empties four tables
 * and refills them: each location goes to customofferLocDb, and each offer with at least one
 * location goes to customoffersDb, customoffersDb2 and the activity's offersList. A per-offer
 * grouping of the locations then goes to customofferLocDb2. onPostExecute redraws the custom offer
 * table and starts an alphabetical sort.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationIdXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.belrorio.login.xml.LocationsXmlData;
import com.belrorio.login.xml.OfferCategoryXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OffersListActivity4$PlotNearOffersTask extends AsyncTask<Void, Void, Void> {

    final OffersListActivity4 activity;

    OffersListActivity4$PlotNearOffersTask(OffersListActivity4 offersListActivity4) {
        super();
        activity = offersListActivity4;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    protected Void doInBackground(Void... vArr) {
        List<Integer> categories = new ArrayList<>();
        String ids = "";
        List<OfferCategoryXmlData> categoryData;
        // Only categories whose stored record has isSelected equal to 1 are collected, and each
        // record is fetched again by ID through getData rather than read from the getAll row. If
        // getAll reports failure, categories stays empty and the request is sent with no
        // categories.
        Return allCategories = activity.offersCatDb.getAll();
        if (allCategories.getStatus()) {
            categoryData = (List<OfferCategoryXmlData>) allCategories.getData();
            for (OfferCategoryXmlData i : categoryData) {
                OfferCategoryXmlData selectedInfo = (OfferCategoryXmlData) activity.offersCatDb.getData(i.getOfferCategoryId()).getData();
                if (selectedInfo.isSelected() == 1) {
                    categories.add(i.getOfferCategoryId());
                    if (ids.length() == 0) {
                        ids = "offerCatId=" + i.getOfferCategoryId();
                    } else {
                        ids = String.format("%s OR %s", ids, "offerCatId=" + i.getOfferCategoryId());
                    }
                }
            }
        }
        // Both coordinates are stored as text; a value that is not a parseable number makes
        // Double.parseDouble throw, so the task ends before any table is touched.
        double lat = Double.parseDouble(SharedPrefMgr.getString(activity, "dealMarkLat"));
        double lon = Double.parseDouble(SharedPrefMgr.getString(activity, "dealMarkLon"));
        Return offerData = PokitPalApi.getOffersByLocation(activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), categories, lat, lon, 60, 100);


        String entry = "" + offerData;
        // The deletes below sit inside this check, so a null or failed reply leaves every custom
        // table with its previous rows.
        if (offerData != null) {
            if (offerData.getStatus()) {
                List<GetOffersXmlData> data = (List<GetOffersXmlData>) offerData.getData();
                String entry2 = "ccccccccsize of offer_data here: " + data.size();
                List<LocationXmlData> locData = new ArrayList<>();

                Map<Integer, List<LocationXmlData>> mapLocations = new HashMap<>();
                OffersListActivity4$NewLocationMap mapDBLocations = new OffersListActivity4$NewLocationMap(activity);

                // delete all records from location table and offer table
                activity.customofferLocDb.delete(null, null);
                activity.customoffersDb.delete(null, null);
                activity.customofferLocDb2.delete(null, null);
                activity.customoffersDb2.delete(null, null);


                // Cancellation is checked before each offer and before each location. A cancel
                // seen inside the location loops only leaves the innermost loop, so an offer that
                // already stored a location is still saved before the next offer check breaks out.
                // Rows written before the cancel stay in the tables.
                for (GetOffersXmlData k : data) { // loop through offers
                    if (!isCancelled()) {
                        String txtAdd = "";
                        boolean hasSaved = false;

                        // load all locations of valid offer
                        LocationsXmlData locationsData = k.getLocations();
                        if (locationsData != null) {

                            List<LocationIdXmlData> locationsId = locationsData.getLocationIdXmlData();
                            if (locationsId != null && locationsId.size() > 0) {
                                for (LocationIdXmlData ldata : locationsId) { // loop each offer's locations
                                    List<LocationXmlData> location = ldata.getLocationXmlData();
                                    for (LocationXmlData locationXmlData : location) {  // loop each location
                                        if (!isCancelled()) {
                                            // Locations are grouped by offer ID, so if the reply
                                            // lists the same offer ID twice, both offers'
                                            // locations end up in one group.
                                            if (!mapLocations.containsKey(k.getId())) {
                                                mapLocations.put(k.getId(), new ArrayList<LocationXmlData>());
                                                mapDBLocations.put(k.getId(), new ArrayList<LocationXmlData>());
                                            }

                                            mapLocations.get(k.getId()).add(locationXmlData);
                                            mapDBLocations.get(k.getId()).add(locationXmlData);

                                            // add to the customofferDB locations
                                            txtAdd = locationXmlData.getAddress();
                                            float latitude = locationXmlData.getLatitude();
                                            float longitude = locationXmlData.getLongitude();
                                            int offerId = k.getId();

                                            // A fresh copy is stored whose ID is the offer ID
                                            // instead of the location's own ID, so
                                            // customofferLocDb rows link back to their offer
                                            // through that field.
                                            LocationXmlData locationData = new LocationXmlData();
                                            locationData.setAddress(txtAdd);
                                            locationData.setLatitude(latitude);
                                            locationData.setLongitude(longitude);
                                            locationData.setId(offerId);

                                            activity.customofferLocDb.create(locationData);

                                            hasSaved = true;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (hasSaved) { // only save offers that have locations
                            activity.customoffersDb.create(k);
                            activity.customoffersDb2.create(k);
                            activity.offersList.add(k);
                        }
                    } else {
                        break;
                    }
                }

                // In a second pass, customofferLocDb2 receives every grouped location with its
                // offer ID as a separate argument. These are the original location objects, not
                // the ID-rewritten copies stored in customofferLocDb.
                if (mapDBLocations.size() > 0) {
                    if (!activity.customofferLocDb2.isEmpty()) {
                        activity.customofferLocDb2.delete(null, null);
                    }

                    for (Map.Entry<Integer, List<LocationXmlData>> entry2x : mapDBLocations.entrySet()) {
                        Integer offerKey = entry2x.getKey();
                        List<LocationXmlData> locationXmlDatas = entry2x.getValue();

                        if (locationXmlDatas != null && locationXmlDatas.size() > 0) {
                            for (LocationXmlData locationXmlData : locationXmlDatas) {
                                String ss = "storing offer_id = " + offerKey;
                                String ss2 = "locationXmlData.getId() = " + locationXmlData.getId();

                                activity.customofferLocDb2.create(locationXmlData, offerKey);
                            }
                        }
                    }
                }
            }
        }

        String s = "" + activity.offersDb.getAll().getData().toString();

        String s2 = "" + activity.customoffersDb.getAll().getData().toString();
        return null;
    }

    /**
     * Runs on the main thread after doInBackground, even when the service call failed, so the
     * banners and custom table are drawn from whatever the tables hold. The custom table is drawn
     * first; SortAlphaTask then sorts and redraws with populateTable(false) when it finishes.
     */
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


        activity.setAdBanners();

        activity.populateTableCustomOffers();

        (new OffersListActivity4$SortAlphaTask(activity)).execute();

        activity.lv_offer_details.o();
    }
}
