/*
 * Holds one calendar entry or one fault reported in its place. CalendarXmlDataHandler fills it
 * through the setters and callers read it through the getters.
 */
package com.belrorio.login.xml;

public class CalendarXmlData
{
	
	/**
	 * The fault fields keep these initial values unless a fault element sets them. The other
	 * String fields start as null.
	 */
	private String	faultCode	= "";
	private String	faultString	= "";
	
	private String	calendarName;
	private String	calendarSummary;
	private String	calendarAuthor;
	private String	calendarLastUpdated;
	private String	calendarLocation;
	private String calendarDescription;
	/**
	 * The id and the two flag fields hold whole numbers that the handler parses with
	 * Integer.parseInt. They stay 0 when their element is absent.
	 */
	private int		calendarId;
	private int		calendarDefault;
	private int		calendarPrivate;
	
	public String getFaultCode()
	{
		return faultCode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public String getCalendarName()
	{
		return calendarName;
	}
	
	public String getCalendarSummary()
	{
		return calendarSummary;
	}
	
	public String getCalendarAuthor()
	{
		return calendarAuthor;
	}
	
	public String getCalendarLastUpdated()
	{
		return calendarLastUpdated;
	}
	
	public String getCalendarLocation()
	{
		return calendarLocation;
	}
	
	public int getCalendarId()
	{
		return calendarId;
	}
	
	/**
	 * The default and private accessors carry a Flag suffix that the fields do not have. They
	 * return the raw parsed int without interpreting it.
	 */
	public int getCalendarDefaultFlag()
	{
		return calendarDefault;
	}
	
	public int getCalendarPrivateFlag()
	{
		return calendarPrivate;
	}
	
	public void setFaultCode(String faultCode)
	{
		this.faultCode = faultCode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	public void setCalendarName(String calendarName)
	{
		this.calendarName = calendarName;
	}
	
	public void setCalendarSummary(String calendarSummary)
	{
		this.calendarSummary = calendarSummary;
	}
	
	public void setCalendarAuthor(String calendarAuthor)
	{
		this.calendarAuthor = calendarAuthor;
	}
	
	public void setCalendarLastUpdated(String calendarLastUpdated)
	{
		this.calendarLastUpdated = calendarLastUpdated;
	}
	
	public void setCalendarLocation(String calendarLocation)
	{
		this.calendarLocation = calendarLocation;
	}
	
	public void setCalendarId(int calendarId)
	{
		this.calendarId = calendarId;
	}
	
	public void setCalendarDefaultFlag(int calendarDefault)
	{
		this.calendarDefault = calendarDefault;
	}
	
	public void setCalendarPrivateFlag(int calendarPrivate)
	{
		this.calendarPrivate = calendarPrivate;
	}

	public String getCalendarDescription()
	{
		return calendarDescription;
	}

	public void setCalendarDescription(String calendarDescription)
	{
		this.calendarDescription = calendarDescription;
	}
	
}
