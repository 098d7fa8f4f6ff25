/*
 * Groups locations by integer id: each key maps to a list, and the two-argument put appends one
 * location to that id's list.
 */
package com.belrorio.login;

import com.belrorio.login.xml.LocationXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("serial")
public class OffersListActivity4$NewLocationMap extends HashMap<Integer, List<LocationXmlData>> {

	final OffersListActivity4 activity;

	public OffersListActivity4$NewLocationMap(OffersListActivity4 activity) {
		super();
		this.activity = activity;
	}

	public void put(Integer id, LocationXmlData location) {
		List<LocationXmlData> locs = get(id);

		// A first put for an id stores a new empty list before adding, so two puts with id 5 leave
		// one list of two.
		if (locs == null) {
			locs = new ArrayList();
			super.put(id, locs);
		}

		locs.add(location);
	}

}
