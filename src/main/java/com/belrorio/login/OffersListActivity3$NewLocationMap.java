/*
 * Maps an offer id to its list of locations. put(key, loc) appends one location, creating the
 * key's list on first use. The inherited put(key, list) still replaces a whole list. Example:
 * put(7, a) then put(7, b) leaves 7 mapped to [a, b].
 */
package com.belrorio.login;

import com.belrorio.login.xml.LocationXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffersListActivity3$NewLocationMap extends HashMap<Integer, List<LocationXmlData>>
{
    final OffersListActivity3 activity;

    public OffersListActivity3$NewLocationMap(OffersListActivity3 activity)
    {
        this.activity = activity;
    }

    public void put(Integer key, LocationXmlData loc)
    {
        List<LocationXmlData> locations = this.get(key);
        if (locations == null)
        {
            locations = new ArrayList<>();
            super.put(key, locations);
        }

        locations.add(loc);
    }
}
