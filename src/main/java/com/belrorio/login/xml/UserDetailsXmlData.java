/*
 * Holds one user-details reply as UserDetailsXmlDataHandler fills it: each field is set from the
 * element of the same meaning when that element closes, and a fault reply fills faultCode and
 * faultString through the same handler.
 */
package com.belrorio.login.xml;

/**
 * The user's profile, or a fault when faultCode is set. The strings start as "" so callers can
 * call length() on them without a null check.
 */
public class UserDetailsXmlData
{
	
	private String	faultCode = "";
	private String	faultString = "";
	/**
	 * campusId and country have no initializer, so they read 0 when the reply lacks them or when
	 * the handler's parseInt fails on their text.
	 */
	private int		campusId;
	private int		country;
	private String	name = "";
	private String	email = "";
	/**
	 * Kept as the raw text of the dob element; nothing here parses or checks it.
	 */
	private String	dateOfBirth = "";
	private String	year = "";
	private String	membership = "";
	private String	course = "";
	private String	gender = "";
	private String	region = "";
	private String	demographic = "";
	
	public String getFaultCode()
	{
		return faultCode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public int getCampusId()
	{
		return campusId;
	}
	
	public int getCountry()
	{
		return country;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public String getDateOfBirth()
	{
		return dateOfBirth;
	}
	
	public String getYear()
	{
		return year;
	}
	
	public String getMembership()
	{
		return membership;
	}
	
	public String getCourse()
	{
		return course;
	}
	
	public String getGender()
	{
		return gender;
	}
	
	public String getRegion()
	{
		return region;
	}
	
	public String getDemographic()
	{
		return demographic;
	}
	
	/**
	 * Each setter stores the value as given; the handler passes text already trimmed and with the
	 * AND_MARKER turned back into &.
	 */
	public void setFaultCode(String faultCode)
	{
		this.faultCode = faultCode;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	public void setCampusId(int campusId)
	{
		this.campusId = campusId;
	}
	
	public void setCountry(int country)
	{
		this.country = country;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public void setDateOfBirth(String dateOfBirth)
	{
		this.dateOfBirth = dateOfBirth;
	}
	
	public void setYear(String year)
	{
		this.year = year;
	}
	
	public void setMembership(String membership)
	{
		this.membership = membership;
	}
	
	public void setCourse(String course)
	{
		this.course = course;
	}
	
	public void setGender(String gender)
	{
		this.gender = gender;
	}
	
	public void setRegion(String region)
	{
		this.region = region;
	}
	
	public void setDemographic(String demographic)
	{
		this.demographic = demographic;
	}
}
