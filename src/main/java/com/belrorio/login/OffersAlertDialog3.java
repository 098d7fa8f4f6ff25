/*
 * Shows the offer category preference screen and saves the choices made on it. onCreate reads
 * every category record from OffersCategoryDb and keys each one by a short name taken from its
 * stored name. It tags the matching row and checkbox with that key and sets the box from the
 * record's selected flag. onClick turns each row or box click into a 1 or 0 on the record found
 * through the view's tag, held in offersCatNameDataMap. Save or back writes every mapped record
 * through update, reads the table again, and compares the selected flags before and after with
 * compareLists to choose which SharedPrefMgr flags to set.
 */
package com.belrorio.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.belrorio.login.database.datasource.OffersCategoryDb;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.OfferCategoryXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This activity is the only click listener for its views: the view id picks the case in onClick,
 * and the view tag picks the record that case edits.
 */
public class OffersAlertDialog3 extends Activity implements View.OnClickListener
{
	private String TAG="OffersAlertDialog3";
	private OffersCategoryDb offersCatDb = null;
	private OffersDb offersDb = null;
	private OffersLocationDb offersLocDb = null;
	private CheckBox chkBooks,chkClubs,chkEntertainment,chkFashion,chkFinance,chkFood,chkGaming,chkHealth,chkSports,chkTechnology,chkTravel;
	
