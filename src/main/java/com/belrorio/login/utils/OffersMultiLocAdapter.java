/*
 * Builds rows for a list of offer locations. getView takes the row's map, reads its address
 * string, inflates offers_multiloc_list_item or reuses the passed view, and sets the address text.
 * If the item cannot be fetched, the method returns null; if setting up the row throws, the passed
 * view is returned instead.
 */
package com.belrorio.login.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrorio.login.R;

import java.util.HashMap;
import java.util.List;

public class OffersMultiLocAdapter extends SimpleAdapter {
	
	Context mContext;
	
	public OffersMultiLocAdapter(Context context, List<HashMap<String, String>> items, 
			int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);
		
		this.mContext = context;
	}
	
	/**
	 * Holds 8, the same value as View.GONE.
	 */
	public static final int GONE = 8;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		HashMap<String, String> item=null;
		
		try {
			item = (HashMap<String, String>) getItem(position);
		} catch(Exception e) {
			String tag = this.getClass().getName();
			tag += e.toString();
		}
		
		if(item!=null)
		try {
			String offersLocAddress;

			// A missing address key gives null, which is passed as is to setText.
			offersLocAddress = (String) item.get("txtOffersLocAddress");
			
			if(convertView==null)
				v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.offers_multiloc_list_item, parent, false);
			else
				v = convertView;
			
			TextView txtOffersLocAddress = (TextView)v.findViewById(R.id.txtOffersLocAddress);
			txtOffersLocAddress.setText(offersLocAddress);
			
		} catch(Exception e) {
			// Fall back to the recycled view when the row could not be set up
			if(v == null)
				v = convertView;
			String tag = this.getClass().getName();
			tag += e.toString();
		}
		
		return v;
	}
}
