/*
 * Signs a user in against the server, copies the returned profile into the local database, then
 * opens the dashboard. The login button only sends a request once the phone-state permission flag
 * is set. checkPermissionFunc sets that flag at once when the permission is already held;
 * otherwise it asks the system, and onRequestPermissionsResult sets the flag when the user agrees.
 * A successful reply inserts or updates the local person with key "1". onCreate checks the same
 * key to skip this screen when someone is already stored.
 */
package com.tordaria.hdorder.Ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the signed-in profile. isPersonExists("1") decides both whether this screen is skipped
     * and whether a login inserts or updates the row.
     */
    DBController controller = new DBController(this);
    /**
     * Non-cancellable spinner with a half-dimmed background. It is built in initElements, so it
     * cannot be shown before that runs.
     */
    private KProgressHUD hud;
    TextView loginBtn;
    EditText username,password;

    //Permissions Code Start
    final int MULTIPLE_PERMISSIONS = 1;
    /**
     * Only phone-state access is requested. The request is tagged with MULTIPLE_PERMISSIONS (1) so
     * onRequestPermissionsResult can recognise the answer.
     */
    String[] permissions = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Gate for the login button. It stays false until checkPermissionFunc finds every listed
     * permission granted, or the user grants the first one in the system dialog.
     */
    boolean permissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A stored person means a session already exists, so the dashboard opens directly and this
        // activity finishes.
        if(controller.isPersonExists("1")){
            startActivity(new Intent(ActivityLogin.this, ActivityDashboardNavDrawer.class));
            finish();
        }

        // Runs before the views are bound. If the permission is already held, this sets the flag
        // synchronously; otherwise the system dialog appears over the form.
        checkPermissionFunc();
        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        loginBtn = findViewById(R.id.loginBtn);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
    }

    private void onClickElements() {
        loginBtn.setOnClickListener(this);

        username.setOnClickListener(this);
        password.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation for this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        if (v == loginBtn) {
            // Without the permission, a click only asks for it again. The user must press login a
            // second time after granting.
            if (permissionGranted) {
                // Both fields are trimmed, so input of only spaces counts as empty and gets the
                // field error instead of a request.
                final String unm = username.getText().toString().trim();
                final String pwd = password.getText().toString().trim();
                if (unm.equals("")) {
                    username.setError("Enter username");
                } else if (pwd.equals("")) {
                    password.setError("Enter password");
                } else {
                    // Shown just before the request is queued and dismissed first in each
                    // listener, so it covers the time the request is in flight.
                    hud.show();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://distributor.example/app/verify.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    hud.dismiss();
                                    try {
                                        // converting response to json object
                                        JSONObject responseObj = new JSONObject(response);
                                        // getBoolean throws when "error" is missing or not a
                                        // boolean. That lands in the catch below, which shows the
                                        // parser's message.
                                        boolean error = responseObj.getBoolean("error");
                                        if (!error) {
                                            // These locals shadow the EditText fields username and
                                            // password. Until the block ends, the names mean the
                                            // strings sent back by the server.
                                            String username = responseObj.getString("username");
                                            String name = responseObj.getString("name");
                                            String mob = responseObj.getString("mob");
                                            String mailadres = responseObj.getString("mailadres");
                                            String password = responseObj.getString("password");
                                            String userlevel = responseObj.getString("userlevel");
                                            // Key "1" is the single local profile row: the first
                                            // login inserts it and later logins overwrite it. The
                                            // two blank arguments and the trailing "0" are written
                                            // the same way each time.
                                            if(!controller.isPersonExists("1")){
                                                controller.insertPersonal(username, name, mob, mailadres, password,"","",userlevel,"0");
                                            }else{
                                                controller.updatePersonal(username, name, mob, mailadres, password,"","",userlevel,"0");
                                            }
                                            Intent in = new Intent(ActivityLogin.this,
                                                    ActivityDashboardNavDrawer.class);
                                            startActivity(in);
                                            // Finishing removes the login screen from the back
                                            // stack, so pressing back on the dashboard does not
                                            // return here.
                                            finish();
                                        }else{
                                            // The server's own message is shown. getString throws
                                            // if the message is absent, which also ends in the
                                            // catch.
                                            String errorMsg = responseObj.getString("message");
                                            ShowErrorDialog.showError(ActivityLogin.this,"Oops...",errorMsg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ShowErrorDialog.showError(ActivityLogin.this,"Oops...",e.getMessage());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hud.dismiss();
                                    ShowErrorDialog.showError(ActivityLogin.this,"Oops...",error.getMessage());
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("unm", unm);
                            params.put("pwd", pwd);
                            params.put("imei", "");
                            return params;
                        }
                    };
                    //Adding Request
                    RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
                }
            }else{
                checkPermissionFunc();
            }
        }
    }

    //Permissions Code Start
    public void checkPermissionFunc() {
        // Collects only the permissions not yet granted, so a held permission is never requested
        // again. An empty list means everything is held, and the flag is set without any dialog.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The answer arrives asynchronously in onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
        }else{
            permissionGranted=true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MULTIPLE_PERMISSIONS) {
            // Only the first result is read, which matches the single entry in permissions. An
            // empty result array leaves the flag false.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permissions granted.
                permissionGranted=true;
            } else {
                String str = "";
                for (String permission : permissions) {
                    str += "\n" + permission;
                }
            }
        }
    }

    @SuppressLint("HardwareIds")
    private String getImeiNumber(){
        TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(ActivityLogin.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            if(telephonyMgr!=null){
                return telephonyMgr.getImei();
            }
        }else{
            if(telephonyMgr!=null){
                return telephonyMgr.getDeviceId();
            }
        }
        return "";
    }
}
