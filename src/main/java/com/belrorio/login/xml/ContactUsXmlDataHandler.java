/*
 * Turns a SAX event stream into a list of ContactUsXmlData records, one per UniContact element,
 * plus a fault record that is appended when faultstring closes. startDocument creates the list.
 * startElement opens a new record or raises the flag for the child being read. characters writes
 * the trimmed text into the record under whichever flag is up. endElement lowers the flag, or
 * appends the current record at the end of UniContact or faultstring. getData returns null until a
 * parse has started.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Search for Contact Us information within the XML text
 */
public class ContactUsXmlDataHandler extends DefaultHandler {
	
	// Data members
	private boolean			_inFaultCode = false;
	private boolean			_inFaultString = false;
	private boolean			_inArea = false;
	private boolean			_inName = false;
	private boolean			_inPhone = false;
	private boolean			_inEmail = false;
	private boolean			_inId = false;
	private List<ContactUsXmlData>	_data;
	/**
	 * The record being filled, made anew at each UniContact or faultcode start and added to the
	 * list at the matching end tag.
	 */
	private ContactUsXmlData		_tempData;
	
	/**
	 * Constructor
	 */
	public ContactUsXmlDataHandler() {
		
	}
	
	/**
	 * Return the list of parsed contact objects.
	 */
	public List<ContactUsXmlData> getData() {
		return _data;
	}
	
	@Override
	public void startDocument() {

		// Initialize the list
		_data = new ArrayList<ContactUsXmlData>();
	}

	@Override
	public void endDocument()  {

	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		
		// Search for the contact
		if (localName.equals("faultcode"))
		{
			// A fault reply is read as faultcode then faultstring: the record is created here and
			// appended only when faultstring closes, so both fault fields land on one record.
			_tempData = new ContactUsXmlData();
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
		else if (localName.equals("UniContact"))
		{
			_tempData = new ContactUsXmlData();
		}
		else if (localName.equals("area"))
		{
			_inArea = true;
		}
		else if (localName.equals("contact_name"))
		{
			_inName = true;
		}
		else if (localName.equals("phone"))
		{
			_inPhone = true;
		}
		else if (localName.equals("email"))
		{
			_inEmail = true;
		}
		else if (localName.equals("id"))
		{
			_inId = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		// Search for the contact
		if (localName.equals("faultcode"))
		{
			_inFaultCode = false;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = false;
			_data.add(_tempData);
		}
		else if (localName.equals("UniContact"))
		{
			_data.add(_tempData);
		}
		else if (localName.equals("area"))
		{
			_inArea = false;
		}
		else if (localName.equals("contact_name"))
		{
			_inName = false;
		}
		else if (localName.equals("phone"))
		{
			_inPhone = false;
		}
		else if (localName.equals("email"))
		{
			_inEmail = false;
		}
		else if (localName.equals("id"))
		{
			_inId = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		
		// Copy the XML to a string, trim and replace any escape codes
		String myString = new String(ch, start, length);
		// Each call sees only the chunk it is passed, so if the parser splits one element's text,
		// each setter call replaces the previous one with the latest chunk.
		myString = myString.trim();
		myString = myString.replace(Session.AND_MARKER, "&");
		
		if (_inFaultCode) {
			_tempData.setFaultCode(myString);
		}
		else if (_inFaultString) {
			_tempData.setFaultString(myString);
		}
		else if (_inName) {
			_tempData.setContactName(myString);
		}
		else if (_inArea) {
			_tempData.setContactArea(myString);
		}
		else if (_inPhone) {
			_tempData.setContactPhone(myString);
		}
		else if (_inEmail) {
			_tempData.setContactEmail(myString);
		}
		else if (_inId) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric id text;
			// nothing catches it, so it leaves the handler and ends the parse.
			int value = Integer.parseInt(myString);
			_tempData.setContactId(value);
		}

	}
}
