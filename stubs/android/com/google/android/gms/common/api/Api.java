// Stand-in for Google Play services (play-services-base): not served here for the support library, and the
// real one needs the Play services app and Google's servers. Written from the app's calls: the API a client
// is built with (LocationServices.API is the only one the app adds).
package com.google.android.gms.common.api;

public class Api {
}
