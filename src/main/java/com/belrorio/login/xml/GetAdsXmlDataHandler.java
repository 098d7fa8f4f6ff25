/*
 * Builds a list of GetAdsXmlData records from a SAX stream, one per ad element, plus one when a
 * fault reply closes its faultstring. startElement clears the shared text buffer and opens a
 * record or sets a child flag. characters appends each chunk to the buffer and re-stores the whole
 * trimmed text so far under the raised flag. endElement lowers flags and appends the record at the
 * end of ad or faultstring. getData is null until startDocument has run.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Search for Ad information within the XML text
 */
public class GetAdsXmlDataHandler extends DefaultHandler {
	
	// Data members
	private boolean			_inFaultCode;
	private boolean			_inFaultString;
	private boolean			_inId;
	private boolean			_inName;
	private boolean			_inUrl;
	private boolean			_inImage;
	private boolean			_inVideo;
	private boolean			_inPlainUrl;
	private boolean			_inGotoSiteUrl;
	private List<GetAdsXmlData>	_data;
	/**
	 * Record being filled, made anew at each ad or faultcode start and added to the list when ad
	 * or faultstring ends.
	 */
	private GetAdsXmlData		_tempData;
	/** Text of the current element, collected across characters() calls. */
	private StringBuilder		_text;
	
	/**
	 * Constructor
	 */
	public GetAdsXmlDataHandler() {
		_inFaultCode = false;
		_inFaultString = false;
		_inId = false;
		_inName = false;
		_inUrl = false;
		_inImage = false;
		_inVideo = false;
		_inPlainUrl = false;
		_inGotoSiteUrl = false;
		_text = new StringBuilder();
	}
	
	/**
	 * Return the list of parsed ad objects.
	 */
	public List<GetAdsXmlData> getData() {
		return _data;
	}
	
	@Override
	public void startDocument() {

		// Initialize the list
		_data = new ArrayList<GetAdsXmlData>();
	}

	@Override
	public void endDocument()  {

	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		
		// The buffer is cleared here and not at element end. Text between sibling elements is
		// still appended, but no flag is up to store it, and it is swept away before the next
		// element's text is gathered.
		_text.setLength(0);
		
		// Search for the ad
		if (localName.equals("faultcode"))
		{
			_tempData = new GetAdsXmlData();
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
		else if (localName.equals("ad"))
		{
			_tempData = new GetAdsXmlData();
		}
		else if (localName.equals("id"))
		{
			_inId = true;
		}
		else if (localName.equals("name"))
		{
			_inName = true;
		}
		else if (localName.equals("url"))
		{
			_inUrl = true;
		}
		else if (localName.equals("image"))
		{
			_inImage = true;
		}
		else if (localName.equals("media_file"))
		{
			_inVideo = true;
		}
		else if (localName.equals("plain_url"))
		{
			_inPlainUrl = true;
		}
		else if (localName.equals("goto_site_url"))
		{
			_inGotoSiteUrl = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		// Search for the ad
		if (localName.equals("faultcode"))
		{
			_inFaultCode = false;
		}
		else if (localName.equals("faultstring"))
		{
			_data.add(_tempData);
			_inFaultString = false;
		}
		else if (localName.equals("ad"))
		{
			_data.add(_tempData);
		}
		else if (localName.equals("id"))
		{
			_inId = false;
		}
		else if (localName.equals("name"))
		{
			_inName = false;
		}
		else if (localName.equals("url"))
		{
			_inUrl = false;
		}
		else if (localName.equals("image"))
		{
			_inImage = false;
		}
		else if (localName.equals("media_file"))
		{
			_inVideo = false;
		}
		else if (localName.equals("plain_url"))
		{
			_inPlainUrl = false;
		}
		else if (localName.equals("goto_site_url"))
		{
			_inGotoSiteUrl = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		
		// Add the XML to the element's text so far, trim and replace any escape codes
		_text.append(ch, start, length);
		// The whole buffer is re-read on every chunk, so the last call for an element stores its
		// full text: an id delivered as "1" then "2" is first set to 1 and then to 12.
		String myString = _text.toString();
		myString = myString.trim();
		myString = myString.replace(Session.AND_MARKER, "&");
		
		if (_inFaultCode) {
			_tempData.setFaultCode(myString);
		}
		else if (_inFaultString) {
			_tempData.setFaultString(myString);
		}
		else if (_inId) {
			// Integer.parseInt throws NumberFormatException on non-numeric id text; nothing
			// catches it, so the parse stops.
			int value = Integer.parseInt(myString);
			_tempData.setId(value);
		}
		else if (_inName) {
			_tempData.setName(myString);
		}
		else if (_inUrl) {
			_tempData.setUrl(myString);
		}
		else if (_inImage) {
			_tempData.setImage(myString);
		}
		else if (_inVideo) {
			_tempData.setVideo(myString);
		}
		else if (_inPlainUrl) {
			_tempData.setPlainUrl(myString);
		}
		else if (_inGotoSiteUrl) {
			_tempData.setGotoSiteUrl(myString);
		}

	}
}
