// Stand-in for Google Play services location (play-services-location): not served here for the support
// library, and the real one needs the Play services app and Google's servers. Written from the app's calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
