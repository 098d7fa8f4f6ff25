/*
 * Builds a list of EventXmlData records from a SAX parse of event XML, one per event element and
 * one per fault reply. startDocument creates the list. startElement opens a new record on event or
 * faultcode, characters gathers the element's text, and endElement trims that text, passes it to
 * the open record's matching setter and clears the buffer. A record joins the list when its event
 * element closes, or when faultstring closes for a fault, so faultcode must come before
 * faultstring. getData returns the list after parsing and null before startDocument has run.
 */
package com.belrorio.login.xml;

import com.belrorio.login.pokitapiinterface.Session;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Element names are matched on localName, which SAX fills in only when the parser is
 * namespace-aware; with namespace processing off it may be empty and no branch matches.
 */
public class GetEventsByDatesXmlDataHandler extends DefaultHandler {

    /**
     * Replaced by each startDocument, so a second parse with the same handler starts an empty
     * list, and a list already returned by getData is not touched.
     */
    private List<EventXmlData> _data;
    /**
     * The record being filled. Every field element must come after an event or faultcode start;
     * otherwise its setter runs on null, or on the previous record that is already in the list.
     */
    private EventXmlData _tempData;

    /**
     * Each flag is raised when its element starts and lowered in endElement once the value is
     * stored.
     */
    private boolean _inFaultCode = false;
    private boolean _inFaultString = false;
    private boolean _inLocation = false;
    private boolean _inStartDateTime = false;
    private boolean _inEndDateTime = false;
    private boolean _inRecurringEndDate = false;
    private boolean _inDescription = false;
    private boolean _inRecurringType = false;
    private boolean _inRecurringFrequency = false;
    private boolean _inName = false;
    private boolean _inHasReminder = false;
    private boolean _inContent = false;
    private boolean _inLatitude = false;
    private boolean _inLongitude = false;
    private boolean _inId = false;
    private boolean _inCalendarId = false;
    private boolean _inColorR = false;
    private boolean _inColorG = false;
    private boolean _inColorB = false;

    public List<EventXmlData> getData() {
        return _data;
    }

    @Override
    public void startDocument() {
        _data = new ArrayList();
    }

    @Override
    public void endDocument() {

    }

