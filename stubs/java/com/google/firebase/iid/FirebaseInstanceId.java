// Stand-in for Firebase's instance id (a push service, not available here): the push token is the
// one the system property firebase.token names, else a token made once for this process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return System.getProperty("firebase.token", token);
    }
}
