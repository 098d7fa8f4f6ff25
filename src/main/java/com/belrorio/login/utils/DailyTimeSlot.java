/*
 * Holds one fixed clock slot of a day: an integer ID, a start hour and minute, the events placed
 * in it, and a flag marking overlap from other slots. The time helpers split "date time" strings
 * on the space and colons. They pass the hour:minute text through formatToSimpleTime, which turns
 * 24-hour text into 12-hour text with an AM/PM marker.
 */
package com.belrorio.login.utils;

import com.belrorio.login.xml.EventXmlData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyTimeSlot {
	private int Id;
	private boolean inConflictWithOtherSlots;
	private List<EventXmlData> events;
	private int startHour;
	private int startMinute;

	public DailyTimeSlot(int Id) {
		this.Id = Id;
		this.events = new ArrayList<EventXmlData>();

		startHour = -1;
		startMinute = -1;
		inConflictWithOtherSlots = false;
	}

	public int getId() {
		return (Id);
	}

	public List<EventXmlData> getEvents() {
		return (events);
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getStartHour() {
		return (startHour);
	}

	public int getStartMinute() {
		return (startMinute);
	}

	/**
	 * Pads each part to two digits, so hour 9 and minute 5 give "09:05", or "09:05 AM" in simple
	 * format.
	 */
	public String getStartTimeString(boolean isSimpleFormat) {
		String startTimeString;
		String hrStr = Integer.toString(startHour);
		String minStr = Integer.toString(startMinute);

		startTimeString = ((startHour < 10) ? ("0" + hrStr) : hrStr) +
				":" +
				((startMinute < 10) ? ("0" + minStr) : minStr);

		return (isSimpleFormat ? formatToSimpleTime(startTimeString) : startTimeString);
	}

	public void addEvent(EventXmlData event) {
		events.add(event);
	}

	public String getTimeString(String datetime) {
		return (formatToSimpleTime(datetime.split(" ")[1].split(":")[0] + ":"
				+ datetime.split(" ")[1].split(":")[1]));
	}

	/**
	 * The minutes are added without carrying into the hour, so "d 09:50:00" plus 20 builds
	 * "09:70". SimpleDateFormat parsing is lenient by default and rolls this to 10:10, returning
	 * "10:10 AM".
	 */
	public String getIncrementedTimeString(String datetime, int moreMinutes) {
		return (formatToSimpleTime(datetime.split(" ")[1].split(":")[0] + ":"
				+ String.valueOf(Integer.parseInt(datetime.split(" ")[1].split(":")[1]) + moreMinutes)));
	}

	public void setToConflictWithOtherSlots() {
		this.inConflictWithOtherSlots = true;
	}

	public void resetToConflictWithOtherSlots() {
		this.inConflictWithOtherSlots = false;
	}

	public boolean isInConflictWithOtherSlots() {
		return (this.inConflictWithOtherSlots);
	}

	/**
	 * Parses "HH:mm" text and reformats it as 12-hour text, so "14:05" becomes "02:05 PM"; the
	 * AM/PM marker follows the default locale.
	 */
	private String formatToSimpleTime(String simpleTime) {
		String timeStr = "";
		SimpleDateFormat _24HourFormat = new SimpleDateFormat("HH:mm");

		try {
			Date _24HourDt = _24HourFormat.parse(simpleTime);
			timeStr = new SimpleDateFormat("hh:mm a").format(_24HourDt);
		} catch(Exception ex) {
			// an unparsable time gives an empty string
		}

		return(timeStr);
	}

	public void clear() {
		events.clear();
	}

	/**
	 * Returns the event added last, or null when the slot has none. It compares no durations, so
	 * the result depends only on the order in which addEvent was called.
	 */
	public EventXmlData getEventWithLongestDuration() {
		EventXmlData event = null;
		List<EventXmlData> events = getEvents();
		int eventsCount = events.size();

		if(eventsCount > 0) {
			event = events.get(eventsCount - 1);
		}

		return(event);
	}
}
