/*
 * Binds schedule rows with SimpleAdapter and then styles each one from its map: the background is
 * shaded or plain, two text views are hidden on No Events rows, and an icon is shown when the item
 * has a recurring end date.
 */
package com.belrorio.login.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.belrorio.login.R;

import java.util.HashMap;
import java.util.List;

public class SpecialAdapter2 extends SimpleAdapter {

	public SpecialAdapter2(Context context, List<HashMap<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = super.getView(position, convertView, parent);
		
		HashMap<String, String> item = (HashMap<String, String>) this.getItem(position);
        
        String eventName = item.get("txtEventName");
        String conflict = item.get("txtConflict");
        String isShaded = item.get("isShaded");
        String endsAt = item.get("txtRecurringEndDate");

		// Conflict events are never shaded
		if ("Conflict".equals(conflict)) {
			row.setBackgroundResource(R.drawable.my_schedule_row);    	
		} else {
			if ("Yes".equals(isShaded)) {
				row.setBackgroundResource(R.drawable.my_schedule_row_shaded);
			} else {
				row.setBackgroundResource(R.drawable.my_schedule_row);
			}
			
		}
		
		// A name containing No Events marks a placeholder row, so TextView01 and TextView041 are
		// hidden; the else branch restores them because a recycled row may have had them hidden.
		if (eventName.contains("No Events")) {
			row.findViewById(R.id.TextView01).setVisibility(View.GONE);
			row.findViewById(R.id.TextView041).setVisibility(View.GONE);
		} else {
			row.findViewById(R.id.TextView01).setVisibility(View.VISIBLE);
			row.findViewById(R.id.TextView041).setVisibility(View.VISIBLE);
		}
		
		// The icon follows txtRecurringEndDate: any non-null value, even an empty one, shows it
		// unless the row is a No Events placeholder.
		if (endsAt != null && !eventName.contains("No Events"))
			row.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
		else
			row.findViewById(R.id.imageView1).setVisibility(View.GONE);
				
		return row;
	}

}
