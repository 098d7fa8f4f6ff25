/*
 * Persists calendar records in the pokitpal_calendar table and offers lookups over them: all
 * calendar ids as one comma-separated string and the id of the calendar flagged private. create
 * inserts a CalendarXmlData keyed by its calendar id, or defers to update when isExisting finds
 * that id; both writes set isUpdated to 1. deleteEvents works on another table, pokitpal_events,
 * removing the rows tied to one calendar. Row reads go through cursorToData, which depends on the
 * order of eventsColumns, and results come back in Return objects carrying a status and either
 * data or a message.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.CalendarXmlData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class CalendarDb extends PokitpalDataAccessObject {
    
    /**
     * cursorToData reads positions 0 through 8 by index, so this order must match it; position 9,
     * isUpdated, is written by create and update but never read back.
     */
    private final String[] eventsColumns = {
            "_id",
            "calendarName",
            "calendarSummary",
            "calendarDescription",
            "calendarAuthor",
            "calendarLastUpdated",
            "calendarLocation",
            "calendarDefault",
            "calendarPrivate",
            "isUpdated"
            }; 

    /**
     * Takes the shared PokitpalDBHelper instance and sets the tablename and columns fields that
     * every query and write below reads.
     */
    public CalendarDb(Context c) {
        super();
        dbHelper = PokitpalDBHelper.getInstance(c);
        tablename = "pokitpal_calendar";
        columns = eventsColumns;
    }

    @Override
    public Return create(Object data) {
        
        // Starts as success with an empty message; a failed insert, a caught exception or the
        // result of update can replace it.
        Return status = new Return(true, "");
        SQLiteDatabase db = getDatabase();
        
        try {
            CalendarXmlData calendarData = (CalendarXmlData) data;
            int calendarId = calendarData.getCalendarId();
            // The existence check picks between inserting a new row and rewriting the stored one,
            // so the same calendar id never gets a second insert attempt.
            boolean exists = isExisting(calendarId);
            
            if (exists == false) {
                ContentValues values = new ContentValues();
                
                // The calendar's own id becomes _id, so later lookups by calendar id find this row
                // directly.
                values.put(columns[0], calendarId);
                values.put(columns[1], calendarData.getCalendarName());
                values.put(columns[2], calendarData.getCalendarSummary());
                values.put(columns[3], calendarData.getCalendarDescription());
                values.put(columns[4], calendarData.getCalendarAuthor());
                values.put(columns[5], calendarData.getCalendarLastUpdated());
                values.put(columns[6], calendarData.getCalendarLocation());
                // Both flags are stored as the integers their getters return; getPrivateCalendarId
                // later searches for calendarPrivate=1.
                values.put(columns[7], calendarData.getCalendarDefaultFlag());
                values.put(columns[8], calendarData.getCalendarPrivateFlag());
                values.put(columns[9], 1);  // is_updated
                
                // insert returns -1 on failure, which is the only failure checked here.
                long insertId = db.insert(tablename, null, values);
                if (insertId == -1) {
                    status.setData("An error occurred while trying to create data");
                    status.setStatus(false);
                }
            }
            else {
                String message = "Calendar data with id " + calendarId + " already exists, updating instead!";
                // The message built on the line above is not returned; status becomes whatever
                // update reports for the same data.
                status = update(data);
            }
        }
        catch (Exception e) { 
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bao);
            e.printStackTrace(ps);
            ps.flush();
            String now = new String(bao.toByteArray());
            // The caller receives only the exception's message, with a false status; a failed cast
            // to CalendarXmlData ends up here too.
            status.setData(e.getMessage());
            status.setStatus(false);
        }
        
        return status;
    }
    
    /**
     * Deletes every row in pokitpal_events whose eventCalendarId equals calendarId; for calendarId
     * 7, all events stored for calendar 7 go. Zero deleted rows is reported as failure, so a
     * calendar with no stored events gives status false with "No rows affected". There is no try
     * block here, so an exception thrown by delete reaches the caller.
     */
    public Return deleteEvents(int calendarId) {
        
        SQLiteDatabase db = getDatabase();
        Return isDeleted = new Return(true, "");
        int rowsAffected = db.delete("pokitpal_events", "eventCalendarId=?", new String[] {String.valueOf(calendarId)});
        if (rowsAffected == 0) {
            isDeleted.setData("No rows affected");
            isDeleted.setStatus(false);
        }
        
        return isDeleted;
    }
    
    @Override
    public Return update(Object data) {
        
        Return status = new Return(true, "");
        SQLiteDatabase db = getDatabase();
        try {
            CalendarXmlData calendarData = (CalendarXmlData) data;
            int id = calendarData.getCalendarId();
            boolean exists = isExisting(id);
            
            // An unknown id fails with a message rather than being inserted; only create adds
            // rows.
            if (exists == false) {
                String message = "data does not exist for id " + id;
                status.setData(message);
                status.setStatus(false);
            }
            else {
                // _id is left out of the values so the key stays fixed; the row is matched by the
                // where clause below.
                ContentValues values = new ContentValues();
                values.put(columns[1], calendarData.getCalendarName());
                values.put(columns[2], calendarData.getCalendarSummary());
                values.put(columns[3], calendarData.getCalendarDescription());
                values.put(columns[4], calendarData.getCalendarAuthor());
                values.put(columns[5], calendarData.getCalendarLastUpdated());
                values.put(columns[6], calendarData.getCalendarLocation());
                values.put(columns[7], calendarData.getCalendarDefaultFlag());
                values.put(columns[8], calendarData.getCalendarPrivateFlag());
                values.put(columns[9], 1);  // is_updated
                // Binds the id as a string for _id=?; update returns how many rows it changed, and
                // zero is treated as failure.
                int rowsAffected = db.update(tablename, values, columns[0] + "=?", new String[] {String.valueOf(id)});
                
                if (rowsAffected == 0) {
                    String message = "No rows affected for update of id " + id;
                    status.setData(message);
                    status.setStatus(false);
                }
            }
        }
        catch (Exception e) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bao);
            e.printStackTrace(ps);
            ps.flush();
            String now = new String(bao.toByteArray());
            status.setData(e.getMessage());
            status.setStatus(false);
        }
        
        return status;
    }
    
    @Override
    public Return getData(int id) {
        // Defaults to success with null data, replaced below by the row object or by an error
        // message.
        Return ret = new Return(true, null);
        CalendarXmlData calendarData = null; 
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        
        try {
            // Selects every column for the row whose _id equals id; only the first row of the
            // cursor is converted.
            cursor = db.query(tablename, columns, 
                    columns[0] + "=?", new String[] { String.valueOf(id) }, null, null, null);
            if(null != cursor) {
                if (cursor.moveToFirst()) {
                    calendarData = (CalendarXmlData) cursorToData(cursor);
                    ret.setData(calendarData);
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
            ret.setData(e.getMessage());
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
        CalendarXmlData calendarData = null;
        SQLiteDatabase db = getDatabase();
        List<CalendarXmlData> result = new ArrayList<CalendarXmlData>();
        Cursor cursor = null;
        Return ret;
        
        try {
            // Reads the whole table with no filter or ordering, so rows come back in whatever
            // order SQLite yields.
            cursor = db.query(tablename, columns, null, null, null, null, null);
            if(null != cursor) {
                if (cursor.moveToFirst()) {
                    // Converts each row from the first until the cursor passes the last one; 2
                    // stored calendars give a list of 2.
                    while(cursor.isAfterLast() == false) {
                        calendarData = (CalendarXmlData) cursorToData(cursor);
                        result.add(calendarData);
                        cursor.moveToNext();
                    }
                    ret = new Return(true, result);
                }
                else {
                    // An empty table gives status false with a message rather than an empty list,
                    // so callers must check the status before treating the data as a List.
                    String message = "Calendar Database empty";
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
            ret = new Return(false, e.getMessage());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }
    
    /**
     * Joins every stored calendar id with commas, for example rows 3, 5 and 9 give "3,5,9". An
     * empty table, a null cursor and a caught exception all return the empty string, so a caller
     * cannot tell them apart from the result alone.
     */
    public String getAllCalendarIds() {
        SQLiteDatabase db = getDatabase();
        String strIds = "";
        Cursor cursor = null;
        
        try {
            // Raw SQL that selects only _id, so column index 0 below is always that id.
            cursor = db.rawQuery("SELECT _id from  " + tablename, null);
            if (cursor == null) {
                String message = tablename + " query returned null";
            }
            else if (cursor.moveToFirst() == false) {
                String message = tablename + " table is empty";
            }
            else {    
                // Builds a comma-separated list of all calendar ids
                while (cursor.isAfterLast() == false) {
                    
                    // The first id is written alone and each later one is appended after a comma,
                    // so the string never starts or ends with a comma.
                    if (strIds.length() > 0) {
                        strIds = String.format("%s,%d", strIds, cursor.getInt(0));
                    }                    
                    else {
                        strIds = String.format("%d", cursor.getInt(0));
                    }
                    
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            String className = this.getClass().getName();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strIds;
    }
    
    /**
     * Returns the _id of a calendar whose calendarPrivate column is 1; if several rows match, only
     * the first one the cursor returns is used.
     */
    public int getPrivateCalendarId() {
        SQLiteDatabase db = getDatabase();
        // Stays -1 when no row matches, the cursor is null or the query throws, so -1 means no
        // private calendar was found.
        int id = -1;
        Cursor cursor = null;
        
        try {
            cursor = db.rawQuery("SELECT _id from " + tablename + " where calendarPrivate=1", null);
            if (cursor == null){
                String message = tablename + " query returned null";
            }
            else if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            else {
                String message = tablename + " table empty";
            }    
        }    
        catch (Exception e) {
            String className = this.getClass().getName();
        }
        finally {
              if (cursor != null) 
              {
                cursor.close();
              }
        }
        String l = String.valueOf(id);
        return id;
    }
    
    @Override
    public Object cursorToData(Cursor cursor) {
        // Reads columns by position in eventsColumns order; the two flags are read with getInt to
        // match the integers create stores.
        CalendarXmlData data = new CalendarXmlData();
        
        data.setCalendarId(cursor.getInt(0));
        data.setCalendarName(cursor.getString(1));
        data.setCalendarSummary(cursor.getString(2));
        data.setCalendarDescription(cursor.getString(3));
        data.setCalendarAuthor(cursor.getString(4));
        data.setCalendarLastUpdated(cursor.getString(5));
        data.setCalendarLocation(cursor.getString(6));
        data.setCalendarDefaultFlag(cursor.getInt(7));
        data.setCalendarPrivateFlag(cursor.getInt(8));
        
        return data;
    }

}
