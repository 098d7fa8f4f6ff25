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

/**
 * Data access for the pokitpal_faveoffers table. Rows are keyed by the offer id in _id, and each
 * row carries the isUpdated, isStarred, isRead and isClaimed flags as 0 or 1.
 */
public class FaveOffersDb extends PokitpalDataAccessObject {

	/**
	 * The order of this array is part of the contract. Other code writes and reads by position
	 * (columns[15] is isStarred, and cursorToData reads indices 0 to 13), so reordering or
	 * inserting a name silently moves values into other columns.
	 */
	private final String[] offersColumns = new String[] { "_id", "offerCatId",
			"terms", "campus", "offerCatName", "logoUrl", "claimUrl", "company",
			"name", "content", "barcodeUrl", "barcodeData", "created",
			"claimOnce", "isUpdated", "isStarred", "isRead", "isClaimed" };

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - a context object
	 */
	public FaveOffersDb(Context context) {
		dbHelper = PokitpalDBHelper.getInstance(context);
		tablename = "pokitpal_faveoffers";
		// The shared array is assigned, so columns[n] here and in every method refers to
		// offersColumns[n].
		columns = offersColumns;
	}

	/**
	 * Inserts a new offer, or refreshes it through update when the id is already stored. The data
	 * must be a GetOffersXmlData, otherwise the cast fails and the message is returned with status
	 * false.
	 */
	@Override
	public Return create(Object data) {
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();

		try {
			GetOffersXmlData val_data = (GetOffersXmlData) data;
			int id = val_data.getId();

			// don't add existing data
			if (!isExisting(id)) {
				// The id is written explicitly, so _id follows the offer id rather than a
				// generated key.
				ContentValues val = new ContentValues();
				val.put(columns[0], id);
				val.put(columns[1], val_data.getOfferCatId());
				val.put(columns[2], val_data.getTerms());
				val.put(columns[3], val_data.getCampus());
				val.put(columns[4], val_data.getOfferCatName());
				val.put(columns[5], val_data.getLogoUrl());
				val.put(columns[6], val_data.getClaimUrl());
				val.put(columns[7], val_data.getCompany());
				val.put(columns[8], val_data.getName());
				val.put(columns[9], val_data.getContent());
				val.put(columns[10], val_data.getBarcodeUrl());
				val.put(columns[11], val_data.getBarcodeData());
				val.put(columns[12], val_data.getCreated());
				val.put(columns[13], val_data.getClaim_once());
				val.put(columns[14], 1); // isUpdated
				// Rows added here start starred and read. createUnRead is the variant that starts
				// both flags at 0.
				val.put(columns[15], 1); // isStarred
				val.put(columns[16], 1); // isRead
				val.put(columns[17], 0); // isClaimed

				// insert single data row via a mapping of db column name and
				// the data
				if (db.insert(tablename, null, val) == -1) {
					// if return value is -1, it means insert failed
					ret.setData("An error occurred while trying to create data");
					ret.setStatus(false);
				}
			} else {
				// The existing row keeps its isStarred, isRead and isClaimed values, because
				// update does not write them. The Return from this call is not used, so ret keeps
				// its status from above.
				update(data);
			}
		} catch (Exception e) {
			ret.setData(e.getMessage());
			ret.setStatus(false);
		}
		return ret;
	}

