package com.belrorio.login.utils;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * SimpleAdapter over the calendar and event rows; the superclass copies the values under the from
 * keys into the views with the to ids, and its filter serves the calendar search.
 */
public class MyCalendarAdapter extends SimpleAdapter {

	public MyCalendarAdapter(Context context, List<HashMap<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
