/*
 * Base for table-specific data access: subclasses set dbHelper, tablename and columns in their
 * constructors and implement create, update, getData, getAll and cursorToData, while this class
 * supplies delete, existence, emptiness and single-column reads keyed on columns[0]. Every method
 * gets its connection through getDatabase, which opens one static SQLiteDatabase on demand and
 * shares it across all instances and subclasses. close on any instance closes it for all of them,
 * and the next getDatabase reopens it. unUpdate, deleteAllNotUpdated and deleteAllNotStarred
 * assume the table has the flag columns they name.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;

public abstract class PokitpalDataAccessObject {

    /**
     * Type codes for getColumnData that choose which cursor getter reads the value.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_LONG = 1;
    public static final int TYPE_INT = 2;
    // Database fields
    public PokitpalDBHelper dbHelper;
    
    public String tablename;
    public String[] columns;

    // Single database connection shared by all data access objects
    private static SQLiteDatabase thisDatabase = null;

    /**
     * Method to open the db
     * if it is not already open
     */
    private synchronized void open() {
        if (thisDatabase != null && thisDatabase.isOpen()) {
            this.getClass().getName();
        }
        else {
            // The first open goes through the dbHelper of whichever subclass calls first, so
            // dbHelper must be set before any database call.
            thisDatabase = dbHelper.getWritableDatabase();
            thisDatabase.setLockingEnabled(false);
            thisDatabase.execSQL("PRAGMA read_uncommitted = true;");
            this.getClass().getName();
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        // A connection that was never opened, or was closed elsewhere, triggers open.
        if (thisDatabase == null || (thisDatabase != null && thisDatabase.isOpen() == false))
            open();
        return thisDatabase;
    }

    public synchronized void close() {
        if (thisDatabase != null && thisDatabase.isOpen()) {
            thisDatabase.close();
            // Clearing the field makes the next getDatabase open a fresh connection instead of
            // returning the closed one.
            thisDatabase = null;
        }
        else {
            this.getClass().getName();
        }
        return;
    }

    abstract public Return create(Object data);


    /**
     * update columns of an existing record
     * @param data holding data for update
     * @return Return
     */
    abstract public Return update(Object data);
    abstract public Object cursorToData(Cursor cursor);
    abstract public Return getData(int id);
    abstract public Return getAll();

    /**
     * Deletes by columns[0]; status becomes false when no row had that id, e.g. deleting a missing
     * id 42 gives 0 rows and "No rows affected".
     */
    public Return delete(int id) {
        SQLiteDatabase database = getDatabase();
        Return ret = new Return(true, "");
        String message = tablename + " ID " + id;
        int rows_aff = database.delete(tablename, columns[0] + "=?",
                new String[]{String.valueOf(id)});
        if (rows_aff == 0) {
            ret.setData("No rows affected");
            ret.setStatus(false);
        }

        return ret;
    }
    
    public void unUpdate() {
    	SQLiteDatabase db = getDatabase();
    	
    	try {
    		ContentValues args = new ContentValues();
    		// Clears the flag on every row; SQLite matches column names without regard to case, so
    		// this reaches the isupdated column. Errors are rethrown unchecked rather than
    		// reported in a Return.
    		args.put("isUpdated", 0);
    		db.update(tablename, args, null, null);
    	} 
    	catch(Exception e) {
    		this.getClass().getName();
			e.toString();
			throw new RuntimeException(e);
    	}
    }
    
    public void deleteAllNotUpdated() {
    	this.getClass().getName();
    	// Removes rows whose flag is still 0, meaning rows not rewritten by create or update since
    	// the last unUpdate.
    	delete("isUpdated=?", new String[]{"0"});
    }

	public void deleteAllNotStarred() {
		this.getClass().getName();
		delete("isStarred=?", new String[]{"0"});
	}
    
    public void delete(String whereClause, String[] whereArgs) {
    	SQLiteDatabase db = getDatabase();
    	String temp = "1";
    	int numRowsDeleted = -1;
    	
    	// A null clause is replaced by "1" so the delete matches every row.
    	if (whereClause == null) 
    		whereClause = temp;
    	numRowsDeleted = db.delete(tablename, whereClause, whereArgs);
    	
        this.getClass().getName();
        String.format("Delete %d item(s)", numRowsDeleted);
    }
    
    /**
     * Method to return a single column value using
     * id field (not remote)
     * @param id to search
     * @param column name of the column to read
     * @param type one of TYPE_STRING, TYPE_LONG, TYPE_INT
     * @return column value, or null
     */
    public Object getColumnData(int id, String column, int type) {
    	SQLiteDatabase db = getDatabase();
    	String[] columnget = new String[]{ columns[0], ""};
    	Object objectReturned = null;
    	Cursor cursor = null;
    	
    	// The name is checked against columns so only a known column is queried; an unknown name
    	// leaves the second slot empty and the method returns null.
    	for (String col : columns) {
    		if (col.equals(column))
    			columnget[1] = col;
    	}
    	if (columnget[1].length() > 0) {
    		try {
    			cursor = db.query(tablename, columnget, columns[0]+"=?", 
    					new String[]{String.valueOf(id)}, null, null, null);
    			if (cursor != null) {
    				if (cursor.moveToFirst()) {
    					// Index 1 is the requested column because index 0 is the id; an unknown
    					// type code or a missing row leaves the result null.
    					switch(type) {
    					case PokitpalDataAccessObject.TYPE_STRING:
    						objectReturned = cursor.getString(1);
    						break;
    					case PokitpalDataAccessObject.TYPE_LONG:
    						objectReturned = cursor.getLong(1);
    						break;
    					case PokitpalDataAccessObject.TYPE_INT:
    						objectReturned = cursor.getInt(1);
    						break;
    					}
    				}
    			}
    			else {
    				String message = tablename + " query returned null";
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
    	}
    	else {
    		String message = "Column " + column + " does not exist";
    		return null;
    	}
    	
    	return objectReturned;
    }

    public boolean isExisting(int id) {
    	SQLiteDatabase db = getDatabase();
    	Cursor cursor = null;
    	boolean exists = false;
    	// Only the id and one other column are fetched, since only the row count matters.
    	String[] columns_get = new String[]{columns[0], columns[1]};
    	
    	try {
    		cursor = db.query(tablename, columns_get, columns[0]+"=?", 
    				new String[]{String.valueOf(id)}, null, null, null);
    		if (cursor != null) {
    			if (cursor.getCount() > 0)
    				exists = true;
    		}
    		else {
    			String message = tablename + " query returned null";
    		}
    	}
    	catch (Exception ex) {
            // A failed query counts as not existing, so create would then try an insert.
            this.getClass().getName();
    	}
    	finally {
    		if (cursor != null)
    			cursor.close();
    	}
    	
    	return exists;
    }
    
    /**
     * Method to check whether table is empty.
     * @return true is table empty
     */
    public boolean isEmpty() {
    	boolean result = true;
    	Cursor cursor = null;
    	SQLiteDatabase db = getDatabase();
    	
    	try {
    		// COUNT always returns one row and skips rows whose id is null; result turns false as
    		// soon as that count is non-zero.
    		cursor = db.rawQuery("SELECT COUNT(" + columns[0] + ") from " + tablename, null);
    		
    		if (cursor != null) {
    			if (cursor.moveToFirst()) {
    				if (cursor.getInt(0) != 0) // not zero
    					result = false;
    			}
    			else {
    				String message = tablename + " table is empty";
    			}
    		}
    		else {
    			String message = tablename + " query";
    		}
    	}
    	catch(Exception ex) {
            this.getClass().getName();
			String message = "Error here in asking for isEmpty = " + tablename;
			// Errors are rethrown unchecked with the table name in the message.
			throw new RuntimeException(message, ex);
    	}
    	finally {
    		if (cursor != null)
    			cursor.close();
    	}
    	return result;
    }
}