	/**
	 * Records as getAll returned them when the screen opened, in that order; startCatMarkers holds
	 * their selected flags and is the baseline compareLists checks against.
	 */
	private List<OfferCategoryXmlData> startOffersCatList = null;
	private List<Integer> startCatMarkers = null;
	/**
	 * Filled only when save or back reads the table again; it stays null until then, or if that
	 * read fails.
	 */
	private List<OfferCategoryXmlData> endOffersCatList = null;
	private List<Integer> endCatMarkers = null;
	/**
	 * Maps a short category key to the record edited on screen. It is built once in onCreate and
	 * is the only source of what save writes. Two records reduced to the same key leave only the
	 * later one here.
	 */
	private HashMap<String,OfferCategoryXmlData> offersCatNameDataMap =null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_offer_cat_pref2);
		Constants.checkAndRestoreCurentLocation(TAG);
		offersCatDb = new OffersCategoryDb(this);
		offersDb = new OffersDb(this);
		offersLocDb = new OffersLocationDb(this);
		
		// Each category has two clickable views, a row and a checkbox, and the two use different
		// ids, so each pair gets two cases in onClick.
		findViewById(R.id.btn_save_close).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.viewbook).setOnClickListener(this);
		findViewById(R.id.viewclubs).setOnClickListener(this);
		findViewById(R.id.viewentertainment).setOnClickListener(this);
		findViewById(R.id.viewfashion).setOnClickListener(this);
		findViewById(R.id.viewfinance).setOnClickListener(this);
		findViewById(R.id.viewfood).setOnClickListener(this);
		findViewById(R.id.viewgaming).setOnClickListener(this);
		findViewById(R.id.viewhealth).setOnClickListener(this);
		findViewById(R.id.viewsports).setOnClickListener(this);
		findViewById(R.id.viewtech).setOnClickListener(this);
		findViewById(R.id.viewtravel).setOnClickListener(this);
		
		chkBooks = (CheckBox) findViewById(R.id.chkbook);
		chkClubs = (CheckBox) findViewById(R.id.chkclubs);
		chkEntertainment = (CheckBox) findViewById(R.id.chkentertainment);
		chkFashion = (CheckBox) findViewById(R.id.chkfashion);
		chkFinance = (CheckBox) findViewById(R.id.chkfinance);
		chkFood = (CheckBox) findViewById(R.id.chkfood);
		chkGaming = (CheckBox) findViewById(R.id.chkgaming);
		chkHealth = (CheckBox) findViewById(R.id.chkhealth);
		chkSports = (CheckBox) findViewById(R.id.chksports);
		chkTechnology = (CheckBox) findViewById(R.id.chktech);
		chkTravel = (CheckBox) findViewById(R.id.chktravel);
		
		chkBooks.setOnClickListener(this);
		chkClubs.setOnClickListener(this);
		chkEntertainment.setOnClickListener(this);
		chkFashion.setOnClickListener(this);
		chkFinance.setOnClickListener(this);
		chkFood.setOnClickListener(this);
		chkGaming.setOnClickListener(this);
		chkHealth.setOnClickListener(this);
		chkSports.setOnClickListener(this);
		chkTechnology.setOnClickListener(this);
		chkTravel.setOnClickListener(this);
		
		
		// On success getData holds the list of records; on failure it holds a message string shown
		// as a toast, and then the map and the start markers stay null.
		Return ret = offersCatDb.getAll();
		if (ret != null && ret.getStatus()){
			startOffersCatList = (List<OfferCategoryXmlData>) ret.getData();
			offersCatNameDataMap = new HashMap<String,OfferCategoryXmlData>();
			startCatMarkers = new ArrayList<Integer>();
			for (OfferCategoryXmlData data1: startOffersCatList)
			{
				// isSelected returns an int. A value of 1 checks the box and any other value
				// leaves it unchecked.
				startCatMarkers.add(data1.isSelected());
				int i=data1.isSelected();
				String str = data1.getOfferCategoryName();
				boolean isselected = (i==1);
				// reduce the stored category name to the short key used as view tag
				if(str.contains("Travel")){str="Travel";}
				if(str.contains("Finance")){str="Finance";}
				if(str.contains("Drink")){str="Drink";}
				if(str.contains("Books")){str="Books";}
				if(str.contains("Gaming")){str="Gaming";}
				if(str.contains("Fashion")){str="Fashion";}
				if(str.contains("Entertainment")){str="Entertainment";}
				if(str.contains("Sports")){str="Sports";}
				if(str.contains("Clubs")){str="Clubs";}
				if(str.contains("Technology")){str="Technology";}
				if(str.contains("Beauty")){str="Beauty";}
				// The keyword checks above run in order and none stops the rest, so a name holding
				// two keywords keeps the later one: a name containing both "Books" and "Gaming"
				// becomes "Gaming".
				offersCatNameDataMap.put(str, data1);

				// The tag set on both the row and the box is what onClick reads back to find the
				// record. A key that matches no branch leaves its record in the map, but no view
				// carries its tag.
				if(str.equalsIgnoreCase("Travel")) 
				{ 
					findViewById(R.id.viewtravel).setTag(str);
					findViewById(R.id.chktravel).setTag(str);
					if(isselected){ 
						chkTravel.setChecked(true); 
					}else {
						chkTravel.setChecked(false);
					}

				} 
				
				else if(str.equalsIgnoreCase("Finance")) 
				{ 
					findViewById(R.id.viewfinance).setTag(str);
					findViewById(R.id.chkfinance).setTag(str);
					if(isselected){ 
						chkFinance.setChecked(true); 
					}else {
						chkFinance.setChecked(false);
					}

				} 
	
				else if(str.equalsIgnoreCase("Drink")) 
				{ 
					findViewById(R.id.viewfood).setTag(str);
					findViewById(R.id.chkfood).setTag(str);
					if(isselected){ 
						chkFood.setChecked(true); 
					}else {
						chkFood.setChecked(false);
					}

				} 
				else if(str.equalsIgnoreCase("Books")) 
				{ 
					findViewById(R.id.viewbook).setTag(str);
					findViewById(R.id.chkbook).setTag(str);
					if(isselected){ 
						chkBooks.setChecked(true); 
					}else {
						chkBooks.setChecked(false);
					}	

				} 
				
				else if(str.equalsIgnoreCase("Gaming")) 
				{ 
					findViewById(R.id.viewgaming).setTag(str);
					findViewById(R.id.chkgaming).setTag(str);
					if(isselected){ 
						chkGaming.setChecked(true); 
					}else {
						chkGaming.setChecked(false);
					}

				} 
				
				else if(str.equalsIgnoreCase("Fashion")) 
				{ 
					findViewById(R.id.viewfashion).setTag(str);
					findViewById(R.id.chkfashion).setTag(str);
					if(isselected){ 
						chkFashion.setChecked(true); 
					}else {
						chkFashion.setChecked(false);
					}

				} 
				else if(str.equalsIgnoreCase("Beauty")) 
				{ 
					findViewById(R.id.viewhealth).setTag(str);
					findViewById(R.id.chkhealth).setTag(str);
					if(isselected){ 
						chkHealth.setChecked(true); 
					}else {
						chkHealth.setChecked(false);
					}

				} 
				
				else if(str.equalsIgnoreCase("Entertainment")) 
				{ 
					findViewById(R.id.viewentertainment).setTag(str);
					findViewById(R.id.chkentertainment).setTag(str);
					if(isselected){ 
						chkEntertainment.setChecked(true); 
					}else {
						chkEntertainment.setChecked(false);
					}

				} 
				else if(str.equalsIgnoreCase("Sports")) 
				{ 
					findViewById(R.id.viewsports).setTag(str);
					findViewById(R.id.chksports).setTag(str);
					if(isselected){ 
						chkSports.setChecked(true); 
					}else {
						chkSports.setChecked(false);
					}

				} 
				else if(str.equalsIgnoreCase("Clubs")) 
				{ 
					findViewById(R.id.viewclubs).setTag(str);
					findViewById(R.id.chkclubs).setTag(str);
					if(isselected){ 
						chkClubs.setChecked(true); 
					}else {
						chkClubs.setChecked(false);
					}

				} 
				else if(str.equalsIgnoreCase("Technology")) 
				{ 
					findViewById(R.id.viewtech).setTag(str);
					findViewById(R.id.chktech).setTag(str);
					if(isselected){ 
						chkTechnology.setChecked(true); 
					}else {
						chkTechnology.setChecked(false);
					}

				} 
			}
			
			
			for (Integer str:startCatMarkers)
		 	{
		 		Log.d(TAG,"just logging startCatmark here = " + str);
		 	}
			
		}
		else if (ret != null) {
			Toast.makeText(this,(String)ret.getData(), Toast.LENGTH_SHORT).show();
		}
			
	}
	
	/**
	 * Buttons finish the screen. Category cases set the record's selected flag from the box state
	 * and put it back in the map; nothing reaches the database until save or back.
	 */
	@Override
	public void onClick(View v)
	{		
		String catname = "";
		OfferCategoryXmlData dat = new OfferCategoryXmlData();
		// getTag().toString() throws when a view has no tag, and the lookup throws when the map
		// was never built. In either case only the close and save buttons continue; any other view
		// returns here.
		try{	
			catname = v.getTag().toString();
			Log.d(TAG,"value of catname on this click is = " + catname);
			dat = offersCatNameDataMap.get(catname);
		}catch(Exception e){
			Log.d(TAG,"Possible error on saveand close click" + e);
			if (v.getId() != R.id.btn_close && v.getId() != R.id.btn_save_close) {
				return;
			}
		}
		switch (v.getId())
		{
			
		case R.id.btn_close:
		{
			// Close leaves the database untouched, so edits held in the map are dropped, and only
			// the Reload flag is cleared.
			SharedPrefMgr.setBool(OffersAlertDialog3.this, "Reload", false);
			finish();
			break;
		}
		
		case R.id.btn_save_close:
		{
			// Every mapped record is written whether it changed or not, so a save with no edits
			// still calls update once per key.
			if (offersCatNameDataMap != null && !offersCatNameDataMap.isEmpty()){
				Iterator<OfferCategoryXmlData> ite = offersCatNameDataMap.values().iterator();
				while(ite.hasNext()){
					OfferCategoryXmlData offerCatname = ite.next();
					offersCatDb.update(offerCatname);
				}
			}
			
			// The table is read back rather than taken from the map, so the end markers reflect
			// what update stored. The compare goes index by index, so the order getAll returns
			// must match the order it had when the screen opened.
			Return retc = offersCatDb.getAll();
			if (retc != null && retc.getStatus()){
				endOffersCatList = (List<OfferCategoryXmlData>) retc.getData();
				endCatMarkers = new ArrayList<Integer>();
				for (OfferCategoryXmlData data2: endOffersCatList)
				{
					endCatMarkers.add(data2.isSelected());
				}

				for (Integer str:endCatMarkers)
			 	{
			 		Log.d(TAG,"just logging endCatmark here = " + str);
			 	}

			 	Log.d(TAG,"are the categories the same as before senor? = " + compareLists(startCatMarkers, endCatMarkers));
				
			}
			else if (retc != null) {
				Toast.makeText(this,(String)retc.getData(), Toast.LENGTH_SHORT).show();
			}

			
			// With equal flags in the same order there is nothing to reload, so two flags are set
			// false. Any difference, or a failed read that leaves endCatMarkers null, sets the
			// three change flags instead.
			if(compareLists(startCatMarkers, endCatMarkers))
			{
				Log.d(TAG,"=== LOADING ELSE PART ===");
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "_isfromOffersDialog", false);
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "Reload", false);
			}
			else
			{
				Log.d(TAG,"=== LOADING ENDCATS PART ===");
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "_isfromOffersDialog", true);
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "offers_click", true);
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "hasCategoryChanges", true);
			}
			finish();
			
			break;
		}
		
		// A row click toggles its box first and then copies the new state, so a row whose box was
		// checked gets 0.
		case R.id.viewfood:
		{
			chkFood.toggle();
			if(chkFood.isChecked()){ dat.setSelected(1); }
			else {
				dat.setSelected(0);
			}
			// Removing and then putting under the same key leaves one entry, and it holds the
			// record just edited.
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		// Checkbox cases do not toggle, because the box flips its own checked state before the
		// click listener runs; they only read that state.
		case R.id.chkfood:
		{
			if(chkFood.isChecked()){ dat.setSelected(1); 
			} else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewgaming:
		{
			chkGaming.toggle();
			if(chkGaming.isChecked()){ dat.setSelected(1); } else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chkgaming:
		{
			if(chkGaming.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewhealth:
		{
			chkHealth.toggle();
			if(chkHealth.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chkhealth:
		{
			if(chkHealth.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewbook:
		{
			chkBooks.toggle();
			if(chkBooks.isChecked()){ dat.setSelected(1);
			
			Log.d(TAG," value of selectd1 = "+dat.isSelected() );
			} else {
				dat.setSelected(0);
				Log.d(TAG," value of selectd0 = "+dat.isSelected());
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chkbook:
		{
			if(chkBooks.isChecked()){ dat.setSelected(1); 
			}
			else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewsports:
		{
			chkSports.toggle();
			if(chkSports.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chksports:
		{
			if(chkSports.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewfinance:
		{
			chkFinance.toggle();
			if(chkFinance.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chkfinance:
		{
			if(chkFinance.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewfashion:
		{
			chkFashion.toggle();
			if(chkFashion.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chkfashion:
		{
			if(chkFashion.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewentertainment:
		{
			chkEntertainment.toggle();
			if(chkEntertainment.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chkentertainment:
		{
			if(chkEntertainment.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewclubs:
		{
			chkClubs.toggle();
			if(chkClubs.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chkclubs:
		{
			if(chkClubs.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewtech:
		{
			chkTechnology.toggle();
			if(chkTechnology.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chktech:
		{
			if(chkTechnology.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.viewtravel:
		{
			chkTravel.toggle();
			if(chkTravel.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}
		case R.id.chktravel:
		{
			if(chkTravel.isChecked()){ dat.setSelected(1); }else {
				dat.setSelected(0);
			}
			offersCatNameDataMap.remove(catname);
			offersCatNameDataMap.put(catname, dat);
			break;
		}

			
			
			
		// Any other id, including a tagged view with no case of its own, does nothing.
		default:

			break;
		}
	}
	
	/**
	 * Returns true only when both lists have the same size and equal entries at each index.
	 * Example: [1,0,1] against [1,1,1] differs at index 1, so the result is false. Lists of
	 * different sizes give false without looping, and a null list throws NullPointerException,
	 * which is caught, so the result is also false.
	 */
	private boolean compareLists(List<Integer> list1, List<Integer> list2)
	{
		boolean eq = false;
		try{
			if (list1.size() == list2.size())
			{
				eq = true;
				for (int i = 0; i < list1.size(); i++)
				{
					if (list1.get(i) != list2.get(i))
					{
						eq = false;
						break;
					}
				}
			}
		}
		catch(NullPointerException n){
			Log.d(TAG,"Nullpointer exception = "+n.getMessage());
		}
		return eq;
	}

	/**
	 * Back runs the same write, read and compare steps as save, so leaving by back keeps the
	 * edits, unlike close. It does not call finish itself and passes the key on to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (offersCatNameDataMap != null && !offersCatNameDataMap.isEmpty()){
				Iterator<OfferCategoryXmlData> ite = offersCatNameDataMap.values().iterator();
				while(ite.hasNext()){
					OfferCategoryXmlData offerCatname = ite.next();
					offersCatDb.update(offerCatname);
				}
			}
			
			Return retc = offersCatDb.getAll();
			if (retc != null && retc.getStatus()){
				endOffersCatList = (List<OfferCategoryXmlData>) retc.getData();
				endCatMarkers = new ArrayList<Integer>();
				for (OfferCategoryXmlData data2: endOffersCatList)
				{
					endCatMarkers.add(data2.isSelected());
				}

				for (Integer str:endCatMarkers)
			 	{
			 		Log.d(TAG,"just logging endCatmark here = " + str);
			 	}

			 	Log.d(TAG,"are the categories the same as before senor? = " + compareLists(startCatMarkers, endCatMarkers));
				
			}
			else if (retc != null) {
				Toast.makeText(this,(String)retc.getData(), Toast.LENGTH_SHORT).show();
			}
			
			if(compareLists(startCatMarkers, endCatMarkers))
			{
				Log.d(TAG,"=== LOADING ELSE PART ===");
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "_isfromOffersDialog", false);
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "Reload", false);
			}
			else
			{
				Log.d(TAG,"=== LOADING ENDCATS PART ===");
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "_isfromOffersDialog", true);
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "offers_click", true);
				SharedPrefMgr.setBool(OffersAlertDialog3.this, "hasCategoryChanges", true);
			}
		}
		
		// Every key, back included, reaches the superclass, so other keys behave as they would
		// without this override.
		return super.onKeyDown(keyCode, event);
	}	
	

}
