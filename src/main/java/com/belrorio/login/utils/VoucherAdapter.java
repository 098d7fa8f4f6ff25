/*
 * Builds voucher list rows by hand instead of through SimpleAdapter's from/to binding: getView
 * fetches the row map, inflates or reuses a voucher_row view, fills in the name and description,
 * and picks a category label and colour from the icon prefix. The stored context serves both the
 * inflater and the colour lookups, and it must be an Activity for new rows to be inflated.
 * Exceptions are caught, so a failing row yields null or a partly filled view instead of a crash.
 */
package com.belrorio.login.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrorio.login.R;

import java.util.HashMap;
import java.util.List;

public class VoucherAdapter extends SimpleAdapter {
	
	/**
	 * Kept from the constructor because getView needs it for the layout inflater and for colour
	 * resources.
	 */
	Context mContext;

	public VoucherAdapter(Context context, List<HashMap<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HashMap<String, String> item = null;
		View view = convertView;
		try
	    {
	    	item = (HashMap<String, String>) this.getItem(position);
	    }
	    catch (Exception ex)
	    {
	    	// treated as a missing item
	    }
		
		// A null entry, or an exception from getItem such as for a position outside the list,
		// leaves item null, and the method then returns no view.
		if (item == null)
			return null;
		
		try
		{
		if (item != null)
        {
			String txtVoucherName = item.get("txtVoucherName");
			String txtVoucherDesc = item.get("txtVoucherDesc");
			String txtVoucherIcons = item.get("txtVoucherIcons");
			if (txtVoucherIcons == null)
				txtVoucherIcons = "";
			
	        // A recycled convertView is refilled in place, and a new row is inflated only when
	        // none is given; the cast fails unless mContext is an Activity, and the catch then
	        // returns the still-null view.
	        if (view == null)
	        {
	            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
	            view = inflater.inflate(R.layout.voucher_row, parent, false);
	        }
	    	
	    	// Values are set on every call so that a reused row shows this item's name and
	    	// description; a missing key passes null to setText.
	    	TextView txtVendor = (TextView) view.findViewById(R.id.textView1);
	    	txtVendor.setText(txtVoucherName);
	    	
	    	TextView txtDesc = (TextView) view.findViewById(R.id.txtVoucherDesc);
	    	txtDesc.setText(txtVoucherDesc);
	    	
	    	// textView2 receives the category label chosen below, and leftColor is the layout
	    	// whose background is tinted to match it.
	    	TextView textView2 = (TextView) view.findViewById(R.id.textView2);
	    	
	    	LinearLayout leftColor = (LinearLayout) view.findViewById(R.id.leftColor);
	    	
	    	// Prefixes are tested in this order and the first match wins; the match is
	    	// case-sensitive, so any other value falls to Uncategorized. For example, a value
	    	// starting "Pubs" gets the label Pubs & Clubs and the pubs colour. A null value
	    	// is treated as empty, so it falls to Uncategorized.
	    	if (txtVoucherIcons.startsWith("Food")) {
	    		textView2.setText("Food & Drink");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.food));
	    	} else if (txtVoucherIcons.startsWith("Pubs")) {
	    		textView2.setText("Pubs & Clubs");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.pubs));
	    	} else if (txtVoucherIcons.startsWith("Fashion")) {
	    		textView2.setText("Fashion");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.fashion));
	    	} else if (txtVoucherIcons.startsWith("Entertainment")) {
	    		textView2.setText("Entertainment");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.entertainment));
	    	} else if (txtVoucherIcons.startsWith("Technology")) {
	    		textView2.setText("Technology");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.technology));
	    	} else if (txtVoucherIcons.startsWith("Finance")) {
	    		textView2.setText("Finance");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.finance));
	    	} else if (txtVoucherIcons.startsWith("Books")) {
	    		textView2.setText("Books");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.books));
	    	} else if (txtVoucherIcons.startsWith("Gaming")) {
	    		textView2.setText("Gaming");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.gaming));
	    	} else if (txtVoucherIcons.startsWith("Sports")) {
	    		textView2.setText("Sports");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.sports));
	    	} else if (txtVoucherIcons.startsWith("Health")) {
	    		textView2.setText("Health");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.health));
	    	} else if (txtVoucherIcons.startsWith("Travel")) {
	    		textView2.setText("Travel");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.travel));
	    	} else {
	    		textView2.setText("Uncategorized");
	    		leftColor.setBackgroundColor(mContext.getResources().getColor(R.color.uncategorized));
	    	}
	    	

        }
		}
		catch (Exception ex)
		{
			// the row is returned as far as it was filled
		}
		
		return view;
	}
}
