/*
 * Each public method pairs one reply type with a new handler, runs the shared parse step and
 * returns that handler's getData result. Six methods return a single record (about-us, common,
 * create-event, get-event, login and user details), and the others return lists. Because a handler
 * is created per call and the class keeps no fields, no parse state carries over from one call to
 * the next. The whole reply must already be in memory as one string.
 */
package com.belrorio.login.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a server reply with the handler for its call and returns what the handler collected.
 * Malformed XML, or a handler that fails, throws.
 */
public class SaxParser
{
	
	public static AboutUsXmlData parseAboutUsXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		AboutUsXmlDataHandler handler = new AboutUsXmlDataHandler();
		// getData is read only after parse returns, because the handler fills its record through
		// the SAX callbacks that parse drives.
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<CalendarXmlData> parseCalendarXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		CalendarXmlDataHandler handler = new CalendarXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<CampusPinsXmlData> parseCampusPinsXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		CampusPinsXmlDataHandler handler = new CampusPinsXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<CampusXmlData> parseCampusXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		CampusXmlDataHandler handler = new CampusXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static CommonXmlData parseCommonXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		CommonXmlDataHandler handler = new CommonXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<ContactUsXmlData> parseContactUsXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		ContactUsXmlDataHandler handler = new ContactUsXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	/**
	 * The result is an EventIdXmlData, so a successful reply gives the new event's id and a failed
	 * one gives the fault fields.
	 */
	public static EventIdXmlData parseCreateEventXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		EventIdXmlDataHandler handler = new EventIdXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<GetAdsXmlData> parseGetAdsXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		GetAdsXmlDataHandler handler = new GetAdsXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	/**
	 * This method and parseGetEventsByDatesXml both produce EventXmlData, one as a single record
	 * and the other as a list, each from its own handler class.
	 */
	public static EventXmlData parseGetEventXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		GetEventXmlDataHandler handler = new GetEventXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<EventXmlData> parseGetEventsByDatesXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		GetEventsByDatesXmlDataHandler handler = new GetEventsByDatesXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<NewsXmlData> parseGetNewsXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		NewsXmlDataHandler handler = new NewsXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<GetOffersXmlData> parseGetOffersXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		GetOffersXmlDataHandler handler = new GetOffersXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<GetOnlineOffersXmlData> parseGetOnlineOffersXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		GetOnlineOffersXmlDataHandler handler = new GetOnlineOffersXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static LoginXmlData parseLoginXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		LoginXmlDataHandler handler = new LoginXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	/**
	 * With OfferCategoryXmlDataHandler, a fault reply gives a one-element list whose record has a
	 * non-null faultcode, and a normal reply gives one record per closed OfferCategory element, in
	 * document order. A reply with no such elements gives an empty list.
	 */
	public static List<OfferCategoryXmlData> parseOfferCategoryXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		OfferCategoryXmlDataHandler handler = new OfferCategoryXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<GetCommentsXmlData> parseOfferCommentsXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		GetCommentsXmlDataHandler handler = new GetCommentsXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static List<UrlMapXmlData> parseURLMappingXML(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		UrlMapXmlDataHandler handler = new UrlMapXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	public static UserDetailsXmlData parseUserDetailsXml(String xml)
			throws ParserConfigurationException, SAXException, IOException
	{
		UserDetailsXmlDataHandler handler = new UserDetailsXmlDataHandler();
		parse(xml, handler);
		return handler.getData();
	}
	
	/**
	 * The handlers match on localName, which a SAX parser fills in only when it is namespace-aware.
	 */
	private static void parse(String xml, DefaultHandler handler)
			throws ParserConfigurationException, SAXException, IOException
	{
		// A new factory is made on every call; newInstance returns the platform's default SAX
		// implementation.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The parser reads characters through the StringReader, so any encoding named in the XML
		// prolog is not used to decode bytes. A null xml throws NullPointerException inside the
		// StringReader, and an empty string fails as a SAX error because the document has no root
		// element.
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
	}
}
