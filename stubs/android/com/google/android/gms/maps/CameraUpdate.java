// Stand-in for Google Maps for Android (play-services-maps): not served here for the support library (the
// served one is AndroidX-based), and the real one needs the Play services app and Google's map servers. Written from the app's calls: a new camera centre, with a zoom or keeping the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    /** NaN keeps the map's zoom. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
