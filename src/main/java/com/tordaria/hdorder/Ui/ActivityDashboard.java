/*
 * Runs the main screen a signed-in user sees. It shows a list of menu entries, taken from the
 * server when the device is online and from the local database when it is not. It also lets the
 * user download nine sets of reference data into that local database, checks the user's stored
 * credentials against the server each time the screen resumes, and registers the device for push
 * messages. onCreate runs the setup in a fixed order: initElements binds views and starts the
 * first load, then onClickElements, checkPermissions and initFireBase. The methods share the
 * controller (the local store for user, menu and synced data), menuList (filled by the server
 * callback and read by the adapter) and the syncCount progress counter.
 */
package com.tordaria.hdorder.Ui;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Adapter.AdapterMenuNavDrawer;
import com.tordaria.hdorder.GetSet.GetSetMenu;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.LocationUpdate.ActivityLocationUpdate;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own reload, sync and more buttons through the single onClick override.
 * All network calls are queued through RequestHandler and answered later in callbacks, so methods
 * that start a request return before any data has arrived.
 */
public class ActivityDashboard extends AppCompatActivity implements View.OnClickListener {
    TextView unm,reloadBtn;
    RecyclerView recyclerProject;
    AdapterMenuNavDrawer adapter;
    ProgressBar progressBar;
    FrameLayout noData;
    ImageButton syncBtn,moreBtn;
    /**
     * Created when the activity object is constructed, before onCreate. Every stored value this
     * screen reads or writes goes through it: username, password, device id, menu rows and the
     * synced tables.
     */
    DBController controller = new DBController(this);
    /**
     * Reassigned to a new object for each parsed row in getData, so rows already added to menuList
     * are never overwritten by later ones.
     */
    GetSetMenu menuItem = new GetSetMenu();
    /**
     * Shared between getData's response callback and the adapter, which is given this same list
     * object. Clearing and refilling it in place is what lets notifyDataSetChanged show server
     * rows. getLocalData replaces it with the list read from the database.
     */
    ArrayList<GetSetMenu> menuList = new ArrayList<>();
    /**
     * Counts how many of the nine sync sections in a sync response have been handled. It runs from
     * 0 to 9, and reaching 9 is the only path to the success message.
     */
    int syncCount = 0;
    private KProgressHUD hud;
    /**
     * Kept apart from hud because it carries the download labels and is shown for the whole of
     * startSync's request.
     */
    private KProgressHUD hudSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Must run before onClickElements, because the listeners are attached to views that
        // initElements looks up. initElements also starts the first list load.
        initElements();
        onClickElements();
        // The boolean result is not used here. The call only triggers the system prompt for
        // whatever is still missing.
        checkPermissions();
        initFireBase();
    }

    /**
     * Request code that ties requestPermissions in checkPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    final int MULTIPLE_PERMISSIONS = 1;
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.CAMERA
    };

    /**
     * Collects every entry of the permissions array that is not yet granted and asks for all of
     * them in one system request. It returns true only when nothing was missing. Example: if only
     * CAMERA and READ_SMS are missing, a two-element array is requested and false is returned.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The array passed here is exactly the list of missing permissions, so the result
            // callback's arrays line up with this subset, not with the full field.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * The permissions parameter shadows the field and holds only the subset that was requested.
     * Only grantResults[0] is inspected, which is the first requested permission. Other request
     * codes fall through the switch and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    String permissionsDenied = "";
                    for (String per : permissions) {
                        permissionsDenied += "\n" + per;
                    }
                }
                return;
            }
        }
    }

    private static final String TAG = "FireBase MainActivity";

    private void initFireBase(){
        // Notification channels exist only from Android O onward, so older devices skip this step.
        // The channel id and name come from string resources, and the channel is created with low
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = Objects.requireNonNull(getSystemService(NotificationManager.class));
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        //Subscribing to topic : Global
        FirebaseMessaging.getInstance().subscribeToTopic("Global")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "msg_subscribed";
                        if (!task.isSuccessful()) {
                            msg = "msg_subscribe_failed";
                        }
                        Log.d(TAG, msg);
                    }
                });

        // Get token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // If fetching the token fails, the method returns without contacting the
                        // server. The stored device id stays as it was until a later onCreate gets
                        // a token.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();


                        // The token is sent only when none is stored yet or when it differs from
                        // the stored one. Because the stored value changes only after the server
                        // accepts the update, every new activity creation retries until one upload
                        // succeeds.
                        if(!controller.isDevIdExists() || !controller.getPersonDevId().equals(token))
                        {
                            updateDeviceToken(token);
                        }

                        // Log
                        String msg = "msg_token_fmt " + token;
                        Log.d(TAG, msg);
                    }
                });
    }

    /**
     * Posts the username and the push token to the device-id endpoint as form parameters.
     */
    public void updateDeviceToken(final String token) {

        Log.e(TAG, "sendRegistrationToServer: " + token);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://orders.example/app/dev_id_update.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("PushResponse", response);
                        // The token is saved locally only on a successful response. That keeps the
                        // comparison in initFireBase true after a failure, so the upload is tried
                        // again next time.
                        controller.updateDevId(token);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf keeps the log call from receiving null when the Volley
                        // error has no message.
                        Log.v("PushResponse", String.valueOf(error.getMessage()));
          }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the request body, so the username is read from
                // the controller at send time, not when the request object is created.
                Map<String, String>  params = new HashMap<>();
                params.put("unm", controller.getPersonUsername());
                params.put("devid", token);
                return params;
            }
        };

        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void initElements(){
        // Both progress overlays are built as non-cancellable with the same 0.5 dim, so the user
        // cannot dismiss them while work is running.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        hudSync = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Downloading data")
                .setCancellable(false)
                .setDimAmount(0.5f);

        unm = findViewById(R.id.unm);

        // Shows the username stored by the controller for the logged-in user.
        unm.setText(controller.getPersonUsername());

        syncBtn = findViewById(R.id.syncBtn);
        moreBtn = findViewById(R.id.moreBtn);
        reloadBtn = findViewById(R.id.reloadBtn);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);

        recyclerProject = findViewById(R.id.recyclerProject);
        // use a linear layout manager
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        // Adds the project's own margin decoration between list rows.
        RecyclerViewMargin decoration=new RecyclerViewMargin(0,1);
        recyclerProject.addItemDecoration(decoration);

        // Called last so that every view the load touches (progress bar, list, empty-state frame)
        // has already been found.
        fetchDataFromServer();

    }

    /**
     * Chooses the data source from Connectivity and wraps the returned list in a fresh adapter.
     * When online, the list is still empty at this point and is filled in place once the server
     * answers. Pressing reload calls this again, which rebuilds the adapter and repeats the
     * request.
     */
    private void fetchDataFromServer(){

        if (Connectivity.isConnected(this)) {
            // Evaluated before the assignment, so getData queues the request and returns menuList
            // first. The response then arrives in a callback after adapter has been set here.
            adapter = new AdapterMenuNavDrawer(this, getData());
            recyclerProject.setAdapter(adapter);
        } else {
            adapter = new AdapterMenuNavDrawer(this, getLocalData());
            recyclerProject.setAdapter(adapter);
        }
    }

    /**
     * Shows the progress bar, hides the list and the empty-state view, queues a POST with the
     * username and returns the shared menuList at once. The list is populated later in onResponse.
     */
    private ArrayList<GetSetMenu> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                "https://orders.example/app/home.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Clearing first means a reload replaces the earlier rows instead of
                        // appending to them.
                        menuList.clear();
                        try {
                            JSONObject obj = new JSONObject(response);

                            // A response with "error" set to true shows the empty state. A missing
                            // "error" key, or any other parse failure, throws JSONException and
                            // leads to the same empty state in the catch block.
                            if (!obj.getBoolean("error")) {

                                // Extract data from json and store into ArrayList as class objects
                                JSONArray jsonArray = obj.getJSONArray("item");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json_data = jsonArray.getJSONObject(i);
                                    menuItem= new GetSetMenu();

                                    // Each item needs both a "menu" and an "sl" string. One
                                    // missing key aborts the whole loop through the catch block,
                                    // although rows already added stay in menuList.
                                    menuItem.setTitle(json_data.getString("menu"));
                                    menuItem.setSl(json_data.getString("sl"));
                                    menuList.add(menuItem);
                                    // Runs after each added row, so the adapter is refreshed once
                                    // per item, not once at the end.
                                    adapter.notifyDataSetChanged();

                                }

                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);


                            }else{
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            progressBar.setVisibility(View.GONE);
                            recyclerProject.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server failure is treated like an empty result, and the
                        // empty-state view is shown.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("unm", controller.getPersonUsername());

                return params;
            }

        };

        // The first argument is the initial timeout in milliseconds, so 500000 lets each attempt
        // wait up to 500 seconds. The retry count and backoff use Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        return menuList;
    }

    /**
     * Reads every stored menu row and shows them, or shows the empty state and an alert telling
     * the user to go online and sync. Emptiness is decided by controller.isMenuEmpty(), not by the
     * size of the list just read.
     */
    private ArrayList<GetSetMenu> getLocalData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        // Replaces the shared list object, so a later getData fills this new list, which is the
        // one the newest adapter holds.
        menuList = controller.getAllMenu();

        if(controller.isMenuEmpty()){
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);


            AlertView alert = new AlertView("No Data Found", "Please connect to internet and sync data", AlertStyle.DIALOG);
            // The OK action has no handler; the alert simply closes.
            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, action -> {


            }));
            alert.show(this);
        }else {
            // An adapter is also set here, and fetchDataFromServer then sets a second one over the
            // same list. The list shown is the same either way.
            adapter = new AdapterMenuNavDrawer(this, menuList);
            recyclerProject.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }

        return menuList;
    }

    /**
     * Asks the server for the current user's record on every resume and logs the user out when the
     * record no longer matches. It has no effect when the server answers with an error flag,
     * returns malformed JSON or the request fails; the user then stays signed in.
     */
    private void checkUserValidity() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://orders.example/app/user_details.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response",response);
                        try {
                            JSONObject obj = new JSONObject(response);

                            if (!obj.getBoolean("error")) {

                                String password = obj.getString("password");
                                String actnum = obj.getString("actnum");

                                // Either condition alone is enough to force a new login: the
                                // server password differs from the one stored at login, or the
                                // server's "actnum" field is the string "1".
                                if (!password.equals(controller.getPersonPass()) || actnum.equals("1"))
                                {
                                    kickOutUser();
                                }

                            }
                        }  catch (JSONException e) {
                        e.printStackTrace();
                    }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };

        RequestHandler.getInstance(ActivityDashboard.this).addToRequestQueue(stringRequest);

    }

    /**
     * Routes all three buttons to this activity's onClick, which tells them apart by object
     * identity.
     */
    private void onClickElements()
    {
        syncBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }


    // Override attachBaseContext method
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity goes
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so credentials are checked
        // again after the app comes back from the background.
        checkUserValidity();
    }

    /**
     * Clears the stored session, opens the login screen and finishes this activity, so the back
     * button cannot return to the dashboard.
     */
    private void kickOutUser(){
        controller.logout();
        Intent intent = new Intent(ActivityDashboard.this, ActivityLogin.class);
        startActivity(intent);
        Toast.makeText(ActivityDashboard.this, "Invalid login. Please login again", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Builds a confirmation dialog from layout_sync. The sync itself starts only from that
     * dialog's "sync now" button.
     */
    private void openSyncDialog() {
//set layout
        View rootView = getLayoutInflater().inflate(R.layout.layout_sync, null);

        TextView closeBtn = rootView.findViewById(R.id.closeBtn);
        TextView syncNowBtn = rootView.findViewById(R.id.syncNowBtn);

//sync dialog
        final AlertDialog.Builder syncDialogBuilder = new AlertDialog.Builder(ActivityDashboard.this, R.style.CustomDialog);

        syncDialogBuilder.setView(rootView);

//dialog setup
        syncDialogBuilder.setCancelable(true);
        // Back can still cancel the dialog because it is cancelable, but touches outside it are
        // ignored.
        final AlertDialog dialog = syncDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);

//dialog click listener
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        syncNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is dismissed before startSync, so the sync overlay is
                // not stacked on top of it.
                dialog.dismiss();

                startSync();
            }
        });


        dialog.show();
    }

    /**
     * Downloads all reference data in one POST and hands each non-empty section to its own
     * controller sync method. The counter is reset first, so a repeated sync starts again from
     * zero. Without a network connection it only shows an alert and sends nothing.
     */
    private void startSync() {
        syncCount = 0;
        if (Connectivity.isConnected(ActivityDashboard.this)) {
            hudSync.show();

            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                    "https://orders.example/app/sync.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject obj = new JSONObject(response);

                                if (!obj.getBoolean("error")) {

                                    // getString on a JSON array returns the array's text, so an
                                    // empty section reads as "[]" and is skipped without a
                                    // database write. It still counts toward the nine handled
                                    // sections.
                                    if(!obj.getString("supp_details").equals("[]")){
                                        JSONArray jsonArray = obj.getJSONArray("supp_details");
                                        controller.sync_supp_details(jsonArray);

                                        syncCount++;

                                        // Each section adds exactly one to syncCount whether it
                                        // was written or skipped. The overlay closes with the
                                        // success message only when the ninth section, m_details,
                                        // is done. Example: with cust_details empty and the rest
                                        // filled, eight writes and one skip still reach 9.
                                        if(syncCount==9) dismissHud();
                                    }else{
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }

                                    // The nine sections are processed strictly in this order. A
                                    // missing key at any point throws JSONException, and sections
                                    // already written before that point stay in the database.
                                    if(!obj.getString("supp_gst_details").equals("[]")){
                                        JSONArray jsonArray = obj.getJSONArray("supp_gst_details");
                                        controller.sync_supp_gst_details(jsonArray);
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }else{
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }

                                    if(!obj.getString("brand_details").equals("[]")){
                                        JSONArray jsonArray = obj.getJSONArray("brand_details");
                                        controller.sync_brand_details(jsonArray);
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }else{
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }

                                    if(!obj.getString("cat_details").equals("[]")){
                                        JSONArray jsonArray = obj.getJSONArray("cat_details");
                                        controller.sync_cat_details(jsonArray);
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }else{
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }

                                    if(!obj.getString("mdl_details").equals("[]")){
                                        JSONArray jsonArray = obj.getJSONArray("mdl_details");
                                        controller.sync_mdl_details(jsonArray);
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }else{
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }

                                    if(!obj.getString("brnch_details").equals("[]")){
                                        JSONArray jsonArray = obj.getJSONArray("brnch_details");
                                        controller.sync_brnch_details(jsonArray);
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }else{
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }

                                    if(!obj.getString("gd_details").equals("[]")){
                                        JSONArray jsonArray = obj.getJSONArray("gd_details");
                                        controller.sync_gd_details(jsonArray);
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }else{
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }

                                    if(!obj.getString("cust_details").equals("[]")){
                                        JSONArray jsonArray = obj.getJSONArray("cust_details");
                                        controller.sync_cust_details(jsonArray);
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }else{
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }

                                    if(!obj.getString("m_details").equals("[]")){
                                        JSONArray jsonArray = obj.getJSONArray("m_details");
                                        controller.sync_m_details(jsonArray);
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }else{
                                        syncCount++;
                                        if(syncCount==9) dismissHud();
                                    }




                                } else {

                                    // When the server reports an error, its "message" field is
                                    // shown. Nothing has been written to the local database at
                                    // this point.
                                    hudSync.dismiss();

                                    Toast.makeText(ActivityDashboard.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {

                                // Covers a malformed response or a section key that is absent. The
                                // overlay is closed here because the count can no longer reach 9.
                                hudSync.dismiss();
                                e.printStackTrace();
                                Toast.makeText(ActivityDashboard.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request closes the overlay and shows Volley's message,
                            // which can be null.
                            hudSync.dismiss();
                            Toast.makeText(ActivityDashboard.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The username is the only parameter sent, so the server decides which data to
                    // return for that user.
                    params.put("unm", controller.getPersonUsername());

                    return params;
                }

            };

            RequestHandler.getInstance(ActivityDashboard.this).addToRequestQueue(stringRequest);
        }else {
            // The offline branch leaves syncCount at zero and shows nothing but this alert.
            AlertView alert = new AlertView("No Network Connection", "Please turn on your network connection or check network settings", AlertStyle.DIALOG);
            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, action -> {


            }));
            alert.show(this);
        }

    }

    /**
     * Reached only when syncCount hits 9 in startSync's response handler. It closes the sync
     * overlay and reports success.
     */
    private void dismissHud() {
        hudSync.dismiss();
        Toast.makeText(ActivityDashboard.this, "Successfully Synced", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // The three if statements are checked independently, comparing the clicked view by
        // reference against the stored button fields.
        if(v == reloadBtn){
            fetchDataFromServer();
        }
        if(v == syncBtn){

             openSyncDialog();

        }
        if(v == moreBtn){

            // The popup is anchored to the more button and inflated from option_menu each time the
            // button is clicked.
            PopupMenu popup = new PopupMenu(this, moreBtn);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.option_menu, popup.getMenu());
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Menu items are matched by their displayed title text, so changing a title in
                    // the menu resource stops the matching action from firing.
                    if(item.getTitle().equals("Logout")){
                        AlertView alert = new AlertView("Logout ("+controller.getPersonUsername()+")", "Are your sure you want to logout from this account?", AlertStyle.IOS);
                        // Logging out happens only after the user confirms. It clears the session,
                        // opens the login screen and finishes this activity, the same sequence
                        // kickOutUser uses.
                        alert.addAction(new AlertAction("Yes, Logout", AlertActionStyle.POSITIVE, action -> {


                            controller.logout();
                            startActivity(new Intent(ActivityDashboard.this, ActivityLogin.class));
                            Toast.makeText(ActivityDashboard.this, "Logout Successfully", Toast.LENGTH_SHORT).show();
                            finish();

                        }));
                        alert.show(ActivityDashboard.this);

                    }

                    if(item.getTitle().equals("Exit")){
                        // Finishing only closes this activity; nothing is logged out.
                        finish();
                    }

                    if(item.getTitle().equals("Update Location")){
                        startActivity(new Intent(ActivityDashboard.this, ActivityLocationUpdate.class));
                    }

                    // Returning true marks the click as handled for every item, including items
                    // that match none of the titles.
                    return true;
                }
            });
            popup.show();
        }
    }
}
