/*
 * Stores offer records in a local SQLite table and reads them back, mapping each row to a
 * GetOffersXmlData object and exposing per-offer user flags. The constructor points the inherited
 * dbHelper, tablename and columns at this table. Every method then indexes columns by position, so
 * the array order is what keeps inserts, updates and cursorToData in step. create and createUnRead
 * insert a new row, or fall through to update when the id already exists. update rewrites the
 * server fields and leaves the starred, read, claimed and rating columns alone. Single-column
 * getters and setters read or change those flags by id, and getFavoriteCount combines a full scan
 * with a getFavorite lookup for each row.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.GetOffersXmlData;

import java.util.ArrayList;
import java.util.List;

public class CustomOffersDb2 extends PokitpalDataAccessObject {
	
	/**
	 * Column names in positional order. Index 0 is the row key, and indexes 0 to 19 mirror the
	 * GetOffersXmlData fields that cursorToData reads back. Indexes 20 to 24 hold the local flags
	 * isUpdated, isStarred, isRead, isClaimed and rating, which are never copied into the data
	 * object, so only the dedicated getters below can reach them. Reordering entries changes which
	 * value lands in which column in every method.
	 */
	private final String[] offersColumns = { "_id",
			"offerIsPokitpal",
			"offerCatId",
			"terms",
			"campus",
			"offerCatName",
			"logoUrl",
			"claimUrl",
			"covershotUrl",
			"company",
			"name",
			"content",
			"barcodeUrl",
			"barcodeData",
			"created",
			"claimOnce",
			"ratingAvg",
			"hashTag",
			"featurePriority",
			"animationUrl",
			"isUpdated",
			"isStarred",
			"isRead",
			"isClaimed",
			"rating"};
	
	/**
	 * Sets the inherited helper, table name and column array. Every other method calls getDatabase
	 * and uses tablename and columns, so these assignments must happen before any of them runs.
	 */
	public CustomOffersDb2(Context context) {
		super();
		dbHelper = PokitpalDBHelper.getInstance(context);
		tablename = "pokitpal_custom_offers2";
		columns = offersColumns;
	}

	/**
	 * Inserts a new offer marked as updated and read, or hands the object to update when a row
	 * with the same id already exists.
	 */
	@Override
	public Return create(Object newData) {
		Return retObj = new Return(true, "");
		SQLiteDatabase database = getDatabase();
		GetOffersXmlData dataObj;
		int offers_id;
		ContentValues cvalues;
		long q;
		
		try{ 
			// Any other argument type throws ClassCastException here, and the catch turns it into
			// a false status carrying the exception message.
			dataObj = (GetOffersXmlData) newData;
			offers_id = dataObj.getId();
			
			// isExisting is checked first, so a repeated id never reaches insert and the existing
			// row is refreshed instead; the Return handed back is still this method's own, not
			// update's.
			if(!isExisting(offers_id)){
				// Create
				cvalues = new ContentValues();
				cvalues.put(columns[0], offers_id);
				cvalues.put(columns[1], dataObj.getIsOfferFromPokitpal());
				cvalues.put(columns[2], dataObj.getOfferCatId());
				cvalues.put(columns[3], dataObj.getTerms());
				cvalues.put(columns[4], dataObj.getCampus());
				cvalues.put(columns[5], dataObj.getOfferCatName());
				cvalues.put(columns[6], dataObj.getLogoUrl());
				cvalues.put(columns[7], dataObj.getClaimUrl());
				cvalues.put(columns[8], dataObj.getCover_shotUrl());
				cvalues.put(columns[9], dataObj.getCompany());
				cvalues.put(columns[10], dataObj.getName());
				cvalues.put(columns[11], dataObj.getContent());
				cvalues.put(columns[12], dataObj.getBarcodeUrl());
				cvalues.put(columns[13], dataObj.getBarcodeData());
				cvalues.put(columns[14], dataObj.getCreated());
				cvalues.put(columns[15], dataObj.getClaim_once());
				cvalues.put(columns[16], dataObj.getRating_average());
				cvalues.put(columns[17], dataObj.getHashtag());
				cvalues.put(columns[18], dataObj.getFeaturePriority());
				cvalues.put(columns[19], dataObj.getAnimationUrl());
				// Flags for a fresh row are updated 1, starred 0, read 1 and claimed 0; rating at
				// index 24 is not put, so it takes whatever the table defines.
				cvalues.put(columns[20], 1); //Updated 
				cvalues.put(columns[21], 0); //Starred
				cvalues.put(columns[22], 1); //Read as default
				cvalues.put(columns[23], 0); //Claimed
				
				// insert returns the new row id, or -1 when SQLite rejects the row, and -1 becomes
				// a false status with a fixed message.
				q = database.insert(tablename, null, cvalues);
				
				if(q == -1) {
					String err_msg = "An error occurred while trying to create data";
					retObj.setData(err_msg);
					retObj.setStatus(false);
				
				}
			}else{
				// Update
				update(newData);
			}
		}catch(Exception e){
    		String err_msg = this.getClass().getName()+e.toString();
			retObj.setData(e.getMessage());
			retObj.setStatus(false);
    	}
		
		return retObj;
	}

	/**
	 * Overwrites columns 1 to 19 of an existing row and sets isUpdated to 1. _id and the user
	 * flags at 21 to 24 are not in the values, so starring, read, claimed and rating survive a
	 * refresh from the server.
	 */
	@Override
	public Return update(Object new_data) {
		Return retObj = new Return(true, "");
		SQLiteDatabase database = getDatabase();
		GetOffersXmlData dataObj;
		int offers_id;
		long q;
		ContentValues uvalues;
		
		try{
			dataObj = (GetOffersXmlData) new_data;
			offers_id = dataObj.getId();
			
			// For an id with no row nothing is written, and the initial true status with empty
			// data is returned.
			if(isExisting(offers_id)){
				// Prepare values
				uvalues = new ContentValues();
				uvalues.put(columns[1], dataObj.getIsOfferFromPokitpal());
				uvalues.put(columns[2], dataObj.getOfferCatId());
				uvalues.put(columns[3], dataObj.getTerms());
				uvalues.put(columns[4], dataObj.getCampus());
				uvalues.put(columns[5], dataObj.getOfferCatName());
				uvalues.put(columns[6], dataObj.getLogoUrl());
				uvalues.put(columns[7], dataObj.getClaimUrl());
				uvalues.put(columns[8], dataObj.getCover_shotUrl());
				uvalues.put(columns[9], dataObj.getCompany());
				uvalues.put(columns[10], dataObj.getName());
				uvalues.put(columns[11], dataObj.getContent());
				uvalues.put(columns[12], dataObj.getBarcodeUrl());
				uvalues.put(columns[13], dataObj.getBarcodeData());
				uvalues.put(columns[14], dataObj.getCreated());
				uvalues.put(columns[15], dataObj.getClaim_once());
				uvalues.put(columns[16], dataObj.getRating_average());
				uvalues.put(columns[17], dataObj.getHashtag());
				uvalues.put(columns[18], dataObj.getFeaturePriority());
				uvalues.put(columns[19], dataObj.getAnimationUrl());
				uvalues.put(columns[20], 1);
				
				
				// The id is passed as a bound argument to the "_id=?" clause rather than spliced
				// into the SQL text.
				q = database.update(tablename, uvalues, columns[0]+"=?", new String[]{String.valueOf(offers_id)});
				
				if(q == -1) {
					String err_msg = "No rows affected for update of id "+offers_id;
					retObj.setData(err_msg);
					retObj.setStatus(false);
				}
			}else{
				// Not Exist
				String err_msg = "Offers data with id "+offers_id;
			}
		}catch(Exception e){
    		String err_msg = this.getClass().getName()+e.toString();
			retObj.setData(e.getMessage());
			retObj.setStatus(false);
    	}
		
		return retObj;
	}

	/**
	 * Looks up one offer by id and returns it as GetOffersXmlData through cursorToData; when no
	 * row matches, status is false with "No data retrieved". If the query throws, the exception is
	 * swallowed and the initial true status with null data comes back.
	 */
	@Override
	public Return getData(int id) {
		Return retObj = new Return(true, null);
		SQLiteDatabase database = getDatabase();
		Cursor cursor = null;
		
		try{
			cursor = database.query(tablename, columns, columns[0]+"=?", new String[]{String.valueOf(id)}, null, null, null);
			
    		if(cursor != null){
    			if(cursor.moveToFirst()){
    				retObj.setData((GetOffersXmlData) cursorToData(cursor));
    			}else{
    				String err_msg = "No data retrieved";
					retObj.setData(err_msg);
					retObj.setStatus(false);
    			}
    		}else{
    			String err_msg = tablename+" query returned null";
    			retObj.setData(err_msg);
				retObj.setStatus(false);
    		}
    		
    	}catch(Exception e){
    		String err_msg = this.getClass().getName();
		}finally{
    		// The cursor is closed on every path, including after an exception, so row values must
    		// already have been copied out through cursorToData.
    		if(cursor != null){
    			cursor.close();
    		}
    	}
		
		return retObj;
	}


	/**
	 * Walks every row in table order and collects one GetOffersXmlData per row. An empty table
	 * gives a false status with "<table> table empty". An exception leaves retObj unassigned and
	 * reaches the trailing return null, so callers must check for null as well as status.
	 */
	@Override
	public Return getAll() {
		SQLiteDatabase database = getDatabase();
		List<Object> retList = new ArrayList<Object>();
		Return retObj ;
		Cursor cursor = null;
    	
		try{
			cursor = database.query(tablename, columns, null, null, null, null, null);
			
			if(cursor != null){
				if(cursor.moveToFirst()){
					// moveToFirst places the cursor on the first row, and moveToNext advances
					// until isAfterLast; three rows give three list entries.
					while(cursor.isAfterLast() == false){
						retList.add((GetOffersXmlData) cursorToData(cursor));
    					cursor.moveToNext();
    				}
					retObj = new Return(true, retList);
    			}else{
    				retObj = new Return(false, tablename+" table empty");
    			}
				
    		}else{
    			String err_msg = tablename+" query returned null";
    			retObj = new Return(false, err_msg);
    		}
			
			return retObj;
    	}catch(Exception e){
    		String err_msg = this.getClass().getName();
		}finally{
    		if(cursor != null){
    			cursor.close();
    		}
    	}
		
		return null;
	}
	
	// Returns the offers matching the given selection, or null on error
	public Return getData(String selected) {
		// The selection string goes straight to SQLite as the WHERE clause with no bound
		// arguments, for example "offerCatId=3"; null selects every row. When nothing matches, the
		// message still reads "table empty" even if other rows exist.
		Return retObj;
		SQLiteDatabase database = getDatabase();
		List<Object> retList = new ArrayList<Object>();
		Cursor cursor = null;

		try {
			cursor = database.query(tablename, columns, selected, null, null,
					null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						retList.add((GetOffersXmlData) cursorToData(cursor));
						cursor.moveToNext();
					}
					retObj = new Return(true, retList);
				} else {
					retObj = new Return(false, tablename + " table empty");
				}
			} else {
				retObj = new Return(false, tablename + " query returned null");
			}

			return retObj;
		} catch (Exception e) {
			this.getClass().getName();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Reads columns 0 to 19 by position, so the cursor must come from a query that uses the
	 * columns array in its declared order; a narrower or reordered projection would shift every
	 * value. The flags at 20 to 24 are not read into the object.
	 */
	@Override
	public Object cursorToData(Cursor cursor) {
		GetOffersXmlData dataObj = new GetOffersXmlData();
		
		dataObj.setId(cursor.getInt(0));
		dataObj.setIsOfferFromPokitpal(cursor.getString(1));
		dataObj.setOfferCatId(cursor.getInt(2));
		dataObj.setTerms(cursor.getString(3));
		dataObj.setCampus(cursor.getInt(4));
		dataObj.setOfferCatName(cursor.getString(5));
		dataObj.setLogoUrl(cursor.getString(6));
		dataObj.setClaimUrl(cursor.getString(7));
		dataObj.setCover_shotUrl(cursor.getString(8));
		dataObj.setCompany(cursor.getString(9));
		dataObj.setName(cursor.getString(10));
		dataObj.setContent(cursor.getString(11));
		dataObj.setBarcodeUrl(cursor.getString(12));
		dataObj.setBarcodeData(cursor.getString(13));
		dataObj.setCreated(cursor.getString(14));
		dataObj.setClaim_once(cursor.getString(15));
		dataObj.setRating_average(cursor.getInt(16));
		dataObj.setHashtag(cursor.getString(17));
		dataObj.setFeaturePriority(cursor.getInt(18));
		dataObj.setAnimationUrl(cursor.getString(19));
		
		return dataObj;
	}

	/**
	 * Writes 1 to isStarred when isFav is true and 0 otherwise. isFav is unboxed before the try,
	 * so a null Boolean throws NullPointerException to the caller instead of producing a false
	 * status. A missing id writes nothing and still returns a true status.
	 */
	public Return setFavorite(int id, Boolean isFav) {
		Return retObj = new Return(true, "");
		SQLiteDatabase database = getDatabase();

		long q;
		ContentValues uvalues;

		if (isFav) {

			try {
				if (isExisting(id)) {

					// Prepare values
					uvalues = new ContentValues();

					// columns[21] is isStarred, which getFavorite and getFavoriteCount read back
					// as the text "1" or "0".
					uvalues.put(columns[21], 1);

					q = database.update(tablename, uvalues, columns[0] + "=?",
							new String[] { String.valueOf(id) });

					if (q == -1) {
						String err_msg = "No rows affected for update of id "
								+ id;
						retObj.setData(err_msg);
						retObj.setStatus(false);
					}
				} else {
					// Not Exist
					String err_msg = "Offers data with id " + id;
				}
			} catch (Exception e) {
				String err_msg = this.getClass().getName() + e.toString();
				retObj.setData(e.getMessage());
				retObj.setStatus(false);
			}
		} else {

			try {
				if (isExisting(id)) {

					// Prepare values
					uvalues = new ContentValues();

					uvalues.put(columns[21], 0);

					q = database.update(tablename, uvalues, columns[0] + "=?",
							new String[] { String.valueOf(id) });

					if (q == -1) {
						String err_msg = "No rows affected for update of id "
								+ id;
						retObj.setData(err_msg);
						retObj.setStatus(false);
					}
				} else {
					// Not Exist
					String err_msg = "Offers data with id " + id;
				}
			} catch (Exception e) {
				String err_msg = this.getClass().getName() + e.toString();
				retObj.setData(e.getMessage());
				retObj.setStatus(false);
			}
		}

		return retObj;
	}

	// Checks if offer is Favorite
	public Return getFavorite(int id) {

		// On success data holds isStarred as text, for example "1" after setFavorite(id, true). A
		// missing id also lands in the else branch, so the "query returned null" message covers
		// both a null cursor and no matching row.
		Return retObj = new Return(true, "");
		SQLiteDatabase database = getDatabase();
		Cursor cursor = null;

		try {
			cursor = database.query(tablename, columns, columns[0] + "=?",
					new String[] { String.valueOf(id) }, null, null, null);

			// The && short-circuits, so moveToFirst is only called on a non-null cursor.
			if (cursor != null && cursor.moveToFirst()) {

				String isLoved = cursor.getString(cursor
						.getColumnIndex("isStarred"));

				retObj.setData(isLoved);

			} else {
				String err_msg = tablename + " query returned null";

				retObj.setData(err_msg);
				retObj.setStatus(false);
			}

		} catch (Exception e) {
			String err_msg = this.getClass().getName();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return retObj;
	}
	
	// Get total Favorites Offers
	public int getFavoriteCount() {
		// Counts starred offers by scanning every row and, for each one, calling getFavorite,
		// which runs a second query for the same id while this cursor stays open; only rows whose
		// isStarred text equals "1" add to the total. Rows starred 1, 0, 1 give 2. An empty table
		// or a null cursor returns 0, and an exception returns whatever had been tallied before
		// it.
		SQLiteDatabase database = getDatabase();
		Cursor cursor = null;
		int total = 0 ;

		try {
			cursor = database.query(tablename, columns, null,
					null, null, null, null);

			if (cursor != null) {

				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false) {
						// The id goes from int to String and back to int before the lookup, with
						// no change in value: 42 becomes "42", then 42 again.
						String offerId = String
								.valueOf(((GetOffersXmlData) cursorToData(cursor))
										.getId());

						Return favorite = getFavorite((int) Integer
								.valueOf(offerId));

						// Check if offers is Favorite
						if (favorite.getStatus()) {
							String favorites = (String) favorite.getData();
							if (favorites != null && favorites.equals("1")) {

								total++;
							}
						}

						cursor.moveToNext();
					}

				} 
			} else {
				String err_msg = tablename + " query returned null";
			}
		} catch (Exception e) {
			String err_msg = this.getClass().getName();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return total;
	}
	
	// Checks the Rating of the offer
		public Return getRating(int id) {

			// Returns the rating column as text, for example "4" after setRating(id, 4). Before
			// any setRating, the value depends on the table's default, because neither insert path
			// puts a rating.
			Return retObj = new Return(true, "");
			SQLiteDatabase database = getDatabase();
			Cursor cursor = null;

			try {
				cursor = database.query(tablename, columns, columns[0] + "=?",
						new String[] { String.valueOf(id) }, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {

					String isRated = cursor.getString(cursor
							.getColumnIndex("rating"));

					retObj.setData(isRated);

				} else {
					String err_msg = tablename + " query returned null";

					retObj.setData(err_msg);
					retObj.setStatus(false);
				}

			} catch (Exception e) {
				String err_msg = this.getClass().getName();

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return retObj;
		}

		// Checks the Read status of the offer
		public Return getReadStatus(int id) {

			// isRead is 1 for rows added by create and 0 for rows added by createUnRead until
			// setReadStatus runs, so on success data reads "1" or "0".
			Return retObj = new Return(true, "");
			SQLiteDatabase database = getDatabase();
			Cursor cursor = null;

			try {
				cursor = database.query(tablename, columns, columns[0] + "=?",
						new String[] { String.valueOf(id) }, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {

					String isRead = cursor.getString(cursor
							.getColumnIndex("isRead"));

					retObj.setData(isRead);

				} else {
					String err_msg = tablename + " query returned null";

					retObj.setData(err_msg);
					retObj.setStatus(false);
				}

			} catch (Exception e) {
				String err_msg = this.getClass().getName();

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return retObj;
		}

		// Mark offers as Read
		public Return setReadStatus(int id) {
			// Only ever sets isRead to 1; in this class only an insert through createUnRead
			// produces a 0. A missing id writes nothing and returns a true status.
			Return retObj = new Return(true, "");
			SQLiteDatabase database = getDatabase();

			long q;
			ContentValues uvalues;


				try {
					if (isExisting(id)) {

						// Prepare values
						uvalues = new ContentValues();

						uvalues.put(columns[22], 1);

						q = database.update(tablename, uvalues, columns[0] + "=?",
								new String[] { String.valueOf(id) });

						if (q == -1) {
							String err_msg = "No rows affected for update of id "
									+ id;
							retObj.setData(err_msg);
							retObj.setStatus(false);
						}
					} else {
						// Not Exist
						String err_msg = "Offers data with id " + id;
					}
				} catch (Exception e) {
					String err_msg = this.getClass().getName() + e.toString();
					retObj.setData(e.getMessage());
					retObj.setStatus(false);
				}
			

			return retObj;
		}

		// Rate the offer
		public Return setRating(int id, int rate) {
			// rate is stored at columns[24] without a range check, so any int, including 0 or a
			// negative value, is written as given.
			Return retObj = new Return(true, "");
			SQLiteDatabase database = getDatabase();

			long q;
			ContentValues uvalues;


				try {
					if (isExisting(id)) {

						// Prepare values
						uvalues = new ContentValues();

						uvalues.put(columns[24], rate);

						q = database.update(tablename, uvalues, columns[0] + "=?",
								new String[] { String.valueOf(id) });

						if (q == -1) {
							String err_msg = "No rows affected for update of id "
									+ id;
							retObj.setData(err_msg);
							retObj.setStatus(false);
						}
					} else {
						// Not Exist
						String err_msg = "Offers data with id " + id;
					}
				} catch (Exception e) {
					String err_msg = this.getClass().getName() + e.toString();
					retObj.setData(e.getMessage());
					retObj.setStatus(false);
				}
			

			return retObj;
		}
	
		// Check if offer is Claimed
		public Return getClaimStatus(int id) {

		// isClaimed starts at 0 on insert and becomes 1 only through setClaimStatus; failures are
		// reported as in getFavorite.
		Return retObj = new Return(true, "");
		SQLiteDatabase database = getDatabase();
		Cursor cursor = null;

		try {
			cursor = database.query(tablename, columns, columns[0] + "=?",
					new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {

				String isClaimed = cursor.getString(cursor
						.getColumnIndex("isClaimed"));

				retObj.setData(isClaimed);

			} else {
				String err_msg = tablename + " query returned null";

				retObj.setData(err_msg);
				retObj.setStatus(false);
			}

		} catch (Exception e) {
			String err_msg = this.getClass().getName();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return retObj;
	}

	// Mark the offers as claimed or redeemed
	public Return setClaimStatus(int id) {
		// One-way change that sets isClaimed to 1; no method here resets it, and update leaves it
		// alone, so a claimed offer stays claimed across refreshes from the server.
		Return retObj = new Return(true, "");
		SQLiteDatabase database = getDatabase();

		long q;
		ContentValues uvalues;


			try {
				if (isExisting(id)) {

					// Prepare values
					uvalues = new ContentValues();

					uvalues.put(columns[23], 1);

					q = database.update(tablename, uvalues, columns[0] + "=?",
							new String[] { String.valueOf(id) });

					if (q == -1) {
						String err_msg = "No rows affected for update of id "
								+ id;
						retObj.setData(err_msg);
						retObj.setStatus(false);
					}
				} else {
					// Not Exist
					String err_msg = "Offers data with id " + id;
				}
			} catch (Exception e) {
				String err_msg = this.getClass().getName() + e.toString();
				retObj.setData(e.getMessage());
				retObj.setStatus(false);
			}
		

		return retObj;
	}
	
	

	
	/**
	 * Returns the open cursor over every row; the caller owns it and must close it, since this
	 * method does not.
	 */
	public Cursor selectData() {
       return getDatabase().query(tablename, columns, null,
                        null, null, null, null);
	}
	
	/**
	 * Sorts by company with SQLite's NOCASE collation, so "apple" comes before "Banana" whatever
	 * the letter case. The caller owns the returned cursor as with selectData.
	 */
	public Cursor getOffersAlphaSorted() {
	       return getDatabase().query(tablename, columns, null, null,
	                        null, null, "company COLLATE NOCASE ASC");
	}
	
	/**
	 * Follows the same insert-or-update path as create and differs only in storing isRead as 0, so
	 * a newly stored offer reads as unread. For an existing id, update runs and the row keeps its
	 * current read flag.
	 */
	public Return createUnRead(Object newData) {
		Return retObj = new Return(true, "");
		SQLiteDatabase database = getDatabase();
		GetOffersXmlData dataObj;
		int offers_id;
		ContentValues cvalues;
		long q;
		
		try{ 
			dataObj = (GetOffersXmlData) newData;
			offers_id = dataObj.getId();
			
			if(!isExisting(offers_id)){
				// Create
				cvalues = new ContentValues();
				cvalues.put(columns[0], offers_id);
				cvalues.put(columns[1], dataObj.getIsOfferFromPokitpal());
				cvalues.put(columns[2], dataObj.getOfferCatId());
				cvalues.put(columns[3], dataObj.getTerms());
				cvalues.put(columns[4], dataObj.getCampus());
				cvalues.put(columns[5], dataObj.getOfferCatName());
				cvalues.put(columns[6], dataObj.getLogoUrl());
				cvalues.put(columns[7], dataObj.getClaimUrl());
				cvalues.put(columns[8], dataObj.getCover_shotUrl());
				cvalues.put(columns[9], dataObj.getCompany());
				cvalues.put(columns[10], dataObj.getName());
				cvalues.put(columns[11], dataObj.getContent());
				cvalues.put(columns[12], dataObj.getBarcodeUrl());
				cvalues.put(columns[13], dataObj.getBarcodeData());
				cvalues.put(columns[14], dataObj.getCreated());
				cvalues.put(columns[15], dataObj.getClaim_once());
				cvalues.put(columns[16], dataObj.getRating_average());
				cvalues.put(columns[17], dataObj.getHashtag());
				cvalues.put(columns[18], dataObj.getFeaturePriority());
				cvalues.put(columns[19], dataObj.getAnimationUrl());
				cvalues.put(columns[20], 1); //Updated 
				cvalues.put(columns[21], 0); //Starred
				cvalues.put(columns[22], 0); //Read
				cvalues.put(columns[23], 0); //Claimed
				
				q = database.insert(tablename, null, cvalues);
				
				if(q == -1) {
					String err_msg = "An error occurred while trying to create data";
					retObj.setData(err_msg);
					retObj.setStatus(false);
				}
			}else{
				// Update
				update(newData);
			}
		}catch(Exception e){
    		String err_msg = this.getClass().getName()+e.toString();
			retObj.setData(e.getMessage());
			retObj.setStatus(false);
    	}
		
		return retObj;
	}
	
	/**
	 * On success data holds the barcode URL. A null value there gives a false status with "<offer
	 * name> barcodeUrl returned null", and a missing id gives a false status with "query returned
	 * null".
	 */
	public Return getBarCodeUrl(int id) {
		Return retObj = new Return(true, "");
		SQLiteDatabase database = getDatabase();
		Cursor cursor = null;
		String err_msg;
		
		try{
			cursor = database.query(tablename, columns, columns[0]+"=?", new String[]{String.valueOf(id)}, null, null, null);
			
    		if(cursor != null){
    			if(cursor.moveToFirst()){
    				// These columns are found by name with getColumnIndex, so the reads here do
    				// not depend on the positional order that cursorToData relies on.
    				String barcodeUrl = cursor.getString(cursor.getColumnIndex("barcodeUrl"));
    				String offer_name = cursor.getString(cursor.getColumnIndex("name"));
    				if(barcodeUrl != null){
    					retObj.setData(barcodeUrl);
    					err_msg = "" + barcodeUrl;
    				} else{
    					err_msg = offer_name+" barcodeUrl returned null";
    					retObj.setData(err_msg);
    					retObj.setStatus(false);
    				}
    			}else{
    				err_msg = tablename+" query returned null";
					retObj.setData(err_msg);
					retObj.setStatus(false);
    			}
    		}else{
    			err_msg = tablename+" query returned null";
    			retObj.setData(err_msg);
				retObj.setStatus(false);
    		}
    		
    	}catch(Exception e){
    		// The exception is swallowed here, so retObj keeps its initial true status and empty
    		// data unless an earlier branch had already changed it.
    		err_msg = this.getClass().getName();
		}finally{
    		if(cursor != null){
    			cursor.close();
    		}
    	}
		
		return retObj;
	}
	
	/**
	 * Mirrors getBarCodeUrl for the barcodeData column, with the same null, missing-row and
	 * exception outcomes.
	 */
	public Return getBarCodeData(int id) {
		Return retObj = new Return(true, "");
		SQLiteDatabase database = getDatabase();
		Cursor cursor = null;
		String err_msg;
		
		try{
			cursor = database.query(tablename, columns, columns[0]+"=?", new String[]{String.valueOf(id)}, null, null, null);
			
    		if(cursor != null){
    			if(cursor.moveToFirst()){
    				String barcodeData = cursor.getString(cursor.getColumnIndex("barcodeData"));
    				
    				String offer_name = cursor.getString(cursor.getColumnIndex("name"));
    				if(barcodeData != null){
    					retObj.setData(barcodeData);
    					err_msg = "" + barcodeData;
    				} else{
    					err_msg = offer_name+" val_barcodeData returned null";
    					retObj.setData(err_msg);
    					retObj.setStatus(false);
    				}
    			}else{
    				err_msg = tablename+" query returned null";
					retObj.setData(err_msg);
					retObj.setStatus(false);
    			}
    		}else{
    			err_msg = tablename+" query returned null";
    			retObj.setData(err_msg);
				retObj.setStatus(false);
    		}
    		
    	}catch(Exception e){
    		err_msg = this.getClass().getName();
		}finally{
    		if(cursor != null){
    			cursor.close();
    		}
    	}
		
		return retObj;
	}


}
