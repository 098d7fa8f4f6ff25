/*
 * Stores offers, given as GetOffersXmlData objects, as rows of the pokitpal_custom_offers SQLite
 * table and reads them back, along with per-offer starred, read, claimed and rating columns that
 * the offer object does not carry. The constructor must run first, because it sets the table name
 * and column list that every query and write uses. The create methods insert a new row, or hand an
 * existing id to update, which rewrites the offer fields but leaves the user columns alone.
 * Lookups return a Return whose status says whether it worked and whose data holds either the
 * value or an error message. cursorToData reads columns by position, so every query passes the
 * same columns array.
 */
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
 * Extends the shared data access base class, which supplies getDatabase, isExisting and the
 * dbHelper, tablename and columns fields that the constructor fills in.
 */
public class CustomOffersDb extends PokitpalDataAccessObject {

    /**
     * The order of these names is a contract: cursorToData reads positions 0 to 19, and the
     * setters write by index (21 starred, 22 read, 23 claimed, 24 rating), so inserting or moving
     * a name shifts every one of those reads and writes.
     */
    private final String[] offersColumns = {
            "_id",              //0
            "offerIsPokitpal",  //1
            "offerCatId",       //2
            "terms",            //3
            "campus",           //4
            "offerCatName",     //5
            "logoUrl",          //6
            "claimUrl",         //7
            "covershotUrl",     //8
            "company",          //9
            "name",             //10
            "content",          //11
            "barcodeUrl",       //12
            "barcodeData",      //13
            "created",          //14
            "claimOnce",        //15
            "ratingAvg",        //16
            "hashTag",          //17
            "featurePriority",  //18
            "animationUrl",     //19
            "isUpdated",        //20
            "isStarred",        //21
            "isRead",           //22
            "isClaimed",        //23
            "rating"            //24
    };

    /**
     * Takes the shared helper from PokitpalDBHelper.getInstance and points the inherited tablename
     * and columns at this table, so the base class methods work on pokitpal_custom_offers.
     */
    public CustomOffersDb(Context context){
        this.dbHelper = PokitpalDBHelper.getInstance(context);
        tablename = "pokitpal_custom_offers";
        columns = offersColumns;
    }

    @Override
    public Return create(Object data) {
        // Starts as success with empty data and is switched to status false with a message on any
        // failure.
        Return returnObject = new Return(true,"");
        SQLiteDatabase database = getDatabase();

        try{
            GetOffersXmlData objectData = (GetOffersXmlData) data;
            /* Check if we need to insert or update */
            int id = objectData.getId();
            // An id that is already stored goes to update instead of insert, so calling create
            // twice with the same offer does not fail on the primary key.
            boolean isExists = isExisting(id);

            // For a new row, all twenty offer fields are written, and the four flags start at
            // isUpdated 1, isStarred 0, isRead 1 and isClaimed 0. rating is not written, so its
            // first value depends on the table definition.
            if (!isExists) {
                /* insert data */
                ContentValues contentValue = new ContentValues();
                contentValue.put(columns[0], id);
                contentValue.put(columns[1], objectData.getIsOfferFromPokitpal());
                contentValue.put(columns[2], objectData.getOfferCatId());
                contentValue.put(columns[3], objectData.getTerms());
                contentValue.put(columns[4], objectData.getCampus());
                contentValue.put(columns[5], objectData.getOfferCatName());
                contentValue.put(columns[6], objectData.getLogoUrl());
                contentValue.put(columns[7], objectData.getClaimUrl());
                contentValue.put(columns[8], objectData.getCover_shotUrl());
                contentValue.put(columns[9], objectData.getCompany());
                contentValue.put(columns[10], objectData.getName());
                contentValue.put(columns[11], objectData.getContent());
                contentValue.put(columns[12], objectData.getBarcodeUrl());
                contentValue.put(columns[13], objectData.getBarcodeData());
                contentValue.put(columns[14], objectData.getCreated());
                contentValue.put(columns[15], objectData.getClaim_once());
                contentValue.put(columns[16], objectData.getRating_average());
                contentValue.put(columns[17], objectData.getHashtag());
                contentValue.put(columns[18], objectData.getFeaturePriority());
                contentValue.put(columns[19], objectData.getAnimationUrl());
                contentValue.put(columns[20], 1); // update flag
                contentValue.put(columns[21], 0); // starred flag
                // Offers added through create count as already read. createUnRead is the same
                // except that it stores 0 here.
                contentValue.put(columns[22], 1); // read flag
                contentValue.put(columns[23], 0); // claimed flag


                // SQLiteDatabase.insert returns -1 when the row cannot be written, and the result
                // then carries a generic message instead of the exception.
                long rowID = database.insert(tablename, null, contentValue);
                if (rowID == -1) {

                    String info = "An error occurred while trying to create data";
                    returnObject.setData(info);
                    returnObject.setStatus(false);

                }
            } else {
                /* Just update */
                returnObject = update(data);
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            String msg = e.toString();

            // This also catches the ClassCastException raised when data is not a GetOffersXmlData,
            // and reports its message as data.
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);
        }

        return returnObject;
    }

