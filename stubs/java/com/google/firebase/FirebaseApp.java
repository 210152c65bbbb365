/* Stand-in for com.google.firebase.FirebaseApp (push service): no Firebase project is contacted. */
package com.google.firebase;

import android.content.Context;

/**
 * The application's Firebase instance, made once by initializeApp.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
