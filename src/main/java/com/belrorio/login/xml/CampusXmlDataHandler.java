/*
 * Builds a list of CampusXmlData from a campus response using SAX callbacks. An opening campus
 * element starts a record, the flags raised by child tags route trimmed text to the matching
 * setters, and a closing campus element appends the record. A fault forms a separate record,
 * created at faultcode and appended when faultstring closes.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CampusXmlDataHandler extends DefaultHandler
{
	
	private List<CampusXmlData>	_data;
	private CampusXmlData		_tempData;
	
	private boolean	_inFaultCode	= false;
	private boolean	_inFaultString	= false;
	private boolean	_inId			= false;
	private boolean	_inName			= false;
	private boolean _inLatitude		= false;
	private boolean _inLongitude 	= false;
	private boolean _inMapFile		= false;
	private boolean _inMapOption	= false;
	
	public List<CampusXmlData> getData()
	{
		return _data;
	}
	
	@Override
	public void startDocument()
	{
		// A fresh list per parse, so results from an earlier document do not carry over.
		_data = new ArrayList<CampusXmlData>();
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
			_tempData = new CampusXmlData();
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
		else if (localName.equals("campus"))
		{
			// A new record for each campus element keeps values from separate campuses apart.
			_tempData = new CampusXmlData();
		}
		else if (localName.equals("id"))
		{
			_inId = true;
		}
		else if (localName.equals("name"))
		{
			_inName = true;
		}
		else if (localName.equals("latitude"))
		{
			_inLatitude = true;
		}
		else if (localName.equals("longitude"))
		{
			_inLongitude = true;
		}
		else if (localName.equals("map_file"))
		{
			_inMapFile = true;
		}
		else if (localName.equals("map_option"))
		{
			_inMapOption = true;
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
			// The fault record is appended to the same list that holds campus records.
			_data.add(_tempData);
		}
		else if (localName.equals("campus"))
		{
			// Appends the finished campus once all its child elements have closed.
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
		else if (localName.equals("latitude"))
		{
			_inLatitude = false;
		}
		else if (localName.equals("longitude"))
		{
			_inLongitude = false;
		}
		else if (localName.equals("map_file"))
		{
			_inMapFile = false;
		}
		else if (localName.equals("map_option"))
		{
			_inMapOption = false;
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length)
	{
		// Restore & characters that were sent as Session.AND_MARKER
		String value = new String(ch, start, length).trim().replace(
				Session.AND_MARKER, "&");
		
		// Value text is trimmed and decoded per chunk before it is routed. Whitespace between tags
		// is dropped because no flag is raised then.
		if (_inFaultCode)
		{
			_tempData.setFaultcode(value);
		}
		else if (_inFaultString)
		{
			_tempData.setFaultString(value);
		}
		else if (_inId)
		{
			// For example, " 3 " trims to "3" and is stored as 3. Non-numeric text throws
			// NumberFormatException and ends the parse.
			_tempData.setCampusId(Integer.parseInt(value));
		}
		else if (_inName)
		{
			_tempData.setCampusName(value);
		}
		else if (_inLatitude)
		{
			// Latitude and longitude use Double.parseDouble, so "151.2" is stored as 151.2.
			_tempData.setCampusLatitude(Double.parseDouble(value));
		}
		else if (_inLongitude)
		{
			_tempData.setCampusLongitude(Double.parseDouble(value));
		}
		else if (_inMapFile)
		{
			_tempData.setCampusMapFile(value);
		}
		else if (_inMapOption)
		{
			// map_option is parsed as an int like id, with the same failure on non-numeric text.
			_tempData.setCampusMapOption(Integer.parseInt(value));
		}
	}
}
