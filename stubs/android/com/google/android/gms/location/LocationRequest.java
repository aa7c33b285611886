// Stand-in for Google Play services location (play-services-location): not served here for the support
// library, and the real one needs the Play services app and Google's servers. Written from the app's calls: the interval is how often the device's providers are asked for updates.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Every enabled provider is listened to whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}
