/*
 * Drives the About tile twice from one logged-in dashboard. The first click opens AboutUsActivity
 * and checks the server's text is visible; the second opens AboutUsActivity2 with the same text.
 * Tapping the third preview opens the gallery showing that picture, and its close button finishes
 * the gallery.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The About tile: the first visit fetches the text and shows it, the next one shows the cached
 * text with the gallery, whose previews open the chosen picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest extends AppTestCase {

    private static final String TEXT = "This app brings campus life into one place.";

    @Test
    public void showsTheTextThenTheGalleryAndItsPictures() {
        DashboardActivity3 dashboard = logInToDashboard();

        dashboard.findViewById(R.id.dashboard_imgAbout).performClick();
        AboutUsActivity about = follow(dashboard, AboutUsActivity.class);
        TextView text = (TextView) about.findViewById(R.id.txtViewAboutUs);
        // startsWith rather than equals, so text following the sentence does not fail the check;
        // the shown text is the failure message.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith(TEXT));
        assertEquals(View.VISIBLE, text.getVisibility());

        dashboard.findViewById(R.id.dashboard_imgAbout).performClick();
        AboutUsActivity2 about2 = follow(dashboard, AboutUsActivity2.class);
        assertTrue(((TextView) about2.findViewById(R.id.aboutus_text_field)).getText().toString().startsWith(TEXT));

        about2.findViewById(R.id.iv_preview_image3).performClick();
        AboutUsGalleryActivity gallery = follow(about2, AboutUsGalleryActivity.class);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.iv_about_us_gallery_img3).getVisibility());
        // img2 stands for a picture that was not chosen, so it must stay GONE.
        assertEquals(View.GONE, gallery.findViewById(R.id.iv_about_us_gallery_img2).getVisibility());
        gallery.findViewById(R.id.iv_about_us_gallery_close).performClick();
        assertTrue(gallery.isFinishing());
    }
}
