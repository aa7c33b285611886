// Stand-in for Google Maps for Android (play-services-maps): not served here for the support library (the
// served one is AndroidX-based), and the real one needs the Play services app and Google's map servers. Written from the app's calls: a marker GoogleMap shows; the app hangs its own object on the tag.
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
