/* Stand-in for com.google.firebase.iid.FirebaseInstanceId (push service): the token is made on this device, no server issues it. */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The instance token that identifies this installation to the push service.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Made at the first call and kept for the life of the process.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
