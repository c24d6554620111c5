/*
 * Shows a spinner for two seconds, then routes to the dashboard or to login. When a network
 * connection is present, it first asks the server whether it is available. The route depends only
 * on whether the local database holds person "1". Without a connection, the server check is
 * skipped and the same routing happens at once. A negative or unreadable reply, or a network
 * error, opens a dialog: Retry restarts the whole delayed sequence and Exit closes the screen.
 */
package com.tordaria.hdorder.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {
    DBController controller = new DBController(this);
    ProgressBar progressBar;
    /**
     * Created with the activity on the main thread, so the delayed startApp runs there and may
     * touch views.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initElements();
    }

    private void initElements() {
        progressBar = findViewById(R.id.progressBar);
        initApp();
    }

    private void initApp() {
        progressBar.setVisibility(View.VISIBLE);
        // The 2000 ms wait comes before any check, and it repeats on every Retry because Retry
        // calls initApp again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startApp();
            }
        }, 2000);
    }

    public void startApp() {
        // Offline users are not blocked: the else branch routes them from local data alone.
        if (Connectivity.isConnected(ActivitySplash.this)) {
            // The POST carries no parameters. Only the "error" flag and, on failure, the "message"
            // of the reply are read.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://distributor.example/app/chk_server.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            try {
                                JSONObject responseObj = new JSONObject(response);
                                boolean error = responseObj.getBoolean("error");
                                if (!error) {
                                    progressBar.setVisibility(View.GONE);
                                    // Same routing rule as the offline branch below and the login
                                    // screen's own startup check.
                                    if(controller.isPersonExists("1")){
                                        Intent in = new Intent(ActivitySplash.this,
                                                ActivityDashboardNavDrawer.class);
                                        startActivity(in);
                                        finish();
                                    }else{
                                        startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
                                        finish();
                                    }
                                } else {
                                    String msg = responseObj.getString("message");
                                    // The spinner stays hidden while the dialog waits. Retry makes
                                    // it visible again through initApp.
                                    showError("Oops...", msg);
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                showError("Oops...", "Something wrong happened! please restart the application");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            showError("Oops...", "Something wrong happened! please restart the application");
                        }
                    });
            //Adding Request
            RequestHandler.getInstance(ActivitySplash.this).addToRequestQueue(stringRequest);
        }else{
            progressBar.setVisibility(View.GONE);

            if(controller.isPersonExists("1")){
                startActivity(new Intent(ActivitySplash.this, ActivityDashboardNavDrawer.class));
                finish();
            }else{
                startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A screen left during the delay neither checks the server nor opens the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each failure builds a new two-button dialog. Retry reruns initApp, meaning another
     * two-second wait and a fresh request; Exit finishes this activity.
     */
    public void showError(String title, String msg) {
        final  AlertView alert = new AlertView(title, msg, AlertStyle.DIALOG);
        alert.addAction(new AlertAction("Retry", AlertActionStyle.POSITIVE, new AlertActionListener() {
            @Override
            public void onActionClick(AlertAction action) {
                initApp();
            }
        }));
        alert.addAction(new AlertAction("Exit", AlertActionStyle.NEGATIVE, new AlertActionListener() {
            @Override
            public void onActionClick(AlertAction action) {
                finish();
            }
        }));
        alert.show(ActivitySplash.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes view inflation for this screen through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
