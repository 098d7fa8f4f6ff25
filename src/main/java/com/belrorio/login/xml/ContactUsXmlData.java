package com.belrorio.login.xml;

/**
 * One contact, or a fault when faultCode is set. The handler and the database set the fields
 * through setContact..., while the screens and the database read them through getcontact...
 */
public class ContactUsXmlData
{
	
	private String	faultCode;
	private String	faultString;
	private int		contactId;
	private String	contactArea;
	private String	contactName;
	private String	contactPhone;
	private String	contactEmail;
	
	public String getFaultCode()
	{
		return faultCode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public int getcontactId()
	{
		return contactId;
	}
	
	public String getcontactArea()
	{
		return contactArea;
	}
	
	public String getcontactName()
	{
		return contactName;
	}
	
	public String getcontactPhone()
	{
		return contactPhone;
	}
	
	public String getcontactEmail()
	{
		return contactEmail;
	}
	
	public void setFaultCode(String faultCode)
	{
		this.faultCode = faultCode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	public void setContactId(int contactId)
	{
		this.contactId = contactId;
	}
	
	public void setContactArea(String contactArea)
	{
		this.contactArea = contactArea;
	}
	
	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}
	
	public void setContactPhone(String contactPhone)
	{
		this.contactPhone = contactPhone;
	}
	
	public void setContactEmail(String contactEmail)
	{
		this.contactEmail = contactEmail;
	}
}
