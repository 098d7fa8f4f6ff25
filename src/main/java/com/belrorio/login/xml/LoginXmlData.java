package com.belrorio.login.xml;

/**
 * The session key from a login reply, or a fault. The fault fields start as "" so callers need no
 * null check.
 */
public class LoginXmlData
{
	
	private String	faultCode	= "";
	private String	faultString	= "";
	private String	session_key;
	
	public String getFaultCode()
	{
		return faultCode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public String getSession_key()
	{
		return session_key;
	}
	
	public void setFaultCode(String faultCode)
	{
		this.faultCode = faultCode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	public void setSession_key(String session_key)
	{
		this.session_key = session_key;
	}
}
