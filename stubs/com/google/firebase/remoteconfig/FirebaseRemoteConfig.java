// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): the app only names
// the type (RemoteConfig answers from its own defaults).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
}
