/*
 * Stores offers parsed into GetOffersXmlData objects in the pokitpal_offers SQLite table and reads
 * them back, wrapping most results in a Return that carries a status flag and either data or a
 * message. The constructor points the inherited dbHelper, tablename and columns at this table, and
 * the methods that touch the table obtain it through getDatabase(), using isExisting() before
 * writes. Columns 0 to 19 hold offer fields taken from the parsed object. Column 20 is set to 1 on
 * each insert and update, while columns 21 to 24 (isStarred, isRead, isClaimed, rating) are left
 * alone by update() and changed only by their own setters. Query methods close their cursors,
 * except selectData and getOffersAlphaSorted, which hand an open cursor to the caller.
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

public class OffersDb extends PokitpalDataAccessObject {
    /**
     * Column order matters: create, update and the setters address columns by index into this
     * array, and cursorToData reads cursor positions 0 to 19 assuming every query returns the
     * columns in this same order. Adding or moving a name shifts every index after it, so indices
     * 20 to 24 (isUpdated, isStarred, isRead, isClaimed, rating) must be kept in step with the
     * code that writes them.
     */
    private final String[] offersColumns = new String[]{ "_id", "offerIsPokitpal", "offerCatId", "terms", "campus", "offerCatName", "logoUrl",
            "claimUrl","covershotUrl","company","name", "content", "barcodeUrl","barcodeData","created","claimOnce","ratingAvg", "hashTag", "featurePriority", "animationUrl", "isUpdated","isStarred","isRead","isClaimed","rating"};

    /**
     * The queries in this class read the inherited tablename and columns fields, so they must be
     * assigned here before any other method is called.
     */
    public OffersDb(Context context) {
        dbHelper = PokitpalDBHelper.getInstance(context);
        tablename =  "pokitpal_offers";
        columns = offersColumns;
    }
    /**
     * Inserts a new offer row marked as read, or hands an id that is already stored to update().
     * New rows get isUpdated 1, isStarred 0, isRead 1 and isClaimed 0. Rating is not put, so it
     * takes whatever the table definition gives a missing column. Passing any object that is not a
     * GetOffersXmlData throws ClassCastException at the cast, which the catch turns into a false
     * Return holding the exception message.
     */
    @Override
    public Return create(Object obj) {
        Return ret = new Return(true,"");
        final SQLiteDatabase database = getDatabase();
        try {
            GetOffersXmlData OffersData = (GetOffersXmlData)obj;
            int pk_id = OffersData.getId();
            // The primary key comes from the parsed offer itself, so the same offer id always maps
            // to the same row.
            if(!isExisting(pk_id)) {
                // Define a map of contentvalues for inserting into the database

                ContentValues offers_toCreate_NewValues = new ContentValues();
                offers_toCreate_NewValues.put(columns[0], pk_id);
                offers_toCreate_NewValues.put(columns[1], OffersData.getIsOfferFromPokitpal());
                offers_toCreate_NewValues.put(columns[2], OffersData.getOfferCatId());
                offers_toCreate_NewValues.put(columns[3], OffersData.getTerms());
                offers_toCreate_NewValues.put(columns[4], OffersData.getCampus());
                offers_toCreate_NewValues.put(columns[5], OffersData.getOfferCatName());
                offers_toCreate_NewValues.put(columns[6], OffersData.getLogoUrl());
                offers_toCreate_NewValues.put(columns[7], OffersData.getClaimUrl());
                offers_toCreate_NewValues.put(columns[8], OffersData.getCover_shotUrl());
                offers_toCreate_NewValues.put(columns[9], OffersData.getCompany());
                offers_toCreate_NewValues.put(columns[10], OffersData.getName());
                offers_toCreate_NewValues.put(columns[11], OffersData.getContent());
                offers_toCreate_NewValues.put(columns[12], OffersData.getBarcodeUrl());
                offers_toCreate_NewValues.put(columns[13], OffersData.getBarcodeData());
                offers_toCreate_NewValues.put(columns[14], OffersData.getCreated());
                offers_toCreate_NewValues.put(columns[15], OffersData.getClaim_once());
                offers_toCreate_NewValues.put(columns[16], OffersData.getRating_average());
                offers_toCreate_NewValues.put(columns[17], OffersData.getHashtag());
                offers_toCreate_NewValues.put(columns[18], OffersData.getFeaturePriority());
                offers_toCreate_NewValues.put(columns[19], OffersData.getAnimationUrl());
                // Both create paths and update() write 1 here, so isUpdated marks every row that
                // has been written from parsed offer data.
                offers_toCreate_NewValues.put(columns[20], 1);
                offers_toCreate_NewValues.put(columns[21], 0); //set as false
                offers_toCreate_NewValues.put(columns[22], 1); //set as true, marks the offer as read
                offers_toCreate_NewValues.put(columns[23], 0); //set as false

                // insert returns -1 when SQLite rejects the row; only then is the status switched
                // to false with an error text.
                if (database.insert(tablename, null, offers_toCreate_NewValues) == -1) {
                    ret.setData("An error occurred while trying to create data");
                    ret.setStatus(false);
                }
            }else{
                // An existing id is not inserted again. update() rewrites the offer fields and
                // keeps isStarred, isRead, isClaimed and rating. The Return from update() is
                // passed on to the caller.
                ret = update(obj);
            }
        } catch (Exception e) {
            ret = new Return(false,e.getMessage());
        }
        return ret;
    }
    /**
     * Rewrites the offer fields of an existing row and marks it updated. isStarred, isRead,
     * isClaimed and rating are not in the map, so refreshing an offer keeps what the user set.
     * When isExisting(pk_id) is false nothing is written and the initial success Return with empty
     * data comes back, so a skipped update and a done one look alike by status.
     */
    @Override
    public Return update(Object obj) {
        Return ret = new Return(true,"");
        final SQLiteDatabase database = getDatabase();
        try {
            GetOffersXmlData OffersData = (GetOffersXmlData)obj;
            int pk_id = OffersData.getId();
            if(isExisting(pk_id)){
                final ContentValues offers_update_map = new ContentValues();
                offers_update_map.put(columns[1], OffersData.getIsOfferFromPokitpal());
                offers_update_map.put(columns[2], OffersData.getOfferCatId());
                offers_update_map.put(columns[3], OffersData.getTerms());
                offers_update_map.put(columns[4], OffersData.getCampus());
                offers_update_map.put(columns[5], OffersData.getOfferCatName());
                offers_update_map.put(columns[6], OffersData.getLogoUrl());
                offers_update_map.put(columns[7], OffersData.getClaimUrl());
                offers_update_map.put(columns[8], OffersData.getCover_shotUrl());
                offers_update_map.put(columns[9], OffersData.getCompany());
                offers_update_map.put(columns[10], OffersData.getName());
                offers_update_map.put(columns[11], OffersData.getContent());
                offers_update_map.put(columns[12], OffersData.getBarcodeUrl());
                offers_update_map.put(columns[13], OffersData.getBarcodeData());
                offers_update_map.put(columns[14], OffersData.getCreated());
                offers_update_map.put(columns[15], OffersData.getClaim_once());
                offers_update_map.put(columns[16], OffersData.getRating_average());
                offers_update_map.put(columns[17], OffersData.getHashtag());
                offers_update_map.put(columns[18], OffersData.getFeaturePriority());
                offers_update_map.put(columns[19], OffersData.getAnimationUrl());
                offers_update_map.put(columns[20], 1); //set as updated
                //user will have to set offer as read
                //dont touch the is starred column, user will the handle it manually
                //columns[21] = is offer starred
                if (database.update(tablename, offers_update_map, "_id=?", new String[]{String.valueOf(pk_id)}) == -1) {
                    ret.setData("No rows affected for update of id " + pk_id);
                    ret.setStatus(false);
                }
            }
        } catch (Exception e){
            ret = new Return(false,e.getMessage());
        }
        return ret;
    }
    /**
     * Looks up one offer by _id and converts it with cursorToData, so the returned object carries
     * only columns 0 to 19, not the starred, read, claimed or rating state. An id with no row
     * gives status false with the text "No data retrieved" as data.
     */
    @Override
    public Return getData(int id) {
        Cursor cursor = null;
        // Starts as success with null data. If the query throws, callers get status false with the
        // error message.
        Return _return =  new Return(true,null);
        SQLiteDatabase database = getDatabase();
        try {
            cursor = database.query(tablename, columns,"_id=?",new String[] {String.valueOf(id)}, null, null, null);
            if(cursor != null) {
                // moveToFirst returning false means the query ran but matched no row; only the
                // first matching row is used.
                if (cursor.moveToFirst()) {
                    GetOffersXmlData offers = (GetOffersXmlData)cursorToData(cursor);
                    _return.setData(offers);
                } else {
                    _return.setData("No data retrieved");
                    _return.setStatus(false);
                }
            }else{
                _return.setData(tablename + " query returned null");
                _return.setStatus(false);
            }
        } catch (Exception e) {
            _return = new Return(false, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _return;
    }
    /**
     * Reads every row in table order into a list of GetOffersXmlData. On success the data is the
     * List. An empty table gives status false with "<tablename> table empty" as data, so callers
     * must check the status before casting the data to a List.
     */
    @Override
    public Return getAll() {
        SQLiteDatabase database = getDatabase();
        List<GetOffersXmlData> noteList = new ArrayList<>();
        Cursor cursor = null;
        Return _return;
        try {
            cursor = database.query(tablename, columns, null, null, null, null, null);
            if (cursor != null) {
                // moveToFirst followed by the isAfterLast loop visits each row once; cursorToData
                // only reads the current position, so the loop itself must call moveToNext.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        GetOffersXmlData offers = (GetOffersXmlData) cursorToData(cursor);
                        noteList.add(offers);
                        cursor.moveToNext();
                    }
                    _return = new Return(true, noteList);
                } else {
                    _return = new Return(false, tablename + " table empty");
                }
            }else{
                _return = new Return(false, tablename + " query returned null");
            }
            // Returning inside try still runs finally first, so the cursor is closed before the
            // caller sees the result; the return after the catch is reached only when an exception
            // occurred.
            return _return;
        } catch (Exception e) {
            _return = new Return(false, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _return;
    }
    /**
     * Same walk as getAll, but customQuery is passed as the SQL where clause with no selection
     * arguments, so it must hold the complete condition text without the WHERE keyword; for
     * example offerCatId=3 returns only rows of that category. A null clause selects all rows.
     * When nothing matches, the message still says "table empty" even if the table has rows.
     */
    public Return getData(String customQuery) {
        SQLiteDatabase database = getDatabase();
        List<GetOffersXmlData> noteList = new ArrayList<>();
        Cursor cursor = null;
        Return _return;
        try {
            cursor = database.query(tablename, columns, customQuery, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        GetOffersXmlData offers = (GetOffersXmlData) cursorToData(cursor);
                        noteList.add(offers);
                        cursor.moveToNext();
                    }
                    _return = new Return(true, noteList);
                } else {
                    _return = new Return(false, tablename + " table empty");
                }
            }else{
                String message = tablename + " query returned null";
                _return = new Return(false, message);
            }
            return _return;
        } catch (Exception e) {
            _return = new Return(false, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _return;
    }
    /**
     * Builds an offer from the cursor's current row by column position, not by name, so it depends
     * on the cursor having been created with the columns array in its declared order. Only
     * positions 0 to 19 are read; isUpdated, isStarred, isRead, isClaimed and rating stay out of
     * the object and are fetched by their own getters below. The cursor is not moved here.
     */
    @Override
    public Object cursorToData(Cursor cursor) {
        GetOffersXmlData offers = new GetOffersXmlData();
        offers.setId(cursor.getInt(0));
        offers.setIsOfferFromPokitpal(cursor.getString(1));
        offers.setOfferCatId(cursor.getInt(2));
        offers.setTerms(cursor.getString(3));
        offers.setCampus(cursor.getInt(4));
        offers.setOfferCatName(cursor.getString(5));
        offers.setLogoUrl(cursor.getString(6));
        offers.setClaimUrl(cursor.getString(7));
        offers.setCover_shotUrl(cursor.getString(8));
        offers.setCompany(cursor.getString(9));
        offers.setName(cursor.getString(10));
        offers.setContent(cursor.getString(11));
        offers.setBarcodeUrl(cursor.getString(12));
        offers.setBarcodeData(cursor.getString(13));
        offers.setCreated(cursor.getString(14));
        offers.setClaim_once(cursor.getString(15));
        offers.setRating_average(cursor.getInt(16));
        offers.setHashtag(cursor.getString(17));
        offers.setFeaturePriority(cursor.getInt(18));
        offers.setAnimationUrl(cursor.getString(19));
        return offers;
    }
    /**
     * Writes 1 or 0 into isStarred (columns[21]) for an existing offer; the two branches differ
     * only in that value. An unknown id is skipped without error, leaving the success Return with
     * empty data.
     */
    public Return setFavorite(int pk_id,Boolean val) {
        Return ret = new Return(true,"");
        final SQLiteDatabase database = getDatabase();
        if(val) {
        /**
         * mark an existing offer as favorite
         */
            try {// update
                if (isExisting(pk_id)) {
                    final ContentValues offers_update_map = new ContentValues();
                    offers_update_map.put(columns[21], 1);//set as favorite
                    if (database.update(tablename, offers_update_map, "_id=?", new String[]{String.valueOf(pk_id)}) == -1) {
                        ret.setData("No rows affected for update of id " + pk_id);
                        ret.setStatus(false);
                    }
                }
            } catch (Exception e) {
                ret = new Return(false, e.getMessage());
            }
        }else{
            /**
             * mark an existing offer as not favorite
             */
            try {// update
                if (isExisting(pk_id)) {
                    final ContentValues offers_update_map = new ContentValues();
                    offers_update_map.put(columns[21], 0);//set as not favorite
                    if (database.update(tablename, offers_update_map, "_id=?", new String[]{String.valueOf(pk_id)}) == -1) {
                        ret.setData("No rows affected for update of id " + pk_id);
                        ret.setStatus(false);
                    }
                }
            } catch (Exception e) {
                ret = new Return(false, e.getMessage());
            }
        }
        return ret;
    }
    /**
     * Returns the isStarred value of one row as a string, "1" for starred and "0" otherwise, as
     * written by create, createUnRead and setFavorite. The column is found by name, so this does
     * not depend on positions. An id with no row gives status false with a message rather than
     * "0".
     */
    public Return getFavorite(int pk_id) {
        Cursor cursor = null;
        Return _ret = new Return(true,"");
        SQLiteDatabase database = getDatabase();
        try {
            cursor = database.query(tablename, columns,"_id=?",new String[] {String.valueOf(pk_id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                String val = cursor.getString(cursor.getColumnIndex("isStarred"));// 1 means true and 0 means false
                _ret.setData(val);//return the value as string
            } else{ // query failed or no matching row
                String message = tablename + " query returned null";
                _ret.setData(message);//return the value as string
                _ret.setStatus(false);
            }
        } catch (Exception e) {
            _ret = new Return(false, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _ret;
    }
    /**
     * Counts starred offers by walking every row and calling getFavorite for its id, which runs
     * one more query per row. For three rows whose isStarred values are 1, 0 and 1 the count is 2.
     * Rows whose lookup returns status false, or whose value is anything but the exact string "1",
     * are not counted.
     */
    public int getFavoriteCount() {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = database.query(tablename, columns, null, null, null, null, null);
            if (cursor != null ) {
                if (cursor.moveToFirst() ) {
                    GetOffersXmlData offers;
                    Return ret;
                    String val = "";
                    while (!cursor.isAfterLast()) {
                        offers = (GetOffersXmlData) cursorToData(cursor);
                        // getFavorite opens and closes its own cursor, so the outer cursor stays
                        // on the current row and the loop can move on normally.
                        ret = getFavorite(offers.getId());
                        if(ret.getStatus()){
                            val = (String)ret.getData();
                            if(val != null && val.equals("1")){
                                count++;
                            }
                        }
                        cursor.moveToNext();
                    }

                }
            }
        } catch (Exception e) {
            // return the count gathered so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
    /**
     * Returns the rating column of one offer as a string, as stored by setRating. Rows never rated
     * hold whatever the insert left there, since neither create path puts a rating. An id with no
     * row gives status false with the query message.
     */
    public Return getRating(int id) {
        Cursor cursor = null;
        Return _ret = new Return(true,"");
        SQLiteDatabase database = getDatabase();
        try {
            cursor = database.query(tablename, columns,"_id=?",new String[] {String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                String val = cursor.getString(cursor.getColumnIndex("rating"));
                _ret.setData(val);//return the value as string
            } else{ // query failed or no matching row
                String message = tablename + " query returned null";
                _ret.setData(message);//return the value as string
                _ret.setStatus(false);
            }
        } catch (Exception e) {
            _ret = new Return(false, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _ret;
    }
    /**
     * create stores 1 and createUnRead stores 0, while update() never touches isRead, so "0" means
     * the offer was first stored through createUnRead and setReadStatus has not run for it since.
     */
    public Return getReadStatus(int id) {
        /**
         * Returns the isRead value
         */
        Cursor cursor = null;
        Return _ret = new Return(true,"");
        SQLiteDatabase database = getDatabase();
        try {
            cursor = database.query(tablename, columns,"_id=?",new String[] {String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                String val = cursor.getString(cursor.getColumnIndex("isRead"));// 1 means true and 0 means false
                _ret.setData(val);//return the value as string
            } else{ // query failed or no matching row
                String message = tablename + " query returned null";
                _ret.setData(message);//return the value as string
                _ret.setStatus(false);
            }
        } catch (Exception e) {
            _ret = new Return(false, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _ret;
    }
    /**
     * Sets isRead (columns[22]) to 1 for an existing offer. No method here sets it back to 0 for a
     * stored row, and update() leaves it untouched, so once read an offer stays read.
     */
    public Return setReadStatus(int pk_id) {
        Return ret = new Return(true,"");
        final SQLiteDatabase database = getDatabase();
            try {// update
                if (isExisting(pk_id)) {
                    final ContentValues offers_update_map = new ContentValues();
                    offers_update_map.put(columns[22], 1);//set as read
                    if (database.update(tablename, offers_update_map, "_id=?", new String[]{String.valueOf(pk_id)}) == -1) {
                        ret.setData("No rows affected for update of id " + pk_id);
                        ret.setStatus(false);
                    }
                }
            } catch (Exception e) {
                ret = new Return(false, e.getMessage());
            }
        return ret;
    }
    /**
     * Stores the given rating into columns[24] as passed; no range is enforced here, so any int
     * the caller supplies, including zero or negatives, is written. An unknown id is skipped with
     * a success Return.
     */
    public Return setRating(int pk_id,int rating) {
        Return ret = new Return(true,"");
        final SQLiteDatabase database = getDatabase();
            try {// update
                if (isExisting(pk_id)) {
                    final ContentValues offers_update_map = new ContentValues();
                    offers_update_map.put(columns[24], rating);
                    if (database.update(tablename, offers_update_map, "_id=?", new String[]{String.valueOf(pk_id)}) == -1) {
                        ret.setData("No rows affected for update of id " + pk_id);
                        ret.setStatus(false);
                    }
                }
            } catch (Exception e) {
                ret = new Return(false, e.getMessage());
            }
        return ret;
    }
    public Return getClaimStatus(int id) {
        /**
         * To check if the offer is claimed or not
         */
        Cursor cursor = null;
        Return _ret = new Return(true,"");
        SQLiteDatabase database = getDatabase();
        try {
            cursor = database.query(tablename, columns,"_id=?",new String[] {String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                // Uses columns[23] rather than a literal name, so it follows the array if
                // isClaimed is renamed there.
                String val = cursor.getString(cursor.getColumnIndex(columns[23]));// 1 means true and 0 means false
                _ret.setData(val);//return the value as string
            } else{ // query failed or no matching row
                String message = tablename + " query returned null";
                _ret.setData(message);//return the value as string
                _ret.setStatus(false);
            }
        } catch (Exception e) {
            _ret = new Return(false, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _ret;
    }
    public Return setClaimStatus(int pk_id) {
        /**
         * Marks the offer as claimed
         */
        Return ret = new Return(true,"");
        final SQLiteDatabase database = getDatabase();
        try {// update
            // Only an existing row is marked. The flag goes from 0 to 1 here, no method in this
            // class clears it again, and update() leaves it as it is.
            if (isExisting(pk_id)) {
                final ContentValues offers_update_map = new ContentValues();
                offers_update_map.put(columns[23], 1);//set as claimed
                if (database.update(tablename, offers_update_map, "_id=?", new String[]{String.valueOf(pk_id)}) == -1) {
                    ret.setData("No rows affected for update of id " + pk_id);
                    ret.setStatus(false);
                }
            }
        } catch (Exception e) {
            ret = new Return(false, e.getMessage());
        }
        return ret;
    }
    /**
     * Returns an open cursor over all rows in the columns order. The caller owns it and must close
     * it, and can apply cursorToData to each row.
     */
    public Cursor selectData() {
        return getDatabase().query(tablename, columns, null, null, null, null, null);
    }
    /**
     * Open cursor over all offers sorted by company (columns[9]) with case ignored, so "apple",
     * "Banana" and "cherry" come out in that order instead of capitals first. As with selectData,
     * the caller must close it.
     */
    public Cursor getOffersAlphaSorted() {
        return getDatabase().query(tablename, columns, null, null, null, null, columns[9] + " COLLATE NOCASE ASC");
    }
    /**
     * Same insert as create except that isRead starts at 0, so the offer shows as unread until
     * setReadStatus is called. An id already stored goes to update(), which keeps the existing
     * isRead value instead of resetting it to 0.
     */
    public Return createUnRead(Object obj) {
        Return ret = new Return(true,"");
        final SQLiteDatabase database = getDatabase();
        try {
            GetOffersXmlData OffersData = (GetOffersXmlData)obj;
            int pk_id = OffersData.getId();
            if(!isExisting(pk_id)) {
                // Define a map of contentvalues for inserting into the database

                ContentValues offers_toCreate_NewValues = new ContentValues();
                offers_toCreate_NewValues.put(columns[0], pk_id);
                offers_toCreate_NewValues.put(columns[1], OffersData.getIsOfferFromPokitpal());
                offers_toCreate_NewValues.put(columns[2], OffersData.getOfferCatId());
                offers_toCreate_NewValues.put(columns[3], OffersData.getTerms());
                offers_toCreate_NewValues.put(columns[4], OffersData.getCampus());
                offers_toCreate_NewValues.put(columns[5], OffersData.getOfferCatName());
                offers_toCreate_NewValues.put(columns[6], OffersData.getLogoUrl());
                offers_toCreate_NewValues.put(columns[7], OffersData.getClaimUrl());
                offers_toCreate_NewValues.put(columns[8], OffersData.getCover_shotUrl());
                offers_toCreate_NewValues.put(columns[9], OffersData.getCompany());
                offers_toCreate_NewValues.put(columns[10], OffersData.getName());
                offers_toCreate_NewValues.put(columns[11], OffersData.getContent());
                offers_toCreate_NewValues.put(columns[12], OffersData.getBarcodeUrl());
                offers_toCreate_NewValues.put(columns[13], OffersData.getBarcodeData());
                offers_toCreate_NewValues.put(columns[14], OffersData.getCreated());
                offers_toCreate_NewValues.put(columns[15], OffersData.getClaim_once());
                offers_toCreate_NewValues.put(columns[16], OffersData.getRating_average());
                offers_toCreate_NewValues.put(columns[17], OffersData.getHashtag());
                offers_toCreate_NewValues.put(columns[18], OffersData.getFeaturePriority());
                offers_toCreate_NewValues.put(columns[19], OffersData.getAnimationUrl());
                offers_toCreate_NewValues.put(columns[20], 1);
                offers_toCreate_NewValues.put(columns[21], 0); //set as false
                offers_toCreate_NewValues.put(columns[22], 0); //set as false, marks the offer as not read
                //user will have to set offer as read
                offers_toCreate_NewValues.put(columns[23], 0); //set as false


                if (database.insert(tablename, null, offers_toCreate_NewValues) == -1) {
                    ret.setData("An error occurred while trying to create data");
                    ret.setStatus(false);
                }
            }else{
                update(obj);
            }
        } catch (Exception e) {
            ret = new Return(false,e.getMessage());
        }
        return ret;
    }
    /**
     * Returns the barcodeUrl of one offer. A row whose barcodeUrl is null gives status false with
     * "<name> barcodeUrl returned null", built from the row's name column, while an id with no row
     * gives the generic query message, so the two cases can be told apart by text.
     */
    public Return getBarCodeUrl(int id) {
        Cursor cursor = null;
        Return _ret = new Return(true,"");
        SQLiteDatabase database = getDatabase();
        String val = null;
        try {
            cursor = database.query(tablename, columns,"_id=?",new String[] {String.valueOf(id)}, null, null, null);
            // getColumnIndex finds barcodeUrl and name by name, so this lookup works even if their
            // positions in columns change.
            if(cursor != null && cursor.moveToFirst()) {
                val = cursor.getString(cursor.getColumnIndex("barcodeUrl"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if(val != null){
                    _ret.setData(val);//return the value as string
                }else{
                    String message = name + " barcodeUrl returned null";
                    _ret.setData(message);//return the value as string
                    _ret.setStatus(false);
                }
            } else{ // query failed or no matching row
                String message = tablename + " query returned null";
                _ret.setData(message);//return the value as string
                _ret.setStatus(false);
            }
        } catch (Exception e) {
            _ret = new Return(false, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _ret;
    }
    /**
     * Same lookup as getBarCodeUrl for the barcodeData column. A null value gives status false
     * with "<name> val_barcodeData returned null", while an empty string is not null and is
     * returned with status true.
     */
    public Return getBarCodeData(int id) {
        Cursor cursor = null;
        Return _ret = new Return(true,"");
        SQLiteDatabase database = getDatabase();
        String val = null;
        try {
            cursor = database.query(tablename, columns,"_id=?",new String[] {String.valueOf(id)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                val = cursor.getString(cursor.getColumnIndex("barcodeData"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if(val != null){
                    _ret.setData(val);//return the value as string
                }else{
                    String message = name + " val_barcodeData returned null";
                    _ret.setData(message);//return the value as string
                    _ret.setStatus(false);
                }
            } else{ // query failed or no matching row
                String message = tablename + " query returned null";
                _ret.setData(message);//return the value as string
                _ret.setStatus(false);
            }
        } catch (Exception e) {
            _ret = new Return(false, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _ret;
    }
}
