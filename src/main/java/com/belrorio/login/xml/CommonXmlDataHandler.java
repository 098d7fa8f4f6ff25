/*
 * Reads a generic response into one CommonXmlData holding a status or a fault code and fault
 * string. Start and end tags raise and lower one flag per field, and characters writes the
 * trimmed, decoded text straight into the single record created in startDocument.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CommonXmlDataHandler extends DefaultHandler
{
	
	/**
	 * The single result. There is no temporary record, so values are written into it as they
	 * arrive.
	 */
	private CommonXmlData	_data;

	private boolean	_inFaultCode	= false;
	private boolean	_inFaultString	= false;
	private boolean	_inStatus		= false;

	public CommonXmlData getData()
	{
		return _data;
	}

	@Override
	public void startDocument()
	{
		// Created before any element is seen, so status and fault text always have a target.
		_data = new CommonXmlData();
	}

	@Override
	public void endDocument()
	{
		// Nothing to do
	}

	/**
	 * Called on opening tags like <tag>.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Only status, faultcode and faultstring raise flags. Every other tag is ignored.
		if (localName.equals("status"))
		{
			_inStatus = true;
		}
		else if (localName.equals("faultcode"))
		{
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (localName.equals("status"))
		{
			_inStatus = false;
		}
		else if (localName.equals("faultcode"))
		{
			_inFaultCode = false;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
	{
		// Restore & characters that were sent as Session.AND_MARKER
		String value = new String(ch, start, length).trim().replace(Session.AND_MARKER, "&");

		// Each chunk overwrites the previous one, so a value split across several characters calls
		// keeps only its last piece.
		if (_inStatus)
		{
			_data.setStatus(value);
		}
		else if (_inFaultCode)
		{
			_data.setFaultCode(value);
		}
		else if (_inFaultString)
		{
			_data.setFaultString(value);
		}
	}
}
