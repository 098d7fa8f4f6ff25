/*
 * Holds the location-id groups of one offer as a list, which GetOffersXmlDataHandler sets when a
 * locations element closes; serializable.
 */
package com.belrorio.login.xml;

import java.io.Serializable;
import java.util.List;

public class LocationsXmlData implements Serializable {


	    public List<LocationIdXmlData> getLocationIdXmlData() {
		return locationIdXmlData;
	}

	public void setLocationIdXmlData(List<LocationIdXmlData> locationIdXmlData) {
		this.locationIdXmlData = locationIdXmlData;
	}


		private List<LocationIdXmlData> locationIdXmlData;

}
