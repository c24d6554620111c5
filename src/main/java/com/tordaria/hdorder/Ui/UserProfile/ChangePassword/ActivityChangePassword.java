/*
 * Checks the three fields locally, then posts the stored username with the old and new passwords
 * while a non-cancellable HUD blocks the screen. Both listeners dismiss the HUD. Only a success
 * reply writes the new password to the local store; that happens before the confirmation dialog,
 * whose Ok closes the screen. A server error, a malformed reply or a network failure shows a
 * dialog and leaves the stored password as it was.
 */
package com.tordaria.hdorder.Ui.UserProfile.ChangePassword;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change Password (from the profile): old, new and repeated new password go to change_pass.php;
 * on success the stored password follows, so the home screen's user check still matches.
 */
public class ActivityChangePassword extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    EditText oldPass, newPass, confirmPass;
    TextView submitBtn;
    private KProgressHUD hud;
    /**
     * Supplies the username sent with the request and receives the new password after a success.
     */
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        oldPass = findViewById(R.id.oldPass);
        newPass = findViewById(R.id.newPass);
        confirmPass = findViewById(R.id.confirmPass);
        submitBtn = findViewById(R.id.submitBtn);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    /**
     * Both strings are final because the anonymous listener and getParams use them after this
     * method returns.
     */
    private void changePassword(final String sOld, final String sNew) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_CHANGE_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                // Written before the dialog appears, so the store matches the
                                // server even if the user leaves without pressing Ok.
                                controller.updatePersonPass(sNew);
                                AlertView alert = new AlertView("Password Changed", "Your password has been successfully changed", AlertStyle.DIALOG);
                                alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                    @Override
                                    public void onActionClick(AlertAction action) {
                                        finish();
                                    }
                                }));
                                alert.show(ActivityChangePassword.this);
                            } else {
                                // The server's message is shown as given; the field contents stay,
                                // so the user can correct them and press Update again.
                                ShowErrorDialog.showError(ActivityChangePassword.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityChangePassword.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityChangePassword.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server checks opass against this username's current password.
                params.put("unm", controller.getPersonUsername());
                params.put("opass", sOld);
                params.put("npass", sNew);
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == submitBtn) {
            // All three fields are trimmed, so "  abc " is compared, sent and stored as "abc".
            String sOld = oldPass.getText().toString().trim();
            String sNew = newPass.getText().toString().trim();
            String sConfirm = confirmPass.getText().toString().trim();
            // Checked in order: old empty, new empty, then mismatch; an empty confirm with a
            // non-empty new password fails as a mismatch, and a new password equal to the old one
            // isn't checked here.
            if (sOld.equals("")) {
                Toast.makeText(this, "Please enter old password", Toast.LENGTH_LONG).show();
            } else if (sNew.equals("")) {
                Toast.makeText(this, "Please enter new password", Toast.LENGTH_LONG).show();
            } else if (!sNew.equals(sConfirm)) {
                Toast.makeText(this, "New passwords do not match", Toast.LENGTH_LONG).show();
            } else {
                // The trimmed values are what the server receives and what gets stored after a
                // success.
                changePassword(sOld, sNew);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump's interceptors apply to the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
