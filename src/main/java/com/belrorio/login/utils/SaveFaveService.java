/*
 * Backs up the user's starred offers to two private files named after the stored email address, on
 * the IntentService worker thread. It queries OffersDb for starred rows and serializes that list
 * to the "_offers" file. It then looks up each offer's locations in OffersLocationDb and
 * serializes an id-to-locations map to the "_offersloc" file. SavedFaveUtils.getSavedFaveCount
 * reads the same two names back, so both sides must agree on them and on the serialized types. The
 * two stream fields are reused by the two writes in turn.
 */
package com.belrorio.login.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrorio.login.LoginActivity2;
import com.belrorio.login.TwitterApplication;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationXmlData;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

public class SaveFaveService extends IntentService 
{
	private final static String TAG = SaveFaveService.class.getSimpleName();
	private FileOutputStream fileOutputStream;
	private ObjectOutputStream objectOutputStream;

	public SaveFaveService() 
	{
		super("SaveFaveService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Log.i(TAG, "SaveFaveService onHandleIntent hit here");
		OffersDb offersDb = new OffersDb(this);
		// Only starred rows are selected. If the query returns null or a false status, nothing is
		// written and any earlier files stay as they were.
		String whereClause = "isStarred=1";
		Return result = offersDb.getData(whereClause);
		if(null != result && result.getStatus())
		{
			List<GetOffersXmlData> offersList = (List<GetOffersXmlData>) result.getData();
			String storedPref_EmailAddress = SharedPrefMgr.getString(this, "emailAddress");
			Log.i(TAG,"favorited offers count now is = "+ offersList.size());
			String PACKAGE_NAME = LoginActivity2.PACKAGE_NAME;
			// Falls back to a fixed package string when LoginActivity2 has not set PACKAGE_NAME.
			// FAVES_PATH is only logged; the files themselves go through openFileOutput.
			String APPLICATION_PACKAGE_NAME = (null == PACKAGE_NAME) ? "com.belrorio.login":PACKAGE_NAME;
			String FAVES_PATH = "data/data/" + APPLICATION_PACKAGE_NAME + "/faves/"+ storedPref_EmailAddress + "/offers";

			Log.i(TAG,"FAVES_PATH ="+ FAVES_PATH);
			try
			{
				// MODE_PRIVATE replaces any earlier file of this name; for a stored email value of
				// user, this writes user_offers.
				fileOutputStream = TwitterApplication.getContext().openFileOutput(storedPref_EmailAddress + "_offers",Context.MODE_PRIVATE);
				objectOutputStream = new ObjectOutputStream(fileOutputStream);
				objectOutputStream.writeObject(offersList);
			}catch(FileNotFoundException e)
			{
				Log.e(TAG, "error writing offersList into local file  e: "+ e.getMessage());
			}catch(IOException e)
			{
				Log.e(TAG, "error ioexception here e: "+ e.getMessage());
			}
			finally
			{
				try
				{
					// The object stream is closed first, so its buffered bytes reach the file
					// stream before that stream closes.
					if(null != objectOutputStream)
						objectOutputStream.close();
					if(null != fileOutputStream)
						fileOutputStream.close();
				}catch(IOException e)
				{
					Log.e(TAG, "error ioexception here on the finally e: "+ e.getMessage());
				}
			}

			OffersLocationDb offersLocationsDb = new OffersLocationDb(TwitterApplication.getContext());
			HashMap<Integer, List<LocationXmlData>> offerLocationMap = new HashMap<Integer,List<LocationXmlData>>();
			// An offer whose location lookup returns null or a false status is left out of the
			// map. For example, with offers 5 and 7 where only 5 has locations, the map holds just
			// key 5.
			for(GetOffersXmlData eachGetOffer : offersList)
			{
				Log.i(TAG, "te offersid we are trying to extract for offerslocdb here is = "+ eachGetOffer.getId());
				Return offerLocsReturn = offersLocationsDb.getLocationByOffersId(eachGetOffer.getId());
				if(null != offerLocsReturn && offerLocsReturn.getStatus())
				{
					List<LocationXmlData> eachOfferLocations = (List<LocationXmlData>) offerLocsReturn.getData();
					offerLocationMap.put(eachGetOffer.getId(), eachOfferLocations);
				}
			}

			Log.i(TAG, "size of offerslocation that are starred and about to be saved to a file is = "+ offerLocationMap.size());
			try
			{
				fileOutputStream = TwitterApplication.getContext().openFileOutput(storedPref_EmailAddress + "_offersloc",Context.MODE_PRIVATE);
				objectOutputStream = new ObjectOutputStream(fileOutputStream);
				objectOutputStream.writeObject(offerLocationMap);
			}catch(FileNotFoundException e)
			{
				Log.e(TAG, "error writing locationOffersMap into local file  e: "+ e.getMessage());
			}catch(IOException e)
			{
				Log.e(TAG, "error ioexception here e: "+ e.getMessage());
			}
			finally
			{
				try
				{
					if(null != objectOutputStream)
						objectOutputStream.close();
					if(null != fileOutputStream)
						fileOutputStream.close();
				}catch(IOException e)
				{
					Log.e(TAG, "error ioexception here on the finally e: "+ e.getMessage());
				}
			}
		}else
		{
			Log.i(TAG, "SaveFaveService serivce is called and nothing has been found to store here");
		}
	}
}