    @Override
    public Return update(Object data) {
        // When the id exists, returns status true with empty data after the write. On failure,
        // returns status false with a message.
        Return returnObject = new Return(true, "");
        SQLiteDatabase database = getDatabase();
        long rowID;

        try{
            GetOffersXmlData objectData = (GetOffersXmlData) data;
            int id = objectData.getId();

            /* make sure row exists */
            boolean isExists = isExisting(id);

            // Only rows that already exist are written. An update for an unknown id leaves the
            // result at status true and empty data, so callers cannot tell it apart from a real
            // update by the Return alone.
            if (isExists) {
                /* update data; starred, read and claimed flags are kept */
                ContentValues contentValue = new ContentValues();
                contentValue.put(columns[1], objectData.getIsOfferFromPokitpal());
                contentValue.put(columns[2], objectData.getOfferCatId());
                contentValue.put(columns[3], objectData.getTerms());
                contentValue.put(columns[4], objectData.getCampus());
                contentValue.put(columns[5], objectData.getOfferCatName());
                contentValue.put(columns[6], objectData.getLogoUrl());
                contentValue.put(columns[7], objectData.getClaimUrl());
                contentValue.put(columns[8], objectData.getCover_shotUrl());
                contentValue.put(columns[9], objectData.getCompany());
                contentValue.put(columns[10], objectData.getName());
                contentValue.put(columns[11], objectData.getContent());
                contentValue.put(columns[12], objectData.getBarcodeUrl());
                contentValue.put(columns[13], objectData.getBarcodeData());
                contentValue.put(columns[14], objectData.getCreated());
                contentValue.put(columns[15], objectData.getClaim_once());
                contentValue.put(columns[16], objectData.getRating_average());
                contentValue.put(columns[17], objectData.getHashtag());
                contentValue.put(columns[18], objectData.getFeaturePriority());
                contentValue.put(columns[19], objectData.getAnimationUrl());
                // Marks the row as refreshed. The starred, read, claimed and rating columns are
                // left out of the values, so a server refresh keeps what the user set.
                contentValue.put(columns[20], 1); // update flag

                // The id is passed as a bound selection argument to the "_id=?" clause, not joined
                // into the SQL text.
                rowID = database.update(tablename, contentValue, "_id=?", new String[]{String.valueOf(id)});
                if (rowID == -1) {
                    String info = "No rows affected for update of id " + id;

                    returnObject.setData(
                            info
                    );
                    returnObject.setStatus(false);
                }
            }else{
                // The message built here is not placed in the result, so the method still returns
                // success with empty data.
                String info = "Offers data with id " + id;

            }


        } catch (Exception e) {
            String tag = getClass().getName();
            String msg = e.toString();
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);
        }