	/**
	 * Rewrites the offer fields of an existing row and leaves _id and the user flags untouched. An
	 * unknown id changes nothing, and status stays true.
	 */
	@Override
	public Return update(Object data) {
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();

		try {
			GetOffersXmlData val_data = (GetOffersXmlData) data;
			int id = val_data.getId();

			// only update existing data
			if (isExisting(id)) {
				ContentValues val = new ContentValues();
				val.put(columns[1], val_data.getOfferCatId());
				val.put(columns[2], val_data.getTerms());
				val.put(columns[3], val_data.getCampus());
				val.put(columns[4], val_data.getOfferCatName());
				val.put(columns[5], val_data.getLogoUrl());
				val.put(columns[6], val_data.getClaimUrl());
				val.put(columns[7], val_data.getCompany());
				val.put(columns[8], val_data.getName());
				val.put(columns[9], val_data.getContent());
				val.put(columns[10], val_data.getBarcodeUrl());
				val.put(columns[11], val_data.getBarcodeData());
				val.put(columns[12], val_data.getCreated());
				val.put(columns[13], val_data.getClaim_once());
				// Every refresh marks the row as updated again.
				val.put(columns[14], 1); // isUpdated

				// update data via a mapping of db column name and the data
				if (db.update(tablename, val, columns[0] + "=?",
						new String[] { String.valueOf(id) }) == -1) {
					// if return value is -1, it means no rows affected by
					// update operation
					String error = "No rows affected for update of id " + id;
					ret.setData("No rows affected for update of id " + id);
					ret.setStatus(false);
				}
			} else {
				String error = "Offers data with id " + id;
			}
		} catch (Exception e) {
			ret.setData(e.getMessage());
			ret.setStatus(false);
		}
		return ret;
	}

