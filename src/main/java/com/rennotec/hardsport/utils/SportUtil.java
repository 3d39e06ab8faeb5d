/*
 * Sums haversine distances over consecutive LatLng points and turns the total into metres or an
 * average speed. Both public calculations go through kmFrom, which walks the legs from max(from,
 * 1) to the last point, so both count the same legs for the same from.
 */
package com.rennotec.hardsport.utils;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Distances and speed along GPS tracks. A track's legs run from each point to the next; the int
 * "from" of calcSpeed and calcMeterDistance is the index of the first point whose leg from the
 * point before it counts (values below 1 count the whole track).
 */
public class SportUtil {
    private static final double EARTH_RADIUS_KM = 6371.0;

    /** Great-circle (haversine) distance in km. */
    public static double getKmDistance(LatLng start, LatLng end) {
        double dLat = Math.toRadians(end.latitude - start.latitude);
        double dLon = Math.toRadians(end.longitude - start.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(start.latitude))
                * Math.cos(Math.toRadians(end.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Rounding can push sqrt(h) just above 1 for nearly opposite points; Math.min keeps asin
        // from returning NaN.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Speed in km/h over the legs from "from" on, the points being intervalSec seconds apart; 0
     * when there is no leg or no interval.
     */
    public static double calcSpeed(int from, List<LatLng> points, int intervalSec) {
        // One leg ends at each counted point, e.g. 5 points with from 2 give 5 - 2 = 3 legs (1-2,
        // 2-3, 3-4); from 0 or 1 gives 4.
        int legs = points.size() - Math.max(from, 1);
        if (legs <= 0 || intervalSec <= 0) {
            return 0;
        }
        // Time is legs × interval converted to hours, e.g. 3 legs at 10 s = 30 s = 1/120 h, so
        // 0.25 km gives 30 km/h; 3600.0 keeps the division in floating point.
        return kmFrom(from, points) / (legs * intervalSec / 3600.0);
    }

    /** Metres along the legs from "from" on. */
    public static float calcMeterDistance(int from, List<LatLng> points) {
        return (float) (kmFrom(from, points) * 1000);
    }

    private static double kmFrom(int from, List<LatLng> points) {
        double km = 0;
        // Starting at max(from, 1) keeps i - 1 a valid index; an empty or one-point list never
        // enters the loop and gives 0.
        for (int i = Math.max(from, 1); i < points.size(); i++) {
            km += getKmDistance(points.get(i - 1), points.get(i));
        }
        return km;
    }
}
