/*
 * Stores offer locations as rows of the pokitpal_faveoffers_location table, keyed by _id and tied
 * to an offer through offers_id, converting between rows and LocationXmlData objects. The
 * constructor fills the inherited dbHelper, tablename and columns fields that every other method
 * reads through getDatabase and positional column indexes. Linking a location to an offer takes
 * two steps: create(obj) inserts the row, moving to the next free id on a clash, and create(obj,
 * offerid) then writes offers_id on whichever id was finally used. Results come back as Return
 * objects holding a status flag plus either the data or a message.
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

public class FaveOffersLocationDb extends PokitpalDataAccessObject {
    /**
     * Order matters: methods refer to columns by index (1 is offers_id, 6 is isUpdated), and
     * because queries pass this array as the projection, cursorToData reads cursor columns by the
     * same positions.
     */
    private final String[] locationColumns = {
            "_id",
            "offers_id",
            "address",
            "longitude",
            "latitude",
            "offerLocationID",
            "isUpdated"
    };

    /**
     * Sets the inherited fields before any query runs, so the table name and column list must be
     * assigned here for the other methods to work.
     */
    public FaveOffersLocationDb(Context context) {
        dbHelper = PokitpalDBHelper.getInstance(context);
        tablename = "pokitpal_faveoffers_location";
        columns = locationColumns;
    }

    /**
     * Inserts the location through create(obj) and, only if that succeeded, stamps offers_id on
     * the new row; a failed insert's Return is passed back unchanged.
     */
    public Return create(Object obj, int offerid) {
        Return r = new Return(true, "");
        int id;
        SQLiteDatabase mDatabase = getDatabase();
        r = create(obj);
        if (r.getStatus()) {
            try {
                // Reads the id after create(obj) because that call may have changed it: if ids 7
                // and 8 exist and obj arrives with 7, the row lands at 9 and this update targets
                // _id 9.
                id = ((LocationXmlData) obj).getId();
                ContentValues values = new ContentValues();
                mDatabase = getDatabase();
                values.put(columns[1], offerid);
                // link the created location to its offer
                String where = columns[0] + "=?";
                String[] whereArgs = {String.valueOf(id)};
                long rowsaffected = mDatabase.update(tablename, values, where, whereArgs);
                // Zero matched rows still leaves the status true.
                if (rowsaffected == 0) {
                    String s = "no rows affected trying to update column " + columns[1];
                }
            } catch (Exception e) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);
                e.printStackTrace(ps);
                ps.flush();
                String err = new String(baos.toByteArray());
                // Any exception, including a cast failure when obj is not a LocationXmlData, ends
                // with status false and the exception message as data.
                r.setData(e.getMessage());
                r.setStatus(false);
            }
        } else {
            Object o = r.getData();
        }
        return r;
    }

    @Override
    public Return create(Object obj) {
        Return r = new Return(true, "");
        SQLiteDatabase mDatabase = getDatabase();
        try {
            LocationXmlData locationData = (LocationXmlData) obj;
            int id = locationData.getId();

            if (!isExisting(id)) {
                // create
                ContentValues values = new ContentValues();
                values.put(columns[0], id);
                values.put(columns[2], locationData.getAddress());
                values.put(columns[3], locationData.getLongitude());
                values.put(columns[4], locationData.getLatitude());
                values.put(columns[5], locationData.getOfferLocationID());
                // Both create and update write isUpdated as 1.
                values.put(columns[6], 1);

                long rowid = mDatabase.insert(tablename, null, values);
                // SQLiteDatabase.insert returns -1 when the insert fails, which is reported as
                // status false.
                if (rowid == -1) {
                    r.setData("An error occurred while trying to create data");
                    r.setStatus(false);
                }
            } else {
                String s = "Offers location data with id " + id + " already exists, recreating this dupe offerlocid!";
                // retry with the next id
                locationData.setId(id + 1);
                // offerLocationID is overwritten with the new id, whatever it held before: input
                // id 5 with 5 taken and 6 free is stored as id 6 and offerLocationID 6.
                locationData.setOfferLocationID(id + 1);
                // The recursive call's Return replaces r, so the caller sees the outcome of the
                // attempt that finally ran.
                r = create(locationData);
            }
        } catch (Exception e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            ps.flush();
            String err = new String(baos.toByteArray());
            r.setData(e.getMessage());
            r.setStatus(false);
        }
        return r;
    }

    @Override
    public Return update(Object obj) {
        Return r = new Return();
        SQLiteDatabase mDatabase = getDatabase();

        try {
            LocationXmlData locationData = (LocationXmlData) obj;
            int id = locationData.getId();

            // A missing id is reported with status false rather than inserted.
            if (!isExisting(id)) {
                // does not exist
                String s = "data does not exist for id " + id;
                r.setData("data does not exist for id " + id);
                r.setStatus(false);
            } else {
                mDatabase = getDatabase();
                ContentValues values = new ContentValues();
                values.put(columns[2], locationData.getAddress());
                values.put(columns[3], locationData.getLongitude());
                values.put(columns[4], locationData.getLatitude());
                values.put(columns[5], locationData.getOfferLocationID());
                values.put(columns[6], 1);

                // update
                String where = columns[0] + "=?";
                String[] whereArgs = {String.valueOf(id)};
                int numUpdated = mDatabase.update(tablename, values, where, whereArgs);
                // Zero updated rows, for example if the row was deleted after the existence check,
                // gives status false.
                if (numUpdated == 0) {
                    String s = "No rows affected for update of id " + id;
                    r.setData("No rows affected for update of id " + id);
                    r.setStatus(false);
                }
            }
        } catch (Exception e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            ps.flush();
            String err = new String(baos.toByteArray());
            r.setData(e.getMessage());
            r.setStatus(false);
        }

        return r;
    }

    @Override
    public Return getData(int id) {
        Return r = new Return(true, null);
        Cursor mCursor = null;
        SQLiteDatabase mDatabase = getDatabase();

        try {
            mCursor = mDatabase.query(tablename, columns,
                    columns[0] + "=?",
                    new String[]{String.valueOf(id)},
                    null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    r.setData((LocationXmlData) cursorToData(mCursor));
                } else {
                    r.setData("No data retrieved");
                    r.setStatus(false);
                }
            } else {
                String s = tablename + " query returned null";
                r.setData(s);
                r.setStatus(false);
            }
        } catch (Exception e) {
            // errors give status false with the exception message
            r.setData(e.getMessage());
            r.setStatus(false);
        } finally {
            // Closed in finally so the cursor is released on both success and exception paths.
            if (mCursor != null) mCursor.close();
        }
        return r;
    }

    @Override
    public Return getAll() {
        SQLiteDatabase mDatabase = getDatabase();
        List<LocationXmlData> products = new ArrayList<LocationXmlData>();
        Cursor mCursor = null;
        Return r;

        try {
            mCursor = mDatabase.query(tablename, columns, null, null, null, null, null);

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    while (!mCursor.isAfterLast()) {
                        LocationXmlData prod = (LocationXmlData) cursorToData(mCursor);
                        int id = prod.getId();
                        products.add(prod);
                        mCursor.moveToNext();
                    }
                    r = new Return(true, products);
                } else {
                    String mtable = tablename + " table empty";
                    r = new Return(false, mtable);
                }
            } else {
                String s = tablename + " query returned null";
                r = new Return(false, s);
            }
        } catch (Exception e) {
            // Callers get null, not a Return, when the query throws, so they must check for it.
            r = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return r;
    }

    @Override
    public Object cursorToData(Cursor c) {
        LocationXmlData locationData = new LocationXmlData();

        locationData.setId(c.getInt(0));
        locationData.setAddress(c.getString(2));
        locationData.setLongitude(c.getFloat(3));
        locationData.setLatitude(c.getFloat(4));
        locationData.setOfferLocationID(c.getInt(5));
        return locationData;
    }

    /**
     * Collects every location whose offers_id equals mid; no match gives status false with a
     * message, and an exception gives null instead of a Return.
     */
    public Return getLocationByOffersId(int mid) {
        List<LocationXmlData> locs = new ArrayList<LocationXmlData>();
        Return r;

        SQLiteDatabase mDatabase = getDatabase();
        Cursor mCursor = null;

        try {
            mCursor = mDatabase.query(tablename, columns,
                    columns[1] + "=?",
                    new String[]{String.valueOf(mid)},
                    null, null, null);

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    while (!mCursor.isAfterLast()) {
                        LocationXmlData loc = ((LocationXmlData) cursorToData(mCursor));
                        int locid = loc.getId();
                        locs.add(loc);
                        mCursor.moveToNext();
                    }
                    r = new Return(true, locs);
                } else {
                    String mtable = tablename + " table empty " + mid + " not found in matching ";
                    r = new Return(false, mtable);
                }
            } else {
                String s = tablename + " query returned null";
                r = new Return(false, s);
            }
        } catch (Exception e) {
            r = null;
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return r;
    }
}
