/*
 * Collects GetCommentsXmlData records from a SAX stream, one per comment element, plus one when a
 * fault reply's faultstring closes. startElement creates a record at comment or faultcode and
 * raises the flag for a child. characters stores text under the raised flag, and endElement lowers
 * it or appends the record. Numeric and fault fields are parsed from each chunk alone, while
 * user_name, user_comment and created gather every chunk in commentBuilder. Each setter and parse
 * runs in its own try, so a bad value leaves that field as it was and parsing goes on.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Search for comments information within the XML text
 */
public class GetCommentsXmlDataHandler extends DefaultHandler {
	
	// Data members
	private boolean			_inFaultCode;
	private boolean			_inFaultString;
	private boolean			_inId;
	private boolean			_inUserId;
	private boolean			_inUserName;
	private boolean			_inComment;
	private boolean			_inRating;
	private boolean			_inCreated;
	private List<GetCommentsXmlData>	_data;
	private GetCommentsXmlData			_tempData;
	/**
	 * Collects the text of one user_comment, user_name or created element across several
	 * characters calls. It is recreated at each start of those elements.
	 */
	StringBuilder	commentBuilder = new StringBuilder();
	
	/**
	 * Constructor
	 */
	public GetCommentsXmlDataHandler() {
		_inFaultCode = false;
		_inFaultString = false;
		_inId = false;
		_inUserId = false;
		_inUserName = false;
		_inComment = false;
		_inRating = false;
		_inCreated = false;
	}
	
	/**
	 * Return the list of parsed comment objects.
	 */
	public List<GetCommentsXmlData> getData() {
		return _data;
	}
	
	@Override
	public void startDocument() {

		// Initialize the list
		_data = new ArrayList<GetCommentsXmlData>();
	}

	@Override
	public void endDocument()  {

	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		
		// Search for the comment
		if (localName.equals("faultcode"))
		{
			// The fault record starts here and is appended when faultstring closes, so both fault
			// fields end up on one record.
			_tempData = new GetCommentsXmlData();
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
		else if (localName.equals("comment"))
		{
			_tempData = new GetCommentsXmlData();
		}
		else if (localName.equals("comment_id"))
		{
			_inId = true;
		}
		else if (localName.equals("user_id"))
		{
			_inUserId = true;
		}
		else if (localName.equals("user_name"))
		{
			// A fresh builder per element keeps the previous name, comment or date out of this
			// one. All three elements share the one builder, so their texts would mix if they were
			// nested.
			commentBuilder = new StringBuilder();
			_inUserName = true;
		}
		else if (localName.equals("user_comment"))
		{
			commentBuilder = new StringBuilder();
			_inComment = true;
		}
		else if (localName.equals("rating"))
		{
			_inRating = true;
		}
		else if (localName.equals("created"))
		{
			commentBuilder = new StringBuilder();
			_inCreated = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		// Search for the comment
		if (localName.equals("faultcode"))
		{
			_inFaultCode = false;
		}
		else if (localName.equals("faultstring"))
		{
			_data.add(_tempData);
			_inFaultString = false;
		}
		else if (localName.equals("comment"))
		{
			_data.add(_tempData);
		}
		else if (localName.equals("comment_id"))
		{
			_inId = false;
		}
		else if (localName.equals("user_id"))
		{
			_inUserId = false;
		}
		else if (localName.equals("user_name"))
		{
			_inUserName = false;
		}
		else if (localName.equals("user_comment"))
		{
			_inComment = false;
		}
		else if (localName.equals("rating"))
		{
			_inRating = false;
		}
		else if (localName.equals("created"))
		{
			_inCreated = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		
		// Copy the XML to a string, trim and replace any escape codes
		String myString = new String(ch, start, length);
		// rawString keeps its surrounding whitespace so chunks join as received: "good " and
		// "idea" become "good idea", whereas trimming each chunk first would give "goodidea".
		String rawString = myString.replace(Session.AND_MARKER, "&");
		myString = myString.trim();
		myString = myString.replace(Session.AND_MARKER, "&");
		
		if (_inFaultCode) {
			try {
			_tempData.setFaultCode(myString);
			} catch (Exception ex) {
			final String TAG = this.getClass().getName();
			String logMsg2 = "Error in setfaultcode = ";
			logMsg2 += ex.getMessage();
			}
		}
		else if (_inFaultString) {
			try {
			_tempData.setFaultString(myString);
			} catch (Exception ex) {
				final String TAG = this.getClass().getName();
				String logMsg2 = "Error in setfaultstring = ";
				logMsg2 += ex.getMessage();
				}
		}
		else if (_inId) {
			try {
			// Integer.parseInt rejects non-numeric text; the catch takes the
			// NumberFormatException, so the record keeps whatever id it had.
			int value = Integer.parseInt(myString);
			_tempData.setId(value);
			} catch (Exception ex) {
				final String TAG = this.getClass().getName();
				String logMsg2 = "Error in setid = ";
				logMsg2 += ex.getMessage();
				}
		}
		else if (_inUserId) {
			try {
			int value = Integer.parseInt(myString);
			_tempData.setUser_id(value);
			} catch (Exception ex) {
				final String TAG = this.getClass().getName();
				String logMsg2 = "Error in setuserid = ";
				logMsg2 += ex.getMessage();
				}
		}

		else if (_inUserName) {
			try {
				// The setter gets the trimmed text of all chunks so far, so after the last chunk
				// the record holds the whole name.
				_tempData.setUser_name(commentBuilder.append(rawString).toString().trim());
				} catch (Exception ex) {
					final String TAG = this.getClass().getName();
					String logMsg2 = "Error in setUser_name = ";
					logMsg2 += ex.getMessage();
					}
		}
		else if (_inComment) {
			
			try {
			// The comment text may arrive in several chunks
			_tempData.setUser_comment(commentBuilder.append(rawString).toString().trim());
			
			} catch (Exception ex) {
				final String TAG = this.getClass().getName();
				String logMsg2 = "Error in setUser_comment = ";
				logMsg2 += ex.getMessage();
				}
		}
		else if (_inRating) {
			try {
			// Parsed from this chunk alone as a float, so "4.5" gives 4.5f; text that does not
			// parse is dropped by the catch and the rating stays unchanged.
			float value = Float.parseFloat(myString);
			_tempData.setRating(value);

			} catch (Exception ex) {
				final String TAG = this.getClass().getName();
				String logMsg2 = "Error in setRating = ";
				logMsg2 += ex.getMessage();
				}

		}
		else if (_inCreated) {
			try {
			_tempData.setCreated(commentBuilder.append(rawString).toString().trim());
			} catch (Exception ex) {
				final String TAG = this.getClass().getName();
				String logMsg2 = "Error in setCreated = ";
				logMsg2 += ex.getMessage();
				}
		}

	}
}
