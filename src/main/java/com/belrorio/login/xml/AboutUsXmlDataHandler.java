/*
 * Parses an about-us response into a single AboutUsXmlData through SAX callbacks. startElement
 * raises a flag for each known tag, characters sends text to the setter for the first raised flag
 * in a fixed order, and endElement lowers the flag. A new record is created when faultcode or
 * AboutUs opens, and it replaces the result when faultstring or AboutUs closes. Read getData only
 * after parsing has finished, because before that it holds the empty record made in startDocument.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AboutUsXmlDataHandler extends DefaultHandler
{

	private AboutUsXmlData	_data;
	/**
	 * Record being filled. characters writes into it, so field tags must sit inside an AboutUs or
	 * faultcode element that opened first.
	 */
	private AboutUsXmlData	_tempData;

	private boolean	_inFaultCode		= false;
	private boolean	_inFaultString		= false;
	private boolean	_inAboutUs			= false;
	private boolean	_inGalleryImg1		= false;
	private boolean	_inGalleryImg2		= false;
	private boolean	_inGalleryImg3		= false;
	private boolean	_inGalleryImg4		= false;
	private boolean	_inGalleryImg5		= false;
	private boolean	_inFacebookURL		= false;
	private boolean	_inWebsiteURL		= false;
	private boolean	_inPricebookType	= false;

	/**
	 * Collects every text chunk of one aboutus element. It is recreated only when aboutus opens.
	 */
	StringBuilder	aboutUsBuilder;
	/**
	 * Collects the text chunks of the current gallery or URL element. SAX may split one text node
	 * across several characters calls.
	 */
	StringBuilder	valueBuilder	= new StringBuilder();

	public AboutUsXmlData getData()
	{
		return _data;
	}

	@Override
	public void startDocument()
	{
		// Makes getData return a record even when the response holds neither an AboutUs nor a
		// fault element.
		_data = new AboutUsXmlData();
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
		// Runs for every opening tag, not only value tags, so each element starts collecting from
		// empty.
		valueBuilder = new StringBuilder();
		if (localName.equals("faultcode"))
		{
			// A fault begins its own record: faultcode fills it here and faultstring finishes it.
			_tempData = new AboutUsXmlData();
			_inFaultCode = true;
		}
		else if (localName.equals("faultstring"))
		{
			_inFaultString = true;
		}
		else if (localName.equals("AboutUs"))
		{
			_tempData = new AboutUsXmlData();
		}
		else if (localName.equals("aboutus"))
		{
			aboutUsBuilder = new StringBuilder();
			_inAboutUs = true;
		}
		else if (localName.equals("gallery_image1"))
		{
			_inGalleryImg1 = true;
		}
		else if (localName.equals("gallery_image2"))
		{
			_inGalleryImg2 = true;
		}
		else if (localName.equals("gallery_image3"))
		{
			_inGalleryImg3 = true;
		}
		else if (localName.equals("gallery_image4"))
		{
			_inGalleryImg4 = true;
		}
		else if (localName.equals("gallery_image5"))
		{
			_inGalleryImg5 = true;
		}
		else if (localName.equals("facebook_url"))
		{
			_inFacebookURL = true;
		}
		else if (localName.equals("website_url"))
		{
			_inWebsiteURL = true;
		}
		else if (localName.equals("pricebook_type"))
		{
			_inPricebookType = true;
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
			// Publishes the fault record once faultstring closes, so the fault replaces the
			// default from startDocument.
			_data = _tempData;
		}
		else if (localName.equals("AboutUs"))
		{
			// Publishes the completed about-us record.
			_data = _tempData;
		}
		else if (localName.equals("aboutus"))
		{
			_inAboutUs = false;
		}
		else if (localName.equals("gallery_image1"))
		{
			_inGalleryImg1 = false;
		}
		else if (localName.equals("gallery_image2"))
		{
			_inGalleryImg2 = false;
		}
		else if (localName.equals("gallery_image3"))
		{
			_inGalleryImg3 = false;
		}
		else if (localName.equals("gallery_image4"))
		{
			_inGalleryImg4 = false;
		}
		else if (localName.equals("gallery_image5"))
		{
			_inGalleryImg5 = false;
		}
		else if (localName.equals("facebook_url"))
		{
			_inFacebookURL = false;
		}
		else if (localName.equals("website_url"))
		{
			_inWebsiteURL = false;
		}
		else if (localName.equals("pricebook_type"))
		{
			_inPricebookType = false;
		}
	}

	/**
	 * Text is not trimmed here, unlike in the other handlers, so surrounding whitespace inside a
	 * value tag reaches the setters unchanged.
	 */
	@Override
	public void characters(char ch[], int start, int length)
	{
		// Restore & characters that were sent as Session.AND_MARKER
		String value = new String(ch, start, length).replace(Session.AND_MARKER, "&");
		if (_inFaultCode)
		{
			_tempData.setFaultcode(value);
		}
		else if (_inFaultString)
		{
			_tempData.setFaultString(value);
		}
		else if (_inAboutUs)
		{
			// The setter receives the whole text gathered so far. For chunks "Ab" then "out" it
			// gets "Ab" and then "About", so the last call leaves the full text.
			_tempData.setAboutus(aboutUsBuilder.append(value).toString());
		}
		else if (_inGalleryImg1)
		{
			// The gallery, Facebook and website fields share valueBuilder with the same cumulative
			// pattern. That works because valueBuilder was emptied when this element opened.
			_tempData.setGallery_img1(valueBuilder.append(value).toString());
		}
		else if (_inGalleryImg2)
		{
			_tempData.setGallery_img2(valueBuilder.append(value).toString());
		}
		else if (_inGalleryImg3)
		{
			_tempData.setGallery_img3(valueBuilder.append(value).toString());
		}
		else if (_inGalleryImg4)
		{
			_tempData.setGallery_img4(valueBuilder.append(value).toString());
		}
		else if (_inGalleryImg5)
		{
			_tempData.setGallery_img5(valueBuilder.append(value).toString());
		}
		else if (_inFacebookURL)
		{
			_tempData.setFacebook_url(valueBuilder.append(value).toString());
		}
		else if (_inWebsiteURL)
		{
			_tempData.setWebsite_url(valueBuilder.append(value).toString());
		}
		else if (_inPricebookType)
		{
			// The fault and pricebook fields take only the current chunk, so each later chunk
			// overwrites the earlier one.
			_tempData.setPricebook_type(value);
		}
	}
}
