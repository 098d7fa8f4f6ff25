package com.belrorio.login.xml;

/**
 * A plain status reply or a fault. The fault fields start as "" so callers need no null check.
 */
public class CommonXmlData
{
	
	private String	status;
	private String	faultCode	= "";
	private String	faultString	= "";
	
	public String getFaultCode()
	{
		return faultCode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public void setFaultCode(String faultCode)
	{
		this.faultCode = faultCode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
}
