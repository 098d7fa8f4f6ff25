/*
 * Holds an id, an offerLocationID, an address and a float latitude and longitude, each set and
 * read through a plain accessor.
 */
package com.belrorio.login.xml;

import java.io.Serializable;

/**
 * One location of an offer. Serializable, because it travels inside GetOffersXmlData.
 */
public class LocationXmlData implements Serializable
{
	
	private int		id;
	private int		offerLocationID;
	private String	address;
	/**
	 * A float keeps about seven significant digits, so a latitude such as -33.8688197 is held only
	 * to about -33.86882.
	 */
	private float	latitude;
	private float	longitude;
	
	public int getId()
	{
		return id;
	}
	
	public int getOfferLocationID()
	{
		return offerLocationID;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public float getLatitude()
	{
		return latitude;
	}
	
	public float getLongitude()
	{
		return longitude;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setOfferLocationID(int offerLocationID)
	{
		this.offerLocationID = offerLocationID;
	}
	
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public void setLatitude(float latitude)
	{
		this.latitude = latitude;
	}
	
	public void setLongitude(float longitude)
	{
		this.longitude = longitude;
	}
}
