/*
 * Keeps one cached record per Instagram hashtag in pokitpal_instagram_hashtags, each row holding a
 * name, a stored response string and a lastupdated long, and maps rows to GetHashTagJSONData. The
 * constructor sets the inherited dbHelper, tablename and columns fields that the other methods
 * rely on. Rows are inserted without an _id, found either by _id or by name, and updated by name
 * after a lookup confirms at least one row has that name. Outcomes come back as Return objects
 * with a status flag and data or a message; getData(String) and getAll return null when the query
 * throws.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.GetHashTagJSONData;

import java.util.ArrayList;
import java.util.List;

public class HashTagsDb extends PokitpalDataAccessObject {
    /**
     * cursorToData reads by position, so this order must match the projection used by every query
     * here.
     */
    private final String[] hashTagsColumns = {
            "_id",
            "name",
            "response",
            "lastupdated"
    };

    public HashTagsDb(Context context) {
        dbHelper = PokitpalDBHelper.getInstance(context);
        tablename = "pokitpal_instagram_hashtags";
        columns = hashTagsColumns;
    }

    @Override
    public Return create(Object obj) {
        Return r = new Return(true, "");

        SQLiteDatabase mDatabase = getDatabase();

        try {
            GetHashTagJSONData ghtd = (GetHashTagJSONData) obj;
            ContentValues values = new ContentValues();


            values.put(columns[1], ghtd.getName());
            values.put(columns[2], ghtd.getResponse());
            values.put(columns[3], ghtd.getLastupdated());
            long rowid = mDatabase.insert(tablename, null, values);
            if (rowid == -1) {
                r.setData("An error occurred while trying to create data");
                r.setStatus(false);
            }
        } catch (Exception e) {
            r.setData(e.getMessage());
            r.setStatus(false);
        }
        return r;
    }

    @Override
    public Return update(Object obj) {
        Return r = new Return(true, "");

        SQLiteDatabase mDatabase = getDatabase();
        // The cast sits outside the try, so a non-GetHashTagJSONData argument throws out of update
        // instead of returning status false.
        GetHashTagJSONData ghtd = (GetHashTagJSONData) obj;

        Cursor mCursor = null;
        try {
            // A null name from ghtd fails the bind, which lands in the catch and returns
            // status false.
            mCursor = mDatabase.query(tablename, columns,
                    columns[1] + "=?",
                    new String[]{ghtd.getName()},
                    null, null, null);
            if (mCursor != null) {
                // The update only runs if at least one row already has this name; otherwise status
                // false with "No data retrieved", and nothing is inserted.
                if (mCursor.moveToFirst()) {
                    GetHashTagJSONData ghtds2 = (GetHashTagJSONData) cursorToData(mCursor);

                    ContentValues values = new ContentValues();
                    values.put(columns[1], ghtd.getName());
                    values.put(columns[2], ghtd.getResponse());
                    values.put(columns[3], ghtd.getLastupdated());

                    // Matches by name, so every row sharing the name receives the same response
                    // and lastupdated.
                    long rowsaffected = mDatabase.update(tablename, values, columns[1] + "=?", new String[]{ghtd.getName()});
                    if (rowsaffected == -1) {
                        String s = "No rows affected for update of " + ghtd.getName();
                        r.setData("No rows affected for update of " + ghtd.getName());
                        r.setStatus(false);
                    } else {
                        String s = "confirming an update here for " + ghtd.getName();
                    }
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
            String s2 = getClass().getName();
            s2 = "Error here in offersdb cursor?????? = " + e.getMessage();
            r.setData(e.getMessage());
            r.setStatus(false);
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return r;
    }

    @Override
    public Return getData(int id) {
        Return r = new Return(true, null);

        SQLiteDatabase mDatabase = getDatabase();
        Cursor mCursor = null;

        try {
            mCursor = mDatabase.query(tablename, columns,
                    columns[0] + "=?",
                    new String[]{String.valueOf(id)},
                    null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    r.setData((GetHashTagJSONData) cursorToData(mCursor));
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
            String s2 = getClass().getName();
            s2 = "Error here in hashTagsDb getDATA " + e.getMessage();
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return r;
    }

    /**
     * Looks a record up by hashtag name, the key that update also uses, rather than by _id.
     */
    public Return getData(String s) {

        SQLiteDatabase mDatabase = getDatabase();
        GetHashTagJSONData stuff = new GetHashTagJSONData();
        Return r;

        Cursor mCursor = null;
        try {
            mCursor = mDatabase.query(tablename, columns,
                    columns[1] + "=?",
                    new String[]{s},
                    null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    // the last matching row wins
                    while (!mCursor.isAfterLast()) {
                        stuff = (GetHashTagJSONData) cursorToData(mCursor);
                        mCursor.moveToNext();
                    }
                    // With rows named "x" at cursor positions one and two, the loop ends holding
                    // the second, which becomes the data.
                    r = new Return(true, stuff);
                } else {
                    String mtable = tablename + " table empty";
                    // No matching name gives status false with a "table empty" message even when
                    // other rows exist.
                    r = new Return(false, mtable);
                }
            } else {
                String s2 = tablename + " query returned null";
                r = new Return(false, s2);
            }
        } catch (Exception e) {
            String s2 = getClass().getName();
            s2 = "Error here in hastTagsDb cursor?????? = " + e.toString();
            // An exception returns null rather than a Return, so callers need a null check.
            return null;
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return r;
    }

    @Override
    public Return getAll() {
        SQLiteDatabase mDatabase = getDatabase();
        List<GetHashTagJSONData> datum = new ArrayList<GetHashTagJSONData>();
        Return r;
        Cursor mCursor = null;

        try {
            mCursor = mDatabase.query(tablename, columns,
                    null, null, null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    while (!mCursor.isAfterLast()) {
                        GetHashTagJSONData datatype = (GetHashTagJSONData) cursorToData(mCursor);
                        datum.add(datatype);
                        mCursor.moveToNext();
                    }
                    r = new Return(true, datum);
                } else {
                    String mtable = tablename + " table empty";
                    r = new Return(false, mtable);
                }
            } else {
                String s2 = tablename + " query returned null";
                r = new Return(false, s2);
            }
        } catch (Exception e) {
            String s2 = getClass().getName();
            s2 = "Error here in hashTagsDb getall = " + e.getMessage();
            return null;
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return r;
    }

    @Override
    public Object cursorToData(Cursor c) {
        GetHashTagJSONData data = new GetHashTagJSONData();

        data.setId(c.getInt(0));
        data.setName(c.getString(1));
        data.setResponse(c.getString(2));
        data.setLastupdated(c.getLong(3));
        return data;
    }
}
