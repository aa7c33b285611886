// Stand-in for Firebase Cloud Messaging (firebase-messaging): not served here for the support library (the
// served one is AndroidX-based), and the real one needs Google's FCM servers. Written from the app's calls: a message built from the
// Bundle FCM would deliver; its data are the Bundle's String values.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
