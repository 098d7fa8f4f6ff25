/*
 * Clears every Facebook session, logs in and syncs, then shares an event from its screen and
 * checks the text in the feed dialog. Confirming that share closes the dialog without a toast. It
 * then opens the "Welcome back!" news item from What's on, shares it from the news dialog and
 * expects a "News Shared" toast. texts collects every text in a dialog's view tree so the
 * assertions can search it.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing an event from its screen and a news item from its dialog through the Facebook feed
 * dialog, starting with no Facebook session.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToFacebookTest extends AppTestCase {

    @Test
    public void sharesAnEventAndANewsItem() {
        // The library's active session and the app's own saved session are both cleared, so the
        // share has to open a new session rather than reuse one.
        Session.setActiveSession(null);
        com.belrorio.login.pokitapiinterface.Session.setFbSession(null);
        DashboardActivity3 dashboard = logInToDashboard();
        syncAfterLogIn();

        // The first tap opens a session and shows the feed dialog for the event.
        EventViewActivity2 event = start(EventViewActivity2.class,
                new Intent(context(), EventViewActivity2.class).putExtra("eventId", 2001));
        event.findViewById(R.id.share).performClick();
        // The most recently shown dialog is taken to be the feed dialog the share tap opened.
        WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(feed.isShowing());
        String shown = texts(feed.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Welcome Week Fair"));
        // The double space before the bracket is part of the exact text the feed dialog shows.
        assertTrue(shown, shown.contains("I'm attending Welcome Week Fair  (Via my Campus Login app"));
        ShadowToast.reset();
        // android.R.id.button1 is the platform's positive-button id; the toasts are reset first so
        // that the null check below sees only what this press causes.
        feed.findViewById(android.R.id.button1).performClick();
        assertFalse(feed.isShowing());
        assertNull(ShadowToast.getLatestToast());

        dashboard.findViewById(R.id.dashboard_imgWhatsOn).performClick();
        WhatsOnActivity whatsOn = follow(dashboard, WhatsOnActivity.class);
        ListView news = (ListView) whatsOn.findViewById(R.id.lstNews);
        // Every row titled "Welcome back!" is clicked, not only the first one.
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            if ("Welcome back!".equals(((Map<?, ?>) news.getAdapter().getItem(i)).get("txtTitle"))) {
                shadowOf(news).performItemClick(i);
            }
        }
        waitForBackground();
        NewsDialog item = follow(whatsOn, NewsDialog.class);
        item.findViewById(R.id.btn_popup_newsdialog_fbshare).performClick();
        Dialog newsFeed = ShadowDialog.getLatestDialog();
        shown = texts(newsFeed.getWindow().getDecorView());
        assertTrue(shown, shown.contains("News from Campus Login"));
        assertTrue(shown, shown.contains("The library now opens until midnight"));
        newsFeed.findViewById(android.R.id.button1).performClick();
        // Unlike the event share, confirming the news share leaves a "News Shared" toast.
        assertEquals("News Shared", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the tree depth first and appends each TextView's text followed by a newline, whether
     * or not the view is shown. For example, a dialog with a title "A" above a body "B" gives
     * "A\nB\n".
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
