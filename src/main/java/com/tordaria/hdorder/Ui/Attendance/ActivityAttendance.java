/*
 * Works in a fixed cycle: load the day's state from the server, show the times, show only the
 * button for the next step, and after a confirmed step reload the state. Each request posts just
 * the username from DBController. All requests share one progress HUD and report any server error,
 * bad JSON or network failure in the same error dialog. showState alone decides which buttons are
 * visible, so each step is offered only when the loaded times allow it.
 */
package com.tordaria.hdorder.Ui.Attendance;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.tordaria.hdorder.UtilHelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's attendance: shows the in, lunch and out times (att_in.php) and offers the next step:
 * check in (att_ins.php), lunch out then lunch in (l_in_out.php), check out (att_outs.php).
 */
public class ActivityAttendance extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    TextView date, inTime, lunchOut, lunchIn, outTime, checkInBtn, lunchBtn, checkOutBtn;
    /**
     * One HUD for every request. It is shown before a request is queued and dismissed in both the
     * response and the error callback, so the screen is never left blocked.
     */
    private KProgressHUD hud;
    /**
     * Built while the activity object is constructed. Here it is used only for the username, read
     * when each request is sent.
     */
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        // Must run first: the views and the HUD are null until it does, and checkAttendance uses
        // both at once.
        initElements();
        onClickElements();
        checkAttendance();
    }

    private void initElements() {
        // Not cancellable, so the user cannot dismiss the spinner while a request is pending; the
        // background is dimmed by half.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        date = findViewById(R.id.date);
        inTime = findViewById(R.id.inTime);
        lunchOut = findViewById(R.id.lunchOut);
        lunchIn = findViewById(R.id.lunchIn);
        outTime = findViewById(R.id.outTime);
        checkInBtn = findViewById(R.id.checkInBtn);
        lunchBtn = findViewById(R.id.lunchBtn);
        checkOutBtn = findViewById(R.id.checkOutBtn);
        // The device's date, not the server's. The pattern gives a two-digit day, the short month
        // name in the default locale and a four-digit year.
        date.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        checkInBtn.setOnClickListener(this);
        lunchBtn.setOnClickListener(this);
        checkOutBtn.setOnClickListener(this);
    }

    private void checkAttendance() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_CHECK_ATTENDANCE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing "error" or time key makes getBoolean or getString throw.
                            // The catch then shows the exception message, and the buttons keep
                            // their earlier state.
                            if (!obj.getBoolean("error")) {
                                // All four keys must be present; an empty string means that step
                                // has not happened yet.
                                showState(obj.getString("intime"), obj.getString("lout"), obj.getString("lin"), obj.getString("outtime"));
                            } else {
                                ShowErrorDialog.showError(ActivityAttendance.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityAttendance.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityAttendance.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the username is read
                // at send time, not when the request is created.
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        // Queued on the app-wide RequestHandler queue; the response listener runs later on the
        // main thread.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Check in until done; then lunch out, lunch in (once each) and check out until checked out.
     */
    private void showState(String in, String lout, String lin, String out) {
        // An empty time shows as "-". A null value would throw here, which this code does not
        // guard against.
        inTime.setText("Check In: " + (in.isEmpty() ? "-" : in));
        lunchOut.setText("Lunch Out: " + (lout.isEmpty() ? "-" : lout));
        lunchIn.setText("Lunch In: " + (lin.isEmpty() ? "-" : lin));
        outTime.setText("Check Out: " + (out.isEmpty() ? "-" : out));
        // Working means checked in and not yet checked out. Trace: in "09:10" and the rest empty
        // give no check-in button, a lunch button reading "Lunch Out" and a check-out button. Once
        // lout is set, the button reads "Lunch In". Once lin is set, the lunch button hides. Once
        // out is set, every button hides.
        boolean working = !in.isEmpty() && out.isEmpty();
        checkInBtn.setVisibility(in.isEmpty() ? View.VISIBLE : View.GONE);
        // The label sets the question in onClick. Both lunch steps post to the same URL with the
        // same single parameter, so the request itself does not say which one it is.
        lunchBtn.setText(lout.isEmpty() ? "Lunch Out" : "Lunch In");
        // Needs lin to be empty, so each lunch step can be taken only once per day.
        lunchBtn.setVisibility(working && lin.isEmpty() ? View.VISIBLE : View.GONE);
        checkOutBtn.setVisibility(working ? View.VISIBLE : View.GONE);
    }

    /** Asks, then posts the step to url; on success shows the server's message and the new state. */
    private void mark(final String url, String question) {
        // A dialog with an empty message; only the question is shown.
        AlertView alert = new AlertView(question, "", AlertStyle.DIALOG);
        // Nothing is sent until Yes is tapped, and the HUD appears only then.
        alert.addAction(new AlertAction("Yes", AlertActionStyle.POSITIVE, new AlertActionListener() {
            @Override
            public void onActionClick(AlertAction action) {
                hud.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                Toast.makeText(ActivityAttendance.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                                // Reloads the state so that the buttons move on to the next step.
                                // A successful step is followed by a second request.
                                checkAttendance();
                            } else {
                                ShowErrorDialog.showError(ActivityAttendance.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityAttendance.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        ShowErrorDialog.showError(ActivityAttendance.this, "Oops...", error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The step's URL is the only thing that tells the steps apart; the body is
                        // always just the username.
                        params.put("unm", controller.getPersonUsername());
                        return params;
                    }
                };
                RequestHandler.getInstance(ActivityAttendance.this).addToRequestQueue(stringRequest);
            }
        }));
        // Dismisses without sending anything.
        alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
            @Override
            public void onActionClick(AlertAction action) {
            }
        }));
        // Shown on this activity; the url and question are captured by the listeners.
        alert.show(this);
    }

    @Override
    public void onClick(View v) {
        // Separate ifs, but each view matches at most one, so one click starts at most one action.
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == checkInBtn) {
            mark(UrlConstants.URL_ATTENDANCE_CHECK_IN, "Do you want to check in now?");
        }
        if (v == lunchBtn) {
            // Reads the label showState set, for example "Do you want to mark Lunch Out now?".
            mark(UrlConstants.URL_ATTENDANCE_LUNCH_IN_OUT, "Do you want to mark " + lunchBtn.getText() + " now?");
        }
        if (v == checkOutBtn) {
            mark(UrlConstants.URL_ATTENDANCE_CHECK_OUT, "Do you want to check out now?");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump can intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
