/*
 * Adapter that binds each help entry's map to a helprow layout: the name goes into a black text
 * view and a numeric icon code picks the image.
 */
package com.belrorio.login.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrorio.login.R;

import java.util.HashMap;
import java.util.List;

public class HelpAdapter extends SimpleAdapter {
	Context mContext;
	public HelpAdapter(Context context,List<HashMap<String, String>> data, int resource, String[] from,int[] to)
	{ 
		super(context, data, resource, from, to);
		mContext=context;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HashMap<String, String> hash = null;
		
		try
		{
			 // If getItem or the cast fails, hash stays null and getView returns null.
			 hash = (HashMap<String, String>) getItem(position);			
			 
		}
		catch (Exception e)
		{
			 // no item, no row
		}
		
		
		if (hash != null)
		{
			View view = convertView;
			try
			{
				String helpName = hash.get("txtHelpName");
				// A missing or non-numeric code throws NumberFormatException before inflation, so
				// the catch returns convertView as given, possibly null.
				int iIcon = Integer.parseInt(hash.get("txtHelpIcons"));
				if (view == null)
				{
					LayoutInflater inf = ((Activity)mContext).getLayoutInflater();
					view = inf.inflate(R.layout.helprow, parent, false);
				}	
				TextView txtName = (TextView)view.findViewById(R.id.helpname);
				
				txtName.setText(helpName);
				txtName.setTextColor(Color.BLACK);
		ImageView img = (ImageView)view.findViewById(R.id.helpicon);
		// Codes 0 to 3 all set the same drawable; any other code leaves whatever image a recycled
		// view already shows.
		switch(iIcon)
		{
		  case 0:
				img.setImageResource(R.drawable.expear);
		    break;
		  case 1:
			  img.setImageResource(R.drawable.expear);
		    break;
		  case 2:
			  img.setImageResource(R.drawable.expear);
		    break;
		  case 3:
			  img.setImageResource(R.drawable.expear);
		    break;
		}
				
			 return view;	
			}
			catch (Exception e)
			{
				 // fall back to the view built so far
			}
			// Reached only after an exception; returns the view as far as it was bound.
			return view;
		}
		
		
		return null;
	}
}
