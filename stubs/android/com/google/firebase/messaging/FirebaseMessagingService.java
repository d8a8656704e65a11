// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (FCM cannot be had here): a
// plain Service whose onMessageReceived the app overrides; the host calls it with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
