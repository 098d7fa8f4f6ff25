/*
 * Supplies list rows through SimpleAdapter's own binding: the superclass builds each row from the
 * from/to mapping given to the constructor, and getView returns it unchanged, so a row's look
 * comes only from that mapping and the row layout.
 */
package com.belrorio.login.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class SpecAdapterPins extends SimpleAdapter {

	public SpecAdapterPins(Context context, List<HashMap<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = super.getView(position, convertView, parent);
		
		HashMap<String, String> item = (HashMap<String, String>) this.getItem(position);
        
        item.get("txtCampusName");
        item.get("txtCampusTag");
		
		return row;
	}
	
}
