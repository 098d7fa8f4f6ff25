/*
 * Spherical geometry helpers: a great-circle distance in kilometres via the haversine formula, and
 * a geographic centre found by averaging points as 3D unit vectors and converting the mean back to
 * latitude and longitude.
 */
package com.belrorio.login.utils;

import com.google.android.maps.GeoPoint;

import java.util.List;

public class GeoMath
{
	public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
		// Equatorial Earth radius in kilometres, so distFrom returns kilometres.
		double earthRadius = 6378.137;
		double dLat = Math.toRadians(lat2-lat1);
		double dLng = Math.toRadians(lng2-lng1);
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
				Math.sin(dLng/2) * Math.sin(dLng/2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double dist = earthRadius * c;

		return dist;
	}

	// Rechtwinkligen Mittelpunkt nehmen
		public static GeoPoint getMidPoint(List<GeoPoint> points)
		{
			GeoPoint midPoint = null;
			
			final int tempSize = points.size();
			// An empty list yields null, and a single point is returned as the same object.
			if (tempSize == 0)
				return midPoint;

			if (tempSize == 1)
			{
				midPoint=points.get(0);
			}
			else
			{
				double[] x = new double[tempSize];
				double[] y = new double[tempSize];
				double[] z = new double[tempSize];
				double tempLat;
				double tempLon;
				double totalX = 0;
				double totalY = 0;
				double totalZ = 0;
				double temp_Lat;
				double temp_Lon;
				int i = 0;
				for(GeoPoint tempPoint:points) 
				{
					tempLat = tempPoint.getLatitudeE6()/1E6*(Math.PI/180);
					tempLon = tempPoint.getLongitudeE6()/1E6*(Math.PI/180);
					String _logger="midLat"+i+": " + tempPoint.getLatitudeE6() / 1E6;
					_logger="midLon"+i+": " + tempPoint.getLongitudeE6() / 1E6;
					x[i] = Math.cos(tempLat) * Math.cos(tempLon);
					y[i] = Math.cos(tempLat) * Math.sin(tempLon);
					z[i] = Math.sin(tempLat);
					i++;
				}
				i=0;
				while(i<tempSize)
				{
					totalX = totalX + x[i];
					totalY = totalY + y[i];
					totalZ = totalZ + z[i];
					i++;
				}
				totalX = totalX / tempSize;
				totalY = totalY / tempSize;
				totalZ = totalZ / tempSize;

				// atan2(y, x) gives the longitude, so temp_Lat ends up in midLon and temp_Lon in
				// midLat; e.g. (0,0) and (0,90) average to (0.5, 0.5, 0), giving longitude 45 and
				// latitude 0.
				temp_Lat = Math.atan2(totalY, totalX);
				temp_Lon = Math.atan2(totalZ, Math.sqrt(totalX * totalX + totalY
						* totalY));

				double midLon = temp_Lat * (180 / Math.PI);
				double midLat = temp_Lon * (180 / Math.PI);
				String _logger="midLat: " + midLat;
				_logger="midLon: " + midLon;
				// The int cast truncates toward zero when converting back to microdegrees.
				midPoint = new GeoPoint((int) (midLat * 1E6), (int) (midLon * 1E6));
			}

			return midPoint;
		}
}
