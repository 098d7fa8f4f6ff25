/*
 * Rebuilds the rows behind the offers list view from activity.offersList, keeping only offers
 * whose category is in category_ids, and refreshes each offer's entry in offersDb along the way.
 * onPreExecute resets the ID list and row maps and clears has_offers. doInBackground decides how
 * each offer is passed to addToOffersDb and publishes those not claimed on this device.
 * onProgressUpdate turns each published offer into one row map on the main thread, closing the
 * dialog on the first one. onPostExecute sets the empty-list message and calls
 * deleteAllNotUpdated.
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
import java.util.List;

class OffersListActivity4$UpdateOffersDBTaskAfterLoadOffers extends AsyncTask<Void, GetOffersXmlData, Void> {

    /**
     * Holds "1" or "0" from activity.isOffers, taken in onPreExecute and copied into every row's
     * isOffers entry.
     */
    protected String isOfferS;
    protected ProgressDialog progressDialog;
    /**
     * True until the first published offer; that first row closes the dialog and sets has_offers.
     */
    protected boolean firstRun = true;
    final OffersListActivity4 activity;
    protected HashMap<String, String> entitiesHashMap;

    OffersListActivity4$UpdateOffersDBTaskAfterLoadOffers(OffersListActivity4 offersListActivity4) {
        super();
        activity = offersListActivity4;
    }

    protected void onCancelled() {
        super.onCancelled();

        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ee) {
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();

        // No dialog is shown for a finishing activity, so progressDialog can stay null; each later
        // dismiss is null-checked or wrapped in try.
        if (!activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, "Processing", "Displaying offers content", true, false); // user cannot cancel this progress when it is running
        }
        activity.clearIdList();

        // Each row map is cleared before the list itself, and a null list is replaced with a new
        // one so onProgressUpdate can always add to it.
        if (activity.hashMapListForListView != null) {
            for (HashMap<String, String> map : activity.hashMapListForListView) {
                map.clear();
            }
            activity.hashMapListForListView.clear();
        } else {
            activity.hashMapListForListView = new ArrayList<HashMap<String, String>>();
        }
        SharedPrefMgr.setBool(activity, "has_offers", false);
        isOfferS = activity.isOffers ? "1" : "0";
    }

    protected Void doInBackground(Void... vArr) {

        if (activity.offersList != null && activity.offersList.size() > 0) {
            List<GetOffersXmlData> tempList = new ArrayList<>();
            for (GetOffersXmlData k : activity.offersList) {
                // Offers outside category_ids are skipped entirely. Those inside are added to the
                // ID list before the date check, so an offer whose creation date fails to parse is
                // still in the ID list but is never passed to addToOffersDb or shown.
                if (activity.category_ids.contains(k.getOfferCatId())) {
                    activity.addToIdList(k.getId());

                    Date now = new Date();
                    String dtStart = k.getCreated();

                    // Text that does not parse with this day/month/year pattern throws, and the
                    // offer is skipped through continue.
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

                    Date date = null;
                    try {
                        date = format.parse(dtStart);

                    } catch (Exception e) {
                        String sssss8 = "some exception occurred: " + e.getMessage();
                        continue;
                    }

                    // offers created within the last 30 days get their read status checked
                    boolean testIfOffer30Days = Constants.substractDays(now, 30).getTime() < date.getTime();
                    // An offer counts as recent when its creation date is later than
                    // Constants.substractDays(now, 30). Older offers go straight to
                    // addToOffersDb(true, k) unless claimed.
                    if (testIfOffer30Days) {
                        String xoffersn = "xoffersCOMPANY value of updateNewBAdge change here is = " + SharedPrefMgr.getBool(activity, "updatedNewBadge_" + OffersListActivity4.uname + "_" + k.getId());
                        String xoffersl = "xoffersCOMPANY" + k.getCompany();

                        // The first argument to addToOffersDb is true when the stored read status
                        // is "1", or, when no status is available, when this user's
                        // updatedNewBadge preference for the offer is set; otherwise it is false.
                        // Every branch skips a claimed offer except the badge branch, which writes
                        // regardless of the claim flag.
                        Return offerRead = OffersListActivity4.offersDb.getReadStatus(k.getId());

                        if (offerRead != null && offerRead.getStatus()) {
                            String isRead = (String) offerRead.getData();
                            if (isRead != null && isRead.equalsIgnoreCase("1")) {
                                try {
                                    activity.blnTestClaim = SharedPrefMgr.getBool(activity, String.valueOf(k.getId()));
                                } catch (Exception e) {
                                    String errYx = "exception error: " + e.toString();
                                }
                                if (!activity.blnTestClaim) {
                                    activity.addToOffersDb(true, k);
                                }
                            } else {
                                try {
                                    activity.blnTestClaim = SharedPrefMgr.getBool(activity, String.valueOf(k.getId()));
                                } catch (Exception e) {
                                    String errYx = "exception error: " + e.toString();
                                }
                                if (!activity.blnTestClaim) {
                                    activity.addToOffersDb(false, k);
                                }
                            }
                        }else{
                            try {
                                activity.blnTestClaim = SharedPrefMgr.getBool(activity, String.valueOf(k.getId()));
                            } catch (Exception e) {
                                String errYx = "exception error: " + e.toString();
                            }

                            boolean updatedNewBadge = SharedPrefMgr.getBool(activity, "updatedNewBadge_" + OffersListActivity4.uname + "_" + k.getId());
                            if (updatedNewBadge) {
                                activity.addToOffersDb(true, k);
                            } else if (!activity.blnTestClaim) {
                                activity.addToOffersDb(false, k);
                            }
                        }
                    } else {
                        try {
                            activity.blnTestClaim = SharedPrefMgr.getBool(activity, String.valueOf(k.getId()));
                        } catch (Exception e) {
                            String errYx = "exception error: " + e.toString();
                        }
                        if (!activity.blnTestClaim) {
                            activity.addToOffersDb(true, k);
                        }
                    }

                    // offers already claimed on this device are not listed
                    try {
                        // The claim flag is a boolean preference keyed by the bare offer ID. It is
                        // read again here, so publishing does not depend on which branch ran
                        // above.
                        activity.blnTestClaim = SharedPrefMgr.getBool(activity, String.valueOf(k.getId()));
                    } catch (Exception e) {
                        String errYx = "exception error: " + e.toString();
                    }
                    if (activity.blnTestClaim) {
                        continue;
                    }

                    // publishProgress queues the offer for onProgressUpdate on the main thread, so
                    // rows appear in offersList order.
                    publishProgress(k);
                }
            }
        }

        // Set even when offersList is null or empty; it marks only that a pass reached its end.
        SharedPrefMgr.setBool(activity, "hasLoadedOffersOnce", true);
        return null;
    }

    protected void onProgressUpdate(GetOffersXmlData... k) {
        super.onProgressUpdate(k);

        if (firstRun) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            firstRun = false;
            SharedPrefMgr.setBool(activity, "has_offers", true);
        }

        entitiesHashMap = new HashMap<String, String>();

        entitiesHashMap.put("txtOfferID", Integer.toString(k[0].getId()));
        entitiesHashMap.put("txtOfferName", k[0].getName());
        entitiesHashMap.put("txtOfferCompany", k[0].getCompany());
        entitiesHashMap.put("txtOfferCatName", k[0].getOfferCatName());
        entitiesHashMap.put("txtOfferCatId", Integer.toString(k[0].getOfferCatId()));
        entitiesHashMap.put("isOffers", isOfferS);
        // txtIsRead copies activity.readStatus as it stands when this update runs, not a value
        // carried with the offer.
        entitiesHashMap.put("txtIsRead", activity.readStatus);
        entitiesHashMap.put("txtFeaturePriority", Integer.toString(k[0].getFeaturePriority()));
        try {
            activity.hashMapListForListView.add(entitiesHashMap);
        } catch (Exception ff) {
            String ssx = "Error " + ff;
        }

        activity.viewListAdapter.notifyDataSetChanged();

        activity.setViews();

        // Once this is true, SaveOffersLocationTask no longer starts
        // UpdateOffersDBTaskAfterSaveOffersLocation when it completes.
        SharedPrefMgr.setBool(activity, "hasOffersRun", true);
    }

    /**
     * The first progress update may already have dismissed the dialog; a second dismiss or a null
     * dialog is absorbed by the catch.
     */
    protected void onPostExecute(Void aVoid) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
        }

        String cname = this.getClass().getName();

        // The message is set on every completion, and Linkify.ALL turns the web address in it into
        // a tappable link.
        activity.txtOffersEmpty.setText("No offers from within 50 kms of your location. Please visit our website to find discounts www.dealfinder.example");
        activity.txtOffersEmpty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        Linkify.addLinks(activity.txtOffersEmpty, Linkify.ALL);
        // Runs on the main thread after every addToOffersDb call of this pass has finished.
        OffersListActivity4.offersDb.deleteAllNotUpdated();
    }
}
