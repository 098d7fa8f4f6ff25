/*
 * Holds one campus map pin, or a fault reported in its place: the pin's id, coordinates, names,
 * category and description. CampusPinsXmlDataHandler fills it and callers read it through the
 * CampusPin-named accessors.
 */
package com.belrorio.login.xml;

public class CampusPinsXmlData
{
	
	/**
	 * The fault fields keep these initial values unless a fault element sets them. The String pin
	 * fields start as null.
	 */
	private String	faultcode	= "";
	private String	faultString	= "";
	
	private int		campuspinId;
	/**
	 * The coordinates are parsed by the handler with Double.parseDouble and stay 0.0 when their
	 * element is absent.
	 */
	private double	campuspinLatitude;
	private double	campuspinLongitude;
	private String	campuspinName;
	private String	campuspinCategory;
	private String	campuspinSecondName;
	private String	campuspinDescription;
	
	public String getFaultcode()
	{
		return faultcode;
	}
	
	public void setFaultcode(String faultcode)
	{
		this.faultcode = faultcode;
	}
	
	public String getFaultString()
	{
		return faultString;
	}
	
	public void setFaultString(String faultString)
	{
		this.faultString = faultString;
	}
	
	/**
	 * The accessors spell the prefix CampusPin while the fields use campuspin. Both refer to the
	 * same values.
	 */
	public int getCampusPinId()
	{
		return campuspinId;
	}
	
	public void setCampusPinId(int campuspinId)
	{
		this.campuspinId = campuspinId;
	}
	
	public double getCampusPinLatitude()
	{
		return campuspinLatitude;
	}
	
	public void setCampusPinLatitude(double campuspinLatitude)
	{
		this.campuspinLatitude = campuspinLatitude;
	}
	
	public double getCampusPinLongitude()
	{
		return campuspinLongitude;
	}
	
	public void setCampusPinLongitude(double campuspinLongitude)
	{
		this.campuspinLongitude = campuspinLongitude;
	}
	
	public String getCampusPinName()
	{
		return campuspinName;
	}
	
	public void setCampusPinName(String campuspinName)
	{
		this.campuspinName = campuspinName;
	}
	
	public String getCampusPinCategory()
	{
		return campuspinCategory;
	}
	
	public void setCampusPinCategory(String campuspinCategory)
	{
		this.campuspinCategory = campuspinCategory;
	}
	
	public String getCampusPinSecondName()
	{
		return campuspinSecondName;
	}
	
	public void setCampusPinSecondName(String campuspinSecondName)
	{
		this.campuspinSecondName = campuspinSecondName;
	}
	
	public String getCampusPinDescription()
	{
		return campuspinDescription;
	}
	
	public void setCampusPinDescription(String campuspinDescription)
	{
		this.campuspinDescription = campuspinDescription;
	}
	
}
