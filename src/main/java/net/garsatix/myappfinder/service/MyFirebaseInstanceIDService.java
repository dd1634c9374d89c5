package net.garsatix.myappfinder.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import e.a.a_2;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Only logs the refreshed token; nothing here sends it anywhere.
        a_2.b("Refreshed token: %s", FirebaseInstanceId.getInstance().getToken());
    }
}
