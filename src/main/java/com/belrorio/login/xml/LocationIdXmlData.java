/*
 * Holds one location-id group from an offers response, with the Location entries parsed for it and
 * an integer offer location id, as a serializable value object.
 */
package com.belrorio.login.xml;

import java.io.Serializable;
import java.util.List;

public class LocationIdXmlData implements Serializable {
		

	private List<LocationXmlData> locationXmlData;
 
	private int offerLocationID;
	

	public int getOfferLocationID() {
		return offerLocationID;
	}


	public void setOfferLocationID(int offerLocationID) {
		this.offerLocationID = offerLocationID;
	}


	public List<LocationXmlData> getLocationXmlData() {
		return locationXmlData;
	}


	public void setLocationXmlData(List<LocationXmlData> locationXmlData) {
		this.locationXmlData = locationXmlData;
	}
}
