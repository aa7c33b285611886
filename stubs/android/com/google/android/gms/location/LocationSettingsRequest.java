// Stand-in for Google Play services location (play-services-location): not served here for the support
// library, and the real one needs the Play services app and Google's servers. Written from the app's calls: the settings check here only asks whether the device has a location
// provider on, so the request carries nothing.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        /** There is no enable-location dialog here to shape. */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
