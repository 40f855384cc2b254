// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common, not served here): the app's Firebase
// start-up. The analytics stand-ins need nothing set up, so initialising only keeps the context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Always replaces; Firebase reuses an existing default app.
     */
    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }
}
