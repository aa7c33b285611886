/*
 * Runs as a started background service that connects to Google Play services, checks the device
 * location settings and subscribes to high-accuracy fused location updates. onCreate builds the
 * client and calls requestLocation; because the client is not yet connected, that call starts a
 * connection, and onConnected then calls getLocation. getLocation asks the settings API
 * asynchronously, and only on SUCCESS with fine-location permission does it register this service
 * as the listener. Each fix that arrives while the client is connected is rebroadcast in-process
 * through LocalBroadcastManager with the action "LocationService" and extras "lat", "lng" and
 * "name".
 */
package in.fennevex.Service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import in.fennevex.Config.SessionManager;

public class LocationService  extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Set true in onConnected and false on suspension or failure; this class only writes it, and
     * it is public so other code can read it.
     */
    public boolean isConnected;
    /**
     * Holds the most recent fix that was broadcast and is overwritten on each update.
     */
    LatLng latLngCurrent= null;
    String id="";
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    SessionManager sessionManager;

    @Override
    public void onCreate() {
        super.onCreate();

        sessionManager=new SessionManager(this);
        id=sessionManager.getId();

        // onCreate runs once per service instance, so the client is built once here and reused by
        // every later request and by onDestroy.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

        }

        // The client has just been built and is not connected yet, so this call only starts the
        // connection; updates begin later, from onConnected.
        requestLocation();


    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and repeats the connect-and-request sequence. The delivered intent is
        // ignored.
        return START_STICKY;
    }


    /**
     * Either registers for updates right away when the client is already connected, or defers the
     * registration to onConnected by starting a connection.
     */
    public void requestLocation(){

        if (mGoogleApiClient.isConnected()) {

            getLocation();

        } else{
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        isConnected = true;
        getLocation();
    }



    public void getLocation() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Sets a desired interval of 40 000 ms, which is 40 seconds; the fused provider treats it
        // as a target, so fixes can arrive sooner or later.
        mLocationRequest.setInterval(40000);


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);

        // The settings check runs asynchronously, and its callback below decides whether updates
        // are actually requested.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();

                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        // Without fine-location permission the callback returns without
                        // registering and does not retry, so no fixes arrive until getLocation
                        // runs again after a reconnect or a service restart.
                        if (ActivityCompat.checkSelfPermission(LocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }
                        // Registers this service as the listener, so every fix is delivered to
                        // onLocationChanged below.
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                mGoogleApiClient, mLocationRequest,
                                LocationService.this); // LocationListener
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // The service has no screen, so a toast is the only feedback it gives when
                        // the settings cannot be changed.
                        Toast.makeText(LocationService.this, "Unable to access location settings.", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });


    }

    @Override
    public void onConnectionSuspended(int i) {

        isConnected = false;
        // Passing null is stopped by the null check in onLocationChanged, so no broadcast is sent.
        onLocationChanged(null);

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        isConnected = false;
        onLocationChanged(null);

    }

    @Override
    public void onDestroy() {
        // Also while still connecting, so a connection that finishes later registers no updates
        // for this destroyed service.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Null fixes, including the ones passed in from the connection callbacks, are dropped
        // without a broadcast.
        if (location != null) {

            // Drops any fix that arrives after the client has disconnected.
            if (mGoogleApiClient.isConnected()) {

                latLngCurrent = new LatLng(location.getLatitude(),
                        location.getLongitude());

                // Receivers must register for this action with LocalBroadcastManager, which
                // delivers only inside this app process; "lat" and "lng" are double extras, and
                // "name" is always "Me".
                Intent myIntent = new Intent("LocationService");
                myIntent.putExtra("lat", latLngCurrent.latitude);
                myIntent.putExtra("lng", latLngCurrent.longitude);
                myIntent.putExtra("name","Me");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(myIntent);

            }

        }

    }

}
