// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): push needs Google's servers, which the app cannot reach here; only the members the app calls.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Push needs Google's servers, so the token is made here: random, once, and kept for the life of
 * the process. getInstanceId() answers with an already completed Task holding it.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String current = getToken();
        InstanceIdResult result = new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        };
        return Tasks.forResult(result);
    }

    private synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
        }
        return token;
    }
}