	/**
	 * On success the data is a GetOffersXmlData. When no row matches, the data is a message string
	 * with status false, so callers must check the status before casting.
	 */
	@Override
	public Return getData(int id) {
		Return ret = new Return(true, null); // confident by default
		SQLiteDatabase db = getDatabase();

		// retrieve data based on given id
		Cursor cursor = null;
		try {
			cursor = db.query(tablename, columns, columns[0] + "=?",
					new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					GetOffersXmlData data = (GetOffersXmlData) cursorToData(cursor);
					ret.setData(data);
				} else {
					ret.setData("No data retrieved");
					ret.setStatus(false);
				}
			} else {
				String error = tablename + " query returned null";
				ret.setData(tablename + " query returned null");
				ret.setStatus(false);
			}
		} catch (Exception e) {
			// report the query failure to the caller
			ret.setData(e.getMessage());
			ret.setStatus(false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * searches the db for all available data
	 * 
	 * @return a Return containing a List of all retrieved offers, or null on
	 *         error
	 */
	@Override
	public Return getAll() {
		SQLiteDatabase db = getDatabase();
		// This starts out as a failure, so an empty table returns status false with a message
		// instead of an empty list.
		Return ret = new Return(false, tablename + " table empty");
		List<GetOffersXmlData> rows = new ArrayList<GetOffersXmlData>();

		// retrieve all data in db
		Cursor cursor = null;
		try {
			cursor = db.query(tablename, columns, null, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						GetOffersXmlData data = (GetOffersXmlData) cursorToData(cursor);
						rows.add(data);
						cursor.moveToNext();
					}
					ret = new Return(true, rows);
				}
			} else {
				String error = tablename + " query returned null";
				ret = new Return(false, tablename + " query returned null");
			}
		} catch (Exception e) {
			// Any exception gives null rather than a Return, so callers must null-check before
			// reading the status.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * searches the db for the data matching the given selection
	 * 
	 * @return a Return containing a List of the retrieved offers, or null on
	 *         error
	 */
	public Return getData(String filter) {
		// The filter is used as the whole WHERE clause with no bound arguments, so any values must
		// already be part of the string. A null filter selects every row.
		SQLiteDatabase db = getDatabase();
		Return ret = new Return(false, tablename + " table empty");
		List<GetOffersXmlData> rows = new ArrayList<GetOffersXmlData>();

		// retrieve the matching data in db
		Cursor cursor = null;
		try {
			cursor = db.query(tablename, columns, filter, null, null, null,
					null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						GetOffersXmlData data = (GetOffersXmlData) cursorToData(cursor);
						rows.add(data);
						cursor.moveToNext();
					}
					ret = new Return(true, rows);
				}
			} else {
				String error = tablename + " query returned null";
				ret = new Return(false, tablename + " query returned null");
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * maps a db cursor to an offer data pojo
	 * 
	 * @param cursor
	 *            - the db cursor
	 * @return a GetOffersXmlData representation of the cursor
	 */
	@Override
	public Object cursorToData(Cursor cursor) {

		// Only the first 14 columns are mapped, so the four flags never reach the returned object.
		// They are read through getFavorite, getReadStatus and getClaimStatus instead.
		GetOffersXmlData val_data = new GetOffersXmlData();

		// Order based on columns array
		val_data.setId(cursor.getInt(0));
		// Positional reads only line up when the cursor was queried with columns, as every query
		// in this class is.
		val_data.setOfferCatId(cursor.getInt(1));
		val_data.setTerms(cursor.getString(2));
		val_data.setCampus(cursor.getInt(3));
		val_data.setOfferCatName(cursor.getString(4));
		val_data.setLogoUrl(cursor.getString(5));
		val_data.setClaimUrl(cursor.getString(6));
		val_data.setCompany(cursor.getString(7));
		val_data.setName(cursor.getString(8));
		val_data.setContent(cursor.getString(9));
		val_data.setBarcodeUrl(cursor.getString(10));
		val_data.setBarcodeData(cursor.getString(11));
		val_data.setCreated(cursor.getString(12));
		val_data.setClaim_once(cursor.getString(13));

		return val_data;
	}

	/**
	 * Sets the isStarred value of selected row
	 * 
	 * @param id
	 *            - the id being searched for
	 * @param val_isStarred
	 *            - set the id's isStarred value to true/false
	 * @return a Return object containing update operation status
	 */
	public Return setFavorite(int id, Boolean val_isStarred) {
		// val_isStarred is unboxed outside any try, so a null Boolean throws to the caller. true
		// stores 1 and false stores 0, and an unknown id changes nothing.
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();
		ContentValues val = new ContentValues();

		// set isStarred column to true
		if (val_isStarred) {
			try {
				// only update existing data
				if (isExisting(id)) {
					val.put(columns[15], 1); // turn on star
					// update data via a mapping of db column name and the data
					if (db.update(tablename, val, columns[0] + "=?",
							new String[] { String.valueOf(id) }) == -1) {
						// if return value is -1, it means no rows affected by
						// update operation
						String error = "No rows affected for update of id "
								+ id;
						ret.setData("No rows affected for update of id " + id);
						ret.setStatus(false);
					}
				} else {
					String error = "Offers data with id " + id;
				}
			} catch (Exception e) {
				ret.setData(e.getMessage());
				ret.setStatus(false);
			}

			// set isStarred column to false
		} else {
			try {
				// only update existing data
				if (isExisting(id)) {
					val.put(columns[15], 0); // turn off star
					// update data via a mapping of db column name and the data
					if (db.update(tablename, val, columns[0] + "=?",
							new String[] { String.valueOf(id) }) == -1) {
						// if return value is -1, it means no rows affected by
						// update operation
						String error = "No rows affected for update of id "
								+ id;
						ret.setData("No rows affected for update of id " + id);
						ret.setStatus(false);
					}
				} else {
					String error = "Offers data with id " + id;
				}
			} catch (Exception e) {
				ret.setData(e.getMessage());
				ret.setStatus(false);
			}
		}

		return ret;
	}

	/**
	 * Gets the isStarred value of given id
	 * 
	 * @param id
	 *            - the id being searched for
	 * @return a Return object containing a 0(false) or 1(true) for isStarred
	 */
	public Return getFavorite(int id) {
		Cursor cursor = null;
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();

		// retrieve data based on given id
		try {
			cursor = db.query(tablename, columns, columns[0] + "=?",
					new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				// The flag comes back as a string, so a stored 1 arrives as "1". A missing id
				// gives status false with the query message.
				String data = cursor.getString(cursor
						.getColumnIndex("isStarred"));
				ret.setData(data);
			} else {
				String error = tablename + " query returned null";
				ret.setData(tablename + " query returned null");
				ret.setStatus(false);
			}
		} catch (Exception e) {
			// report the query failure to the caller
			ret.setData(e.getMessage());
			ret.setStatus(false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * Gets the isRead value of given id
	 * 
	 * @param id
	 *            - the id being searched for
	 * @return a Return object containing the status of isRead
	 */
	public Return getReadStatus(int id) {
		Cursor cursor = null;
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();

		// retrieve data based on given id
		try {
			cursor = db.query(tablename, columns, columns[0] + "=?",
					new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				// The flag comes back as a string ("0" or "1" for the values this class stores). A
				// missing id gives status false.
				String data = cursor.getString(cursor.getColumnIndex("isRead"));
				ret.setData(data);
			} else {
				String error = tablename + " query returned null";
				ret.setData(tablename + " query returned null");
				ret.setStatus(false);
			}
		} catch (Exception e) {
			// report the query failure to the caller
			ret.setData(e.getMessage());
			ret.setStatus(false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * sets the isRead value to true
	 * 
	 * @param id
	 *            - the id being searched for
	 * @return a Return object containing operation status
	 */
	public Return setReadStatus(int id) {
		// This only sets isRead to 1, and no method in this class sets it back to 0.
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();
		ContentValues val = new ContentValues();

		// set isRead column to true
		try {
			// only update existing data
			if (isExisting(id)) {
				val.put(columns[16], 1); // set read to true
				// update data via a mapping of db column name and the data
				if (db.update(tablename, val, columns[0] + "=?",
						new String[] { String.valueOf(id) }) == -1) {
					// if return value is -1, it means no rows affected by
					// update operation
					String error = "No rows affected for update of id " + id;
					ret.setData("No rows affected for update of id " + id);
					ret.setStatus(false);
				}
			} else {
				String error = "Offers data with id " + id;
			}
		} catch (Exception e) {
			ret.setData(e.getMessage());
			ret.setStatus(false);
		}
		return ret;
	}

	/**
	 * Gets the isClaimed value of given id
	 * 
	 * @param id
	 *            - the id being searched for
	 * @return a Return object containing a 0(false) or 1(true) for
	 *         isClaimed
	 */
	public Return getClaimStatus(int id) {
		Cursor cursor = null;
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();

		// retrieve data based on given id
		try {
			cursor = db.query(tablename, columns, columns[0] + "=?",
					new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				// The flag comes back as a string. A missing id gives status false.
				String data = cursor.getString(cursor
						.getColumnIndex("isClaimed"));
				ret.setData(data);
			} else {
				String error = tablename + " query returned null";
				ret.setData(tablename + " query returned null");
				ret.setStatus(false);
			}
		} catch (Exception e) {
			// report the query failure to the caller
			ret.setData(e.getMessage());
			ret.setStatus(false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * sets the isClaimed status based on the id given
	 * 
	 * @param id
	 *            - the id being searched for
	 * @return a Return object containing operation status
	 */
	public Return setClaimStatus(int id) {
		// This only marks the offer as claimed, and no method in this class clears the flag.
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();
		ContentValues val = new ContentValues();

		// set isClaimed column to true
		try {
			// only update existing data
			if (isExisting(id)) {
				val.put(columns[17], 1); // mark as claimed
				// update data via a mapping of db column name and the data
				if (db.update(tablename, val, columns[0] + "=?",
						new String[] { String.valueOf(id) }) == -1) {
					// if return value is -1, it means no rows affected by
					// update operation
					String error = "No rows affected for update of id " + id;
					ret.setData("No rows affected for update of id " + id);
					ret.setStatus(false);
				}
			} else {
				String error = "Offers data with id " + id;
			}
		} catch (Exception e) {
			ret.setData(e.getMessage());
			ret.setStatus(false);
		}
		return ret;
	}

	// Get all offers
	public Cursor selectData() {
		// The cursor is returned open, and the caller owns it and must close it.
		Cursor cursor = null;

		SQLiteDatabase db = getDatabase();
		cursor = db.query(tablename, // a. table
				columns, // b. column names
				null, // c. selections
				null, // d. selections args
				null, // e. group by
				null, // f. having
				null); // g. order by
		return cursor;
	}

	// Get all offers in alphabetic order
	public Cursor getOffersAlphaSorted() {
		Cursor cursor = null;

		SQLiteDatabase db = getDatabase();
		// The sort key is company (columns[7]), not name. NOCASE folds only ASCII letters, so
		// other characters sort by their raw value.
		cursor = db.query(tablename, // a. table
				columns, // b. column names
				null, // c. selections
				null, // d. selections args
				null, // e. group by
				null, // f. having
				columns[7] + " COLLATE NOCASE ASC"); // g. order by
		return cursor;
	}
	
	/**
	 * Same as create, except a new row starts unstarred and unread. An existing id is refreshed
	 * through update, which leaves its flags untouched.
	 */
	public Return createUnRead(Object data) {
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();

		try {
			GetOffersXmlData val_data = (GetOffersXmlData) data;
			int id = val_data.getId();

			// don't add existing data
			if (!isExisting(id)) {
				ContentValues val = new ContentValues();
				val.put(columns[0], id);
				val.put(columns[1], val_data.getOfferCatId());
				val.put(columns[2], val_data.getTerms());
				val.put(columns[3], val_data.getCampus());
				val.put(columns[4], val_data.getOfferCatName());
				val.put(columns[5], val_data.getLogoUrl());
				val.put(columns[6], val_data.getClaimUrl());
				val.put(columns[7], val_data.getCompany());
				val.put(columns[8], val_data.getName());
				val.put(columns[9], val_data.getContent());
				val.put(columns[10], val_data.getBarcodeUrl());
				val.put(columns[11], val_data.getBarcodeData());
				val.put(columns[12], val_data.getCreated());
				val.put(columns[13], val_data.getClaim_once());
				// isUpdated is still 1 on insert, just as in create.
				val.put(columns[14], 1); // isUpdated
				val.put(columns[15], 0); // isStarred
				val.put(columns[16], 0); // isRead
				val.put(columns[17], 0); // isClaimed

				// insert single data row via a mapping of db column name and
				// the data
				if (db.insert(tablename, null, val) == -1) {
					// if return value is -1, it means insert failed
					ret.setData("An error occurred while trying to create data");
					ret.setStatus(false);
				}
			} else {
				update(data);
			}
		} catch (Exception e) {
			ret.setData(e.getMessage());
			ret.setStatus(false);
		}
		return ret;
	}
	
	// Get BarCode Url
	public Return getBarCodeUrl(int id) {
		// On success the data is the barcode URL. A null URL gives status false, with a message
		// built from the offer name.
		Cursor cursor = null;
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();

		// retrieve data based on given id
		try {
			cursor = db.query(tablename, columns, columns[0] + "=?",
					new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				String val_barcodeUrl = cursor.getString(cursor
						.getColumnIndex("barcodeUrl"));
				// The name is read only to build the message for a missing URL.
				String val_name = cursor.getString(cursor
						.getColumnIndex("name"));
				if (val_barcodeUrl != null) {
					ret.setData(val_barcodeUrl);
					String error = "" + val_barcodeUrl;
				} else {
					String error = val_name + " barcodeUrl returned null";
					ret.setData(val_name + " barcodeUrl returned null");
					ret.setStatus(false);
				}
			} else {
				String error = tablename + " query returned null";
				ret.setData(tablename + " query returned null");
				ret.setStatus(false);
			}
		} catch (Exception e) {
			// report the query failure to the caller
			ret.setData(e.getMessage());
			ret.setStatus(false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	// Get Barcode Data
	public Return getBarCodeData(int id) {
		// On success the data is the stored barcode string. A null value gives status false, with
		// a message built from the offer name.
		Cursor cursor = null;
		Return ret = new Return(true, ""); // confident by default
		SQLiteDatabase db = getDatabase();

		// retrieve data based on given id
		try {
			cursor = db.query(tablename, columns, columns[0] + "=?",
					new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				String val_barcodeData = cursor.getString(cursor
						.getColumnIndex("barcodeData"));
				String val_name = cursor.getString(cursor
						.getColumnIndex("name"));
				if (val_barcodeData != null) {
					ret.setData(val_barcodeData);
					String error = "" + val_barcodeData;
				} else {
					String error = val_name + " val_barcodeData returned null";
					ret.setData(val_name + " val_barcodeData returned null");
					ret.setStatus(false);
				}
			} else {
				String error = tablename + " query returned null";
				ret.setData(tablename + " query returned null");
				ret.setStatus(false);
			}
		} catch (Exception e) {
			// report the query failure to the caller
			ret.setData(e.getMessage());
			ret.setStatus(false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
}
