/*
 * Stores user-entered locations in a SQLite table, each row holding an address, longitude,
 * latitude and an isUpdated flag. create inserts one LocationXmlData and returns the new row id,
 * deleteLocation removes a row by id, and getAll reads every row back through cursorToData.
 * Results come back in a Return that carries a status and either data or a message.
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

public class CustomLocationDb extends PokitpalDataAccessObject{
    
    /**
     * Order matters because create and cursorToData address columns by index: _id is 0, address 1,
     * longitude 2, latitude 3 and isUpdated 4.
     */
    private final String[] offersCategoryColumns = new String[]{
    		"_id",
    		"address",
            "longitude",
    		"latitude",
    		"isUpdated"
    };
    
    /**
     * Fills the inherited helper, table name and column list that every method here reads.
     */
    public CustomLocationDb(Context context){
        super();
        dbHelper = PokitpalDBHelper.getInstance(context);
        tablename = "pokitpal_custom_location";
        columns = offersCategoryColumns;
    }

	@Override
	public Return create(Object o) {
		Return ret = new Return();
		SQLiteDatabase database = getDatabase();
    	
    	try {
    		
    		 LocationXmlData cc = (LocationXmlData) o;
    		 
    		 
    	    // _id is not put, so the row id comes from the table, and isUpdated is always written
    	    // as 1.
    	    ContentValues values = new ContentValues();
    	    values.put(columns[1], cc.getAddress());
    	    values.put(columns[2],  cc.getLongitude());
    	    values.put(columns[3],  cc.getLatitude());
    	    values.put(columns[4],  1);
    	    
    	 
    	    long lastInsertedId = database.insert(
    	        tablename, null, values);
    	    
    	    // insert reports failure as -1 rather than throwing; on success the new row id becomes
    	    // the Return data.
    	    if(lastInsertedId == -1){
    	    	ret.setStatus(false);
    	    }else{
    	    	ret.setStatus(true);
    	    	ret.setData(lastInsertedId);
    	    }
    		
    	}catch(Exception ex){
    		ByteArrayOutputStream sbos = new ByteArrayOutputStream();
   		 	PrintStream printStream = new PrintStream(sbos);
   		 	ex.printStackTrace(printStream);
   		 	printStream.flush();
   		 	String stackTrace = new String(sbos.toByteArray());
    		// A cast or database error gives status false with no data.
    		ret.setStatus(false);
    	}
    	
        
        return ret;
	}
	
	public Return deleteLocation(int id){
		SQLiteDatabase database = getDatabase();
    	Return ret = new Return(true, "");
    	 int affectedRows =  database.delete(
				 tablename, "_id=?",
				 new String[]{String.valueOf(id)});
		 // Zero deleted rows, such as for an unknown id, turns the default success into failure.
		 if(affectedRows == 0){
			 ret.setData( "No rows affected");
			 ret.setStatus(false);
		 }
		return ret;
	}

	@Override
	public Return update(Object o) {
		return null;
	}
	
	@Override
	public Return getData(int id) {
		return null;
	}

	@Override
	public Return getAll() {
		Return ret;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        List<LocationXmlData> categories = new ArrayList<LocationXmlData>();
        try{
            cursor = db.query(
                  tablename, columns, null, null, null, null, null);
            if (cursor != null){
                // An empty table fails moveToFirst and is reported as status false with a message,
                // not as an empty list.
                if (cursor.moveToFirst()){
                    do{
                    	LocationXmlData cc = (LocationXmlData) cursorToData(cursor);
                    	categories.add(cc);
                    	cursor.moveToNext();
                    }
                    while (!cursor.isAfterLast());
                    ret = new Return(true, categories);
                }else{
                    String errMsg = tablename + " table empty";
                    ret = new Return(false, errMsg);
                }
            }else{
                String errMsg = tablename +" query returned null";
                ret = new Return(false, errMsg);
            }
        }catch(Exception ex){
        	// Any exception makes this method return null instead of a Return, so callers must
        	// check for null.
        	return null;
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return ret;
	}

	@Override
	public Object cursorToData(Cursor cursor) {
		
		// Reads by position in the columns order; isUpdated at index 4 is not read back.
		LocationXmlData c = new LocationXmlData();
		c.setId(cursor.getInt(0));
		c.setAddress(cursor.getString(1));
		c.setLongitude(cursor.getFloat(2));
		c.setLatitude(cursor.getFloat(3));

		return c;
	}

}
