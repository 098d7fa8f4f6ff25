/*
 * Adapter that fills each row of an events list from a string map, copying the row's values into
 * instance fields and then writing them to text views in an inflated or recycled eventsrow layout.
 */
package com.belrorio.login.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrorio.login.R;

import java.util.HashMap;
import java.util.List;

public class EventsAdapter extends SimpleAdapter {

	String TAG = "EventsAdapter";
	String txtTitle = "";
	String txtCalendarname = "";
	String txtName = "";
	String txtContent = "";
	String txtDay = "";
	String txtDate = "";
	String txtMonth = "";

	Context mContext;

	public EventsAdapter(Context context,
			List<HashMap<String, String>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mContext = context;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> hash = (HashMap<String, String>) getItem(position);

		try
		{
			 // These fields are shared across calls, so if hash is null and get throws, the row
			 // shows whatever the previously bound row left; keys are case-sensitive, e.g.
			 // txtCalendarName.
			 txtTitle = hash.get("txtTitle");
			 txtCalendarname = hash.get("txtCalendarName");
			 txtName = hash.get("txtName");
			 txtContent = hash.get("txtContent");
			 txtDay = hash.get("txtDay");
			 txtDate = hash.get("txtDate");
			 txtMonth  = hash.get("txtMonth");
				
		}
		catch (Exception e)
		{
			 // keep the values of the previous row
		}
		
		if (convertView == null)
		{
				// The cast requires the adapter's context to be an Activity; a recycled
				// convertView skips inflation and its text is overwritten below.
				LayoutInflater inf = ((Activity) mContext).getLayoutInflater();
				convertView = inf.inflate(R.layout.eventsrow, parent, false);
				
		}
			
				((TextView)convertView.findViewById(R.id.events_day)).setText(txtDay);
				((TextView)convertView.findViewById(R.id.events_date)).setText(txtDate);
				((TextView)convertView.findViewById(R.id.events_month)).setText(txtMonth);
				((TextView)convertView.findViewById(R.id.events_title)).setText(txtTitle);
				((TextView)convertView.findViewById(R.id.events_name)).setText(txtCalendarname);
						
				// Set on every row, whether recycled or newly inflated.
				convertView.setBackgroundResource(R.drawable.event_row_bubble);
					
			
			
		return convertView;
	}

}
