// Stand-in for Firebase Cloud Messaging (firebase-messaging): not served here for the support library (the
// served one is AndroidX-based), and the real one needs Google's FCM servers. Written from the app's calls: FCM is the host
// that drives this service, so here whoever plays FCM (a test) calls onNewToken and onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
