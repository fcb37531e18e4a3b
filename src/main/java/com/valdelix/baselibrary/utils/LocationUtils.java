/*
 * Returns the best cached fix among the enabled location providers without asking for a new one.
 */
package com.valdelix.baselibrary.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

public class LocationUtils {

    private final Context context;

    public LocationUtils(Context context) {
        this.context = context;
    }

    /**
     * The newest last-known location over the enabled providers, the more accurate one when two
     * are as new; null without location permission or without any fix.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        // null only when neither permission is granted; fine or coarse alone is enough.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and those without a cached fix are skipped.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            // For example, GPS at time 1000 with accuracy 10 beats network at time 1000 with
            // accuracy 30. Network at time 1200 beats both whatever its accuracy, since a smaller
            // accuracy value means more precise.
            if (best == null || location.getTime() > best.getTime()
                    || (location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }
}
