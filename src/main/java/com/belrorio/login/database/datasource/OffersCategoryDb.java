package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.OfferCategoryXmlData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for the offers category table
 *
 */
public class OffersCategoryDb extends PokitpalDataAccessObject{

	/**
	 * Contains the offer category column names
	 */
	private final String[] offersCategoryColumns = {"_id",
									"offerCategoryOrder",
									"offerCategoryName",
									"is_selected",
									"isUpdated"};
	
	/**
	 * Class constructor
	 * @param context The context for the dao
	 */
	public OffersCategoryDb(Context context) {
		// The column order here must match the indices used in create, update and cursorToData.
		dbHelper = PokitpalDBHelper.getInstance(context);
		tablename = "pokitpal_offers_category";
		columns = offersCategoryColumns;
	}

	/**
	 * Inserts OfferCategoryData to database.
	 * @param data The category for insertion
	 * @return Return object which holds the result of operation
	 */
	@Override
	public Return create(Object data) {
		Return returnVal = new Return(true, "");

		SQLiteDatabase db = getDatabase();
		try {
			OfferCategoryXmlData offerCategoryData = (OfferCategoryXmlData) data;
			
			// An existing id is left untouched and the call still reports success, unlike NewsDb,
			// which updates instead.
			if(!isExisting(offerCategoryData.getOfferCategoryId())){
				ContentValues values = new ContentValues();
				values.put(columns[0], offerCategoryData.getOfferCategoryId());
				values.put(columns[1], offerCategoryData.getOfferCategoryOrder());
				values.put(columns[2], offerCategoryData.getOfferCategoryName());
				// Index 3 is is_selected, so new categories start selected. isUpdated (index 4) is
				// not written here.
				values.put(columns[3], 1);
				
				long val = db.insert(tablename, null, values);

				if (val == -1) {
					returnVal.setData("An error occurred while trying to create data");
					returnVal.setStatus(false);
				}
			} else {
				String logmsg = "Offers category data with id "+offerCategoryData.getOfferCategoryId()+" already exists!";
			}
		} catch (Exception e){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(out));
			String stackTraceString = new String(out.toByteArray());

			returnVal.setData(e.getMessage());
			returnVal.setStatus(false);
		}

