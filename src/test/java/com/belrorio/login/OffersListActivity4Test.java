/*
 * Tests the offers list reached from the dashboard's offers tile: A-to-Z and distance order,
 * search, favourites, pull to refresh, opening an offer and the read mark. The static helpers
 * listFrom, companies, row and mainList are also called from the category and map tests, so
 * changing them affects those files too. Rows are read by asking the adapter for a new view at
 * each position, so checks see the adapter's order, not what is laid out on screen. Several tests
 * put extra offers straight into the local database and then pull to refresh, which re-reads the
 * stored offers.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The offers list as a user reaches it from the dashboard's offers tile, with the device at
 * -33.88,151.22 where the server has offers 101 to 106 within 3 km (107 is in Melbourne, 108 in
 * London).
 */
@RunWith(RobolectricTestRunner.class)
public class OffersListActivity4Test extends AppTestCase {

    /**
     * The Corner Pub is featured and stays on top in every order. Alphabetically it would come
     * last, after Style Street, so only the other five are sorted.
     */
    private static final List<String> A_TO_Z = Arrays.asList("The Corner Pub", "Gadget Hub", "Go Travel",
            "Harbour Cafe", "Starlight Cinema", "Style Street");

    /** Logs in with the device near the seed offers and opens the list from the offers tile. */
    private ActivityController<OffersListActivity4> openList() {
        locateDeviceAt(-33.88, 151.22);
        return listFrom(logInToDashboard());
    }

    /** Taps the dashboard's offers tile and starts the list it asks for. */
    static ActivityController<OffersListActivity4> listFrom(DashboardActivity3 dashboard) {
        dashboard.findViewById(R.id.dashboard_imgOffers).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OffersListActivity4.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the tile's own intent,
        // so its extras reach the list. The wait lets the first load finish.
        ActivityController<OffersListActivity4> list = Robolectric.buildActivity(OffersListActivity4.class, next).setup();
        waitForBackground();
        return list;
    }

    /** The rows of a list as shown: each row's company. */
    static List<String> companies(ListView list) {
        List<String> shown = new ArrayList<String>();
        // Header and footer rows are skipped. For example, with one header, six offers and no
        // footer, the count is 7 and i runs from 1 to 6.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            shown.add(((TextView) row(list, i).findViewById(R.id.txtOfferCompany)).getText().toString());
        return shown;
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so the result does not depend on
        // which rows are on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static ListView mainList(OffersListActivity4 activity) {
        // The pull-to-refresh widget wraps a ListView, and rows and header counts come from that
        // inner view.
        return ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
    }

    @Test
    public void listsTheOffersNearTheDeviceAndStoresThemWithTheirLocations() {
        OffersListActivity4 list = openList().get();

        ListView rows = mainList(list);
        assertEquals(A_TO_Z, companies(rows));
        // Row 0 is the featured pub, offer 102, in Pubs & Clubs.
        assertEquals("Pubs & Clubs", ((TextView) row(rows, 0).findViewById(R.id.txtViewOfferCategory)).getText().toString());
        assertEquals("102", ((TextView) row(rows, 0).findViewById(R.id.txtOfferID)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.txtOffersEmpty).getVisibility());
        // All six nearby offers are stored locally, and offer 103 is stored with two locations.
        assertEquals(6, ((List<?>) new OffersDb(list).getAll().getData()).size());
        assertEquals(2, ((List<?>) new OffersLocationDb(list).getLocationByOffersId(103).getData()).size());
    }

    @Test
    public void sortsByDistanceFromTheDevice() {
        OffersListActivity4 list = openList().get();

        // frmFind switches to distance order, which is worked out in the background.
        list.findViewById(R.id.frmFind).performClick();
        waitForBackground();
        // the featured offer stays first, the rest go nearest first
        assertEquals(Arrays.asList("The Corner Pub", "Harbour Cafe", "Style Street", "Gadget Hub",
                "Starlight Cinema", "Go Travel"), companies(mainList(list)));
    }

    @Test
    public void sortsAtoZAgainAfterTheDistanceOrder() {
        OffersListActivity4 list = openList().get();
        list.findViewById(R.id.frmFind).performClick();
        waitForBackground();

        // frmTitleDiscounts brings back A-to-Z from the distance order.
        list.findViewById(R.id.frmTitleDiscounts).performClick();
        waitForBackground();
        assertEquals(A_TO_Z, companies(mainList(list)));
    }

    @Test
    public void atoZKeepsCompaniesWhoseNamesDifferOnlyInCase() {
        OffersListActivity4 list = openList().get();
        // a second stored offer from "harbour cafe", at its own place
        OffersDb offers = new OffersDb(list);
        // The copy reuses offer 101's stored data under id 201 with a lower-case company, so case
        // is the only difference when sorting. Its place is added separately because offers and
        // locations are stored apart.
        GetOffersXmlData other = (GetOffersXmlData) offers.getData(101).getData();
        other.setId(201);
        other.setCompany("harbour cafe");
        offers.create(other);
        LocationXmlData place = new LocationXmlData();
        place.setId(601);
        place.setAddress("1 Quay Street");
        place.setLatitude(-33.879f);
        place.setLongitude(151.221f);
        new OffersLocationDb(list).create(place, 201);

        // a pull re-reads the stored offers
        ((PullToRefreshListView) list.findViewById(R.id.listView)).setRefreshing();
        waitForBackground();
        // Both spellings stay next to each other after Harbour Cafe, so a sort that merged names
        // equal when case is ignored would fail here.
        assertEquals(Arrays.asList("The Corner Pub", "Gadget Hub", "Go Travel", "Harbour Cafe", "harbour cafe",
                "Starlight Cinema", "Style Street"), companies(mainList(list)));
    }