        return returnObject;
    }

    @Override
    public Return getData(int id) {
        // Data starts as null. It becomes either the offer object or an error string, so callers
        // should check the status before casting the data.
        Return returnObject = new Return(true, null);
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;

        try{
            cursor = database.query(tablename, columns, "_id=?", new String[] {String.valueOf(id)}, null, null, null);
            if (cursor != null) {
                // Only the first matching row is used. Since _id is the key used by create, at
                // most one row is expected.
                if(cursor.moveToFirst()) {
                    // The rebuilt object holds only the twenty offer fields. The flag and rating
                    // columns need the dedicated getters.
                    returnObject.setData((GetOffersXmlData) cursorToData(cursor));
                } else {
                    String info = "No data retrieved";
                    returnObject.setData(info);
                    returnObject.setStatus(false);
                }
            } else {
                String errorMsg = tablename + " query returned null";
                returnObject.setData(errorMsg);
                returnObject.setStatus(false);
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return returnObject;
    }

    @Override
    public Return getAll(){
        SQLiteDatabase database = this.getDatabase();
        Cursor cursor = null;
        GetOffersXmlData aData;
        List<Object> offersList = new ArrayList<Object>();
        Return returnObject;
        try {
            cursor = database.query(tablename, columns, null, null, null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    // Walks the cursor from the first row until it passes the last one, turning
                    // each row into an offer object through cursorToData.
                    while(!cursor.isAfterLast()){
                        aData = (GetOffersXmlData) cursorToData(cursor);
                        offersList.add(aData);
                        cursor.moveToNext();
                    }
                    returnObject = new Return(true, offersList);
                } else {
                    String errorMsg = tablename + " table empty";
                    returnObject = new Return(false, errorMsg);
                }
            } else {
                String errorMsg = tablename + " query returned null";
                returnObject = new Return(false, errorMsg);
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnObject;
    }

    /**
     * whereCondition is used as raw SQL with no selection arguments, so any values in it must
     * already be quoted and escaped by the caller. A null condition matches every row, just like
     * getAll.
     */
    public Return getData(String whereCondition) {
        SQLiteDatabase database = this.getDatabase();
        Cursor cursor = null;
        GetOffersXmlData aData;
        List<Object> offersList = new ArrayList<Object>();
        Return returnObject;
        try {
            cursor = database.query(tablename, columns, whereCondition, null, null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    while(!cursor.isAfterLast()){
                        aData = (GetOffersXmlData) cursorToData(cursor);
                        offersList.add(aData);
                        cursor.moveToNext();
                    }
                    returnObject = new Return(true, offersList);
                } else {
                    // This message also appears when the table has rows but none match the
                    // condition.
                    String errorMsg = tablename + " table empty";
                    returnObject = new Return(false, errorMsg);
                }
            } else {
                String errorMsg = tablename + " query returned null";
                returnObject = new Return(false, errorMsg);
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            // Like getAll, a thrown exception is reported as a null return, not as a failed
            // Return.
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnObject;

    }

    // For creating a data object from cursor ONLY
    @Override
    public Object cursorToData(Cursor cursor){
        // The cursor must already be positioned on a row and must use the column order of the
        // columns array. This method does not move the cursor or close it, which is why the loops
        // above call moveToNext and close in finally.
        GetOffersXmlData objectData = new GetOffersXmlData();
        objectData.setId(cursor.getInt(0));
        // This offer flag is kept as a string, while offerCatId, campus, ratingAvg and
        // featurePriority are read back as ints.
        objectData.setIsOfferFromPokitpal(cursor.getString(1));
        objectData.setOfferCatId(cursor.getInt(2));
        objectData.setTerms(cursor.getString(3));
        objectData.setCampus(cursor.getInt(4));
        objectData.setOfferCatName(cursor.getString(5));
        objectData.setLogoUrl(cursor.getString(6));
        objectData.setClaimUrl(cursor.getString(7));
        objectData.setCover_shotUrl(cursor.getString(8));
        objectData.setCompany(cursor.getString(9));
        objectData.setName(cursor.getString(10));
        objectData.setContent(cursor.getString(11));
        objectData.setBarcodeUrl(cursor.getString(12));
        objectData.setBarcodeData(cursor.getString(13));
        objectData.setCreated(cursor.getString(14));
        objectData.setClaim_once(cursor.getString(15));
        objectData.setRating_average(cursor.getInt(16));
        objectData.setHashtag(cursor.getString(17));
        objectData.setFeaturePriority(cursor.getInt(18));
        objectData.setAnimationUrl(cursor.getString(19));

        return objectData;
    }

    /**
     * isFavorite is a boxed Boolean that is unboxed by the if before either try block runs, so a
     * null argument throws instead of returning a failed Return.
     */
    public Return setFavorite(int id, Boolean isFavorite){
        Return returnObject = new Return(true,"");
        SQLiteDatabase database = this.getDatabase();
        long rowID;
        // The two branches are the same except for the value written to isStarred: 1 to mark the
        // offer as a favourite, 0 to clear it.
        if (isFavorite){
            try {
                boolean isExists = isExisting(id);

                if(isExists) {
                    ContentValues contentValue = new ContentValues();
                    // Index 21 is isStarred. Only that column is in the values, so the other
                    // fields of the row are left unchanged.
                    contentValue.put(columns[21], 1);

                    rowID = database.update(tablename, contentValue, "_id=?", new String[]{String.valueOf(id)});
                    if (rowID == -1) {
                        String info = "No rows affected for update of id " + id;

                        returnObject.setData(
                                info
                        );

                        returnObject.setStatus(false);
                    }

                }else{

                    // As in update, an unknown id returns success with empty data.
                    String info = "Offers data with id " + id;

                }
            } catch (Exception e) {
                String tag = getClass().getName();
                String msg = e.toString();
                returnObject.setData(e.getMessage());
                returnObject.setStatus(false);
            }

        } else {
            try {
                boolean isExists = isExisting(id);

                if(isExists) {
                    ContentValues contentValue = new ContentValues();
                    contentValue.put(columns[21], 0);

                    rowID = database.update(tablename, contentValue, "_id=?", new String[]{String.valueOf(id)});
                    if (rowID == -1) {
                        String info = "No rows affected for update of id " + id;

                        returnObject.setData(
                                info
                        );

                        returnObject.setStatus(false);
                    }

                }else{
                    String info = "Offers data with id " + id;

                }
            } catch (Exception e) {
                String tag = getClass().getName();
                String msg = e.toString();
                returnObject.setData(e.getMessage());
                returnObject.setStatus(false);
            }
        }
        return returnObject;
    }

    public Return getFavorite(int id){
        // On success, data is the isStarred value as a string. The column was written as an
        // integer, so getString gives "1" or "0" for rows written by these methods.
        Return returnObject = new Return(true, "");
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try{
            cursor = database.query(tablename, columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                returnObject.setData(cursor.getString(cursor.getColumnIndex("isStarred")));
            } else {
                // The same message is used both when the cursor is null and when no row has this
                // id.
                String errorMsg = tablename + " query returned null";

                returnObject.setData(errorMsg);
                returnObject.setStatus(false);
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return returnObject;
    }

    /**
     * Counts the rows whose isStarred value reads as "1". For example, three rows starred 1, 0 and
     * 1 give 2. Any exception is swallowed, and the count reached so far is returned, which is 0
     * if the query itself failed.
     */
    public int getFavoriteCount(){
        SQLiteDatabase database = this.getDatabase();
        Cursor cursor = null;
        int countFavorites = 0;

        try{
            cursor = database.query(tablename, columns, null, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        GetOffersXmlData aData = (GetOffersXmlData)cursorToData(cursor);
                        // Runs a second query for each row through getFavorite, while the outer
                        // cursor is still open, so the cost grows with the table size.
                        Return currentReturnObject = getFavorite(aData.getId());
                        if(currentReturnObject.getStatus()) {
                            String favoriteData = (String) currentReturnObject.getData();

                            // A failed lookup or a null column is skipped rather than counted, so
                            // only the exact string "1" adds to the total.
                            if ((favoriteData != null )&&(favoriteData.equals("1"))) {

                                countFavorites++;
                            }
                        }
                        cursor.moveToNext();
                    }
                }

            } else {
                String errorMsg = tablename + " query returned null";
            }
        } catch (Exception e) {
            String tag = getClass().getName();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return countFavorites;
    }


    public Return getRating(int id){
        // Returns the rating column as a string. If no rating has been stored, getString may give
        // null, and the status still stays true.
        Return returnObject = new Return(true, "");
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try{
            cursor = database.query(tablename, columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                returnObject.setData(
                        cursor.getString(
                                cursor.getColumnIndex("rating")
                        )
                );
            } else {
                String errorMsg = tablename + " query returned null";

                returnObject.setData(errorMsg);
                returnObject.setStatus(false);
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return returnObject;
    }

    public Return getReadStatus(int id){
        // Reads isRead, which is 1 after create and after setReadStatus, and 0 after createUnRead.
        Return returnObject = new Return(true, "");
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try{
            cursor = database.query(tablename, columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                returnObject.setData(
                        cursor.getString(
                                cursor.getColumnIndex("isRead")
                        )
                );

            } else {
                String errorMsg = tablename + " query returned null";

                returnObject.setData(errorMsg);
                returnObject.setStatus(false);
            }
        } catch (Exception e) {
            // This catch does not change the result, so a thrown exception returns status true
            // with empty data, unlike getRating and getFavorite.
            String tag = getClass().getName();

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return returnObject;
    }

    /**
     * Only sets isRead to 1. Nothing in this class sets it back to 0 for an existing row, because
     * update leaves it untouched.
     */
    public Return setReadStatus(int id){
        Return returnObject = new Return(true,"");
        SQLiteDatabase database = this.getDatabase();
        long rowID;

        try {
            boolean isExists = isExisting(id);

            if(isExists) {
                ContentValues contentValue = new ContentValues();
                contentValue.put(columns[22], 1);

                rowID = database.update(tablename, contentValue, "_id=?", new String[]{String.valueOf(id)});
                if (rowID == -1) {
                    String info = "No rows affected for update of id " + id;

                    returnObject.setData(
                            info
                    );

                    returnObject.setStatus(false);
                }

            }else{

                String info = "Offers data with id " + id;

            }
        } catch (Exception e) {
            String tag = getClass().getName();
            String msg = e.toString();
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);
        }
        return returnObject;
    }

    /**
     * Writes the given rating as is, with no range check, into column 24. create and update never
     * overwrite it.
     */
    public Return setRating(int id, int rating){
        Return returnObject = new Return(true,"");
        SQLiteDatabase database = this.getDatabase();
        long rowID;

        try {
            boolean isExists = isExisting(id);

            if(isExists) {
                ContentValues contentValue = new ContentValues();
                // Index 24 is rating. It is the only column here that has no value in the insert
                // done by create.
                contentValue.put(columns[24], rating);

                rowID = database.update(tablename, contentValue, "_id=?", new String[]{String.valueOf(id)});
                if (rowID == -1) {
                    String info = "No rows affected for update of id " + id;

                    returnObject.setData(
                            info
                    );

                    returnObject.setStatus(false);
                }

            }else{

                String info = "Offers data with id " + id;

            }
        } catch (Exception e) {
            String tag = getClass().getName();
            String msg = e.toString();
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);
        }
        return returnObject;
    }

    public Return getClaimStatus(int id){
        // Returns isClaimed as a string. It is "0" until setClaimStatus writes 1.
        Return returnObject = new Return(true, "");
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try{
            cursor = database.query(tablename, columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {

                returnObject.setData(
                        cursor.getString(
                                cursor.getColumnIndex("isClaimed")
                        )
                );

            } else {
                String errorMsg = tablename + " query returned null";

                returnObject.setData(errorMsg);
                returnObject.setStatus(false);
            }
        } catch (Exception e) {
            // As in getReadStatus, an exception leaves the result at status true with empty data.
            String tag = getClass().getName();

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return returnObject;
    }

    /**
     * Only marks the offer as claimed, with value 1. The flag survives later update calls, because
     * update does not write column 23.
     */
    public Return setClaimStatus(int id){
        Return returnObject = new Return(true,"");
        SQLiteDatabase database = this.getDatabase();
        long rowID;

        try {
            boolean isExists = isExisting(id);

            if(isExists) {
                ContentValues contentValue = new ContentValues();
                contentValue.put(columns[23], 1);

                rowID = database.update(tablename, contentValue, "_id=?", new String[]{String.valueOf(id)});
                if (rowID == -1) {
                    String info = "No rows affected for update of id " + id;

                    returnObject.setData(
                            info
                    );

                    returnObject.setStatus(false);
                }

            }else{

                String info = "Offers data with id " + id;

            }
        } catch (Exception e) {
            String tag = getClass().getName();
            String msg = e.toString();
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);
        }
        return returnObject;
    }


    /**
     * Returns an open cursor over all rows, in the columns order, so cursorToData can read it. The
     * caller owns the cursor and must close it.
     */
    public Cursor selectData(){
        SQLiteDatabase database = getDatabase();
        Cursor cursor = database.query(tablename, columns, null, null, null, null, null);

        return cursor;
    }
    public Cursor getOffersAlphaSorted(){
        SQLiteDatabase database = getDatabase();
        // Same columns as selectData, but ordered by company name ignoring case, so that for
        // example "apple" sorts before "Banana". The caller must close the returned cursor.
        return  database.query(tablename, columns, null, null, null, null, "company COLLATE NOCASE ASC");

    }

    public Return createUnRead(Object data) {
        // Same as create, except that a newly inserted offer starts unread, with isRead 0.
        Return returnObject = new Return(true,"");
        SQLiteDatabase database = getDatabase();

        try{
            GetOffersXmlData objectData = (GetOffersXmlData) data;
            /* Check if we need to insert or update */
            int id = objectData.getId();
            boolean isExists = isExisting(id);

            // For an existing id, update is called but its Return is not kept, so this method
            // reports success for that path whatever update returned.
            if (!isExists) {
                /* insert data */
                ContentValues contentValue = new ContentValues();
                contentValue.put(columns[0], id);
                contentValue.put(columns[1], objectData.getIsOfferFromPokitpal());
                contentValue.put(columns[2], objectData.getOfferCatId());
                contentValue.put(columns[3], objectData.getTerms());
                contentValue.put(columns[4], objectData.getCampus());
                contentValue.put(columns[5], objectData.getOfferCatName());
                contentValue.put(columns[6], objectData.getLogoUrl());
                contentValue.put(columns[7], objectData.getClaimUrl());
                contentValue.put(columns[8], objectData.getCover_shotUrl());
                contentValue.put(columns[9], objectData.getCompany());
                contentValue.put(columns[10], objectData.getName());
                contentValue.put(columns[11], objectData.getContent());
                contentValue.put(columns[12], objectData.getBarcodeUrl());
                contentValue.put(columns[13], objectData.getBarcodeData());
                contentValue.put(columns[14], objectData.getCreated());
                contentValue.put(columns[15], objectData.getClaim_once());
                contentValue.put(columns[16], objectData.getRating_average());
                contentValue.put(columns[17], objectData.getHashtag());
                contentValue.put(columns[18], objectData.getFeaturePriority());
                contentValue.put(columns[19], objectData.getAnimationUrl());
                contentValue.put(columns[20], 1); // update flag
                contentValue.put(columns[21], 0); // starred flag
                contentValue.put(columns[22], 0); // read flag
                contentValue.put(columns[23], 0); // claimed flag


                // A -1 row id from insert is reported with the same generic message as in create.
                long rowID = database.insert(tablename, null, contentValue);
                if (rowID == -1) {

                    String info = "An error occurred while trying to create data";
                    returnObject.setData(info);
                    returnObject.setStatus(false);

                }
            } else {
                /* Just update */
                update(data);
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            String msg = e.toString();

            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);
        }

        return returnObject;
    }

    /**
     * On success, data is the stored barcode URL. A stored null becomes status false with a
     * message built from the offer's name column.
     */
    public Return getBarCodeUrl(int id){
        Return returnObject = new Return(true, "");
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try{
            cursor = database.query(tablename, columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                String response = cursor.getString(cursor.getColumnIndex("barcodeUrl"));
                // The name column is read only so that the error message can say which offer has
                // no barcode URL.
                String companyName = cursor.getString(cursor.getColumnIndex("name"));
                if (response != null) {
                    returnObject.setData(response);
                } else {
                    String errorMsg =  companyName + " barcodeUrl returned null";

                    returnObject.setData(errorMsg);
                    returnObject.setStatus(false);
                }
            } else {
                String errorMsg = tablename + " query returned null";

                returnObject.setData(errorMsg);
                returnObject.setStatus(false);
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return returnObject;
    }

    /**
     * Works like getBarCodeUrl but returns barcodeData. A stored null gives status false, and a
     * missing row gives the usual "query returned null" message.
     */
    public Return getBarCodeData(int id){
        Return returnObject = new Return(true, "");
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try{
            cursor = database.query(tablename, columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                String response = cursor.getString(cursor.getColumnIndex("barcodeData"));
                String companyName = cursor.getString(cursor.getColumnIndex("name"));
                if (response != null) {
                    returnObject.setData(response);
                } else {
                    // The message names the offer through its name column, as getBarCodeUrl does.
                    String errorMsg = companyName + " val_barcodeData returned null";

                    returnObject.setData(errorMsg);
                    returnObject.setStatus(false);
                }
            } else {
                String errorMsg = tablename + " query returned null";

                returnObject.setData(errorMsg);
                returnObject.setStatus(false);
            }
        } catch (Exception e) {
            String tag = getClass().getName();
            returnObject.setData(e.getMessage());
            returnObject.setStatus(false);

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return returnObject;
    }


}
