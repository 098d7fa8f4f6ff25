/*
 * Binds comment maps to rows of a list. getView reads the rating, user, date and comment strings
 * from a row's map, reuses or inflates a row_comment view, and fills a read-only rating bar and
 * three text views with custom fonts. Errors while reading or binding are swallowed rather than
 * thrown.
 */
package com.belrorio.login.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrorio.login.R;
import com.belrorio.login.TwitterApplication;

import java.util.HashMap;
import java.util.List;

public class CommentsListAdapter extends SimpleAdapter {

    Context m_context;

    public CommentsListAdapter(Context context, List<HashMap<String, String>> data,
                               int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        m_context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // If the item cannot be cast, comment stays null and getView returns null.
        HashMap<String, String> comment = null;
        try {
            comment = (HashMap<String, String>) getItem(position);
        }
        catch (Exception e) {
            getClass().getName();
            e.toString();
        }

        if (comment != null) {

            View vo = convertView;

            try {
                // A missing or non-numeric rating is shown as no stars.
                float rating;
                // Float.parseFloat throws NullPointerException for a missing key and
                // NumberFormatException for bad text. Both are RuntimeExceptions, so either case
                // gives 0 stars.
                try {
                    rating = Float.parseFloat(comment.get("rating"));
                }
                catch (RuntimeException re) {
                    rating = 0f;
                }
                String logRating = "rating = " + rating;
                String user = comment.get("user");
                String logUser = "user = " + user;
                String date = comment.get("date");
                String logDate = "date = " + date;
                String comm = comment.get("comment");
                String logComm = "comment = " + comm;

                if (vo == null) {
                    // Casting the context to Activity means this adapter must be built with an
                    // Activity context.
                    vo = ((Activity) m_context).getLayoutInflater().inflate(R.layout.row_comment, parent, false);
                }

                RatingBar starRatBar = (RatingBar) vo.findViewById(R.id.row_comment_ratings_bar);
                starRatBar.setRating(rating);
                starRatBar.setFocusable(false);
                // Returning true from the touch listener consumes every touch, so the rating bar
                // only displays the value.
                starRatBar.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // disable touch events on the rating bar
                        return true;
                    }
                });

                // Both typefaces are loaded from assets on every getView call.
                Typeface tfHeading = Typeface.createFromAsset(TwitterApplication.getContext().getAssets(), "fonts/HelveticaNeue-CondensedBold.ttf");
                Typeface tfDate = Typeface.createFromAsset(TwitterApplication.getContext().getAssets(), "fonts/HelveticaNeue.ttf");

                ((TextView) vo.findViewById(R.id.row_comment_user)).setText(user);
                ((TextView) vo.findViewById(R.id.row_comment_user)).setTypeface(tfHeading);

                ((TextView) vo.findViewById(R.id.row_comment_date)).setText(date);
                ((TextView) vo.findViewById(R.id.row_comment_date)).setTypeface(tfDate);

                ((TextView) vo.findViewById(R.id.row_comment_comment)).setText(comm);
                ((TextView) vo.findViewById(R.id.row_comment_comment)).setTypeface(tfDate);

                return vo;
            }

            catch (Exception e) {
                getClass().getName();
                e.toString();
            }

            // Reached only after an exception; it returns whatever view existed at that point,
            // which may be partly bound or null.
            return vo;
        }

        return null;
    }
}
