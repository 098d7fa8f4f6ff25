package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads faultcode, faultstring and session_key from a login response into one LoginXmlData.
 */
public class LoginXmlDataHandler extends DefaultHandler {

	/**
	 * Created in startDocument, so it is null before a parse.
	 */
	private LoginXmlData _data;
	private boolean _inFaultCode = false;
	private boolean _inFaultString = false;
	private boolean _inSessionKey = false;
	private final StringBuilder _text = new StringBuilder();
	

	public LoginXmlData getData() {
		return _data;
	}

	@Override
	public void startDocument() {
		_data = new LoginXmlData();
	}

	@Override
	public void endDocument() {
		// Nothing to do
	}

	/**
	 * Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		_text.setLength(0);
		if (localName.equals("faultcode")) {
			_inFaultCode = true;
		} else if (localName.equals("faultstring")) {
			_inFaultString = true;
		} else if (localName.equals("session_key")) {
			_inSessionKey = true;			
		} 
	}

	/**
	 * Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	{
		String s = _text.toString().trim().replace(Session.AND_MARKER, "&");
		if (localName.equals("faultcode")) {
			// Clearing the flag matters: whitespace after the closing tag also reaches characters
			// and would otherwise be collected as text of this element.
			_inFaultCode = false;
			_data.setFaultCode(s);
		} else if (localName.equals("faultstring")) {
			_inFaultString = false;
			_data.setFaultString(s);
		} else if (localName.equals("session_key")) {
			_inSessionKey = false;
			_data.setSession_key(s);
		}
	}

	/**
	 * Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char ch[], int start, int length) {
		// Each call appends this chunk; endElement stores the whole text after trimming it and
		// turning Session.AND_MARKER back into "&".
		if (_inFaultCode || _inFaultString || _inSessionKey){
			_text.append(ch, start, length);
		}
	}
	
}
