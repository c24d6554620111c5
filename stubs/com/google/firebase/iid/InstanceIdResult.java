// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): push needs Google's servers, which the app cannot reach here; only the members the app calls.
package com.google.firebase.iid;

/**
 * The result of FirebaseInstanceId.getInstanceId(): the device's push token.
 */
public interface InstanceIdResult {

    String getToken();
}
