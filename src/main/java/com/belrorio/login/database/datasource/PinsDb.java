/*
 * Stores campus map pins in the SQLite table pokitpal_map_pins, converting between
 * CampusPinsXmlData objects and rows through the connection the base class opens and shares.
 * create inserts a new pin or hands off to update when the id already exists, and both set
 * isupdated to 1, the flag that the base class's unUpdate clears and deleteAllNotUpdated keys on.
 * The read methods run a query, map each row with cursorToData and wrap either the list or a
 * message in a Return. The isselected column is written per category by setSelected and
 * setAllAsSelected and read back by getSelectedStatus.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.CampusPinsXmlData;

import java.util.ArrayList;
import java.util.List;

public class PinsDb extends PokitpalDataAccessObject {

	/**
	 * Column order is fixed: cursorToData and the positional indices used throughout read by these
	 * positions, so a reorder here must be matched in every method below.
	 */
	private final String[] pinsColumns = {
			"_id", "latitude", "longitude",		// 0  1  2
			"pinname", "pincat", "pinsecname", 		// 3  4  5  
			"pindesc", "isupdated", "isselected"};	// 6  7	 8

	/**
	 * Binds this object to the shared helper and to the pins table; the base class methods rely on
	 * tablename and columns being set here before any call.
	 */
	public PinsDb(Context context) {
		//first get instance of db helper
		dbHelper = PokitpalDBHelper.getInstance(context);
        tablename = "pokitpal_map_pins";
        columns = pinsColumns;
	}


	@Override
	public Return create(Object dataIn) {
		Return result = new Return(true,"");
		SQLiteDatabase db = getDatabase();
		long insertId;
		
		try {
			// An argument of another type throws ClassCastException here, which the catch turns
			// into a false Return carrying the exception message.
			CampusPinsXmlData data = (CampusPinsXmlData)dataIn;
			int id = data.getCampusPinId();
			// An existing id is routed to update instead of an insert, so calling create twice
			// with the same pin leaves one row; the Return from update is not passed on, so this
			// call reports true on that path.
			if (!isExisting(id)) {
				ContentValues values = new ContentValues();
				// The pin's own id is written as _id, so rows keep the id from the XML data, and
				// new pins start with both isupdated and isselected set to 1.
				values.put(columns[0], id);
				values.put(columns[1], data.getCampusPinLatitude());
				values.put(columns[2], data.getCampusPinLongitude());
				values.put(columns[3], data.getCampusPinName());
				values.put(columns[4], data.getCampusPinCategory());
				values.put(columns[5], data.getCampusPinSecondName());
				values.put(columns[6], data.getCampusPinDescription());
				values.put(columns[7], 1);	// to store isupdated 
				values.put(columns[8], 1);	// to store isselected

				// insert returns -1 on failure rather than throwing, which is turned into a false
				// status with a message.
				insertId = db.insert(tablename, null, values);
				if (insertId == -1) {
					result.setData("An error occurred while trying to create data");
					result.setStatus(false);
				}
			}
			else {
				update(dataIn);
			}
		}
		catch(Exception e) {
            this.getClass().getName();
			e.toString();
			result.setData(e.getMessage());
			result.setStatus(false);
		}
		
		return result;
	}
	
	@Override
	public Return update(Object dataIn) {
		Return result = new Return(true,"");
		SQLiteDatabase db = getDatabase();
		
		try {
			CampusPinsXmlData data = (CampusPinsXmlData)dataIn;
			int id = data.getCampusPinId();
			
			if (isExisting(id)) {
				ContentValues values = new ContentValues();
				// _id is left out of the values because it is the match key, and isselected is
				// left untouched, so an update keeps the current selection while marking the row
				// updated.
				values.put(columns[1], data.getCampusPinLatitude());
				values.put(columns[2], data.getCampusPinLongitude());
				values.put(columns[3], data.getCampusPinName());
				values.put(columns[4], data.getCampusPinCategory());
				values.put(columns[5], data.getCampusPinSecondName());
				values.put(columns[6], data.getCampusPinDescription());
				values.put(columns[7], 1);	// isupdated
				// Selection parameter list always string type
				int rows_aff = db.update(tablename, values, columns[0]+"=?", new String[] { String.valueOf(id) });
				if (rows_aff == -1) {
					String message = "No rows affected for update of id " + id;
					result.setData(message);
					result.setStatus(false);
				}
			}
			else {
				// An unknown id is not reported as an error: the result stays true with empty
				// data.
				String message = "Pin data with id " + id;
			}
		}
		catch(Exception e) {
            this.getClass().getName();
			e.toString();
			result.setData(e.getMessage());
			result.setStatus(false);
		}
		
		return result;
	}
	
	@Override
	public Return getData(int id) {
		Return result = new Return(true, null);
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		
		try {
			cursor = db.query(tablename, columns, columns[0]+"=?", 
					new String[]{String.valueOf(id)}, null, null, null);
			if (cursor != null) {
				// Only the first matching row is mapped; an unmatched id gives status false with
				// "No data retrieved".
				if (cursor.moveToFirst())
					result.setData((CampusPinsXmlData)cursorToData(cursor));
				else {
					result.setData("No data retrieved");
					result.setStatus(false);
				}
			}
			else {
				String message = tablename + " query returned null";
				result.setData(message);
				result.setStatus(false);
			}
		}
		catch(Exception ex) {
            // An exception leaves the initial result in place, so callers see status true with
            // null data.
            this.getClass().getName();
		} 
		finally {
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}
	
	@Override
	public Return getAll() {
		SQLiteDatabase db = getDatabase();
		List<Object> data = new ArrayList<Object>();
		Cursor cursor = null;
		Return result;
		
		try {
			cursor = db.query(tablename, columns, null, null,
					null, null, null);
			if (cursor != null) {
				// moveToFirst returning false means zero rows, reported as status false with a
				// table-empty message rather than as an empty list.
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						data.add((CampusPinsXmlData)cursorToData(cursor));
						cursor.moveToNext();
					}
					result = new Return(true, data);
				}
				else {
					result = new Return(false, tablename + " table empty");
				}
			}
			else {
				String message = tablename + " query returned null";
				result = new Return(false, message);
			}
		}
		catch(Exception ex) {
            this.getClass().getName();
            // On any exception the method returns null instead of a Return, so callers must handle
            // a null result; the finally block still closes the cursor.
            return null;
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Runs the given WHERE clause with no bound arguments, so any values must already be written
	 * into the string; a null clause returns every row, as getAll does, and no matches produce the
	 * same table-empty message as an empty table.
	 */
	public Return getData(String whereClause) {
		SQLiteDatabase db = getDatabase();
		List<Object> data = new ArrayList<Object>();
		Cursor cursor = null;
		Return result;
		
		try {
			cursor = db.query(tablename, columns, whereClause, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						data.add((CampusPinsXmlData)cursorToData(cursor));
						cursor.moveToNext();
					}
					result = new Return(true, data);
				}
				else
					result = new Return(false, tablename + " table empty");
			}
			else {
				String message = tablename + " query returned null";
				result = new Return(false, message);
			}
		}
		catch(Exception ex) {
            this.getClass().getName();
			return null;
		} 
		finally {
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}

	/**
	 * Reads positions 0 to 6, so the cursor must come from a query on the full columns array;
	 * isupdated and isselected are not carried into the object.
	 */
	@Override
	public Object cursorToData(Cursor cursor) {
		CampusPinsXmlData data = new CampusPinsXmlData();
		
		data.setCampusPinId(cursor.getInt(0));
		data.setCampusPinLatitude(cursor.getDouble(1));
		data.setCampusPinLongitude(cursor.getDouble(2));
		data.setCampusPinName(cursor.getString(3));
		data.setCampusPinCategory(cursor.getString(4));
		data.setCampusPinSecondName(cursor.getString(5));
		data.setCampusPinDescription(cursor.getString(6));
				
		return data;
	}

	/**
	 * Set the selected column
     * @param category to search
     * @param forSelect flag
     * @return Return
	 */
	public Return setSelected(String category, Boolean forSelect) {
        // Status starts false and becomes true only when at least one row of the category changed;
        // for example a category with three pins gives updates 3 and status true, while an unknown
        // category gives 0 and a message.
        Return ret = new Return(false, "");
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getDatabase();
        int updates = 0;
        // forSelect is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed here.
        if (forSelect) {
            values.put(columns[8], 1);
            updates = db.update(tablename, values, columns[4]+"=?", new String[] {category});
            if (updates == 0) {
                ret.setData("No rows affected for SELECTING of category " + category);
            } else
                ret.setStatus(true);
        }
        else {
            values.put(columns[8], 0);
            updates = db.update(tablename, values, columns[4]+"=?", new String[] {category});
            if (updates == 0) {
                ret.setData("No rows affected for UNSELECTING of category " + category);
            }
            else
                ret.setStatus(true);
        }
        return ret;
    }

	/**
	 * Set the selected column
     * @return Return
     */
	public Return setAllAsSelected() {
        Return ret = new Return(false, "");
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getDatabase();
        int updates = 0;

        values.put(columns[8], 1);
        // A null where clause updates every row; on an empty table updates is 0, so the status
        // stays false.
        updates = db.update(tablename, values, null, null);
        if (updates == 0) {
            ret.setData("No rows affected for SELECTING of All categories");
        } else {
            ret.setStatus(true);
        }
        return ret;
    }

	/**
	 * Returns the open cursor over all rows and columns without closing it, so the caller owns it
	 * and must close it.
	 */
	public Cursor selectData() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;

		cursor = db.query(tablename, columns, null, null, null, null, null);

		return cursor;
	}

	public Return getPinsSortedByCat() {
		SQLiteDatabase db = getDatabase();
		List<Object> results = new ArrayList<Object>();
		Cursor cursor = null;
		Return ret;

		try {
			// Orders by category ignoring case, so "food" and "Food" sort together; rows within
			// one category come back in no set order.
			cursor = db.query(tablename, columns, null, null, null, null, columns[4] + " COLLATE NOCASE ASC");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						results.add((CampusPinsXmlData)cursorToData(cursor));
						cursor.moveToNext();
					}
					ret = new Return(true, results);
				}
				else
					ret = new Return(false, tablename + " table empty");
			}
			else {
				String message = tablename + " query returned null";
				ret = new Return(false, message);
			}
		}
		catch(Exception ex) {
            this.getClass().getName();
			return null;
		}
		finally {
			if (cursor != null)
				cursor.close();
		}

		return ret;
	}

	public Return getSelectedStatus(int id) {
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		Return ret = new Return(true, null);

		try {
			cursor = db.query(tablename, columns, columns[0]+"=?",
					new String[]{ String.valueOf(id)}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Reads isselected by name and returns it as a String, so callers get text
					// such as "1" rather than a number.
					ret.setData(cursor.getString(cursor.getColumnIndex(columns[8])));
				}
				else {
					ret.setData("No data retrieved");
					ret.setStatus(false);
				}
			}
			else {
				String message = tablename + " query returned null";
				ret.setData(message);
				ret.setStatus(false);
			}
		}
		catch (Exception e) {
			// An exception leaves status true with null data.
			this.getClass().getName();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}

		return ret;
	}


}
