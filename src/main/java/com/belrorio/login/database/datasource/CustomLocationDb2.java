/*
 * Keeps locations tied to offers in a second SQLite table, keyed by the location's own id rather
 * than a generated one. create inserts a LocationXmlData or, when its id already exists, hands off
 * to update. The two-argument create runs that step and then writes the offers_id link in a
 * separate update. Reads come back as LocationXmlData through cursorToData: one row by id, all
 * rows, or all rows for one offer. Each result is wrapped in a Return with a status and either
 * data or a message.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.LocationXmlData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class CustomLocationDb2 extends PokitpalDataAccessObject {

	/**
	 * Indices into this array are used throughout, so offers_id must stay at 1 and isUpdated at 6;
	 * reordering would shift every put and every cursorToData read.
	 */
	private final String[] locationColumns = new String[] { "_id",
			"offers_id", "address",
			"longitude", "latitude",
			"offerLocationID", "isUpdated" };

	public CustomLocationDb2(Context context) {
		super();
		dbHelper = PokitpalDBHelper.getInstance(context);
		tablename = "pokitpal_custom_location2";
		columns = locationColumns;
	}

	/**
	 * Two steps: create(o) stores the location, then offers_id is set on the row with the same id,
	 * since neither create nor update writes that column.
	 */
	public Return create(Object o, int offersID) {

		Return ret = new Return(true, "");
		SQLiteDatabase database = getDatabase();

		ret = create(o);
		if (ret.getStatus()) {

			try {

				LocationXmlData cc = (LocationXmlData) o;
				int id = cc.getId();
				ContentValues values = new ContentValues();

				values.put(columns[1], offersID);

				// Matching on the object's id works because create stored that same id as _id.
				int updatedRows = database.update(tablename, values,
						"_id=?",
						new String[] { String.valueOf(id) });

				if (updatedRows == 0) {
					String msg = "no rows affected trying to update column "
							+ columns[1];
				}

			} catch (Exception ex) {
				ByteArrayOutputStream sbos = new ByteArrayOutputStream();
				PrintStream printStream = new PrintStream(sbos);
				ex.printStackTrace(printStream);
				printStream.flush();
				String stackTrace = new String(sbos.toByteArray());
				// Only an exception here changes the status; zero updated rows leaves the status
				// that create returned.
				ret.setData(ex.getMessage());
				ret.setStatus(false);
			}

		} else {
			ret.getData();
		}

		return ret;
	}

	@Override
	public Return create(Object o) {

		Return ret = new Return(true, "");
		SQLiteDatabase database = getDatabase();

		try {

			LocationXmlData cc = (LocationXmlData) o;
			int id = cc.getId();
			if (!isExisting(id)) {
				ContentValues values = new ContentValues();
				// The caller's id is written as _id, so it must be set and distinct before
				// calling.
				values.put(columns[0], id);
				values.put(columns[2], cc.getAddress());
				values.put(columns[3], cc.getLongitude());
				values.put(columns[4], cc.getLatitude());
				values.put(columns[5], cc.getOfferLocationID());
				values.put(columns[6], 1);

				long lastInsertedId = database.insert(tablename, null, values);
				if (lastInsertedId == -1) {
					ret.setData("An error occurred while trying to create data");
					ret.setStatus(false);
				}
			} else {
				update(o);
			}

		} catch (Exception ex) {
			ByteArrayOutputStream sbos = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(sbos);
			ex.printStackTrace(printStream);
			printStream.flush();
			String stackTrace = new String(sbos.toByteArray());
			ret.setData(ex.getMessage());
			ret.setStatus(false);
		}

		return ret;
	}

	@Override
	public Return update(Object o) {
		Return ret = new Return();
		SQLiteDatabase database = getDatabase();
		try {

			LocationXmlData cc = (LocationXmlData) o;
			int id = cc.getId();

			// Unlike create, update does not insert a missing row; it returns status false with a
			// message naming the id.
			if (!isExisting(id)) {
				String errMsg = "data does not exist for id " + id;
				ret.setData(errMsg);
				ret.setStatus(false);
			} else {

				// offers_id and _id are left untouched, so an existing offer link survives an
				// update.
				ContentValues values = new ContentValues();
				values.put(columns[2], cc.getAddress());
				values.put(columns[3], cc.getLongitude());
				values.put(columns[4], cc.getLatitude());
				values.put(columns[5], cc.getOfferLocationID());
				values.put(columns[6], 1);

				int updatedRows = database.update(tablename, values,
						"_id=?",
						new String[] { String.valueOf(id) });

				if (updatedRows == 0) {
					String errMsg = "No rows affected for update of id " + id;
					ret.setData(errMsg);
					ret.setStatus(false);
				}

			}

		} catch (Exception ex) {
			ByteArrayOutputStream sbos = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(sbos);
			ex.printStackTrace(printStream);
			printStream.flush();
			String stackTrace = new String(sbos.toByteArray());
			ret.setData(ex.getMessage());
			ret.setStatus(false);
		}

		return ret;

	}

	@Override
	public Return getData(int id) {

		// Starts as success with null data; each failure path replaces the data with a message.
		Return ret = new Return(true, null);
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		try {

			cursor = db.query(tablename, columns, "_id=?",
					new String[] { String.valueOf(id) }, null, null, null);

			if (cursor != null) {
				// Only the first matching row is returned.
				if (cursor.moveToFirst()) {
					LocationXmlData cc = (LocationXmlData) cursorToData(cursor);
					ret.setData(cc);
				} else {
					String errMsg = "No data retrieved";
					ret.setData(errMsg);
					ret.setStatus(false);
				}
			} else {
				String errMsg = tablename + " query returned null";
				ret.setData(errMsg);
				ret.setStatus(false);
			}

		} catch (Exception ex) {
			// errors are returned with status false and their message
			ret.setData(ex.getMessage());
			ret.setStatus(false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	@Override
	public Return getAll() {
		Return ret = new Return();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		List<LocationXmlData> locations = new ArrayList<LocationXmlData>();
		try {

			cursor = db.query(tablename, columns, null, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						LocationXmlData cc = (LocationXmlData) cursorToData(cursor);
						int id = cc.getId();
						locations.add(cc);
						cursor.moveToNext();
					} while (!cursor.isAfterLast());
					// With at least one row, the data is the list of every row as LocationXmlData.
					ret = new Return(true, locations);
				} else {
					String errMsg = tablename + " table empty";
					ret = new Return(false, errMsg);
				}
			} else {
				String errMsg = tablename + " query returned null";
				ret = new Return(false, errMsg);
			}

		} catch (Exception ex) {
			// Exceptions return null, not a failed Return.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	@Override
	public Object cursorToData(Cursor cursor) {
		// Indices 1 (offers_id) and 6 (isUpdated) are skipped, so the returned object carries no
		// offer link.
		LocationXmlData c = new LocationXmlData();
		c.setId(cursor.getInt(0));
		c.setAddress(cursor.getString(2));
		c.setLongitude(cursor.getFloat(3));
		c.setLatitude(cursor.getFloat(4));
		c.setOfferLocationID(cursor.getInt(5));

		return c;
	}

	public Return getLocationByOffersId(int offersId) {
		Return ret = new Return();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		List<LocationXmlData> locations = new ArrayList<LocationXmlData>();
		try {

			// Filters on offers_id as set by the two-argument create.
			cursor = db.query(tablename, columns, "offers_id=?",
					new String[] { String.valueOf(offersId) }, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						LocationXmlData cc = (LocationXmlData) cursorToData(cursor);
						int id = cc.getId();
						locations.add(cc);
						cursor.moveToNext();
					} while (!cursor.isAfterLast());
					ret = new Return(true, locations);
				} else {
					// No matching rows gives the same "table empty" message as getAll, even when
					// other offers have rows.
					String errMsg = tablename + " table empty";
					ret = new Return(false, errMsg);
				}
			} else {
				String errMsg = tablename + " query returned null";
				ret = new Return(false, errMsg);
			}

		} catch (Exception ex) {
			// As in getAll, an exception yields null.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
}
