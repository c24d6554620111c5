package com.tordaria.hdorder.UtilHelper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. It is made on first use from the application context, so it
 * outlives the activity that asked for it, and every screen adds its requests to it.
 */
public class RequestHandler {
    private static RequestHandler instance;
    private final RequestQueue requestQueue;

    private RequestHandler(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RequestHandler(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
