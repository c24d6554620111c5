package com.tordaria.hdorder.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Adapter.AdapterMenuNavDrawer;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.DashboardFragments.SalesPerson.FragmentSalesPerson;
import com.tordaria.hdorder.Ui.UserProfile.ActivityUserProfile;

/**
 * The home screen: ActivityDashboard's work (menu, sync, user check, device token and popup) inside
 * a drawer that lists the same menu, with the salesperson's tasks below the menu and the user's
 * name opening the profile.
 */
public class ActivityDashboardNavDrawer extends ActivityDashboard {
    DrawerLayout drawerLayout;
    RecyclerView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerList = findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        // The menu may still be loading when the screen opens, so the drawer takes it on opening.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerList.setAdapter(new AdapterMenuNavDrawer(ActivityDashboardNavDrawer.this, menuList));
            }
        });
        findViewById(R.id.drawerBtn).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        unm.setOnClickListener(v -> startActivity(new Intent(this, ActivityUserProfile.class)));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new FragmentSalesPerson()).commit();
        }
    }

    /** ActivityDashboard's layout is shown inside the drawer's. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_dashboard_nav_drawer);
    }
}
