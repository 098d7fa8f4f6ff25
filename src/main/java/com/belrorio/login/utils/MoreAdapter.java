package com.belrorio.login.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * SimpleAdapter for the jobs and bookings links. Each row view carries its "txtMoreTag" URL as
 * its tag, which LinkClickListener opens.
 */
public class MoreAdapter extends SimpleAdapter {

	public MoreAdapter(Context context, List<HashMap<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = super.getView(position, convertView, parent);

		HashMap<String, String> item = (HashMap<String, String>) this.getItem(position);
		row.setTag(item.get("txtMoreTag"));

		return row;
	}
}
