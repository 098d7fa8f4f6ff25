/*
 * Binds schedule rows with SimpleAdapter and then styles each one from its map, making the
 * background shaded or plain and showing or hiding a recurrence icon.
 */
package com.belrorio.login.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.belrorio.login.R;

import java.util.HashMap;
import java.util.List;

public class SpecialAdapter extends SimpleAdapter {

	public SpecialAdapter(Context context, List<HashMap<String, String>> data,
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
        String recurrence = item.get("isRecurring");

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
		
		// The icon shows only when isRecurring is present and the event name is neither a single
		// space nor a No Events entry; for example, isRecurring Yes with the name Lunch shows it,
		// while the name No Events Today hides it. Both branches set visibility because a recycled
		// convertView keeps the previous row's state.
		if (recurrence != null &&  !" ".equals(eventName) && !eventName.contains("No Events"))
			row.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
		else
			row.findViewById(R.id.imageView1).setVisibility(View.GONE);
		
		return row;

	}

}
