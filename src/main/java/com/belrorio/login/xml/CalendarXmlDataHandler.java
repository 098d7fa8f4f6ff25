/*
 * Builds a list of CalendarXmlData from a calendar response with SAX callbacks. An opening
 * calendar element starts a new record, child tags raise flags that route trimmed text to that
 * record's setters, and a closing calendar element appends the record. A fault produces one
 * record, created at faultcode and appended when faultstring closes. Description text is gathered
 * raw and only trimmed and decoded once its element closes, so it survives being split across
 * chunks.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CalendarXmlDataHandler extends DefaultHandler
{
	
	/**
	 * Created in startDocument, so each parse run with this handler starts from an empty list.
	 */
	private List<CalendarXmlData>	_data;
	private CalendarXmlData			_tempData;
	
	private boolean	_inFaultCode		= false;
	private boolean	_inFaultString		= false;
	private boolean	_inName				= false;
	private boolean	_inSummary			= false;
	private boolean	_inDescription		= false;
	private boolean	_inAuthor			= false;
	private boolean	_inLastUpdated		= false;
	private boolean	_inLocation			= false;
	private boolean	_inId				= false;
	private boolean	_inDefault			= false;
	private boolean	_inPrivate			= false;
	/**
	 * Raw description text for the current description element. It is recreated when each
	 * description opens.
	 */
	private StringBuilder	_descriptionBuffer;
	
	public List<CalendarXmlData> getData()
	{
		return _data;
	}
	
	@Override
	public void startDocument()
	{
		_data = new ArrayList<CalendarXmlData>();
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
		if (localName.equals("faultcode"))
		{
			_tempData = new CalendarXmlData();
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
		else if (localName.equals("calendar"))
		{
			// Each calendar element gets a fresh record, so fields from one entry never carry into
			// the next.
			_tempData = new CalendarXmlData();
		}
		else if (localName.equals("name"))
		{
			_inName = true;
		}
		else if (localName.equals("summary"))
		{
			_inSummary = true;
		}
		else if (localName.equals("description"))
		{
			_inDescription = true;
			_descriptionBuffer = new StringBuilder();
		}
		else if (localName.equals("author"))
		{
			_inAuthor = true;
		}
		else if (localName.equals("last_updated"))
		{
			_inLastUpdated = true;
		}
		else if (localName.equals("location"))
		{
			_inLocation = true;
		}
		else if (localName.equals("id"))
		{
			_inId = true;
		}
		else if (localName.equals("default"))
		{
			_inDefault = true;
		}
		else if (localName.equals("private"))
		{
			_inPrivate = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (localName.equals("faultcode"))
		{
			_inFaultCode = false;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = false;
			// The fault record is added to the same list as the calendar entries, so callers find
			// it among the returned items.
			_data.add(_tempData);
		}
		else if (localName.equals("calendar"))
		{
			_data.add(_tempData);
		}
		else if (localName.equals("name"))
		{
			_inName = false;
		}
		else if (localName.equals("summary"))
		{
			_inSummary = false;
		}
		else if (localName.equals("description"))
		{
			_inDescription = false;
			// Trims and decodes once over the joined chunks. Whitespace inside the description is
			// kept and only its outer edges are removed.
			_tempData.setCalendarDescription(_descriptionBuffer.toString().trim().replace(
					Session.AND_MARKER, "&"));
		}
		else if (localName.equals("author"))
		{
			_inAuthor = false;
		}
		else if (localName.equals("last_updated"))
		{
			_inLastUpdated = false;
		}
		else if (localName.equals("location"))
		{
			_inLocation = false;
		}
		else if (localName.equals("id"))
		{
			_inId = false;
		}
		else if (localName.equals("default"))
		{
			_inDefault = false;
		}
		else if (localName.equals("private"))
		{
			_inPrivate = false;
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length)
	{
		// Restore & characters that were sent as Session.AND_MARKER
		String value = new String(ch, start, length).trim().replace(
				Session.AND_MARKER, "&");
		
		// Each chunk is trimmed and decoded separately. Text between tags while no flag is raised
		// is ignored by the chain below.
		if (_inFaultCode)
		{
			_tempData.setFaultCode(value);
		}
		else if (_inFaultString)
		{
			_tempData.setFaultString(value);
		}
		else if (_inName)
		{
			// Single-value fields are set per chunk, so a later chunk of the same element
			// overwrites an earlier one.
			_tempData.setCalendarName(value);
		}
		else if (_inSummary)
		{
			_tempData.setCalendarSummary(value);
		}
		else if (_inDescription)
		{
			// Appends the raw slice rather than value, because trimming each chunk would drop
			// spaces where the text was split.
			_descriptionBuffer.append(ch, start, length);
		}
		else if (_inAuthor)
		{
			_tempData.setCalendarAuthor(value);
		}
		else if (_inLastUpdated)
		{
			_tempData.setCalendarLastUpdated(value);
		}
		else if (_inLocation)
		{
			_tempData.setCalendarLocation(value);
		}
		else if (_inId)
		{
			// Numeric fields parse the trimmed chunk: "  7 " becomes 7. Non-numeric text throws
			// NumberFormatException, which leaves characters and stops the parse.
			_tempData.setCalendarId(Integer.parseInt(value));
		}
		else if (_inDefault)
		{
			_tempData.setCalendarDefaultFlag(Integer.parseInt(value));
		}
		else if (_inPrivate)
		{
			_tempData.setCalendarPrivateFlag(Integer.parseInt(value));
		}
		
	}
	
}