    /**
     * Text gathered since the last element closed, null until characters runs. It also picks up
     * whitespace between tags, which the trim in endElement removes: a newline and indent followed
     * by Party becomes Party.
     */
    private String elementData = null;
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        if(localName.equals("faultcode")) {
            _tempData = new EventXmlData();
            _inFaultCode = true;
        } else if(localName.equals("faultstring")) {
            _inFaultString = true;
        } else if(localName.equals("event")) {
            _tempData = new EventXmlData();
        } else if(localName.equals("location")) {
            _inLocation = true;
        } else if(localName.equals("start_datetime")) {
            _inStartDateTime = true;
        } else if(localName.equals("end_datetime")) {
            _inEndDateTime = true;
        } else if(localName.equals("recurring_end_date")) {
            _inRecurringEndDate = true;
        } else if(localName.equals("description")) {
            _inDescription = true;
        } else if(localName.equals("recurring_type")) {
            _inRecurringType = true;
        } else if(localName.equals("recurring_frequency")) {
            _inRecurringFrequency = true;
        } else if(localName.equals("name")) {
            _inName = true;
        } else if(localName.equals("has_reminder")) {
            _inHasReminder = true;
        } else if(localName.equals("content")) {
            _inContent = true;
        } else if(localName.equals("latitude")) {
            _inLatitude = true;
        } else if(localName.equals("longitude")) {
            _inLongitude = true;
        } else if(localName.equals("id")) {
            _inId = true;
        } else if(localName.equals("calendar_id")) {
            _inCalendarId = true;
        } else if(localName.equals("color_r")) {
            _inColorR = true;
        } else if(localName.equals("color_g")) {
            _inColorG = true;
        } else if(localName.equals("color_b")) {
            _inColorB = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // An element with no content stores an empty string if only whitespace was gathered before
        // it, or null if nothing was.
        if(elementData != null)
            elementData = elementData.trim();
        if(localName.equals("faultcode")) {
            // The faultcode start opened this record, so both fault fields land on the same
            // object.
            _tempData.setFaultCode(elementData);
            _inFaultCode = false;
        } else if(localName.equals("faultstring")) {
            _tempData.setFaultString(elementData);
            _inFaultString = false;

            // A fault reply becomes one entry in the list, next to any events.
            _data.add(_tempData);
        } else if(localName.equals("event")) {
            // The record is added at its close tag, once all of its child elements have been
            // stored.
            _data.add(_tempData);
        } else if(localName.equals("location")) {
            _tempData.setEventLocation(elementData);
            _inLocation = false;
        } else if(localName.equals("start_datetime")) {
            _tempData.setEventStartDateTime(elementData);
            _inStartDateTime = false;
        } else if(localName.equals("end_datetime")) {
            _tempData.setEventEndDateTime(elementData);
            _inEndDateTime = false;
        } else if(localName.equals("recurring_end_date")) {
            _tempData.setEventRecurringEndDate(elementData);
            _inRecurringEndDate = false;
        } else if(localName.equals("description")) {
            _tempData.setEventDescription(elementData);
            _inDescription = false;
        } else if(localName.equals("recurring_type")) {
            _tempData.setEventRecurringType(elementData);
            _inRecurringType = false;
        } else if(localName.equals("recurring_frequency")) {
            _tempData.setEventRecurringFrequency(elementData);
            _inRecurringFrequency = false;
        } else if(localName.equals("name")) {
            _tempData.setEventName(elementData);
            _inName = false;
        } else if(localName.equals("has_reminder")) {
            _tempData.setEventHasReminder(elementData);
            _inHasReminder = false;
        } else if(localName.equals("content")) {
            _tempData.setEventContent(elementData);
            _inContent = false;
        } else if(localName.equals("latitude")) {
            // The null check is needed because Float.parseFloat throws NullPointerException on
            // null, which the catch would not stop; a value such as 12.5x throws
            // NumberFormatException and leaves latitude unset.
            try {
                if(elementData != null)
                    _tempData.setEventLatitude(Float.parseFloat(elementData));
            } catch (NumberFormatException e) {
                // Malformed value: leave the field unset.
            }
            _inLatitude = false;
        } else if(localName.equals("longitude")) {
            try {
                if(elementData != null)
                    _tempData.setEventLongitude(Float.parseFloat(elementData));
            } catch (NumberFormatException e) {
                // Malformed value: leave the field unset.
            }
            _inLongitude = false;
        } else if(localName.equals("id")) {
            // No null check is needed here, because Integer.parseInt throws NumberFormatException
            // on null as well. An empty text, a missing text or an out-of-range value such as
            // 12345678901 is caught and the field is left unset.
            try {
                _tempData.setEventId(Integer.parseInt(elementData));
            } catch (NumberFormatException e) {
                // Malformed value: leave the field unset.
            }
            _inId = false;
        } else if(localName.equals("calendar_id")) {
            try {
                _tempData.setEventCalendarId(Integer.parseInt(elementData));
            } catch (NumberFormatException e) {
                // Malformed value: leave the field unset.
            }
            _inCalendarId = false;
        } else if(localName.equals("color_r")) {
            try {
                _tempData.setEventColorR(Integer.parseInt(elementData));
            } catch (NumberFormatException e) {
                // Malformed value: leave the field unset.
            }
            _inColorR = false;
        } else if(localName.equals("color_g")) {
            try {
                _tempData.setEventColorG(Integer.parseInt(elementData));
            } catch (NumberFormatException e) {
                // Malformed value: leave the field unset.
            }
            _inColorG = false;
        } else if(localName.equals("color_b")) {
            try {
                _tempData.setEventColorB(Integer.parseInt(elementData));
            } catch (NumberFormatException e) {
                // Malformed value: leave the field unset.
            }
            _inColorB = false;
        }

        // Clearing the buffer after every close means each element starts from empty, so one
        // field's text never carries into the next.
        elementData = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one element's text across several calls, so the chunks are appended
        // untrimmed; the whole text is trimmed when the element ends. AND_MARKER is turned back
        // into "&" in each chunk.
        String serverData = new String(ch, start, length).replace(Session.AND_MARKER, "&");
        // Appending keeps all chunks of one element in order; the first chunk after a reset
        // replaces the null.
        if(elementData != null)
            elementData = elementData + serverData;
        else
            elementData = serverData;
    }
}
