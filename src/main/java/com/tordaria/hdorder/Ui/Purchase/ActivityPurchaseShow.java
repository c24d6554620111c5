/*
 * Lists the purchases held in the local database, with a back button and an add button that opens
 * ActivityPurchase. onCreate binds the views and listeners, and initElements builds the list once.
 * onResume builds it again, so a purchase added on the next screen shows up on return. Each build
 * reads getAllPurchases, shows either the list or the empty-state panel, and wraps the result in a
 * fresh AdapterShowPurchases.
 */
package com.tordaria.hdorder.Ui.Purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Adapter.AdapterShowPurchases;
import com.tordaria.hdorder.GetSet.GetSetPurchase;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ActivityPurchaseShow extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn,addBtn;
    /**
     * These are static, so each holds the view of the most recently created instance of this
     * activity and can be reached without one.
     */
    public static FrameLayout noData;
    ProgressBar progressBar;
    AdapterShowPurchases adapter;
    public static RecyclerView recyclerProject;

    // Use this to load data from db
    DBController controller = new DBController(this);
    /**
     * Replaced on every load by the list the controller returns.
     */
    ArrayList<GetSetPurchase> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_show);
        initElements();
        onClickElements();
    }

    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        addBtn = findViewById(R.id.addBtn);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        // Vertical spacing
        int vertical_space = 0, horizontal_space = 1;
        RecyclerViewMargin itemDecorator = new RecyclerViewMargin(vertical_space, horizontal_space);
        recyclerProject.addItemDecoration(itemDecorator);
        // This is the first load. onResume runs after onCreate, so on first start the database is
        // read twice.
        fetchDataFromServer();
    }

    private void fetchDataFromServer() {
        // getData runs first and sets the visibility of the progress bar, list and empty panel
        // before the adapter is attached.
        adapter = new AdapterShowPurchases(ActivityPurchaseShow.this,getData());
        recyclerProject.setAdapter(adapter);
    }

    // Use this to load data from db
    private ArrayList<GetSetPurchase> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        itemList.clear();
        // itemList now points to the list the controller returns. The clear above only empties the
        // previous list object.
        itemList = controller.getAllPurchases();
        // A result of size 0 hides the list and shows the noData panel, while one or more rows
        // show the list. The progress bar is hidden on both paths because the read has already
        // returned.
        if(itemList.size()<1){
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
        return itemList;
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // These are two separate checks, and a clicked view matches at most one of them.
        if(view==backBtn){
            onBackPressed();
        }if(view==addBtn){
            startActivity(new Intent(this,ActivityPurchase.class));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with ViewPump so view inflation in this activity goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the adapter from the database each time the activity comes back to the
        // foreground, for example after ActivityPurchase closes.
        fetchDataFromServer();
    }

}
