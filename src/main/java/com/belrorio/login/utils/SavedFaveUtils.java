/*
 * Restores the starred offers saved by SaveFaveService from the two private files named after the
 * stored email address. The first file's list is inserted into OffersDb, with each offer marked
 * favorite and read. The second file's map is walked, and each location is inserted into
 * OffersLocationDb with its offer id. Each read runs in its own try block, so a missing or
 * unreadable offers file still lets the locations file be restored. The return value is the offer
 * count from the first file.
 */
package com.belrorio.login.utils;

import android.util.Log;

import com.belrorio.login.TwitterApplication;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SavedFaveUtils 
{
	private final static String TAG = SavedFaveUtils.class.getSimpleName();
	private static FileInputStream fileInputStream;
	private static ObjectInputStream objectInputStream;
	/**
	 * This count is static and never reset. When the offers file cannot be read, the method
	 * returns the count from the previous successful call, or 0 on the first call.
	 */
	private static int savedFaveCount=0;

	public static int getSavedFaveCount()
	{
		// store them into the database
		OffersDb offersDb = new OffersDb(TwitterApplication.getContext());
		String storedPref_EmailAddress = SharedPrefMgr.getString(TwitterApplication.getContext(), "emailAddress");
		try
		{
			fileInputStream =  TwitterApplication.getContext().openFileInput(storedPref_EmailAddress + "_offers");
			objectInputStream = new ObjectInputStream(fileInputStream);
			List<GetOffersXmlData> GetOffersXmlData = (List<GetOffersXmlData>) objectInputStream.readObject();
			// The count is taken from the list size before the inserts, so an exception partway
			// through the loop still leaves the full file count.
			savedFaveCount = GetOffersXmlData.size();
			for(GetOffersXmlData eachOffer : GetOffersXmlData)
			{
				offersDb.create(eachOffer);
				offersDb.setFavorite(eachOffer.getId(), true);
				offersDb.setReadStatus(eachOffer.getId());
				Log.i(TAG, "from new login we have read a file here with saved offersname here "+ eachOffer.getName());
				Log.i(TAG, "from new login we have read a file here with saved offerscampus here "+ eachOffer.getCampus());
				Log.i(TAG, "from new login we have read a file here with saved offerscompany here "+ eachOffer.getCompany());
			}
		}catch(FileNotFoundException e)
		{
			Log.e(TAG, "Error in extracting stored file here = "+ e.getMessage());
		}catch(StreamCorruptedException e)
		{
			Log.e(TAG, "Error in extracting stored file here = "+ e.getMessage());
		}catch(IOException e)
		{
			Log.e(TAG, "Error in extracting stored file here = "+ e.getMessage());
		}catch(Exception e)
		{
			Log.e(TAG, "Error in extracting stored file here = "+ e.getMessage());
		}
		finally
		{
			try
			{
				// Both streams are closed whether or not reading succeeded. The static fields keep
				// pointing at them until the next open reassigns them.
				if(null != fileInputStream)
				{
					fileInputStream.close();
				}
				if(null != objectInputStream)
				{
					objectInputStream.close();
				}
			} catch (IOException e)
			{
				Log.e(TAG, "Error in closing objects here = "+ e.getMessage());
			}
		}
		
		
		//Read offers locations!
		Log.i(TAG, "reading offerlocs in SavedFaveUtils");
		OffersLocationDb offersLocationDb = new OffersLocationDb(TwitterApplication.getContext());
		try
		{
			fileInputStream =  TwitterApplication.getContext().openFileInput(storedPref_EmailAddress + "_offersloc");
			objectInputStream = new ObjectInputStream(fileInputStream);
			HashMap<Integer, List<LocationXmlData>> offerLocationMap = (HashMap<Integer, List<LocationXmlData>>) objectInputStream.readObject(); 
			// A null or empty map skips the inserts, and the returned count does not depend on
			// this second file.
			if(null != offerLocationMap && offerLocationMap.size() > 0)
			{
				Iterator it = offerLocationMap.entrySet().iterator();
				while (it.hasNext()) 
				{
					Map.Entry pairs = (Map.Entry)it.next();
					Integer offer_id = (Integer)pairs.getKey();
					List<LocationXmlData> eachOfferLocations = (List<LocationXmlData>)pairs.getValue(); 
					if(null != eachOfferLocations && eachOfferLocations.size() > 0)
					{
						for(LocationXmlData locationXmlData : eachOfferLocations)
						{
							Log.i(TAG, "storing offer_id = "+ offer_id);
							Log.i(TAG, "locationXmlData.getAddress() = "+ locationXmlData.getAddress());
							Log.i(TAG, "locationXmlData.getId() = "+ locationXmlData.getId());
							Log.i(TAG, "locationXmlData.getOfferLocationID() = "+ locationXmlData.getOfferLocationID());
							Log.i(TAG, "locationXmlData.getLatitude() = "+ locationXmlData.getLatitude());
							Log.i(TAG, "locationXmlData.getLongitude() = "+ locationXmlData.getLongitude());
							// Each list entry becomes one row tied to the map key; key 5 with two
							// locations yields two create calls with offer id 5.
							offersLocationDb.create(locationXmlData, offer_id);
						}
					}
				}
			}
		}catch(FileNotFoundException e)
		{
			Log.e(TAG, "Error in extracting stored file here = "+ e.getMessage());
		}catch(StreamCorruptedException e)
		{
			Log.e(TAG, "Error in extracting stored file here = "+ e.getMessage());
		}catch(IOException e)
		{
			Log.e(TAG, "Error in extracting stored file here = "+ e.getMessage());
		}catch(Exception e)
		{
			Log.e(TAG, "Error in extracting stored file here = "+ e.getMessage());
		}
		finally
		{
			try
			{
				if(null != fileInputStream)
				{
					fileInputStream.close();
				}
				if(null != objectInputStream)
				{
					objectInputStream.close();
				}
			} catch (IOException e)
			{
				Log.e(TAG, "Error in closing objects here = "+ e.getMessage());
			}
		}
		return savedFaveCount;
	}
}
