package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.valdelix.baselibrary.model.Country;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ReverseGeocodingUtils {

    /**
     * The country of the location by the platform geocoder; null when it finds none (or has no
     * backend). Blocks while the geocoder looks it up.
     */
    public static Country getCountry(Context context, Location location) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // At most one result. The call blocks, so keep it off the main thread.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // An address without a country code counts as no result.
            if (addresses != null && !addresses.isEmpty() && !TextUtils.isEmpty(addresses.get(0).getCountryCode())) {
                return new Country(addresses.get(0).getCountryCode());
            }
        } catch (IOException e) {
            // IOException covers a geocoder that cannot reach its backend. The result is then
            // null.
            LogUtils.e("geocoder", e);
        }
        return null;
    }
}
