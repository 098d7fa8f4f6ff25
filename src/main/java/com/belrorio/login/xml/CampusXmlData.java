/*
 * Holds one campus, or a fault reported in its place: its id, name, centre coordinates and map
 * settings. CampusXmlDataHandler fills it from a response and callers read it through the getters.
 */
package com.belrorio.login.xml;

public class CampusXmlData
{
	
	/**
	 * The fault fields keep these initial values unless a fault element sets them. campusName and
	 * campusMapFile start as null.
	 */
	private String	faultcode	= "";
	private String	faultString	= "";
	
	private int		campusId;
	private String	campusName;
	/**
	 * The coordinates are parsed with Double.parseDouble in the handler and stay 0.0 when their
	 * element is missing.
	 */
	private double	campusLatitude;
	private double	campusLongitude;
	private String	campusMapFile;
	/**
	 * Parsed with Integer.parseInt from map_option text. It stays 0 when the element is absent,
	 * and the value is not interpreted here.
	 */
	private int		campusMapOption;
	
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
	
	public int getCampusId()
	{
		return campusId;
	}
	
	public void setCampusId(int campusId)
	{
		this.campusId = campusId;
	}
	
	public String getCampusName()
	{
		return campusName;
	}
	
	public void setCampusName(String campusName)
	{
		this.campusName = campusName;
	}
	
	public double getCampusLatitude()
	{
		return campusLatitude;
	}
	
	public void setCampusLatitude(double campusLatitude)
	{
		this.campusLatitude = campusLatitude;
	}
	
	public double getCampusLongitude()
	{
		return campusLongitude;
	}
	
	public void setCampusLongitude(double campusLongitude)
	{
		this.campusLongitude = campusLongitude;
	}
	
	public String getCampusMapFile()
	{
		return campusMapFile;
	}
	
	public void setCampusMapFile(String campusMapFile)
	{
		this.campusMapFile = campusMapFile;
	}
	
	public int getCampusMapOption()
	{
		return campusMapOption;
	}
	
	public void setCampusMapOption(int campusMapOption)
	{
		this.campusMapOption = campusMapOption;
	}
}
