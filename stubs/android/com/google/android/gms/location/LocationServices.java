// Stand-in for Google Play services location (play-services-location): not served here for the support
// library, and the real one needs the Play services app and Google's servers. Written from the app's calls: the settings check and the location updates come from the device's own
// LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
