/*
 * Stores advertisement records in the pokitpal_ads SQLite table and converts between GetAdsXmlData
 * objects and rows. create inserts a row keyed by the ad's own id, or hands off to update when
 * isExisting reports that id already present, so calling create again with the same id overwrites
 * the stored ad. getData and getAll read rows back through cursorToData, which relies on the order
 * of adsColumns. The read and write methods report their outcome in a Return holding a status flag
 * and either the data or a message, and exceptions inside their try blocks become a false status.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.GetAdsXmlData;

import java.util.ArrayList;
import java.util.List;

public class AdsDb extends PokitpalDataAccessObject {
    
    /**
     * Column names in the order cursorToData reads them by index: position 0 is the key and
     * position 4 receives the value from getVideo. Reordering this array changes which field each
     * index means in create, update and cursorToData at the same time.
     */
    private final String[] adsColumns = {
            "_id",
            "name",
            "url",
            "image",
            "media_file",
            "plain_url",
            "goto_site_url"
    };
    
    /**
     * Takes the shared PokitpalDBHelper instance and sets the tablename and columns fields that
     * every query and write below reads.
     */
    public AdsDb(Context c) {
        super();
        dbHelper = PokitpalDBHelper.getInstance(c);
        tablename = "pokitpal_ads";
        columns = adsColumns;
    }

    @Override
    public Return create(Object data) {
        // Starts as success with an empty message; only a failed insert or a caught exception
        // turns it to false.
        Return isCreated = new Return(true, "");
        SQLiteDatabase db = getDatabase();
        
        try {
            GetAdsXmlData adsData = (GetAdsXmlData) data;
            int id = adsData.getId();
            // The existence check decides between a fresh insert and an update, so an ad id
            // already stored never gets a second insert attempt.
            boolean exists = isExisting(id);
            
            if (exists == false) {
                ContentValues values = new ContentValues();    
                // The ad's own id is written as _id, so the row key matches the object's id rather
                // than one SQLite would assign.
                values.put(columns[0], id);
                values.put(columns[1], adsData.getName());
                values.put(columns[2], adsData.getUrl());
                values.put(columns[3], adsData.getImage());
                values.put(columns[4], adsData.getVideo());
                values.put(columns[5], adsData.getPlainUrl());
                values.put(columns[6], adsData.getGotoSiteUrl());
                
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, which
                // is the only failure checked here.
                long insertId = db.insert(tablename, null, values);
                if (insertId == -1) {
                    isCreated.setData("An error occurred while trying to create data");
                    isCreated.setStatus(false);
                }
            }
            else {
                // The result of update replaces the initial success value, so create returns
                // whatever update reports.
                isCreated = update(data);
            }
        } catch (Exception e) {
            String className = this.getClass().getName();
            String now = e.toString();
            // A failed cast, for example when data is not a GetAdsXmlData, lands here and the
            // exception message becomes the returned data.
            isCreated.setData(e.getMessage());
            isCreated.setStatus(false);
        }
        
        return isCreated;
    }
    
    @Override
    public Return update(Object data) {
        Return isUpdated = new Return(true, "");
        SQLiteDatabase db = getDatabase();
        try {
            GetAdsXmlData adsData = (GetAdsXmlData) data;
            int id = adsData.getId();
            boolean exists = isExisting(id);
            
            if (exists) {
                // The _id column is left out of the values, so the key is never rewritten; the row
                // is found by the where clause instead.
                ContentValues values = new ContentValues();
                values.put(columns[1], adsData.getName());
                values.put(columns[2], adsData.getUrl());
                values.put(columns[3], adsData.getImage());
                values.put(columns[4], adsData.getVideo());
                values.put(columns[5], adsData.getPlainUrl());
                values.put(columns[6], adsData.getGotoSiteUrl());
                // Binds the id as a string argument for the _id=? clause; the return value is the
                // number of rows changed.
                int rowsAffected = db.update(tablename, values, columns[0] + "=?", new String[] {String.valueOf(id)});
                if (rowsAffected == -1) {
                    String message = "No rows affected for update of id " + id;
                    isUpdated.setData(message);
                    isUpdated.setStatus(false);
                }
            }
            else {
                // When no row has this id, nothing is written and the status is false; update
                // never inserts.
                String message = "Offers data with id " + id;
                isUpdated.setData(message);
                isUpdated.setStatus(false);
            }
        }
        catch (Exception e) {
            String className = this.getClass().getName();
            String now = e.toString();
            isUpdated.setData(e.getMessage());
            isUpdated.setStatus(false);
        }
        
        return isUpdated;
    }
    
    @Override
    public Return getData(int id) {
        // Defaults to success with null data, replaced below by the row object or by an error
        // message.
        Return ret = new Return(true, null);
        GetAdsXmlData adsData = null; 
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        
        try {
            // Selects every column for the row whose _id equals id; only the first row of the
            // cursor is converted.
            cursor = db.query(tablename, columns, 
                    columns[0] + "=?", new String[] { String.valueOf(id) }, null, null, null);
            if(null != cursor) {
                if (cursor.moveToFirst()) {
                    adsData = (GetAdsXmlData) cursorToData(cursor);
                    ret.setData(adsData);
                }
                else {
                    ret.setData("No data retrieved");
                    ret.setStatus(false);
                }
            } else {
                String message = tablename + " query returned null";
                ret.setData(message);
                ret.setStatus(false);
            }
        } 
        catch (Exception e) {
            String className = this.getClass().getName();
            String message = "Error here in adsDB getDATA " + e.getMessage();
            ret.setData(message);
            ret.setStatus(false);
        }
        finally {
            // Closes the cursor on every path, including after an exception.
            if (cursor != null) {
                cursor.close();                    
            }
        }
        return ret;
    }
    
    @Override
    public Return getAll() {
        GetAdsXmlData adsData = null;
        SQLiteDatabase db = getDatabase();
        List<GetAdsXmlData> result = new ArrayList<GetAdsXmlData>();
        Cursor cursor = null;
        Return ret;
        
        try {
            // Reads the whole table with no filter or ordering, so rows come back in whatever
            // order SQLite yields.
            cursor = db.query(tablename, columns, null, null, null, null, null);
            if(null != cursor) {
                if (cursor.moveToFirst()) {
                    // Walks from the first row until the cursor passes the last one, converting
                    // each row; a table of 3 ads gives a list of 3 objects.
                    while(cursor.isAfterLast() == false) {
                        adsData = (GetAdsXmlData) cursorToData(cursor);
                        result.add(adsData);
                        cursor.moveToNext();
                    }
                    ret = new Return(true, result);
                }
                else {
                    // An empty table is reported as a failure with a message, not as success with
                    // an empty list, so callers must check the status before treating the data as
                    // a List.
                    String message = tablename + " table empty";
                    ret = new Return(false, message);
                }
            }
            else {
                String message = tablename + " query returned null";
                ret = new Return(false, message);
            }
        }
        catch (Exception e) {
            String className = this.getClass().getName();
            String message = "Error here in adsDB getall = " + e.getMessage();
            ret = new Return(false, message);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return ret;    
    }
    
    @Override
    public Object cursorToData(Cursor cursor) {
        // Reads by position, not by name, which works because both queries pass columns in this
        // same order.
        GetAdsXmlData data = new GetAdsXmlData();
        data.setId(cursor.getInt(0));
        data.setName(cursor.getString(1));
        data.setUrl(cursor.getString(2));
        data.setImage(cursor.getString(3));
        data.setVideo(cursor.getString(4));
        data.setPlainUrl(cursor.getString(5));
        data.setGotoSiteUrl(cursor.getString(6));
        return data;
    }   
}
