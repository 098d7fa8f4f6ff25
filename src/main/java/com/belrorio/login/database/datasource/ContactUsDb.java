/*
 * Keeps contact entries in the pokitpal_contacts table, mapping each ContactUsXmlData object to
 * one row keyed by its contact id. create inserts a new row or, when isExisting finds the id,
 * delegates to update, and both writes set isupdated to 1. Reads come in three forms: one row by
 * id, the whole table, or every row matching a caller-supplied SQL where clause. All three build
 * objects through cursorToData and return them inside a Return with a status flag and either the
 * data or a message.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.ContactUsXmlData;

import java.util.ArrayList;
import java.util.List;

public class ContactUsDb extends PokitpalDataAccessObject {
    
    /**
     * Column order that cursorToData reads by index; position 5, isupdated, is written on create
     * and update but not read back.
     */
    private final String[] contactsColumns = {
            "_id",
            "area",
            "contact_name",
            "phone",
            "email",
            "isupdated"
    };
    
    /**
     * Takes the shared PokitpalDBHelper instance and sets the tablename and columns fields that
     * every query and write below reads.
     */
    public ContactUsDb(Context c) {
        super();
        dbHelper = PokitpalDBHelper.getInstance(c);
        tablename = "pokitpal_contacts";
        columns = contactsColumns;
    }

    @Override
    public Return create(Object data) {
        // Starts as success with an empty message; only a failed insert, a caught exception or the
        // result of update changes it.
        Return isCreated = new Return(true, "");
        SQLiteDatabase db = getDatabase();
        
        try {
            ContactUsXmlData contactData = (ContactUsXmlData) data;
            int id = contactData.getcontactId();
            // The existence check decides between inserting and rewriting, so the same contact id
            // never gets a second insert attempt.
            boolean exists = isExisting(id);
            
            if (exists == false) {
                ContentValues values = new ContentValues();    
                // The contact's own id is stored as _id, so getData(int) with that id finds this
                // row.
                values.put(columns[0], id);
                values.put(columns[1], contactData.getcontactArea());
                values.put(columns[2], contactData.getcontactName());
                values.put(columns[3], contactData.getcontactPhone());
                values.put(columns[4], contactData.getcontactEmail());
                values.put(columns[5], 1);  // is_updated
                
                // insert returns -1 on failure, which is the only failure checked here.
                long insertId = db.insert(tablename, null, values);
                if (insertId == -1) {
                    isCreated.setData("An error occurred while trying to create data");
                    isCreated.setStatus(false);
                }
            }
            else {
                // create returns whatever update reports, so an existing id succeeds or fails
                // according to update.
                isCreated = update(data);
            }
        } catch (Exception e) {
            String className = this.getClass().getName();
            String now = e.toString();
            // A failed cast to ContactUsXmlData lands here, and the exception message becomes the
            // returned data with a false status.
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
            ContactUsXmlData contactData = (ContactUsXmlData) data;
            int id = contactData.getcontactId();
            boolean exists = isExisting(id);
            
            if (exists) {
                // _id is left out of the values so the key stays fixed; the row is matched by the
                // where clause below.
                ContentValues values = new ContentValues();
                values.put(columns[1], contactData.getcontactArea());
                values.put(columns[2], contactData.getcontactName());
                values.put(columns[3], contactData.getcontactPhone());
                values.put(columns[4], contactData.getcontactEmail());
                values.put(columns[5], 1);  // is_updated
                // Binds the id as a string for _id=?; the return value is the number of rows
                // changed.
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
                String message = "Pin data with id " + id;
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
        ContactUsXmlData contactData = null; 
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        
        try {
            // Selects every column for the row whose _id equals id; only the first row of the
            // cursor is converted.
            cursor = db.query(tablename, columns, 
                    columns[0] + "=?", new String[] { String.valueOf(id) }, null, null, null);
            if(null != cursor) {
                if (cursor.moveToFirst()) {
                    contactData = (ContactUsXmlData) cursorToData(cursor);
                    ret.setData(contactData);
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
            if (cursor != null) {
                cursor.close();                    
            }
        }
        return ret;
    }
    
    @Override
    public Return getAll() {
        ContactUsXmlData contactData;
        SQLiteDatabase db = getDatabase();
        List<ContactUsXmlData> result = new ArrayList<ContactUsXmlData>();
        Cursor cursor = null;
        Return ret;
        
        try {
            // Reads the whole table with no filter or ordering, so rows come back in whatever
            // order SQLite yields.
            cursor = db.query(tablename, columns, null, null, null, null, null);
            if(null != cursor) {
                if (cursor.moveToFirst()) {
                    while(cursor.isAfterLast() == false) {
                        contactData = (ContactUsXmlData) cursorToData(cursor);
                        result.add(contactData);
                        cursor.moveToNext();
                    }
                    ret = new Return(true, result);
                }
                else {
                    // An empty table gives status false with a message rather than an empty list,
                    // so callers must check the status before treating the data as a List.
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
     * Overloads getData(int) but returns a List of every matching row instead of one object. The
     * where string is passed as the selection with no bind arguments, so it must be complete SQL
     * with its values already inside, for example "area='Sales'"; a null where selects every row,
     * the same as getAll.
     */
    public Return getData(String where) {
        ContactUsXmlData contactData;
        SQLiteDatabase db = getDatabase();
        List<ContactUsXmlData> result = new ArrayList<ContactUsXmlData>();
        Cursor cursor = null;
        Return ret;
        
        try {
            cursor = db.query(tablename, columns, where, null, null, null, null);
            if(null != cursor) {
                if (cursor.moveToFirst()) {
                    // Converts each matching row in cursor order; a clause matching 4 contacts
                    // gives a list of 4.
                    while(cursor.isAfterLast() == false) {
                        contactData = (ContactUsXmlData) cursorToData(cursor);
                        result.add(contactData);
                        cursor.moveToNext();
                    }
                    ret = new Return(true, result);
                }
                else {
                    String message = tablename + " table empty";
                    // No matching row gives status false with the message "table empty", whether
                    // or not the table holds rows that fail the clause.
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
            // Closes the cursor on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }
    
    @Override
    public Object cursorToData(Cursor cursor) {
        // Reads columns by position in contactsColumns order, so it depends on the queries passing
        // the full columns array.
        ContactUsXmlData data = new ContactUsXmlData();
        data.setContactId(cursor.getInt(0));
        data.setContactArea(cursor.getString(1));
        data.setContactName(cursor.getString(2));
        data.setContactPhone(cursor.getString(3));
        data.setContactEmail(cursor.getString(4));
        return data;
    }   
}