		return returnVal;
	}

	/**
	 * Change the current offerCategoryData to another.
	 * @param data The category to change to
	 * @return Return object which holds the result of operation
	 */
	@Override
	public Return update(Object data) {
		Return returnVal = new Return();

		SQLiteDatabase db = getDatabase();
		try {
			OfferCategoryXmlData offerCategoryData = (OfferCategoryXmlData) data;
			int id = offerCategoryData.getOfferCategoryId();
			
			if(!isExisting(id)){
				String logmsg = "data does not exist for id "+id;

				returnVal.setData("data does not exist for id "+id);
				returnVal.setStatus(false);
			} else {
				ContentValues values = new ContentValues();

				values.put(columns[1], offerCategoryData.getOfferCategoryOrder());
				values.put(columns[2], offerCategoryData.getOfferCategoryName());
				// The selection flag is written from the object. isUpdated is not changed by an
				// update.
				values.put(columns[3], offerCategoryData.isSelected());

				int val = db.update(tablename, values, "_id=?" , new String[] {String.valueOf(id)});

				if (val == 0) {		
					String logmsg = "No rows affected for update of id "+id;

					returnVal.setData("No rows affected for update of id "+id);
					returnVal.setStatus(false);
				}
			}//EoF if
		} catch (Exception e) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(out));
			String stackTraceString = new String(out.toByteArray());

			returnVal.setData(e.getMessage());
			returnVal.setStatus(false);
		}

		return returnVal;
	}

	/**
	 * Gets a specific row from db. Same rules as above apply.
	 * @param id The table row id to locate
	 * @return Return object which holds the result of operation
	 */
	@Override
	public Return getData(int id) {
		// Starts as success with null data; an exception caught below sets status false with its
		// message.
		Return returnVal = new Return(true, null);

		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		try {
			cursor = db.query(tablename,	columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

			if(cursor != null ) {
				if(cursor.moveToFirst()) 
					returnVal.setData((OfferCategoryXmlData) cursorToData(cursor));
				else {
					returnVal.setData("No data retrieved");
					returnVal.setStatus(false);
				}//EoF if
			} else {
				String logmsg = tablename + " query returned null";

				returnVal.setData(tablename + " query returned null");
				returnVal.setStatus(false);
			}//EoF if
		} catch (Exception e){
			returnVal.setData(e.getMessage());
			returnVal.setStatus(false);
		} finally {
			if(cursor != null) cursor.close();
		}//EoF try/catch/finally

		return returnVal;
	}

	/**
	 * Gets all rows from table. This method adds
	 * the data into a list during its execution. It is best to
	 * use this method only if the content of the table is smaller
	 * or the creating and maintaining of the list does not have 
	 * much impact on the execution of the application such as all
	 * data is available immediately on the UI.
	 * @return Return an object from which the result is obtained
	 */
	@Override
	public Return getAll() {
		SQLiteDatabase db = getDatabase();
		List<OfferCategoryXmlData> dataList = new ArrayList<OfferCategoryXmlData>();
		Return returnVal;
		Cursor cursor = null;
		try {
			// There is no order by, so the row order is whatever SQLite returns.
			cursor = db.query(tablename, columns, null, null, null, null, null);

			if(cursor != null) {
				if(cursor.moveToFirst()) {

					while (!cursor.isAfterLast()) {
						final OfferCategoryXmlData data = (OfferCategoryXmlData) cursorToData(cursor);
						if (data != null)
							dataList.add(data);	//if the object is valid
						cursor.moveToNext();
					}
					returnVal = new Return(true, dataList);
				} else returnVal = new Return(false, tablename + " table empty");
			} else {
				String logmsg = tablename + " query returned null";

				returnVal = new Return(false, tablename + " query returned null");
			}//EoF if	
		} catch (Exception e){
			// On an exception this returns null rather than a failed Return, so callers must
			// null-check.
			returnVal = null;
		} finally {
			if(cursor != null) cursor.close();
		}//EoF try/catch/finally

		return returnVal;
	}

	/**
	 * Gets specific row or rows from db. Same rules as above apply.
	 * @param selection The where clause of the query
	 * @return Return object which holds the result of operation
	 */
	public Return getData(String selection) {
		SQLiteDatabase db = getDatabase();
		List<OfferCategoryXmlData> dataList = new ArrayList<OfferCategoryXmlData>();
		Return returnVal;
		Cursor cursor = null;
		try {
			// The selection is a raw where clause with no bound arguments. Unlike
			// NewsDb.getData(String), every matching row is returned in a list. No match reports
			// "table empty" with status false, even when the table has rows.
			cursor = db.query(tablename, columns, selection , null, null, null, null);

			if(cursor != null) {
				if(cursor.moveToFirst()) {

					while (!cursor.isAfterLast()) {
						final OfferCategoryXmlData data = (OfferCategoryXmlData) cursorToData(cursor);
						if (data != null)
							dataList.add(data);	//if the object is valid
						cursor.moveToNext();
					}
					returnVal = new Return(true, dataList);
				} else returnVal = new Return(false, tablename + " table empty");
			} else {
				String logmsg = tablename + " query returned null";

				returnVal = new Return(false, tablename + " query returned null");
			}//EoF if	
		} catch (Exception e){
			returnVal = null;
		} finally {
			if(cursor != null) cursor.close();
		}//EoF try/catch/finally

		return returnVal;
	}

	/**
	 * Convert the cursor into an object representation of the row.
	 * This is used primarily internally so that we can transform 
	 * the cursor into an object containing all values and put this
	 * object into a list which will be passed outside the class
	 * as part of the Return
	 * @param cursor The cursor containing the current row
	 */
	@Override
	public Object cursorToData(Cursor cursor) {
		OfferCategoryXmlData data = new OfferCategoryXmlData();
		
		// Values are read by position. isUpdated (position 4) is not read back.
		data.setOfferCategoryId(cursor.getInt(0));
		data.setOfferCategoryOrder(cursor.getInt(1));
		data.setOfferCategoryName(cursor.getString(2));
		data.setSelected(cursor.getInt(3));

		return data;
	}


}
