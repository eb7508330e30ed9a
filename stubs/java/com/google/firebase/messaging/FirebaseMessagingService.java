// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service whose subclass gets
// messages and new tokens through onMessageReceived / onNewToken. Nothing delivers pushes to a device here:
// a run feeds one by calling onMessageReceived(new RemoteMessage.Builder(to).addData(k, v).build()).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
