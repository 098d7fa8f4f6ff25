package com.belrorio.login.xml;

/**
 * The id of a created or edited event, or a fault. The fault fields start as "" so callers need
 * no null check.
 */
public class EventIdXmlData
{
	
	private String	faultCode	= "";
	private String	faultString	= "";
	private int		eventId;
	
	public String getFaultCode()
	{
		return faultCode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public int getEventId()
	{
		return eventId;
	}
	
	public void setFaultCode(String faultCode)
	{
		this.faultCode = faultCode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	public void setEventId(int eventId)
	{
		this.eventId = eventId;
	}
}
