/*
 * Builds a list of CampusPinsXmlData from a campus-pin response using SAX callbacks. An opening
 * campusPin element starts a record, tag flags route each trimmed text chunk to the matching
 * setter, and a closing campusPin element appends the record. A fault is collected into its own
 * record, created at faultcode and appended when faultstring closes.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CampusPinsXmlDataHandler extends DefaultHandler
{
	
	private List<CampusPinsXmlData> _data;
	/**
	 * Pin currently being filled. Field tags must appear inside a campusPin or fault element that
	 * opened first.
	 */
	private CampusPinsXmlData _tempData;
	
	private boolean	_inFaultCode		= false;
	private boolean	_inFaultString		= false;
	private boolean	_inId				= false;
	private boolean	_inLatitude			= false;
	private boolean	_inLongitude		= false;
	private boolean	_inName				= false;
	private boolean	_inCategory			= false;
	private boolean	_inSecondName		= false;
	private boolean	_inDescription		= false;
	
	public List<CampusPinsXmlData> getData()
	{
		return _data;
	}
	
	@Override
	public void startDocument()
	{
		// A fresh list per parse, so getData reflects only the most recent document.
		_data = new ArrayList<CampusPinsXmlData>();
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
			// A fault opens its own record, whose faultcode and faultString are filled before it
			// is appended.
			_tempData = new CampusPinsXmlData();
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
		else if (localName.equals("campusPin"))
		{
			_tempData = new CampusPinsXmlData();
		}
		else if (localName.equals("pin_id"))
		{
			_inId = true;
		}
		else if (localName.equals("latitude"))
		{
			_inLatitude = true;
		}
		else if (localName.equals("longitude"))
		{
			_inLongitude = true;
		}
		else if (localName.equals("pin_name"))
		{
			_inName = true;
		}
		else if (localName.equals("category"))
		{
			_inCategory = true;
		}
		else if (localName.equals("secondary_name"))
		{
			_inSecondName = true;
		}
		else if (localName.equals("description"))
		{
			_inDescription = true;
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
			// The fault record joins the same list as any pins already collected.
			_data.add(_tempData);
		}
		else if (localName.equals("campusPin"))
		{
			// The pin is appended when its element closes, after all its child values have been
			// set.
			_data.add(_tempData);
		}
		else if (localName.equals("pin_id"))
		{
			_inId = false;
		}
		else if (localName.equals("latitude"))
		{
			_inLatitude = false;
		}
		else if (localName.equals("longitude"))
		{
			_inLongitude = false;
		}
		else if (localName.equals("pin_name"))
		{
			_inName = false;
		}
		else if (localName.equals("category"))
		{
			_inCategory = false;
		}
		else if (localName.equals("secondary_name"))
		{
			_inSecondName = false;
		}
		else if (localName.equals("description"))
		{
			_inDescription = false;
		}
	}
	
	
	
	@Override
	public void characters(char ch[], int start, int length)
	{
		// Restore & characters that were sent as Session.AND_MARKER
		String value = new String(ch, start, length).trim().replace(
				Session.AND_MARKER, "&");
		
		// The text is trimmed before parsing, so whitespace around a number does not cause a
		// NumberFormatException.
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
			// For example, "<pin_id> 12 </pin_id>" gives the chunk " 12 ", which trims to "12" and
			// stores the int 12.
			_tempData.setCampusPinId(Integer.parseInt(value));
		}
		else if (_inLatitude)
		{
			// Coordinates accept any form Double.parseDouble reads. "-33.87" is stored as -33.87,
			// and text it cannot read throws and ends the parse.
			_tempData.setCampusPinLatitude(Double.parseDouble(value));
		}
		else if (_inLongitude)
		{
			_tempData.setCampusPinLongitude(Double.parseDouble(value));
		}
		else if (_inName)
		{
			_tempData.setCampusPinName(value);
		}
		else if (_inCategory)
		{
			_tempData.setCampusPinCategory(value);
		}
		else if (_inSecondName)
		{
			_tempData.setCampusPinSecondName(value);
		}
		else if (_inDescription)
		{
			// The description is set per chunk, so a later chunk replaces an earlier one instead
			// of being joined to it.
			_tempData.setCampusPinDescription(value);
		}
	}
	
}
