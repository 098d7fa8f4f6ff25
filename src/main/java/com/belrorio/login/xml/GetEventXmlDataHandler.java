/*
 * Fills a single EventXmlData from a SAX stream describing one event. startDocument creates the
 * object. startElement clears the text buffer and raises the flag for a recognised child.
 * characters appends each chunk and re-stores the buffer under the first raised flag in its check
 * order, and endElement lowers the flag. No list is built, so getData returns the object as it
 * stands after parsing, or null before startDocument; a repeated element overwrites the earlier
 * value.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Search for Event information within the XML text
 */
public class GetEventXmlDataHandler extends DefaultHandler {
	
	// Data members
	private boolean			_inFaultCode;
	private boolean			_inFaultString;
	private boolean			_inLocation;
	private boolean			_inStartDateTime;
	private boolean			_inEndDateTime;
	private boolean			_inRecurringEndDate;
	private boolean			_inDescription;
	private boolean			_inRecurringType;
	private boolean			_inRecurringFrequency;
	private boolean			_inName;
	private boolean			_inHasReminder;
	private boolean			_inContent;
	private boolean			_inLatitude;
	private boolean			_inLongitude;
	private boolean			_inId;
	private boolean			_inCalendarId;
	private boolean			_inColorR;
	private boolean			_inColorG;
	private boolean			_inColorB;
	/**
	 * The one event object; every element writes straight into it rather than into a temporary
	 * record.
	 */
	private EventXmlData		_data;
	/**
	 * Text since the last element start, cleared only in startElement. Text after an element's end
	 * is appended but stored nowhere, because no flag is raised then.
	 */
	private final StringBuilder	_text = new StringBuilder();
	
	/**
	 * Constructor
	 */
	public GetEventXmlDataHandler() {
		_inFaultCode = false;
		_inFaultString = false;
		_inLocation = false;
		_inStartDateTime = false;
		_inEndDateTime = false;
		_inRecurringEndDate = false;
		_inDescription = false;
		_inRecurringType = false;
		_inRecurringFrequency = false;
		_inName = false;
		_inHasReminder = false;
		_inContent = false;
		_inLatitude = false;
		_inLongitude = false;
		_inId = false;
		_inCalendarId = false;
		_inColorR = false;
		_inColorG = false;
		_inColorB = false;
	}
	
	/**
	 * Return the parsed event object.
	 */
	public EventXmlData getData() {
		return _data;
	}
	
	@Override
	public void startDocument() {

		// Initialize the object
		_data = new EventXmlData();
	}

