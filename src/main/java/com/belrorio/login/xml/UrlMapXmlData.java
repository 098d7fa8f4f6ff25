package com.belrorio.login.xml;

/**
 * One key/value link of a section (jobs, bookings), or a fault when faultcode is set. The fault
 * fields start as "" so they need no null check. category is set by the caller, not the reply.
 */
public class UrlMapXmlData
{
	
	private String	faultcode	= "";
	private String	faultString	= "";
	private int		id;
	private String	category;
	private String	key;
	private String	value;
	
	public String getFaultcode()
	{
		return faultcode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public String getCategory()
	{
		return category;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void setFaultcode(String faultcode)
	{
		this.faultcode = faultcode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setCategory(String category)
	{
		this.category = category;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
}
