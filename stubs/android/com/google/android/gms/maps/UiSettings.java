// Stand-in for Google Maps for Android (play-services-maps): not served here for the support library (the
// served one is AndroidX-based), and the real one needs the Play services app and Google's map servers. Written from the app's calls: this map draws none of these controls, so turning them off changes nothing.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
