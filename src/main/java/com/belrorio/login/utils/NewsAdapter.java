/*
 * Builds rows for a list of news items, each given as a map of strings. getView copies the row's
 * values into the adapter's fields and inflates news_list_item only when no view is passed in for
 * reuse. It then writes the title, name, content, day, date and month texts, picks the icon from
 * the RSS id and uses bold type for new items. The fields are shared across calls, so each call
 * overwrites them before the view is filled.
 */
package com.belrorio.login.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrorio.login.R;

import java.util.HashMap;
import java.util.List;

public class NewsAdapter extends SimpleAdapter {

	String TAG = "NewsAdapter";
	Context mContext;

	String txtTitle = "";
	String txtCalendarname = "";
	String txtName = "";
	String txtContent = "";
	String txtDay = "";
	String txtDate = "";
	String txtMonth = "";
	boolean isNew = (Boolean) false;
	int RssId = 0;
	int NewsEventId = 0;
	int titleColor = 0;

	public NewsAdapter(Context context, List<HashMap<String, String>> items, 
			int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);

		this.mContext = context;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		HashMap<String, String> item = (HashMap<String, String>) getItem(position);

		// A missing or non-numeric number reads as 0, so it does not skip the remaining fields.
		try {
			// If a lookup throws, the fields already assigned hold this row's values and the rest
			// keep the previous row's.
			txtTitle = item.get("txtTitle");
			txtCalendarname = item.get("txtCalendarName");
			txtName = item.get("txtName");
			txtContent = item.get("txtContent");
			txtDay = item.get("txtDay");
			txtDate = item.get("txtDate");
			txtMonth = item.get("txtMonth");
			titleColor = parseIntOrZero(item.get("txtTitleColor"));
			NewsEventId = parseIntOrZero(item.get("txtNewsEventId"));
			RssId = parseIntOrZero(item.get("txtRssId"));
			isNew = Boolean.parseBoolean(item.get("isNew"));
		} catch (Exception e) {
			String tag = TAG;
			tag += e.toString();
		}

		if(v==null)
			v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.news_list_item, parent, false);

		TextView tvTitle = (TextView)v.findViewById(R.id.txtTitle);
		tvTitle.setText(txtTitle);

		TextView tvName = (TextView)v.findViewById(R.id.txtName);
		TextView tvContent = (TextView)v.findViewById(R.id.txtContent);

		ImageView imgvIcon = (ImageView)v.findViewById(R.id.imgvIcon);
		// A non-zero id such as "12" gets the blue icon. Missing or non-numeric ids parse to 0 and
		// get the brown one.
		if(RssId != 0) {
			imgvIcon.setImageResource(R.drawable.blueblobbub);
		}
		else
			imgvIcon.setImageResource(R.drawable.browny_blob_icon__2_);
		

		try {
			// Only an exactly empty name hides the view; null or any other text goes to setText.
			if(txtName!=null && txtName.equals("")) {
				tvName.setVisibility(View.GONE);
			}
			else {
				tvName.setText(txtName);
			}
		} catch(Exception e) {
			tvName.setVisibility(View.GONE);
			String error = "Error Exception"+e;
		}

		try {
			// An empty content string clears whatever text the view already shows.
			if(txtContent==null || !txtContent.equals("")) {
				tvContent.setText(txtContent);
			} else {
				tvContent.setText("");
			}
		} catch(Exception e) {
			tvContent.setText("");
			String error = "Error Exception"+e;
		}

		TextView tvDay = (TextView)v.findViewById(R.id.txtDay);
		tvDay.setText(txtDay+" ");
		TextView tvDate = (TextView)v.findViewById(R.id.txtDate);
		tvDate.setText(txtDate+" ");
		TextView tvMonth = (TextView)v.findViewById(R.id.txtMonth);
		tvMonth.setText(txtMonth+" ");

		
		// Both branches set all six typefaces, so a reused view does not keep bold type from an
		// earlier new item.
		if(isNew) {
			tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
			tvName.setTypeface(Typeface.DEFAULT_BOLD); 
			tvContent.setTypeface(Typeface.DEFAULT_BOLD);
			tvDay.setTypeface(Typeface.DEFAULT_BOLD);
			tvDate.setTypeface(Typeface.DEFAULT_BOLD);
			tvMonth.setTypeface(Typeface.DEFAULT_BOLD);
		}
		else {
			tvTitle.setTypeface(Typeface.DEFAULT);
			tvName.setTypeface(Typeface.DEFAULT); 
			tvContent.setTypeface(Typeface.DEFAULT);
			tvDay.setTypeface(Typeface.DEFAULT);
			tvDate.setTypeface(Typeface.DEFAULT);
			tvMonth.setTypeface(Typeface.DEFAULT);
		}
		v.setBackgroundResource(R.drawable.drw_list_row_normal_gray);

		return v;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null as well as on bad text, so both give
	 * 0. For example, "7" gives 7 and "7a" gives 0.
	 */
	private static int parseIntOrZero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
