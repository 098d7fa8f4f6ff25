/*
 * Plain holder for one event's fields as read from the XML, with a getter and setter per field and
 * no checks or conversions of its own. GetEventXmlDataHandler creates one at startDocument and
 * fills it field by field as elements arrive, so a field whose element is absent keeps its
 * default. A fault reply fills faultCode and faultString instead, which callers can compare
 * against their empty default.
 */
package com.belrorio.login.xml;

/**
 * Event object.  Models fields within the Event.
 */
public class EventXmlData {
	private int eventId;
	private String eventName;
	private String eventContent;
	private String eventStartDateTime;
	private String eventEndDateTime;
	private String eventRecurringEndDate;
	/**
	 * Kept as the raw text of has_reminder; nothing here turns it into a boolean.
	 */
	private String eventHasReminder;
	private String eventReminderDateTime;
	private String eventRecurringFrequency;
	private String eventRecurringType;
	private String eventDescription;
	private String eventLocation;
	/**
	 * Zero until calendar_id is read, since int fields default to 0; the same holds for the id and
	 * colour fields.
	 */
	private int eventCalendarId;
	/**
	 * One channel each for red, green and blue, stored as the parsed ints with no range check.
	 */
	private int eventColorR;
	private int eventColorG;
	private int eventColorB;
	/**
	 * Declared as double, but the handler parses latitude and longitude with Float.parseFloat, so
	 * only float precision, about seven significant digits, reaches these fields.
	 */
	private double eventLatitude;
	private double eventLongitude;
	/**
	 * These start as empty strings, while the other String fields stay null until their setter
	 * runs; a result with no fault therefore reports "" here rather than null.
	 */
	private String faultCode = "";
	private String faultString = ""; 
	
	public String getFaultCode() {
        return faultCode;
    }
	
	public String getFaultString() {
        return faultString;
    }
	
    public String getEventLocation() {
		return eventLocation;
	}

	public String getEventStartDateTime() {
		return eventStartDateTime;
	}

	public String getEventEndDateTime() {
		return eventEndDateTime;
	}

	public String getEventRecurringEndDate() {
		return eventRecurringEndDate;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public String getEventRecurringType() {
		return eventRecurringType;
	}

	public String getEventRecurringFrequency() {
		return eventRecurringFrequency;
	}

	public String getEventName() {
		return eventName;
	}

	public String getEventHasReminder() {
		return eventHasReminder;
	}

	public String getEventContent() {
		return eventContent;
	}

	public double getEventLatitude() {
		return eventLatitude;
	}

	public double getEventLongitude() {
		return eventLongitude;
	}

	public int getEventId() {
		return eventId;
	}

	public int getEventCalendarId() {
		return eventCalendarId;
	}

	public int getEventColorR() {
		return eventColorR;
	}

	public int getEventColorG() {
		return eventColorG;
	}

	public int getEventColorB() {
		return eventColorB;
	}
	
	public void setFaultCode(String value) {
		faultCode = value;
	}
	
	public void setFaultString(String value) {
		faultString = value;
	}

	public void setEventLocation(String value) {
		eventLocation = value;
	}

	public void setEventStartDateTime(String value) {
		eventStartDateTime = value;
	}

	public void setEventEndDateTime(String value) {
		eventEndDateTime = value;
	}

	public void setEventRecurringEndDate(String value) {
		eventRecurringEndDate = value;
	}

	public void setEventDescription(String value) {
		eventDescription = value;
	}

	public void setEventRecurringType(String value) {
		eventRecurringType = value;
	}

	public void setEventRecurringFrequency(String value) {
		eventRecurringFrequency = value;
	}

	public void setEventName(String value) {
		eventName = value;
	}

	public void setEventHasReminder(String value) {
		eventHasReminder = value;
	}

	public void setEventContent(String value) {
		eventContent = value;
	}

	public void setEventLatitude(double value) {
		eventLatitude = value;
	}

	public void setEventLongitude(double value) {
		eventLongitude = value;
	}

	public void setEventId(int value) {
		eventId = value;
	}

	public void setEventCalendarId(int value) {
		eventCalendarId = value;
	}

	public void setEventColorR(int value) {
		eventColorR = value;
	}

	public void setEventColorG(int value) {
		eventColorG = value;
	}

	public void setEventColorB(int value) {
		eventColorB = value;
	}
	
	public String getEventReminderDateTime()
	{
		return eventReminderDateTime;
	}
	public void setEventReminderDateTime(String value)
	{
		eventReminderDateTime = value;
	}
}
