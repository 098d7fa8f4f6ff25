package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.NewsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The data access object class for newsXmlData
 * 
 */
public class NewsDb extends PokitpalDataAccessObject{
	
	/**
	 * Contains the column names for pokitpal_news
	 */
	private final String[] newsColumns =  {
									"_id",
									"newsContent",
									"newsCreated",
									"newsModified",
									"newsExpiry",
									"newsTitle",
									"newsSubtitle",
									"newsName",
									"newsUserRole",
									"newsEventId",
									"newsCalendarId",
									"newsUserId",
									"newsRssFeedId",
									"newsPromptSetting",
									"newsUrl",
									"newsImageFile",
									"newsOfferId",
									"isRead",
									"isUpdated"};
	
	/**
	 * Class constructor
	 * @param context The context for the dao
	 */
	public NewsDb(Context context) {
		// These three fields drive the inherited helpers. The order of newsColumns is
		// load-bearing: create, update and cursorToData all address columns by index, so
		// reordering the array would write and read values in the wrong columns.
		dbHelper = PokitpalDBHelper.getInstance(context);
		tablename = "pokitpal_news";
		columns = newsColumns;
	}

	/**
	 * Inserts data to database, or updates it if it already exists.
	 * @param data The data for insertion
	 * @return Return object which holds the result of operation
	 */
	@Override
	public Return create(Object data) {
		// The result starts as success with empty data. Only a failed insert, a failed update or an
		// exception turns it to false.
		SQLiteDatabase db = getDatabase();
		Return returnVal = new Return(true, "");

		try {
			NewsXmlData newsData = (NewsXmlData) data;
			
			// When the id is already stored, the row is rewritten through update instead of
			// inserted, and the Return from update becomes the result.
			if(!isExisting(newsData.getNewsId())){
				ContentValues values = new ContentValues();
				values.put(columns[0], newsData.getNewsId());
				values.put(columns[1], newsData.getNewsContent());
				values.put(columns[2], newsData.getNewsCreated());
				values.put(columns[3], newsData.getNewsModified());
				values.put(columns[4], newsData.getNewsExpiry());
				values.put(columns[5], newsData.getNewsTitle());
				values.put(columns[6], newsData.getNewsSubtitle());
				values.put(columns[7], newsData.getNewsName());
				values.put(columns[8], newsData.getNewsUserRole());
				values.put(columns[9], newsData.getNewsEventId());
				values.put(columns[10], newsData.getNewsCalendarId());
				values.put(columns[11], newsData.getNewsUserId());
				values.put(columns[12], newsData.getNewsRssFeedId());
				values.put(columns[13], newsData.getNewsPromptSetting());
				values.put(columns[14], newsData.getNewsUrl());
				values.put(columns[15], newsData.getNewsImageFile());
				values.put(columns[16], newsData.getNewsOfferId());
				// Index 17 is isRead and index 18 is isUpdated. Rows inserted here start as read
				// (1) and updated (1).
				values.put(columns[17], 1);
				values.put(columns[18], 1);

				// SQLiteDatabase.insert returns -1 on failure rather than throwing, so the result
				// must be checked here.
				long val = db.insert(tablename, null, values);

				if (val == -1) {
					returnVal.setData("An error occurred while trying to create data");
					returnVal.setStatus(false);
				}	
			} else {
				String logmsg = "Event data with id "+newsData.getNewsId()+" already exists, updating instead!";

				returnVal = update(data);
			}
		} catch (Exception e){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(out));
			String stackTraceString = new String(out.toByteArray());

			returnVal.setData(e.getMessage());
			returnVal.setStatus(false);
		}//EoF try/catch

