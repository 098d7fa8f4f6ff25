package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belrorio.login.utils.SharedPrefMgr;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The banner of the month diary, with the ads the launcher fetched at login: each resume shows
 * the next ad and logs its impression on the server; a tap logs the click and opens the ad on the
 * Video screen, which shows its picture and opens its site.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest extends AppTestCase {

    /** The go-to-site page of each seeded ad, by ad id. */
    private static final String[] SITES = { null, "ad-cafe.html", "ad-bank.html", "ad-books.html" };

    @Test
    public void theBannerRotatesLogsImpressionsAndATapOpensTheAd() {
        DashboardActivity3 dashboard = logInToDashboard();
        dashboard.findViewById(R.id.dashboard_imgDiary).performClick();
        ActivityController<DiaryMonthActivity4> controller = Robolectric.buildActivity(DiaryMonthActivity4.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        rotate();
        int first = SharedPrefMgr.getInt(context(), "AdId");
        assertEquals(1, server.adCounts(first)[0]);

        controller.pause().resume();
        rotate();
        int second = SharedPrefMgr.getInt(context(), "AdId");
        assertNotEquals(first, second);
        assertEquals(1, server.adCounts(second)[0]);

        DiaryMonthActivity4 diary = controller.get();
        String shown = SharedPrefMgr.getString(context(), "BannerImage_Tag");
        View banner = shown.equals(diary.findViewById(R.id.imageView1).getTag())
                ? diary.findViewById(R.id.imageView1) : diary.findViewById(R.id.imageView2);
        banner.performClick();
        waitForBackground();
        assertEquals(1, server.adCounts(second)[1]);
        Intent ad = shadowOf(diary).getNextStartedActivity();
        assertEquals(Video.class.getName(), ad.getComponent().getClassName());
        assertEquals(5, ad.getIntExtra("videoToPlay", -1));
        assertEquals(shown, ad.getStringExtra("clicked_URL"));
        assertEquals(server.apiUrl().replace("PokitPalApi/", "files/" + SITES[second]), ad.getStringExtra("gotoSite_URL"));

        // The Video screen shows the ad's picture and offers its site in the browser.
        Video video = Robolectric.buildActivity(Video.class, ad).setup().get();
        assertNotNull(((ImageView) video.findViewById(R.id.dialogguy)).getDrawable());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGo).performClick();
        assertEquals(ad.getStringExtra("gotoSite_URL"), shadowOf(video).getNextStartedActivity().getDataString());
    }

    @Test
    public void updatingAnAdThatIsNotStoredFails() {
        com.belrorio.login.xml.GetAdsXmlData ad = new com.belrorio.login.xml.GetAdsXmlData();
        ad.setId(42);
        assertFalse(new com.belrorio.login.database.datasource.AdsDb(context()).update(ad).getStatus());
    }

    /** Lets the banner update posted 200 ms after the resume run, and its impression reach the server. */
    private static void rotate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitForBackground();
    }
}
