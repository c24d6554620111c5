// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which no registry here serves; only the members the app calls.
package com.google.firebase.iid;

/**
 * The result of FirebaseInstanceId.getInstanceId(): the device's push token.
 */
public interface InstanceIdResult {

    String getToken();
}