    @Test
    public void keepsEveryFeaturedOfferOfTheSamePriority() {
        OffersListActivity4 list = openList().get();
        // a second stored offer featured at the pub's priority, at its own place
        OffersDb offers = new OffersDb(list);
        // Copying offer 102 keeps its featured priority, and only the id and company change.
        GetOffersXmlData other = (GetOffersXmlData) offers.getData(102).getData();
        other.setId(202);
        other.setCompany("The Corner Bar");
        offers.create(other);
        LocationXmlData place = new LocationXmlData();
        place.setId(602);
        place.setAddress("42 George Lane");
        place.setLatitude(-33.883f);
        place.setLongitude(151.223f);
        new OffersLocationDb(list).create(place, 202);

        ((PullToRefreshListView) list.findViewById(R.id.listView)).setRefreshing();
        waitForBackground();
        // Both featured offers come before the rest, the pub first and then the bar.
        assertEquals(Arrays.asList("The Corner Pub", "The Corner Bar", "Gadget Hub", "Go Travel", "Harbour Cafe",
                "Starlight Cinema", "Style Street"), companies(mainList(list)));
    }

    @Test
    public void searchShowsTheMatchingOffersAndAnEmptyBoxShowsAllAgain() throws Exception {
        OffersListActivity4 list = openList().get();

        ((EditText) list.findViewById(R.id.search_text)).setText("CAFE");
        // the search runs 3 s after the last key
        for (int i = 0; i < 200 && list.findViewById(R.id.lly_offer_details_searched).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            waitForBackground();
        }
        // The match ignores case, so CAFE finds Harbour Cafe. The results go in listView2, not the
        // main list.
        assertEquals(Arrays.asList("Harbour Cafe"), companies((ListView) list.findViewById(R.id.listView2)));

        ((EditText) list.findViewById(R.id.search_text)).setText("");
        // Clearing the box switches back to the main panel with no wait, and the searched panel
        // becomes INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, list.findViewById(R.id.lly_offer_details).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.lly_offer_details_searched).getVisibility());
    }

    @Test
    public void pullToRefreshRereadsTheOffersKeepsTheOrderAndEnds() {
        OffersListActivity4 list = openList().get();
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listView);

        // Two rounds check that a second pull also ends and keeps the order, not only the first.
        for (int i = 0; i < 2; i++) {
            pull.setRefreshing();
            waitForBackground();
            assertEquals(A_TO_Z, companies(mainList(list)));
            // the "Loading..." header is gone again
            assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
        }
    }

    @Test
    public void favouritesShowTheStarredOffers() throws Exception {
        OffersListActivity4 list = openList().get();
        OffersDb offers = new OffersDb(list);
        // Favourites 101 and 105 are set straight in the local database.
        offers.setFavorite(101, true);
        offers.setFavorite(105, true);

        list.findViewById(R.id.frmTitleFave).performClick();
        waitForBackground();
        assertEquals(View.VISIBLE, list.findViewById(R.id.lly_offer_details_starred).getVisibility());
        assertEquals(Arrays.asList("Harbour Cafe", "Starlight Cinema"), companies((ListView) list.findViewById(R.id.listView3)));
        // still there once a search the emptied box might have started would have run
        Thread.sleep(3500);
        // 3500 ms is past the 3 s search delay, and this wait runs whatever that search queued.
        waitForBackground();
        assertEquals(View.VISIBLE, list.findViewById(R.id.lly_offer_details_starred).getVisibility());
        assertEquals(Arrays.asList("Harbour Cafe", "Starlight Cinema"), companies((ListView) list.findViewById(R.id.listView3)));
    }

    @Test
    public void tappingAnOfferOpensItAndMarksItRead() {
        ActivityController<OffersListActivity4> controller = openList();
        OffersListActivity4 list = controller.get();
        ListView rows = mainList(list);
        // Position 4 in A-to-Z order is Starlight Cinema, offer 105, which starts unread.
        assertEquals("Starlight Cinema", companies(rows).get(4));
        assertEquals(R.drawable.drw_offer_item_mark_unread_dark, readMark(rows, 4));

        // The tap goes through OffersDetailsFRActivity3, which in turn starts the offer screen.
        rows.performItemClick(row(rows, 4), 4, rows.getAdapter().getItemId(4));
        OffersDetailsFRActivity3 opening = follow(list, OffersDetailsFRActivity3.class);
        OffersDialog3 offer = follow(opening, OffersDialog3.class);
        assertEquals(105, offer.getIntent().getIntExtra("offersId", 0));
        assertEquals("Starlight Cinema", ((TextView) offer.findViewById(R.id.titletext)).getText().toString());
        // The read flag is stored as the string "1" as soon as the offer opens.
        assertEquals("1", new OffersDb(list).getReadStatus(105).getData());

        // back on the list the row shows the read mark
        controller.pause().resume();
        waitForBackground();
        assertEquals(R.drawable.drw_offer_item_mark_read_dark, readMark(mainList(list), 4));
    }

    private static int readMark(ListView list, int position) {
        ImageView mark = (ImageView) row(list, position).findViewById(R.id.imageViewMarkRead);
        // Compares the resource id Robolectric recorded when the drawable was loaded, since
        // drawables cannot be compared directly.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }
}