	@Override
	public void endDocument()  {

	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		_text.setLength(0);
		
		// Search for the event
		if (localName.equals("faultcode"))
		{
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
		else if (localName.equals("location"))
		{
			_inLocation = true;
		}
		else if (localName.equals("start_datetime"))
		{
			_inStartDateTime = true;
		}
		else if (localName.equals("end_datetime"))
		{
			_inEndDateTime = true;
		}
		else if (localName.equals("recurring_end_date"))
		{
			_inRecurringEndDate = true;
		}
		else if (localName.equals("description"))
		{
			_inDescription = true;
		}
		else if (localName.equals("recurring_type"))
		{
			_inRecurringType = true;
		}
		else if (localName.equals("recurring_frequency"))
		{
			_inRecurringFrequency = true;
		}
		else if (localName.equals("name"))
		{
			// Matching is on localName only, so a name element at any depth writes the event name;
			// the same holds for id.
			_inName = true;
		}
		else if (localName.equals("has_reminder"))
		{
			_inHasReminder = true;
		}
		else if (localName.equals("content"))
		{
			_inContent = true;
		}
		else if (localName.equals("latitude"))
		{
			_inLatitude = true;
		}
		else if (localName.equals("longitude"))
		{
			_inLongitude = true;
		}
		else if (localName.equals("id"))
		{
			_inId = true;
		}
		else if (localName.equals("calendar_id"))
		{
			_inCalendarId = true;
		}
		else if (localName.equals("color_r"))
		{
			_inColorR = true;
		}
		else if (localName.equals("color_g"))
		{
			_inColorG = true;
		}
		else if (localName.equals("color_b"))
		{
			_inColorB = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		// Search for the event
		if (localName.equals("faultcode"))
		{
			_inFaultCode = false;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = false;
		}
		else if (localName.equals("location"))
		{
			_inLocation = false;
		}
		else if (localName.equals("start_datetime"))
		{
			_inStartDateTime = false;
		}
		else if (localName.equals("end_datetime"))
		{
			_inEndDateTime = false;
		}
		else if (localName.equals("recurring_end_date"))
		{
			_inRecurringEndDate = false;
		}
		else if (localName.equals("description"))
		{
			_inDescription = false;
		}
		else if (localName.equals("recurring_type"))
		{
			_inRecurringType = false;
		}
		else if (localName.equals("recurring_frequency"))
		{
			_inRecurringFrequency = false;
		}
		else if (localName.equals("name"))
		{
			_inName = false;
		}
		else if (localName.equals("has_reminder"))
		{
			_inHasReminder = false;
		}
		else if (localName.equals("content"))
		{
			_inContent = false;
		}
		else if (localName.equals("latitude"))
		{
			_inLatitude = false;
		}
		else if (localName.equals("longitude"))
		{
			_inLongitude = false;
		}
		else if (localName.equals("id"))
		{
			_inId = false;
		}
		else if (localName.equals("calendar_id"))
		{
			_inCalendarId = false;
		}
		else if (localName.equals("color_r"))
		{
			_inColorR = false;
		}
		else if (localName.equals("color_g"))
		{
			_inColorG = false;
		}
		else if (localName.equals("color_b"))
		{
			_inColorB = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		
		// Copy the XML to a string and replace any escape codes
		_text.append(ch, start, length);
		String myString = _text.toString();
		// No trim is done here, so stored strings keep any whitespace or line breaks around the
		// element's text.
		myString = myString.replace(Session.AND_MARKER, "&");

		// The flags are tested in this fixed order, which differs from startElement's. The order
		// only matters when two flags are up at once, as with one recognised element nested in
		// another; then the earlier test wins.
		if (_inFaultCode) {
			_data.setFaultCode(myString);
		}
		else if (_inFaultString) {
			_data.setFaultString(myString);
		}
		else if (_inLocation) {
			_data.setEventLocation(myString);
		}
		else if (_inStartDateTime) {
			_data.setEventStartDateTime(myString);
		}
		else if (_inEndDateTime) {
			_data.setEventEndDateTime(myString);
		}
		else if (_inRecurringEndDate) {
			_data.setEventRecurringEndDate(myString);
		}
		else if (_inDescription) {
			_data.setEventDescription(myString);
		}
		else if (_inRecurringType) {
			_data.setEventRecurringType(myString);
		}
		else if (_inRecurringFrequency) {
			_data.setEventRecurringFrequency(myString);
		}
		else if (_inName) {
			_data.setEventName(myString);
		}
		else if (_inHasReminder) {
			_data.setEventHasReminder(myString);
		}
		else if (_inContent) {
			_data.setEventContent(myString);
		}
		else if (_inLatitude) {
			// Float.parseFloat ignores leading and trailing whitespace, so untrimmed text such as
			// " 51.5 " still parses. The float is then widened to double, so a value like
			// "51.123456789" keeps only about seven significant digits.
			float value = Float.parseFloat(myString);
			_data.setEventLatitude(value);
		}
		else if (_inLongitude) {
			float value = Float.parseFloat(myString);
			_data.setEventLongitude(value);
		}
		else if (_inId) {
			// Integer.parseInt does not skip whitespace, so an id with spaces or a line break
			// around its digits throws NumberFormatException, which is not caught and ends the
			// parse. The calendar and colour fields follow the same rule.
			int value = Integer.parseInt(myString);
			_data.setEventId(value);
		}
		else if (_inCalendarId) {
			int value = Integer.parseInt(myString);
			_data.setEventCalendarId(value);
		}
		else if (_inColorR) {
			// Colour channels are stored as parsed with no range check, so 300 is kept as 300.
			int value = Integer.parseInt(myString);
			_data.setEventColorR(value);
		}
		else if (_inColorG) {
			int value = Integer.parseInt(myString);
			_data.setEventColorG(value);
		}
		else if (_inColorB) {
			int value = Integer.parseInt(myString);
			_data.setEventColorB(value);
		}

	}
}
