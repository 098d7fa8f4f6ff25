/*
 * Stores and reads rows of the pokitpal_url_map table, where each row holds a category, key and
 * value, and converts them to and from UrlMapXmlData objects. Each method gets the database from
 * the inherited getDatabase, runs one query or write, and reports the outcome in a Return. Its
 * status is false on any failure, and its data carries either the result or an error message.
 * Every read builds its objects through cursorToData, which depends on the column order kept in
 * urlMapColumns.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.UrlMapXmlData;

import java.util.ArrayList;
import java.util.List;

public class UrlMapDb extends PokitpalDataAccessObject
{

	/**
	 * The order matters: cursorToData reads by index 0 to 3, and create and update write through
	 * columns[1] to columns[3].
	 */
	private final String[] urlMapColumns =
	{ "_id", "category", "key", "value" };

	/**
	 * Sets the inherited dbHelper, tablename and columns fields that every other method here
	 * relies on.
	 */
	public UrlMapDb(Context ctx)
	{
		dbHelper = PokitpalDBHelper.getInstance(ctx);
		tablename = "pokitpal_url_map";
		columns = urlMapColumns;
	}

	@Override
	public Return create(Object data)
	{
		Return ret = new Return(true, "");

		SQLiteDatabase db = this.getDatabase();
		try
		{
			// If data is not a UrlMapXmlData, the cast throws, and the catch below turns it into a
			// failed Return carrying the exception message.
			UrlMapXmlData urlMapDataDbData = (UrlMapXmlData) data;

			ContentValues values = new ContentValues();
			values.put(columns[1], urlMapDataDbData.getCategory());
			values.put(columns[2], urlMapDataDbData.getKey());
			values.put(columns[3], urlMapDataDbData.getValue());

			// SQLiteDatabase.insert returns -1 on error; _id is not supplied here.
			if (db.insert(tablename, null, values) == -1)
			{
				ret.setData("An error occurred while trying to create data");
				ret.setStatus(false);
			}
		}
		catch (Exception e)
		{
			ret.setData(e.getMessage());
			ret.setStatus(false);
		}
		return ret;
	}

	@Override
	public Return update(Object data)
	{
		Return ret = new Return(true, "");

		SQLiteDatabase db = this.getDatabase();
		// The cast sits outside the try, so a wrong argument type reaches the caller as an
		// exception rather than a failed Return.
		UrlMapXmlData urlMapDataDbData = (UrlMapXmlData) data;
		Cursor cursor = null;
		try
		{

			// Rows are matched by key alone. A key with no row gives "No data retrieved" and
			// nothing is written or inserted.
			cursor = db.query(tablename, columns, "key=?", new String[]
			{ urlMapDataDbData.getKey() }, null, null, null);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					this.cursorToData(cursor);
					ContentValues values = new ContentValues();
					values.put(this.columns[1], urlMapDataDbData.getCategory());
					values.put(this.columns[2], urlMapDataDbData.getKey());
					values.put(this.columns[3], urlMapDataDbData.getValue());
					// Every row with this key is rewritten, including its category.
					long rowsAffected = db.update(tablename, values, "key=?", new String[]
					{ urlMapDataDbData.getKey() });

					if (rowsAffected == -1)
					{
						ret.setData("No rows affected for update of " + urlMapDataDbData.getKey());
						ret.setStatus(false);
					}
				}
				else
				{
					ret.setData("No data retrieved");
					ret.setStatus(false);
				}
			}
			else
			{
				ret.setData(tablename + " query returned null");
				ret.setStatus(false);
			}
		}
		catch (Exception e)
		{
			// errors are reported as a failed result
			ret.setData(e.getMessage());
			ret.setStatus(false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return ret;
	}

	@Override
	public Return getData(int id)
	{
		// On success data holds a UrlMapXmlData; on failure it holds a message string, so callers
		// must check the status before casting.
		Return ret = new Return(true, null);

		SQLiteDatabase db = this.getDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.query(tablename, columns, "_id=?", new String[]
			{ String.valueOf(id) }, null, null, null);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					ret.setData((UrlMapXmlData) this.cursorToData(cursor));
				}
				else
				{
					ret.setData("No data retrieved");
					ret.setStatus(false);
				}
			}
			else
			{
				ret.setData(tablename + " query returned null");
				ret.setStatus(false);
			}
		}
		catch (Exception e)
		{
			// errors are reported as a failed result
			ret.setData(e.getMessage());
			ret.setStatus(false);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Returns all rows whose category matches exactly. For example, if no row has category "x",
	 * the status is false with the "table empty" message, even when other rows exist.
	 */
	public Return getDataByCategory(String category)
	{
		Cursor cursor = null;
		Return ret = null;
		List<UrlMapXmlData> urlList;
		SQLiteDatabase db = this.getDatabase();
		urlList = new ArrayList<UrlMapXmlData>();

		try
		{
			cursor = db.query(tablename, columns, "category=?", new String[]
			{ category }, null, null, null);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					// Walks the cursor from the first row until it is past the last, adding one
					// object per row.
					while (!cursor.isAfterLast())
					{
						urlList.add((UrlMapXmlData) this.cursorToData(cursor));
						cursor.moveToNext();
					}
					// An empty list is never returned; having no rows takes the else branch.
					ret = new Return(true, urlList);
				}
				else
				{
					ret = new Return(false, this.tablename + " table empty");
				}
			}
			else
			{
				ret = new Return(false, this.tablename + " query returned null");
			}
		}
		catch (Exception e)
		{
			ret = new Return(false, e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return ret;

	}

	/**
	 * Same as getDataByCategory but without a filter, so an empty table gives a failed Return.
	 */
	@Override
	public Return getAll()
	{
		Cursor cursor = null;
		Return ret = null;
		List<UrlMapXmlData> urlList;
		SQLiteDatabase db = this.getDatabase();
		urlList = new ArrayList<UrlMapXmlData>();

		try
		{
			cursor = db.query(tablename, columns, null, null, null, null, null);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					while (!cursor.isAfterLast())
					{
						urlList.add((UrlMapXmlData) this.cursorToData(cursor));
						cursor.moveToNext();
					}
					ret = new Return(true, urlList);
				}
				else
				{
					ret = new Return(false, this.tablename + " table empty");
				}
			}
			else
			{
				ret = new Return(false, this.tablename + " query returned null");
			}
		}
		catch (Exception e)
		{
			ret = new Return(false, e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return ret;
	}

	@Override
	public Object cursorToData(Cursor cursor)
	{
		// Reads by position, so the cursor must have been queried with columns in urlMapColumns
		// order.
		UrlMapXmlData urlMapData = new UrlMapXmlData();
		urlMapData.setId(cursor.getInt(0));
		urlMapData.setCategory(cursor.getString(1));
		urlMapData.setKey(cursor.getString(2));
		urlMapData.setValue(cursor.getString(3));
		return urlMapData;
	}
}
