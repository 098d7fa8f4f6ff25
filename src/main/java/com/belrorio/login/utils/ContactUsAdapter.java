package com.belrorio.login.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrorio.login.R;

import java.util.HashMap;
import java.util.List;

/**
 * The Class ContactUsAdapter is a adapter class and is extended from the list view adapter. This class is used to display data on the list of the
 * contact us activity.
 */
public class ContactUsAdapter extends SimpleAdapter {

    /**
     * Instantiates a new contact us adapter.
     *
     * @param c the context
     * @param data the List<HashMap<String, String>> data list
     * @param resource the resource
     * @param from the from, contains string array of data.
     * @param to the to, contains the integer array of resource Id.
     */

    Context mContext;

    /**
     * Starts at -1 so the first row shown, position 0, counts as moving forward.
     */
    private int lastPosition = -1;

    /**
     * The context must be an Activity, because getView casts it to one to get the layout inflater.
     */
    public ContactUsAdapter(Context c, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
        super(c, data, resource, from, to);
        mContext = c;

    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.SimpleAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HashMap<String, String> currentHashMapData = null;

        try {
            currentHashMapData = (HashMap<String, String>) this.getItem(position);
        } catch (Exception e) {

            this.getClass().getName();
            e.toString();
        }

        if (currentHashMapData != null) {
            try {

                String strArea = currentHashMapData.get("txtContactArea");

                // Reuses the recycled row and inflates a new one only when none is passed in.
                if (row == null) {
                    LayoutInflater li = ((Activity) mContext).getLayoutInflater();
                    row = li.inflate(R.layout.contact_us_list_row, parent, false);
                }

                TextView txtContactArea = (TextView) row.findViewById(R.id.txtContactArea);
                txtContactArea.setText(strArea);

            } catch (Exception e) {

                this.getClass().getName();
                e.toString();
            }
        } else {
            row = null;
        }

        // Rows at a higher position than the last one shown, as when scrolling down, slide up from
        // the bottom. Lower ones slide down from the top, and each call then records its position.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        row.startAnimation(animation);
        lastPosition = position;

        return row;
    }

}
