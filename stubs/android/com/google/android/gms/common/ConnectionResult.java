// Stand-in for Google Play services (play-services-base): not served here for the support library, and the
// real one needs the Play services app and Google's servers. Written from the app's calls: the app only names
// this type in OnConnectionFailedListener, and connecting here never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
