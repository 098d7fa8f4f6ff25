/*
 * Opens What's on after log-in and sync, then taps news rows by title and checks where each goes.
 * openWhatsOn sets the whatsOn and news fields that tap and the tests read, so it must run first.
 * A plain item opens NewsDialog with its title, content, calendar and link, and the server log
 * records both the open and the link click; event and offer items start EventViewActivity2 and
 * OffersDialog3 with their ids.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening a news item from What's on: plain news in the news dialog with its link, event news as
 * its event, offer news as its offer.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDialogTest extends AppTestCase {

    private WhatsOnActivity whatsOn;
    private ListView news;

    /**
     * Logs in, syncs and opens What's on, keeping the screen and its news list for the helpers
     * below.
     */
    private void openWhatsOn() {
        DashboardActivity3 dashboard = logInToDashboard();
        syncAfterLogIn();
        dashboard.findViewById(R.id.dashboard_imgWhatsOn).performClick();
        whatsOn = follow(dashboard, WhatsOnActivity.class);
        news = (ListView) whatsOn.findViewById(R.id.lstNews);
    }

    /**
     * Every row whose txtTitle equals the title is clicked, not just the first; with no match
     * nothing is clicked and the checks that follow fail. The wait runs once after all clicks.
     */
    private void tap(String title) {
        for (int i = 0; i < news.getAdapter().getCount(); i++)
            if (title.equals(((Map<?, ?>) news.getAdapter().getItem(i)).get("txtTitle")))
                shadowOf(news).performItemClick(i);
        waitForBackground();
    }

    private static String text(NewsDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsANewsItemAndOpensItsLink() {
        openWhatsOn();
        tap("Welcome back!");
        NewsDialog dialog = follow(whatsOn, NewsDialog.class);

        // The link is the server's API URL with its PokitPalApi/ segment swapped for the news
        // page.
        String url = server.apiUrl().replace("PokitPalApi/", "files/news-library.html");
        assertEquals("Welcome back!", text(dialog, R.id.textView_newsdialog_title));
        assertTrue(text(dialog, R.id.textView_newsdialog_content).startsWith("The library now opens until midnight"));
        assertEquals("from Campus Events", text(dialog, R.id.textView_newsdialog_calendarname));
        // The link is shown with a "> " prefix before the URL.
        assertEquals("> " + url, text(dialog, R.id.textView_newsdialog_url));
        assertTrue(server.log().contains("news 3001 opened by " + EMAIL));

        dialog.findViewById(R.id.textView_newsdialog_url).performClick();
        waitForBackground();
        Intent browser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        assertTrue(server.log().contains("news 3001 link to " + url + " by " + EMAIL));
    }

    @Test
    public void opensTheEventOrTheOfferOfANewsItem() {
        openWhatsOn();
        tap("Welcome Week Fair this week");
        Intent event = shadowOf(whatsOn).getNextStartedActivity();
        assertEquals(EventViewActivity2.class.getName(), event.getComponent().getClassName());
        // A missing extra gives 0, which fails against the expected id.
        assertEquals(2001, event.getIntExtra("eventId", 0));

        tap("Coffee deal for students");
        Intent offer = shadowOf(whatsOn).getNextStartedActivity();
        assertEquals(OffersDialog3.class.getName(), offer.getComponent().getClassName());
        assertEquals(101, offer.getIntExtra("offersId", 0));
        assertEquals("2 for 1 coffee", offer.getStringExtra("offerName"));
    }
}
