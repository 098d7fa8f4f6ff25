/*
 * Itemized overlay that turns the activity's cpinsListData into map pins with category icons, and
 * also rebuilds the list rows the search filter reads. With showSelected false, each pin with real
 * coordinates is placed. With showSelected true, the map's overlays are cleared and only pins
 * named like selpinName are placed, and "_needsRefresh" is set so the back key reloads all pins.
 * The constructor then zooms and centres the map on the collected points, and a tap fills the
 * selpin fields and opens a details dialog.
 */
package com.belrorio.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.OverlayItem;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusPinsXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class SitesOverlay extends ItemizedOverlay<OverlayItem> {
    private static final String TAG = "EventMapActivity.SitesOverlay";

    final EventMapActivity activity;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public SitesOverlay(EventMapActivity a, Drawable defaultMarker,
                        boolean showSelected) {
        // boundCenterBottom puts the default marker's bottom centre on each point; per-pin
        // category markers get their own bounds in getCategoryMarker.
        super(boundCenterBottom(defaultMarker));

        activity = a;
        // The rows are rebuilt from scratch on each construction, one per pin, including pins that
        // are not placed on the map.
        activity.hashMapListForListView.clear();
        // cpinsListData must be set before construction; LoadCampusPins assigns it just before
        // building this overlay.
        Iterator i = activity.cpinsListData.iterator();
        while (i.hasNext()) {
            CampusPinsXmlData cp = (CampusPinsXmlData) i.next();

            Double latitude = cp.getCampusPinLatitude();
            Double longitude = cp.getCampusPinLongitude();
            String name = cp.getCampusPinName();
            String sec_name = cp.getCampusPinSecondName();
            String cat_name = cp.getCampusPinCategory();
            String description = cp.getCampusPinDescription();
            int id = cp.getCampusPinId();

            String latText = "" + latitude.toString();
            String longText = "" + longitude.toString();
            String pinName = "" + name;
            String pinSecName = "" + sec_name;
            String pinCatName = "" + cat_name;
            String pinDescName = "" + description;

            String pinId = "" + id;
            HashMap<String, String> hmAddress = new HashMap<String, String>();

            // These keys match the adapter keys in EventMapActivity; the id is stored as text so a
            // search result click can parse it back.
            hmAddress.put("txtCampusName", name);
            hmAddress.put("txtCampusTag", cat_name);
            hmAddress.put("txtPinId", String.valueOf(id));

            activity.hashMapListForListView.add(hmAddress);

            // The clearing runs once per pin, and the caller adds this overlay only after the
            // constructor returns, so it ends up as the map's only overlay.
            if (showSelected) {
                // Clear out the item collection
                activity.mapView.getOverlays().clear();

                SharedPrefMgr.setBool(activity.getApplicationContext(),
                        "_needsRefresh", true);

                // Matching is by name, ignoring case, so every pin that shares the selected name
                // is placed.
                if ((activity.selpinName.equalsIgnoreCase(name))) {
                    // Add to our items collection
                    // Pins with 999.0 in either coordinate get no marker and no part in the zoom.
                    if (longitude != 999.0 && latitude != 999.0) {
                        // The snippet is the pin id as text, which onTap parses to find the pin
                        // again; geoitems feeds the zoom step below.
                        activity.geoitems.add(activity.getPoint(latitude, longitude));
                        OverlayItem pin = new OverlayItem(activity.getPoint(
                                latitude, longitude), name, String.valueOf(id));
                        pin.setMarker(this
                                .getCategoryMarker(setPinCatId(cat_name)));
                        items.add(pin);
                    }
                }
            } else {
                // Add to our items collection
                if (longitude != 999.0 && latitude != 999.0) {
                    activity.geoitems.add(activity.getPoint(latitude, longitude));
                    OverlayItem pin = new OverlayItem(activity.getPoint(
                            latitude, longitude), name, String.valueOf(id));

                    pin.setMarker(this
                            .getCategoryMarker(setPinCatId(cat_name)));

                    items.add(pin);
                }
            }
        }

        // The bounds start at the int extremes so the first point sets all four. Points at
        // latitudes 10,000,000 and 12,000,000 and longitudes 20,000,000 and 21,000,000 give a span
        // of 2,000,000 by 1,000,000 and a centre of (11,000,000, 20,500,000).
        int latmin = Integer.MAX_VALUE, latmax = Integer.MIN_VALUE, longmin = Integer.MAX_VALUE, longmax = Integer.MIN_VALUE;

        // Do the zoom & repositioning
        Iterator<GeoPoint> z = activity.geoitems.iterator();
        // geoitems is appended to but not cleared in this constructor, so the span covers every
        // point added by this overlay and by earlier ones on the same activity.
        while (z.hasNext()) {
            GeoPoint point = z.next();

            int latitude = point.getLatitudeE6();
            int longitude = point.getLongitudeE6();

            String latText = "" + latitude;
            String longText = "" + longitude;

            latmax = Math.max(latitude, latmax);
            latmin = Math.min(latitude, latmin);
            longmax = Math.max(longitude, longmax);
            longmin = Math.min(longitude, longmin);
        }

        MapController mc = activity.mapView.getController();
        mc.zoomToSpan(Math.abs(latmax - latmin),
                Math.abs(longmax - longmin));
        mc.animateTo(new GeoPoint(((latmin + latmax) / 2),
                ((longmax + longmin) / 2)));

        // populate runs after the item list is complete so the base class builds its items through
        // createItem and size.
        populate();
        activity.mapView.invalidate();
    }

    @Override
    protected boolean onTap(int i) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        // The snippet is the pin id. Every pin in cpinsListData is compared with it, and the
        // match's fields are copied into the activity's selpin fields, which the dialog and the
        // View Details button read. Without a match those fields keep their earlier values.
        String title = items.get(i).getTitle();
        String snippet = items.get(i).getSnippet();

        int id;

        Iterator<CampusPinsXmlData> cp = activity.cpinsListData.iterator();
        while (cp.hasNext()) {
            CampusPinsXmlData cpins = (CampusPinsXmlData) cp.next();

            id = Integer.parseInt(snippet);

            if (id == cpins.getCampusPinId()) {
                activity.selpinLat = cpins.getCampusPinLatitude();
                activity.selpinLon = cpins.getCampusPinLongitude();
                activity.selpinName = cpins.getCampusPinName();
                activity.selpinSecName = cpins.getCampusPinSecondName();
                activity.selpinCat = cpins.getCampusPinCategory();
                activity.selpinDesc = cpins.getCampusPinDescription();
                activity.selpinId = cpins.getCampusPinId();
            }
        }

        // A selpinId above 0 counts as found; at 0, its starting value, the dialog shows an error
        // instead.
        if (activity.selpinId > 0) {
            dialog.setTitle(activity.selpinName);
            dialog.setMessage(activity.selpinSecName);

        } else {

            dialog.setTitle("Error");
            dialog.setMessage("Element not found!");
        }
        String cat = "" + setPinCatId(activity.selpinCat);

        // The dialog icon is the category marker for the selected pin's category.
        dialog.setIcon(getCategoryMarker(setPinCatId(activity.selpinCat)));

        // View Details reads the selpin fields when the button is pressed and opens the pin
        // information screen with them.
        dialog.setPositiveButton("View Details",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.showPinInfo(activity.selpinName,
                                activity.selpinSecName, activity.selpinDesc);
                    }
                });

        dialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
        return (true);
    }

    @Override
    protected OverlayItem createItem(int i) {
        return (items.get(i));
    }

    // Maps a category name to the activity's category ids (0 = student ... 7 = no category)
    private int setPinCatId(String pincatname) {
        // The first substring that matches wins, so "Student ATM" gives 0, and no match gives 7.
        // The name must not be null, since contains is called on it.
        int retval = 0;

        String catname = "pincatname value: " + pincatname;

        if (pincatname.contains("Student"))
            retval = 0;
        else if (pincatname.contains("ATM"))
            retval = 1;
        else if (pincatname.contains("Computer"))
            retval = 2;
        else if (pincatname.contains("Food"))
            retval = 3;
        else if (pincatname.contains("Lecture"))
            retval = 4;
        else if (pincatname.contains("Building"))
            retval = 5;
        else if (pincatname.contains("Toilets"))
            retval = 6;
        else
            retval = 7;

        return retval;
    }

    /**
     * setPinCatId yields 0 to 7, and 7 falls to the default generic marker.
     */
    private Drawable getCategoryMarker(int p_id) {
        Drawable ret = null;

        switch (p_id) {
            case 0:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_student);
                break;
            case 1:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_atm);
                break;
            case 2:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_computer);
                break;
            case 3:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_food);
                break;
            case 4:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_lecture);
                break;
            case 5:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_building);
                break;
            case 6:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_toilets);
                break;
            case 8:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_toilets);
                break;
            case 9:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_carpark);
                break;
            case 10:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_misc);
                break;
            case 11:
                ret = activity.getResources().getDrawable(
                        R.drawable.mapmarker_islebus);
                break;
            default:
                ret = activity.getResources().getDrawable(R.drawable.mapmarker);
                break;
        }
        // Bounds from (-width, -height) to (0, 0) put the drawable's bottom-right corner on the
        // point: a 24 by 32 icon spans x from -24 to 0 and y from -32 to 0.
        ret.setBounds(-ret.getIntrinsicWidth(), -ret.getIntrinsicHeight(), 0, 0);

        return ret;
    }

    @Override
    public int size() {
        return (items.size());
    }
}
