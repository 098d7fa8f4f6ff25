/*
 * Opens the reviews screen directly, with the extras the offer dialog would pass, and checks the
 * two comments the server already holds. It then checks that a submit without stars is refused
 * with a toast, sends a 4-star rating with a name and comment, and checks the reloaded list, the
 * rating saved for the offer and the now read-only stars. The list's rows are maps keyed user,
 * rating and comment, which row reads back.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.belrorio.login.utils.SharedPrefMgr;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Reviews of an offer, opened as the offer dialog opens them: the server's comments, a rating
 * refused without stars, then a rating sent that shows at the top of the reloaded list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest extends AppTestCase {

    @Test
    public void listsTheCommentsAndAddsMyRating() {
        logInToDashboard();
        // Offer 101 is the offer whose reviews the server returns; the company name is passed as
        // the offer dialog passes it.
        ReviewActivity review = start(ReviewActivity.class, new Intent(context(), ReviewActivity.class)
                .putExtra("offersId", 101).putExtra("offerCompany", "Harbour Cafe"));
        ListView list = (ListView) review.findViewById(R.id.lv_reviews);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Priya", row(list, 0).get("user"));

        // With no stars set, submitting only shows the toast, and the list stays at two rows.
        review.findViewById(R.id.submit_rating).performClick();
        assertEquals("Please click on the stars to rate", ShadowToast.getTextOfLatestToast());

        ((RatingBar) review.findViewById(R.id.offerRatingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.review_user_name)).setText("ann");
        ((EditText) review.findViewById(R.id.review_comment)).setText("Good coffee, quick service.");
        review.findViewById(R.id.submit_rating).performClick();
        waitForBackground();

        // After the submit the list is reloaded from the server with three rows, the new rating
        // first and its stars shown as "4.0".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("ann", row(list, 0).get("user"));
        assertEquals("4.0", row(list, 0).get("rating"));
        assertEquals("Good coffee, quick service.", row(list, 0).get("comment"));
        // The rating is saved under "rating_" plus the offer id, and the stars become an indicator
        // so the same user cannot rate this offer again from this screen.
        assertEquals(4, SharedPrefMgr.getInt(context(), "rating_101"));
        assertTrue(((RatingBar) review.findViewById(R.id.offerRatingBar)).isIndicator());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(ListView list, int position) {
        // The adapter's items are maps from column name to text, so this cast is unchecked.
        return (Map<String, String>) list.getAdapter().getItem(position);
    }
}
