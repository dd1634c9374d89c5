/*
 * Logs the Firebase instance ID token at debug level each time it is refreshed, after the base
 * class handles the refresh.
 */
package net.garsatix.myappfinder.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import timber.log.Timber;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Timber.d("Refreshed token: %s", FirebaseInstanceId.getInstance().getToken());
    }
}
