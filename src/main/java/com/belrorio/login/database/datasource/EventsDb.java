/*
 * Stores calendar events in the SQLite table pokitpal_events and reads them back, mapping each
 * EventXmlData object to one row. create inserts a row, or hands off to update when the id is
 * already present; update rewrites every column except _id. Date-time strings in "yyyy-MM-dd
 * HH:mm:ss" form are saved as epoch milliseconds, which lets getDataByDate compare them as
 * numbers, and cursorToData formats them back into text. Results come back in a Return holding a
 * status and either the data or a message, except that getAll yields null when an exception is
 * thrown.
 */
package com.belrorio.login.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.EventXmlData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class EventsDb extends PokitpalDataAccessObject {

	/**
	 * The order of these names is relied on by position: create and update write through
	 * columns[i], and cursorToData reads cursor.getX(i) with the same indexes. Index 17 is the
	 * reminder time and index 18 is the isUpdated flag, so inserting or moving a name shifts every
	 * later index.
	 */
	private final String[] eventsColumns = {"_id", "eventLocation", "eventStartDateTime",
			"eventEndDateTime", "eventRecurringEndDate", "eventDescription", "eventRecurringType", "eventRecurringFrequency",
			"eventName", "eventHasReminder", "eventContent", "eventLatitude", "eventLongitude", "eventCalendarId",
			"eventColorR", "eventColorG", "eventColorB", "eventReminderDateTime", "isUpdated"};

	/**
	 * Sets the inherited helper, table name and column list that the other methods use through
	 * getDatabase, tablename and columns.
	 */
	public EventsDb (Context context) {
		dbHelper = PokitpalDBHelper.getInstance(context);
		tablename = "pokitpal_events";
		columns = eventsColumns;
	}

	@Override
	public Return create (Object o) {
		Return returnObject = new Return(true, "");
		SQLiteDatabase db = getDatabase();
		// Parses with the device's default time zone, so the stored milliseconds depend on the
		// zone the device is in when the event is saved.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			EventXmlData eventData = (EventXmlData)o;

			if (!isExisting(eventData.getEventId())) {
				ContentValues contentValues = new ContentValues();
				// The primary key is taken from the event itself rather than generated, so the
				// caller's id becomes the row id.
				contentValues.put(columns[0], eventData.getEventId());
				contentValues.put(columns[1], eventData.getEventLocation());
				try {
					// Start, end and reminder share one try block, as in update. If start fails to
					// parse, the rest is not attempted. If only end fails, start is still stored.
					Date date = simpleDateFormat.parse(eventData.getEventStartDateTime());
					contentValues.put(columns[2], date.getTime());
					date = simpleDateFormat.parse(eventData.getEventEndDateTime());
					contentValues.put(columns[3], date.getTime());
					date = simpleDateFormat.parse(eventData.getEventReminderDateTime());
					contentValues.put(columns[17], date.getTime());
				} catch (Exception e) {
					// dates that cannot be parsed are left unset
				}
				contentValues.put(columns[4], eventData.getEventRecurringEndDate());
				contentValues.put(columns[5], eventData.getEventDescription());
				contentValues.put(columns[6], eventData.getEventRecurringType());
				contentValues.put(columns[7], eventData.getEventRecurringFrequency());
				contentValues.put(columns[8], eventData.getEventName());
				contentValues.put(columns[9], eventData.getEventHasReminder());
				contentValues.put(columns[10], eventData.getEventContent());
				contentValues.put(columns[11], eventData.getEventLatitude());
				contentValues.put(columns[12], eventData.getEventLongitude());
				contentValues.put(columns[13], eventData.getEventCalendarId());
				contentValues.put(columns[14], eventData.getEventColorR());
				contentValues.put(columns[15], eventData.getEventColorG());
				contentValues.put(columns[16], eventData.getEventColorB());
				// isUpdated is set to 1 on every insert and on every update.
				contentValues.put(columns[18], 1);
				long result = db.insert(tablename, null, contentValues);
				// SQLiteDatabase.insert returns -1 when the row cannot be inserted.
				if (result == -1) {
					returnObject.setData("An error occurred while trying to create data");
					returnObject.setStatus(false);
				}
			} else {
				// The Return produced by update is not passed back, so in this branch the caller
				// receives the initial status true and an empty string.
				update(o);
			}
		} catch (Exception e) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			String message = new String(baos.toByteArray());
			returnObject.setData(e.getMessage());
			returnObject.setStatus(false);
		}

		return returnObject;
	}

	@Override
	public Return update (Object o) {
		Return returnObject = new Return();
		SQLiteDatabase db = getDatabase();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			EventXmlData eventData = (EventXmlData)o;

			// A missing id is reported as a failure, and no row is inserted.
			if (!isExisting(eventData.getEventId())) {
				returnObject.setData("data does not exist for id " + eventData.getEventId());
				returnObject.setStatus(false);
			} else {
				ContentValues contentValues = new ContentValues();
				// _id is left out of the values, so the row keeps its key and is matched through
				// the bound "_id=?" argument below.
				contentValues.put(columns[1], eventData.getEventLocation());
				try {
					Date date = simpleDateFormat.parse(eventData.getEventStartDateTime());
					contentValues.put(columns[2], date.getTime());
					date = simpleDateFormat.parse(eventData.getEventEndDateTime());
					contentValues.put(columns[3], date.getTime());
					date = simpleDateFormat.parse(eventData.getEventReminderDateTime());
					contentValues.put(columns[17], date.getTime());
				} catch (Exception e) {
					// dates that cannot be parsed are left unchanged
				}
				contentValues.put(columns[4], eventData.getEventRecurringEndDate());
				contentValues.put(columns[5], eventData.getEventDescription());
				contentValues.put(columns[6], eventData.getEventRecurringType());
				contentValues.put(columns[7], eventData.getEventRecurringFrequency());
				contentValues.put(columns[8], eventData.getEventName());
				contentValues.put(columns[9], eventData.getEventHasReminder());
				contentValues.put(columns[10], eventData.getEventContent());
				contentValues.put(columns[11], eventData.getEventLatitude());
				contentValues.put(columns[12], eventData.getEventLongitude());
				contentValues.put(columns[13], eventData.getEventCalendarId());
				contentValues.put(columns[14], eventData.getEventColorR());
				contentValues.put(columns[15], eventData.getEventColorG());
				contentValues.put(columns[16], eventData.getEventColorB());
				contentValues.put(columns[18], 1);
				int result = db.update(tablename, contentValues, "_id=?", new String[]{String.valueOf(eventData.getEventId())});
				// update returns the number of rows changed, so 0 means no row matched the id.
				if (result == 0) {
					returnObject.setData("No rows affected for update of id " + eventData.getEventId());
					returnObject.setStatus(false);
				}
			}
		} catch (Exception e) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			String message = new String(baos.toByteArray());
			returnObject.setData(e.getMessage());
			returnObject.setStatus(false);
		}

		return returnObject;
	}

	@Override
	public Return getData (int id) {
		Return returnObject = new Return(true, null);
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query(tablename, columns, "_id=?",
					new String[] {String.valueOf(id)}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					EventXmlData eventData = (EventXmlData)cursorToData(cursor);
					returnObject.setData(eventData);
				} else {
					returnObject.setData("No data retrieved");
					returnObject.setStatus(false);
				}
			} else {
				returnObject.setData(tablename + " query returned null");
				returnObject.setStatus(false);
			}
		} catch (Exception e) {
			returnObject.setData(e.getMessage());
			returnObject.setStatus(false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return returnObject;
	}

	/**
	 * Builds an OR chain from a comma-separated list. For example, "3, 7" becomes
	 * "eventCalendarId=3 OR eventCalendarId=7". An empty string, or one made only of commas, gives
	 * "". A token that is not a number throws NumberFormatException, which the outer catch of
	 * getDataByDate turns into status false.
	 */
	private String createCalIdsWhereClause (String calIds) {
		StringTokenizer strToken = new StringTokenizer(calIds, ",");
		String whereCal = "";
		while (strToken.hasMoreTokens()) {
			// ids are parsed as numbers so no SQL can be injected through them
			long calId = Long.parseLong(strToken.nextToken().trim());
			if (whereCal.length() == 0) {
				whereCal = "eventCalendarId=" + calId;
			} else {
				whereCal = String.format("%s OR %s", whereCal, "eventCalendarId=" + calId);
			}
		}
		return whereCal;
	}

	/**
	 * Returns the events whose time span overlaps the range from startDate to endDate, sorted by
	 * start time. An event overlaps when it ends at or after the range start and starts at or
	 * before the range end. For a 10:00–12:00 range, an event from 11:30 to 13:00 matches, but one
	 * from 08:00 to 09:00 does not. A null eventCalendarIds applies no calendar filter.
	 */
	public Return getDataByDate (String startDate, String endDate, String eventCalendarIds) {
		Return returnObject = new Return();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		List<Object> events = new ArrayList<Object>();
		try {
			String startDateTime = startDate;
			String endDateTime = endDate;

			Date d1 = simpleDateFormat.parse(startDateTime);
			Date d2 = simpleDateFormat.parse(endDateTime);

			// Locale.US keeps the %d output in ASCII digits, which SQLite can read as numbers.
			String whereClause = String.format(Locale.US, "(%d<=eventEndDateTime) AND (%d>=eventStartDateTime)", d1.getTime(), d2.getTime());
			if (eventCalendarIds != null) {
				String whereCal = createCalIdsWhereClause(eventCalendarIds);
				// An id string with no ids selects no calendars, so no rows match.
				if (whereCal.length() == 0) {
					// SQLite treats the literal 0 as false.
					whereCal = "0";
				}
				// The parentheses are needed because AND binds tighter than OR. Without them the
				// date condition would apply only to the first calendar term.
				whereClause = String.format("%s AND (%s)", whereClause, whereCal);
			}
			try {
				cursor = db.query(tablename, columns, whereClause, null, null, null, "eventStartDateTime ASC");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							EventXmlData eventData = (EventXmlData)cursorToData(cursor);
							events.add(eventData);
							cursor.moveToNext();
						}
						// On success the placeholder Return is replaced by one holding the list of
						// events.
						returnObject = new Return(true, events);
					} else {
						returnObject.setData("No data retrieved");
						returnObject.setStatus(false);
					}
				} else {
					returnObject.setData(tablename + " query returned null");
					returnObject.setStatus(false);
				}
			} catch (Exception e) {
				// a failed query is reported as status false with its message
				returnObject = new Return();
				returnObject.setData(e.getMessage());
				returnObject.setStatus(false);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			String message = new String(baos.toByteArray());
			returnObject.setData(e.getMessage());
			returnObject.setStatus(false);
		}

		return returnObject;
	}

	@Override
	public Return getAll () {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		List<Object> events = new ArrayList<Object>();
		Return result;

		try {
			cursor = db.query(tablename, columns, null, null, null, null, null);
			if (cursor != null) {
				if(cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						EventXmlData eventData = (EventXmlData)cursorToData(cursor);
						events.add(eventData);
						cursor.moveToNext();
					}
					result = new Return(true, events);
				} else {
					result = new Return(false, "Events table empty");
				}
			} else {
				String message = tablename + " query returned null";
				result = new Return(false, message);
			}
		} catch (Exception e) {
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public Object cursorToData (Cursor cursor) {
		Calendar cal = Calendar.getInstance();

		EventXmlData eventData = new EventXmlData();
		eventData.setEventId(cursor.getInt(0));
		eventData.setEventLocation(cursor.getString(1));
		if (cursor.getLong(2) > 0) {
			cal.setTimeInMillis(cursor.getLong(2));
			// Calendar.MONTH counts from zero, so 1 is added to it. %02d pads the day, hour,
			// minute and second to two digits, while a four-digit year prints unchanged.
			eventData.setEventStartDateTime(String.format("%02d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
		}
		if (cursor.getLong(3) > 0){
			cal.setTimeInMillis(cursor.getLong(3));
			eventData.setEventEndDateTime(String.format("%02d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
		}
		if (cursor.getLong(17) > 0) {
			cal.setTimeInMillis(cursor.getLong(17));
			eventData.setEventReminderDateTime(String.format("%02d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
		}
		eventData.setEventRecurringEndDate(cursor.getString(4));
		eventData.setEventDescription(cursor.getString(5));
		eventData.setEventRecurringType(cursor.getString(6));
		eventData.setEventRecurringFrequency(cursor.getString(7));
		eventData.setEventName(cursor.getString(8));
		// The reminder flag is stored as an integer and returned as its decimal string; for
		// example, 1 becomes "1".
		eventData.setEventHasReminder(String.valueOf(cursor.getInt(9)));
		eventData.setEventContent(cursor.getString(10));
		eventData.setEventLatitude(cursor.getFloat(11));
		eventData.setEventLongitude(cursor.getFloat(12));
		eventData.setEventCalendarId(cursor.getInt(13));
		eventData.setEventColorR(cursor.getInt(14));
		eventData.setEventColorG(cursor.getInt(15));
		eventData.setEventColorB(cursor.getInt(16));

		return eventData;
	}
}
