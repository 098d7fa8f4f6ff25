package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects one OfferCategoryXmlData per closed <OfferCategory> element
 * (<Id/><Name/><Order/><IsSelected/>), plus one record for a fault. A category's fault fields stay
 * null, since PokitPalApi reads a single record with a non-null faultcode as a fault.
 */
public class OfferCategoryXmlDataHandler extends DefaultHandler {

	private List<OfferCategoryXmlData> _data;
	private OfferCategoryXmlData _tempData;
	StringBuilder sb;

	public List<OfferCategoryXmlData> getData() {
		return _data;
	}

	@Override
	public void startDocument() {
		_data = new ArrayList<OfferCategoryXmlData>();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		// A fresh buffer per opening tag, so only text after the last start tag reaches the
		// closing one. faultstring fills and adds the record faultcode opened.
		sb = new StringBuilder();
		if (localName.equals("faultcode") || localName.equals("OfferCategory")) {
			_tempData = new OfferCategoryXmlData();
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
			} else if (localName.equals("OfferCategory")) {
				_data.add(_tempData);
			} else if (localName.equals("Id")) {
				_tempData.setOfferCategoryId(Integer.parseInt(s));
			} else if (localName.equals("Name")) {
				_tempData.setOfferCategoryName(s);
			} else if (localName.equals("Order")) {
				_tempData.setOfferCategoryOrder(Integer.parseInt(s));
			} else if (localName.equals("IsSelected")) {
				_tempData.setSelected(Integer.parseInt(s));
			}
		} catch (NumberFormatException nfe) {
			// An empty or non-numeric number leaves the field at 0.
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		sb.append(ch, start, length);
	}
}
