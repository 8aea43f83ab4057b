/*
 * Keeps the latest network-provider position in one shared instance. startLocation first takes the
 * last known fix, then asks for one fresh fix that replaces it when it arrives. isLocationReady
 * and the coordinate getters all read that same field, so callers see the cached fix first and the
 * fresh one once it lands.
 */
package com.welvavan.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.welvavan.framework.AppFramework;
import com.welvavan.logger.Logger;

/** The device's position, from the system's network location. */
public class LocationHelper {
    private static final String TAG = "LocationHelper";
    /**
     * Created eagerly when the class loads, so every caller shares this one position.
     */
    private static final LocationHelper instance = new LocationHelper();

    /**
     * Null until the first fix arrives; nothing in this class sets it back to null.
     */
    private Location location;

    public static LocationHelper getInstance() {
        return instance;
    }

    /** Asks the system for one position fix. */
    public void startLocation() {
        LocationManager manager = (LocationManager) AppFramework.getInstance().getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A null last fix keeps any earlier value rather than clearing it.
            if (last != null) {
                location = last;
            }
            // The listener is delivered on the main looper, so it runs on the UI thread even when
            // startLocation is called from elsewhere.
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location fix) {
                    location = fix;
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing location permission or an absent network provider only logs a warning, and
            // the field keeps whatever it held.
            Logger.w(TAG, "location unavailable: %s", e);
        }
    }

    public boolean isLocationReady() {
        return location != null;
    }

    /** 0 until a position is known. */
    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /** 0 until a position is known. */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }
}
