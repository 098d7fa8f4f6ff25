/*
 * Fills one UserDetailsXmlData from a user details reply through SAX callbacks: startDocument
 * makes the record, startElement opens a new text buffer, characters appends each chunk to it, and
 * endElement stores the finished text in the field named by the closing element's local name. One
 * record is shared by every element of a document, so getData gives the result after the parse,
 * and a second parse on the same handler replaces it.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a user details reply (<user><email/><name/><dob/><gender/><campus_id/><region/>
 * <demographic/><year/><course/><membership/><country/></user>) or a fault into one
 * UserDetailsXmlData. dob is kept as sent (yyyy-MM-dd).
 */
public class UserDetailsXmlDataHandler extends DefaultHandler {

	/**
	 * Created in startDocument, so it is null before a parse.
	 */
	private UserDetailsXmlData _data;
	/**
	 * Text of the element opened last; it is replaced at each startElement, so chunks from
	 * characters always join the current element's text.
	 */
	StringBuilder sb;

	public UserDetailsXmlData getData() {
		return _data;
	}

	@Override
	public void startDocument() {
		_data = new UserDetailsXmlData();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		sb = new StringBuilder();
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		// Surrounding whitespace is trimmed first, then each occurrence of Session.AND_MARKER
		// becomes a literal &.
		String s = sb.toString().trim().replace(Session.AND_MARKER, "&");
		try {
			if (localName.equals("faultcode")) {
				_data.setFaultCode(s);
			} else if (localName.equals("faultstring")) {
				_data.setFaultString(s);
			} else if (localName.equals("email")) {
				_data.setEmail(s);
			} else if (localName.equals("name")) {
				_data.setName(s);
			} else if (localName.equals("dob")) {
				_data.setDateOfBirth(s);
			} else if (localName.equals("gender")) {
				_data.setGender(s);
			} else if (localName.equals("region")) {
				_data.setRegion(s);
			} else if (localName.equals("demographic")) {
				_data.setDemographic(s);
			} else if (localName.equals("year")) {
				_data.setYear(s);
			} else if (localName.equals("course")) {
				_data.setCourse(s);
			} else if (localName.equals("membership")) {
				_data.setMembership(s);
			} else if (localName.equals("campus_id")) {
				// parseInt throws on empty or non-numeric text, so a self-closing campus_id jumps
				// to the catch; only this element is skipped, as each later element comes in a new
				// call.
				_data.setCampusId(Integer.parseInt(s));
			} else if (localName.equals("country")) {
				_data.setCountry(Integer.parseInt(s));
			}
		} catch (NumberFormatException nfe) {
			// An empty or non-numeric campus_id or country leaves it at 0.
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		sb.append(ch, start, length);
	}
}
