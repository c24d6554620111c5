// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): push needs Google's servers, which the app cannot reach here; only the members the app calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Push needs Google's servers, which the app cannot reach here: subscribing succeeds at once and
 * delivers nothing.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
