/*
 * Stores online offers, held as GetOnlineOffersXmlData, in the pokitpal_online_offers SQLite table
 * and reads them back. Lookups and writes match rows on the offer's own onlineOffersID, not on the
 * local _id. create first calls getData(int) and inserts only when that reports no row; otherwise
 * it hands the object to update. Reads map rows through cursorToData by column position, so the
 * column array order is shared by every write and read. Each method reports through a Return whose
 * status is false on failure and whose data holds the result or a message.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.GetOnlineOffersXmlData;

import java.util.ArrayList;
import java.util.List;

public class OnlineOffersDb extends PokitpalDataAccessObject{

	private final String TAG = "OnlineOffersDb";
	/**
	 * Positions here are used by index: create and update write columns[1] to columns[11], and
	 * cursorToData reads the same positions, so reordering or inserting a name shifts every
	 * mapping.
	 */
	private final String[] onlineOffersColumns = {
			"_id", "title", "category", "bannerURL", "promoCode",
			"offerURL", "trackingURL", "description", "advertiser",
			"terms", "isUpdated", "onlineOffersID" };
	
	public OnlineOffersDb(Context context) {
		// The table name and column array set here are the inherited fields every query in this
		// class uses.
		dbHelper = PokitpalDBHelper.getInstance(context);
		tablename = "pokitpal_online_offers";
		columns = onlineOffersColumns;
	}
	
	/**
	 * Upserts one offer. For an offer with id 42, getData(42) runs first; if it reports no row, a
	 * new row is inserted with onlineOffersID 42, otherwise update's Return is passed back as is.
	 */
	@Override
	public Return create(Object data){
		
		Return status = new Return(true, "");
		SQLiteDatabase db = getDatabase();
		
        try {
    		
    		//cast data object to GetOnlineOffersXmlData
    		GetOnlineOffersXmlData locationData = (GetOnlineOffersXmlData) data;
    		
    		//retrieve id and store in a variable
    		int id = locationData.getId();
    		
    		//check if data exists
    		if(getData(id).getStatus() == false){
    			ContentValues values = new ContentValues();
    			
    			values.put(columns[1], locationData.getTitle()); //title
    			values.put(columns[2], locationData.getCategory()); //category
    			values.put(columns[3], locationData.getBannerURL()); //banner
    			values.put(columns[4], locationData.getPromoCode()); //promocode
    			values.put(columns[5], locationData.getOfferURL()); //offer url
    			values.put(columns[6], locationData.getTrackingURL()); //tracking url
    			values.put(columns[7], locationData.getDescription()); //description
    			values.put(columns[8], locationData.getAdvertiser()); //advertiser
    			values.put(columns[9], locationData.getTerms()); //terms
    			values.put(columns[10], 1); //isupdated
    			values.put(columns[11], id); //original online offers id
    			
    			//if an exception occured while creating the data
    			if(db.insert(tablename, null, values) == -1){
    				status.setData("An error occurred while trying to create data");
    				status.setStatus(false);
    			}
    		}
    		else{
    			status = update(data);
    		}
    		
    		
		}catch (Exception e) {
			
			String className = this.getClass().getName();
			String exception = e.toString();
			
    		// Any exception, including a ClassCastException when data is not
    		// GetOnlineOffersXmlData, becomes a false status carrying the exception message
    		// instead of being thrown.
    		status.setData(e.getMessage());
			status.setStatus(false);
		}
		
		return status;

	}

	
	/**
	 * Rewrites every stored field of the row matching the object's id, leaving the local _id
	 * unchanged; when no row exists it reports a false status rather than inserting.
	 */
	@Override
	public Return update(Object data) {
		
		Return status = new Return(true, "");
		SQLiteDatabase db = getDatabase();
		
        try {
    		
    		//cast data object to GetOnlineOffersXmlData
    		GetOnlineOffersXmlData locationData = (GetOnlineOffersXmlData) data;
    		
    		//retrieve id and store in a variable
    		int id = locationData.getId();
    		
    		//check if data exists
    		if(isExisting(id)){
    			
    			ContentValues values = new ContentValues();
    			
    			values.put(columns[1], locationData.getTitle()); //title
    			values.put(columns[2], locationData.getCategory()); //category
    			values.put(columns[3], locationData.getBannerURL()); //banner
    			values.put(columns[4], locationData.getPromoCode()); //promocode
    			values.put(columns[5], locationData.getOfferURL()); //offer url
    			values.put(columns[6], locationData.getTrackingURL()); //tracking url
    			values.put(columns[7], locationData.getDescription()); //description
    			values.put(columns[8], locationData.getAdvertiser()); //advertiser
    			values.put(columns[9], locationData.getTerms()); //terms
    			values.put(columns[10], 1); //isupdated
    			values.put(columns[11], locationData.getId()); //original online offers id
    			
    			
    			// SQLiteDatabase.update returns the count of changed rows, so zero means nothing
    			// matched; if several rows share the id, all of them are rewritten.
    			if (db.update(tablename, values, "onlineOffersID=?",
            			new String[] { String.valueOf(id) }) == 0) {
            		
            		String message = "No rows affected for update of id " + id;
            		status.setData(message);
            		status.setStatus(false);
    			}
    			
    		}
    		else{
    			String message = "Offers data with id " + id;
    			status.setData(message);
    			status.setStatus(false);
    		}
    		
    		
		}catch (Exception e) {
			
			String className = this.getClass().getName();
			String exception = e.toString();
			
    		status.setData(e.getMessage());
			status.setStatus(false);
		}
		
		return status;
		
	}

	/**
	 * On a hit the Return data is the mapped object; when no row matches, status is false with a
	 * message, which is the signal create uses to choose an insert.
	 */
	@Override
	public Return getData(int id) {

		Return selectDataByIDReturn = new Return(true, null);
		
		SQLiteDatabase db = getDatabase();
		Cursor getoffersbyID = null;
		
		try{
			getoffersbyID = db.query(tablename, columns, "onlineOffersID=?", new String[] { String.valueOf(id) }, null, null, null);
			
			//if cursor object was returned from the query
			if(getoffersbyID != null){
    						
				//if data exists
				if(getoffersbyID.moveToFirst()){
					// Only the first matching row is read; further rows with the same
					// onlineOffersID are ignored.
					GetOnlineOffersXmlData offersData = (GetOnlineOffersXmlData) cursorToData(getoffersbyID);
					selectDataByIDReturn.setData(offersData);
				}
				else{
					String message = "No data retrieved";
					selectDataByIDReturn.setData(message);
					selectDataByIDReturn.setStatus(false);
				}
			}
			else{
				String message = tablename + " query returned null";
				selectDataByIDReturn.setData(message);
				selectDataByIDReturn.setStatus(false);
			}
		}catch (Exception e) {
        	String className = this.getClass().getName();
			selectDataByIDReturn.setData(e.getMessage());
			selectDataByIDReturn.setStatus(false);
		} finally{
			if(getoffersbyID != null){
				getoffersbyID.close();
			}
		}
		
		return selectDataByIDReturn;
	
	}

	
	/**
	 * Collects every offer, in ascending _id order, into a list in the Return data; an empty table
	 * gives a false status with a message.
	 */
	@Override
	public Return getAll() {
		
		SQLiteDatabase db = getDatabase();
     	List<GetOnlineOffersXmlData> dData = new ArrayList<GetOnlineOffersXmlData>();
     	Cursor getdataCursor = null;
		Return setstatus = null;
		
		try{
			// This failure status stays in place and is returned if an exception is thrown before
			// a later assignment replaces it.
			setstatus = new Return(false, tablename + " query failed");
			// This method owns the returned cursor and closes it in the finally block.
			getdataCursor = getOnlineOffersIDSorted();
			
			//if cursor object was returned from the query
			if(getdataCursor != null){
    						
				//if data exists
				if(getdataCursor.moveToFirst()){
					// moveToFirst has already placed the cursor on the first row, so each pass
					// maps the current row before advancing and stops once the cursor passes the
					// last one.
					while(getdataCursor.isAfterLast() == false){
						
						GetOnlineOffersXmlData offersData = (GetOnlineOffersXmlData) cursorToData(getdataCursor);
						
						dData.add(offersData);
						getdataCursor.moveToNext();
						
					}
					
					setstatus = new Return(true, dData);
					
				} else{
					
					setstatus = new Return(false, tablename + " table empty");
					
				}
				
			}else{
				String message = tablename + " query returned null";
				
				setstatus = new Return(false, tablename + " query returned null");
			}
		} catch (Exception e) {
        	String className = this.getClass().getName();
			
		}finally{
			if(getdataCursor != null){
				getdataCursor.close();
			}
		}
		return setstatus;
		
	}
	
	/**
	 * get data matching the given where clause
	 * @param query where clause, or null for all rows
	 * @return list of matching online offers
	 */
	public Return getData(String query) {
		
		SQLiteDatabase db = getDatabase();
     	List<GetOnlineOffersXmlData> dData = new ArrayList<GetOnlineOffersXmlData>();
     	Cursor getdataCursor = null;
		Return setstatus = null;
		
		try{
			// The where clause goes in with no selection arguments, so any values must already be
			// written into the string.
			getdataCursor = db.query(tablename, columns, query, null, null, null, null);
			
			//if cursor object was returned from the query
			if(getdataCursor != null){
    						
				//if data exists
				if(getdataCursor.moveToFirst()){
					while(getdataCursor.isAfterLast() == false){
						
						GetOnlineOffersXmlData offersData = (GetOnlineOffersXmlData) cursorToData(getdataCursor);
						
						dData.add(offersData);
						getdataCursor.moveToNext();
						
					}
					
					setstatus = new Return(true, dData);
					
				} else{
					
					setstatus = new Return(false, tablename + " table empty");
					
				}
				
			}else{
				String message = tablename + " query returned null";
				
				setstatus = new Return(false, tablename + " query returned null");
			}
		} catch (Exception e) {
        	String className = this.getClass().getName();
			
		}finally{
			if(getdataCursor != null){
				getdataCursor.close();
			}
		}
		return setstatus;
		
	}

	/**
	 * The cursor must come from a query using the full columns projection. _id at index 0 and
	 * isUpdated at index 10 are not read, and the object's id comes from onlineOffersID at index
	 * 11, so ids match what create and update store.
	 */
	@Override
	public Object cursorToData(Cursor cursor) {
		
		GetOnlineOffersXmlData locationData = new GetOnlineOffersXmlData();
		
		locationData.setTitle(cursor.getString(1));
		locationData.setCategory(cursor.getString(2));
		locationData.setBannerURL(cursor.getString(3));
		locationData.setPromoCode(cursor.getString(4));
		locationData.setOfferURL(cursor.getString(5));
		locationData.setTrackingURL(cursor.getString(6));
		locationData.setDescription(cursor.getString(7));
		locationData.setAdvertiser(cursor.getString(8));
		locationData.setTerms(cursor.getString(9));
		
		//online offers id
		locationData.setId(cursor.getInt(11));
		
		return locationData;
		

	}
	
	/**
	 * Returns an open cursor over all rows; the caller must close it.
	 */
	public Cursor selectData() {
		SQLiteDatabase db = getDatabase();
		Cursor mCountCursor = db.query(tablename, columns, null, null, null, null, null);
		return mCountCursor;
	}
	
	/**
	 * get data based on alphabetical order by company
	 * @return cursor over the sorted rows
	 */
	public Cursor getOffersAlphaSorted(){
		
		SQLiteDatabase db = getDatabase();
		
		Cursor getoffersAZSorted = null;
		
		// NOCASE makes the sort ignore ASCII letter case, so "apple" comes before "Banana"; the
		// caller must close the returned cursor.
		final String SORT_ORDER = "company COLLATE NOCASE ASC";

		//sorted in alphabetical order, ignoring case
		getoffersAZSorted = db.query(tablename, columns, null, null, null, null, SORT_ORDER);
		
		return getoffersAZSorted;
		
	}
	
	public Cursor getOnlineOffersIDSorted(){
		SQLiteDatabase db = getDatabase();
		// Rows come back in ascending local _id order; getAll relies on this cursor and closes it,
		// other callers must close it themselves.
		Cursor mCountCursor = db.query(tablename, columns, null, null, null, null, "_id ASC");
		return mCountCursor;
	}
	
}
