package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects one UrlMapXmlData per closed <UrlMap> element (<id/><key/><value/>),
 * plus one record for a fault. The category is not in the reply; the caller sets it.
 */
public class UrlMapXmlDataHandler extends DefaultHandler {

	private List<UrlMapXmlData> _data;
	private UrlMapXmlData _tempData;
	StringBuilder sb;

	public List<UrlMapXmlData> getData() {
		return _data;
	}

	@Override
	public void startDocument() {
		_data = new ArrayList<UrlMapXmlData>();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		// A fresh buffer per opening tag. The text of one value may come in several chunks (a GET
		// reply keeps its &amp; entities), so the chunks are joined before the closing tag.
		sb = new StringBuilder();
		if (localName.equals("faultcode") || localName.equals("UrlMap")) {
			_tempData = new UrlMapXmlData();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		String s = sb.toString().trim().replace(Session.AND_MARKER, "&");
		try {
			if (localName.equals("faultcode")) {
				_tempData.setFaultcode(s);
			} else if (localName.equals("faultstring")) {
				_tempData.setFaultString(s);
				_data.add(_tempData);
			} else if (localName.equals("UrlMap")) {
				_data.add(_tempData);
			} else if (localName.equals("id")) {
				_tempData.setId(Integer.parseInt(s));
			} else if (localName.equals("key")) {
				_tempData.setKey(s);
			} else if (localName.equals("value")) {
				_tempData.setValue(s);
			}
		} catch (NumberFormatException nfe) {
			// An empty or non-numeric id leaves it at 0.
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		sb.append(ch, start, length);
	}
}
