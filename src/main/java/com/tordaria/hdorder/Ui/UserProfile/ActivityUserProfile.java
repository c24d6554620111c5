/*
 * Shows the signed-in person's username and name from local storage and offers four actions: going
 * back, opening the change-password screen, opening the privacy policy in an external viewer, and
 * logging out after a confirmation dialog. onCreate fills and wires the views, and onClick
 * dispatches on which view was tapped.
 */
package com.tordaria.hdorder.Ui.UserProfile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.ActivityLogin;
import com.tordaria.hdorder.Ui.UserProfile.ChangePassword.ActivityChangePassword;
import com.tordaria.hdorder.UtilHelper.DBController;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivityUserProfile extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    TextView privacyBtn;
    TextView changePassBtn;
    TextView logoutBtn;
    CircleImageView dp;
    TextView name, info;
    /**
     * Constructed with the activity as its context during field initialisation, before onCreate
     * runs; it supplies the displayed names and performs logout.
     */
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        initElements();
        onClickElements();
    }

    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        dp = findViewById(R.id.dp);
        name = findViewById(R.id.name);
        info = findViewById(R.id.info);
        changePassBtn = findViewById(R.id.changePassBtn);
        privacyBtn = findViewById(R.id.privacyBtn);
        logoutBtn = findViewById(R.id.logoutBtn);

        // The name field gets the username and the info field gets the person's name, both read
        // once when the screen is created.
        name.setText(controller.getPersonUsername());
        info.setText(controller.getPersonName());
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        changePassBtn.setOnClickListener(this);
        privacyBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs, but a view matches at most one of them.
        if (view == backBtn) {
            onBackPressed();
        }
        if (view == changePassBtn) {
            Intent intent = new Intent(this, ActivityChangePassword.class);
            startActivity(intent);
        }
        if (view == privacyBtn) {
            // ACTION_VIEW hands the policy page to whichever app handles web links rather than
            // showing it inside this app.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example/privacy_policy.html"));
            startActivity(browserIntent);
        }
        if (view == logoutBtn) {
            // The title embeds the current username, read again from the controller at tap time.
            AlertView alert = new AlertView("Logout (" + controller.getPersonUsername() + ")", "Are your sure you want to logout from this account?", AlertStyle.IOS);
            alert.addAction(new AlertAction("Yes, Logout", AlertActionStyle.POSITIVE, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {
                    // Stored session data is cleared before the login screen starts in a new task,
                    // which clears the home and this profile screen from the back stack.
                    controller.logout();
                    Intent i = new Intent(ActivityUserProfile.this, ActivityLogin.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    Toast.makeText(ActivityUserProfile.this, "Logout Successfully", Toast.LENGTH_SHORT).show();
                    // Finishing this instance as well makes sure the profile screen closes once
                    // the login task has been started.
                    finish();
                }
            }));
            alert.show(this);
        }
    }

    /**
     * Wrapping the base context routes this activity's view inflation through ViewPump's
     * interceptors, as the web view screen does.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