		return returnVal;
	}//EoF create method
	
	/**
	 * Inserts data to database.
	 * We have forced the creation of a new object to be unread :D
	 * 
	 * @param data The data for insertion
	 * @return Return object which holds the result of operation
	 */
	public Return create_unread(Object data) {
		SQLiteDatabase db = getDatabase();
		Return returnVal = new Return(true, "");

		try {
			NewsXmlData newsData = (NewsXmlData) data;
			
			if(!isExisting(newsData.getNewsId())){
				ContentValues values = new ContentValues();
				values.put(columns[0], newsData.getNewsId());
				values.put(columns[1], newsData.getNewsContent());
				values.put(columns[2], newsData.getNewsCreated());
				values.put(columns[3], newsData.getNewsModified());
				values.put(columns[4], newsData.getNewsExpiry());
				values.put(columns[5], newsData.getNewsTitle());
				values.put(columns[6], newsData.getNewsSubtitle());
				values.put(columns[7], newsData.getNewsName());
				values.put(columns[8], newsData.getNewsUserRole());
				values.put(columns[9], newsData.getNewsEventId());
				values.put(columns[10], newsData.getNewsCalendarId());
				values.put(columns[11], newsData.getNewsUserId());
				values.put(columns[12], newsData.getNewsRssFeedId());
				values.put(columns[13], newsData.getNewsPromptSetting());
				values.put(columns[14], newsData.getNewsUrl());
				values.put(columns[15], newsData.getNewsImageFile());
				values.put(columns[16], newsData.getNewsOfferId());
				// Same as create, except isRead is stored as 0, so the new item starts unread.
				values.put(columns[17], 0);
				values.put(columns[18], 1);

				long val = db.insert(tablename, null, values);

				if (val == -1) {
					returnVal.setData("An error occurred while trying to create data");
					returnVal.setStatus(false);
				}	
			} else {
				String logmsg = "Event data with id "+newsData.getNewsId()+" already exists, forcing a setting of unread here!";
				// The order matters: update always writes isRead = 1, so setReadStatus must run
				// after it to leave an existing item unread.
				update(data);
				setReadStatus(data,false);
			}
		} catch (Exception e){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(out));
			String stackTraceString = new String(out.toByteArray());

			returnVal.setData(e.getMessage());
			returnVal.setStatus(false);
		}//EoF try/catch

		return returnVal;
	}//EoF create_unread method

	/**
	 * Change the current newsXmlData to another.
	 * @param data The data to change to
	 * @return Return object which holds the result of operation
	 */
	@Override
	public Return update(Object data) {
		SQLiteDatabase db = getDatabase();
		// The status is set explicitly on every failure branch. A successful update keeps the
		// initial status true.
		Return returnVal = new Return(true, "");

		try {
			NewsXmlData newsData = (NewsXmlData) data;

			if(!isExisting(newsData.getNewsId())){
				String logmsg = "data does not exist for id "+newsData.getNewsId();

				returnVal.setData("data does not exist for id "+newsData.getNewsId());
				returnVal.setStatus(false);
			} else {
				ContentValues values = new ContentValues();
				// _id is left out on purpose so the key stays unchanged. Every update also forces
				// isRead back to 1, marking the item read.
				values.put(columns[1], newsData.getNewsContent());
				values.put(columns[2], newsData.getNewsCreated());
				values.put(columns[3], newsData.getNewsModified());
				values.put(columns[4], newsData.getNewsExpiry());
				values.put(columns[5], newsData.getNewsTitle());
				values.put(columns[6], newsData.getNewsSubtitle());
				values.put(columns[7], newsData.getNewsName());
				values.put(columns[8], newsData.getNewsUserRole());
				values.put(columns[9], newsData.getNewsEventId());
				values.put(columns[10], newsData.getNewsCalendarId());
				values.put(columns[11], newsData.getNewsUserId());
				values.put(columns[12], newsData.getNewsRssFeedId());
				values.put(columns[13], newsData.getNewsPromptSetting());
				values.put(columns[14], newsData.getNewsUrl());		
				values.put(columns[15], newsData.getNewsImageFile());
				values.put(columns[16], newsData.getNewsOfferId());
				values.put(columns[17], 1);
				values.put(columns[18], 1);

				// The id is bound as a string argument rather than concatenated into the where
				// clause.
				int val = db.update(tablename, values, "_id=?" , new String[] {String.valueOf(newsData.getNewsId())});

				// A count of 0 means no row matched the id, even though isExisting passed just
				// before.
				if (val == 0) {		
					String logmsg = "No rows affected for update of id "+newsData.getNewsId();

					returnVal.setData("No rows affected for update of id "+newsData.getNewsId());
					returnVal.setStatus(false);
				}//EoF if			
			}//EoF if
		} catch (Exception e) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(out));
			String stackTraceString = new String(out.toByteArray());

			returnVal.setData(e.getMessage());
			returnVal.setStatus(false);
		}//EoF try/catch

		return returnVal;
	}//EoF update method
	
	/**
	 * Gets the read status for a specific news item.
	 * @param newsId The ID for the news item we are inspecting
	 * @return Return object which holds the result of operation
	 */
	public Return getReadStatus(int newsId) {
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		// Starts as success with null data; an exception caught below sets status false.
		Return returnVal = new Return(true, null);

		try {
			cursor = db.query(tablename,	columns, "_id=?", new String[]{String.valueOf(newsId)}, null, null, null);

			if(cursor != null ) {
				if(cursor.moveToFirst()) {

					// isRead is returned as text, so callers see "1" for read and "0" for unread
					// rather than a boolean.
					String readstatus = cursor.getString(cursor.getColumnIndex("isRead"));

					returnVal.setData(readstatus);

				} else {
					returnVal.setData("No data retrieved");
					returnVal.setStatus(false);
				}//EoF if
			} else {
				returnVal.setData(tablename + " query returned null");
				returnVal.setStatus(false);
			}//EoF if
		} catch (Exception e){
			// failures are reported as a failed result
			returnVal.setData(e.getMessage());
			returnVal.setStatus(false);
		} finally {
			if(cursor != null) cursor.close();
		}//EoF try/catch/finally

		return returnVal;
	}
	
	/**
	 * Change the current read status to another.
	 * @param data The news item to change
	 * @param readstatus The value to set true or false
	 * @return Return object which holds the result of operation
	 */
	public Return setReadStatus(Object data,boolean readstatus) {
		SQLiteDatabase db = getDatabase();
		Return returnVal = new Return();

		try {
			NewsXmlData newsData = (NewsXmlData) data;

			if(!isExisting(newsData.getNewsId())){
				String logmsg = "data does not exist for id "+newsData.getNewsId();

				returnVal.setData("data does not exist for id "+newsData.getNewsId());
				returnVal.setStatus(false);
			} else {
				ContentValues values = new ContentValues();
				
				// The boolean maps to 1 for read and 0 for unread, matching the values written by
				// create and create_unread.
				if(readstatus==true){
					values.put(columns[17], 1);
				} else {
					values.put(columns[17], 0);
				}

				int numRowsAffected= db.update(tablename, values, "_id=?" , new String[] {String.valueOf(newsData.getNewsId())});
				
				String countmsg = "numRowsAffected = "+numRowsAffected;

				if (numRowsAffected == -1) {		
					String logmsg = "No rows affected for update of id "+newsData.getNewsId();

					returnVal.setData("No rows affected for update of id "+newsData.getNewsId());
					returnVal.setStatus(false);
				}//EoF if			
			}//EoF if
		} catch (Exception e) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(out));
			String stackTraceString = new String(out.toByteArray());

			returnVal.setData(e.getMessage());
			returnVal.setStatus(false);
		}//EoF try/catch

		return returnVal;
	}//EoF setReadStatus method
	
	/**
	 * Gets all rows from table, newest modified first. This method adds
	 * the data into a list during its execution. It is best to
	 * use this method only if the content of the table is smaller
	 * or the creating and maintaining of the list does not have 
	 * much impact on the execution of the application such as all
	 * data is available immediately on the UI.
	 * @return Return an object from which the result is obtained
	 */
	@Override
	public Return getAll() {
		SQLiteDatabase db = getDatabase();
		List<NewsXmlData> dataList = new ArrayList<NewsXmlData>();
		Return returnVal;
		Cursor cursor = null;

		try {
			// Rows are sorted by the stored newsModified value in descending order, so the newest
			// modified item comes first.
			cursor = db.query(tablename, columns, null, null, null, null, "newsModified DESC");

			if(cursor != null) {
				if(cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						final NewsXmlData data = (NewsXmlData) cursorToData(cursor);
						if (data != null)
						{
							// Rows with a null title, or a title exactly equal to "Facebook
							// Syndication Error", are skipped. The list can therefore be empty
							// with status true even when the table has rows.
							if (data.getNewsTitle() != null && !data.getNewsTitle().equals("Facebook Syndication Error")) //if the object is valid
								dataList.add(data);
						}
						cursor.moveToNext();
					}//EoF while
					returnVal = new Return(true, dataList);
				} else returnVal = new Return(false, tablename + " table empty");
			} else {
				returnVal = new Return(false, tablename + " query returned null");
			}//EoF if	
		} catch (Exception e){
			// On an exception this returns null rather than a failed Return, so callers must
			// null-check.
			returnVal = null;
		} finally {
			if(cursor != null) cursor.close();
		}//EoF try/catch/finally

		return returnVal;
	}//EoF getAll method
	
	/**
	 * Convert the cursor into an object representation of the row.
	 * This is used primarily internally so that we can transform 
	 * the cursor into an object containing all values and put this
	 * object into a list which will be passed outside the class
	 * as part of the Return
	 * @param cursor The cursor containing the current row
	 */
	@Override
	public Object cursorToData(Cursor cursor) {
		NewsXmlData newsData = new NewsXmlData();
		
		// Values are read by position, which relies on the query passing newsColumns in declared
		// order. isRead and isUpdated (positions 17 and 18) are not copied into the object.
		newsData.setNewsId(cursor.getInt(0));
		newsData.setNewsContent(cursor.getString(1));
		newsData.setNewsCreated(cursor.getString(2));
		newsData.setNewsModified(cursor.getString(3));
		newsData.setNewsExpiry(cursor.getString(4));
		newsData.setNewsTitle(cursor.getString(5));
		newsData.setNewsSubtitle(cursor.getString(6));
		newsData.setNewsName(cursor.getString(7));
		newsData.setNewsUserRole(cursor.getString(8));
		newsData.setNewsEventId(cursor.getInt(9));
		newsData.setNewsCalendarId(cursor.getInt(10));
		newsData.setNewsUserId(cursor.getInt(11));
		newsData.setNewsRssFeedId(cursor.getInt(12));
		newsData.setNewsPromptSetting(cursor.getInt(13));
		newsData.setNewsUrl(cursor.getString(14));
		newsData.setNewsImageFile(cursor.getString(15));
		newsData.setNewsOfferId(cursor.getInt(16));

		return newsData;
	}//EoF cursorToData method
	
	/**
	 * Not supported for news; always returns null.
	 * @param id The table row id to locate
	 * @return null
	 */
	@Override
	public Return getData(int id) {return null;}
	
	/**
	 * Gets the first row matching the selection.
	 * @param selection The where clause of the query
	 * @return Return object which holds the result of operation
	 */
	public Return getData(String selection) {
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		Return returnVal = new Return(true, null);

		try {
			// The selection is used as a raw where clause with no bound arguments. Only the first
			// matching row is returned, and without an order by, which row comes first is up to
			// SQLite.
			cursor = db.query(tablename,	columns, selection,  null, null, null, null);

			if(cursor != null ) {
				if(cursor.moveToFirst()) {

					returnVal.setData((NewsXmlData) cursorToData(cursor));

				} else {
					returnVal.setData("No data retrieved");
					returnVal.setStatus(false);
				}//EoF if
			} else {
				String logmsg = tablename + " query returned null";

				returnVal.setData(tablename + " query returned null");
				returnVal.setStatus(false);
			}//EoF if
		} catch (Exception e){
			returnVal.setData("Error here in asking for getdata in newsdb ");
			returnVal.setStatus(false);
		} finally {
			if(cursor != null) cursor.close();
		}//EoF try/catch/finally

		return returnVal;
	}//EoF getData method
	
	/**
	 * Checks if the given offer ID is a discount item
	 * @param id The id of the offer
	 * @return true if a news item refers to the offer
	 */
	public boolean isADiscount(int id) {
		// The status starts as true. An exception sets it to false.
		Return returnVal = new Return(true, null);
		SQLiteDatabase db = getDatabase();
		List<NewsXmlData> dataList = new ArrayList<NewsXmlData>();
		Cursor cursor = null;

		try {
			// Every row is scanned until a match is found. The query's sort order only decides
			// which match is hit first.
			cursor = db.query(tablename,	columns, null, null, null, null, "newsModified DESC");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						final NewsXmlData data = (NewsXmlData) cursorToData(cursor);
						if (data != null)
						{
							// On a match the loop stops with status true. Each non-matching row
							// sets false, so a full scan with no match ends false.
							if (data.getNewsOfferId() == id)
							{
								returnVal.setData("This news is also a discount");
								returnVal.setStatus(true);
								break;
							}
							else
							{
								returnVal.setData("This news is NOT a discount");
								returnVal.setStatus(false);
							}
						}
						cursor.moveToNext();
					}//EoF while
				} else returnVal = new Return(false, tablename + " table empty");
			} else {
				String logmsg = tablename + " query for isADiscount returned null";
				returnVal = new Return(false, tablename + " query for isADiscount returned null");
			}//EoF if	
		} catch (Exception e){
			// failures report the offer as not a discount
			returnVal.setStatus(false);
		} finally {
			if(cursor != null) cursor.close();
		}//EoF try/catch/finally

		return returnVal.getStatus();
	}//EoF isADiscount method

}
