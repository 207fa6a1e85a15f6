/*
 * Stand-in for the Firebase client's FirebaseInstanceIdService (push service): the push service
 * calls onTokenRefresh when the token changes. Only the members the app calls.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
