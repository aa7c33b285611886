// Stand-in for Google Play services location (play-services-location): not served here for the support
// library, and the real one needs the Play services app and Google's servers. Written from the app's calls: updates come from the device's LocationManager, on its enabled GPS and
// network providers, on the main looper: first its last known location, then each new one. They stop once the
// client is disconnected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The platform listener registered for each of the app's listeners; a new request replaces the old one. */
    private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The caller must hold a location permission, as with the real API. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        final LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener old = active.remove(listener);
        if (old != null) {
            locationManager.removeUpdates(old);
        }

        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    locationManager.removeUpdates(this);
                    if (active.get(listener) == this) {
                        active.remove(listener);
                    }
                    return;
                }
                listener.onLocationChanged(location);
            }
        };
        active.put(listener, platformListener);

        Location last = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
            locationManager.requestLocationUpdates(provider, request.interval, 0f, platformListener,
                    Looper.getMainLooper());
        }

        if (last != null) {
            final Location lastKnown = last;
            final android.location.LocationListener registered = platformListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (active.get(listener) == registered) {
                        registered.onLocationChanged(lastKnown);
                    }
                }
            });
        }
    }
}
