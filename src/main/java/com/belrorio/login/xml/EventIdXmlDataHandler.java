package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Search for Event Id information within the XML text
 */
public class EventIdXmlDataHandler extends DefaultHandler {
	
	// Data members
	private boolean			_inFaultCode;
	private boolean			_inFaultString;
	private boolean			_inEventId;
	/**
	 * One object per document. The fault fields and the event id share it.
	 */
	private EventIdXmlData		_data;
	/**
	 * Text of the current element, which the parser may deliver in several calls.
	 */
	private final StringBuilder	_text = new StringBuilder();
	
	/**
	 * Constructor
	 */
	public EventIdXmlDataHandler() {
		_inFaultCode = false;
		_inFaultString = false;
		_inEventId = false;
	}
	
	/**
	 * Return the parsed event id object.
	 */
	public EventIdXmlData getData() {
		return _data;
	}
	
	/**
	 * Replacing the object here stops a reused handler from returning the previous document's
	 * values. Before any parse, getData returns null.
	 */
	@Override
	public void startDocument() {

		// Initialize the object
		_data = new EventIdXmlData();
	}

	@Override
	public void endDocument()  {

	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		_text.setLength(0);
		
		// Search for the event id
		if (localName.equals("faultcode"))
		{
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
		else if (localName.equals("event_id"))
		{
			_inEventId = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (_text.length() > 0) {
			storeText();
		}
		_text.setLength(0);

		// Search for the event id
		if (localName.equals("faultcode"))
		{
			_inFaultCode = false;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = false;
		}
		else if (localName.equals("event_id"))
		{
			_inEventId = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		_text.append(ch, start, length);
	}

	private void storeText() {
		
		// Copy the XML to a string, trim and replace any escape codes
		String myString = _text.toString();
		myString = myString.trim();
		// Any Session.AND_MARKER in the text is turned back into a literal ampersand after
		// trimming.
		myString = myString.replace(Session.AND_MARKER, "&");

		if (_inFaultCode) {
			_data.setFaultCode(myString);
		}
		else if (_inFaultString) {
			_data.setFaultString(myString);
		}
		else if (_inEventId) {
			// Event id text that is not a whole number throws NumberFormatException and ends the
			// parse.
			int value = Integer.parseInt(myString);
			_data.setEventId(value);
		}

	}
}
