/*
 * Computes the haversine distance on a sphere with a radius of 6,371 km.
 */
package com.zenvidex.starme;

public class GeoLocation {
	private static final double EARTH_RADIUS_METERS = 6371000;
	private static final double FEET_PER_METER = 3.28084;

	// Great-circle distance; unit 3 is metres, 4 is feet.
	public static double distance(double lat1, double lon1, double lat2, double lon2, int unit) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double meters = EARTH_RADIUS_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Points one degree of latitude apart give about 111,195 m, or about 364,813 ft with unit
		// 4. Any unit other than 4 returns metres.
		return (unit == 4) ? meters * FEET_PER_METER : meters;
	}
}
