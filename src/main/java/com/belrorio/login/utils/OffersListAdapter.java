/*
 * Builds rows for the offers list from maps of strings. getView looks up the row's map and parses
 * the category id, read flag and feature priority. It then inflates offers_list_item or reuses the
 * passed view and fills the name, company and hidden offer id. Small images show the feature and
 * read state, and the category id picks a label and a bar colour. Any failure during setup ends in
 * the catch, so the row is returned only as far as it was filled.
 */
package com.belrorio.login.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrorio.login.R;

import java.util.HashMap;
import java.util.List;

public class OffersListAdapter extends SimpleAdapter {
	
	Context mContext;
	
	public OffersListAdapter(Context context, List<HashMap<String, String>> items, 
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
			// If getItem throws, item stays null, row setup is skipped and the method returns
			// null.
			item = (HashMap<String, String>) getItem(position);
		} catch(Exception e) {
			String tag = this.getClass().getName();
			tag += e.toString();
		}
		
		if(item!=null)
		try {
			String offerName, offerCompany, offerCatName;
			int offerCatId;
			int isRead;
			int featurePriority;

			// A missing key gives null from the map, which is later passed straight to setText.
			offerName 		= (String) item.get("txtOfferName");
			offerCompany 	= (String) item.get("txtOfferCompany");
			offerCatName 	= (String) item.get("txtOfferCatName");
			// These are parsed before any view is touched. A missing or non-numeric value throws
			// NumberFormatException while v is still null, and the catch then returns convertView
			// as it was.
			offerCatId     	= Integer.parseInt(item.get("txtOfferCatId"));
			isRead         	= Integer.parseInt(item.get("txtIsRead"));
			featurePriority	= Integer.parseInt(item.get("txtFeaturePriority"));
			
			if(convertView==null)
				v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.offers_list_item, parent, false);
			else
				v = convertView;
			
			TextView txtOfferName = (TextView)v.findViewById(R.id.txtOfferName);
			txtOfferName.setText(offerName);
			
			TextView txtOfferCompany = (TextView)v.findViewById(R.id.txtOfferCompany);
			txtOfferCompany.setText(offerCompany);
			
			// OffersListActivity4 reads the tapped offer's id back from this view.
			((TextView)v.findViewById(R.id.txtOfferID)).setText(item.get("txtOfferID"));
			
			ImageView markRead = (ImageView)v.findViewById(R.id.imageViewMarkRead);
			ImageView markFeature = (ImageView)v.findViewById(R.id.imageViewMarkFeature);
			TextView txtOfferCategory = (TextView)v.findViewById(R.id.txtViewOfferCategory);
			LinearLayout categoryColor = (LinearLayout)v.findViewById(R.id.linearLayout_offer_category_bar);
			
			// Both branches set visibility because rows are reused; a priority of 0 or below hides
			// the mark.
			if(featurePriority>0) {
				markFeature.setVisibility(View.VISIBLE);
			}
			else {
				markFeature.setVisibility(View.GONE);
			}
			
			// 0 shows the unread image; any other value, such as 1 or 2, shows the read image.
			switch(isRead) {
			case 0:
				markRead.setImageResource(R.drawable.drw_offer_item_mark_unread_dark);
			break;
			default:
				markRead.setImageResource(R.drawable.drw_offer_item_mark_read_dark);
				break;
			}
			
			// Ids 1 to 11 each map to a label and a colour. For example, 5 gives "Technology" on
			// green, while 0, 12 or a negative id falls to "Uncategorized" on dark purple.
			switch(offerCatId) {
			case 1:
				txtOfferCategory.setText("Food & Drink");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.brightblue));
				break;
			case 2:
				txtOfferCategory.setText("Pubs & Clubs");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.purpleyblue));
				break;
			case 3:
				txtOfferCategory.setText("Fashion");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.purplepink));
				break;
			case 4:
				txtOfferCategory.setText("Entertainment");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.lightpurple));
				break;
			case 5:
				txtOfferCategory.setText("Technology");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.green));
				break;
			case 6:
				txtOfferCategory.setText("Finance");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.brownred));
				break;
			case 7:
				txtOfferCategory.setText("Books");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.brownish));
				break;
			case 8:
				txtOfferCategory.setText("Gaming");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.lightdarkbrown));
				break;
			case 9:
				txtOfferCategory.setText("Sports");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.paleorange));
				break;
			case 10:
				txtOfferCategory.setText("Health & Beauty");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.darkkhaki));
				break;
			case 11:
				txtOfferCategory.setText("Travel");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.lightblue));
				break;
			default:
				txtOfferCategory.setText("Uncategorized");
				categoryColor.setBackgroundColor(mContext.getResources().getColor(R.color.darkpurple));
				
				String tag = "";
				tag += offerCatName;
			}
			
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
