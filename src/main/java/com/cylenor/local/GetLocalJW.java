/*
 * Picks the most recent last known fix among the enabled providers and reverse-geocodes it into
 * the static cityName; nothing here asks for a fresh fix.
 */
package com.cylenor.local;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

/** The city of the device's last known position. */
public class GetLocalJW {
    /** The located city name; "" until one is found. */
    public static String cityName = "";

    /** Reverse-geocodes the newest last known location into cityName; leaves it as it is when there is none. */
    public static void getCNBylocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Keeps the fix with the larger timestamp, e.g. GPS at time 1000 and network at 2000
            // gives the network fix; providers with no fix are skipped.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) {
                    location = l;
                }
            }
            if (location == null) {
                return;
            }
            // Geocoder blocks and may do a network lookup, so this belongs off the main thread;
            // one result is enough for the locality.
            List<Address> addresses = new Geocoder(context).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                cityName = addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // Reached by SecurityException when location permission is missing and by the
            // geocoder's IOException alike; cityName keeps its old value.
            Log.v("res", "locate failed: " + e);
        }
    }
}
