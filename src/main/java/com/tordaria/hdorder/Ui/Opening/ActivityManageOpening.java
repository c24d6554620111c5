/*
 * Shows the saved openings in a list and opens ActivityOpening to add a new one. onCreate binds
 * the views and sets up the list, then calls fetchDataFromServer. That method asks getData for the
 * controller's openings, getData picks which of the list and the noData placeholder is visible,
 * and a fresh AdapterShowOpening is built over the result. onResume repeats the load, so an
 * opening saved in ActivityOpening appears once the user comes back.
 */
package com.tordaria.hdorder.Ui.Opening;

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

import com.tordaria.hdorder.Adapter.AdapterShowOpening;
import com.tordaria.hdorder.GetSet.GetSetOpening;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ActivityManageOpening extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn,addBtn;
    /**
     * Static fields, so they hold the views of whichever instance of this activity called
     * initElements most recently.
     */
    public static FrameLayout noData;
    public static RecyclerView recyclerProject;
    AdapterShowOpening adapter;
    ProgressBar progressBar;
    /**
     * Created when the field initialises, with the activity itself as the context, before onCreate
     * runs.
     */
    DBController controller = new DBController(this);
    ArrayList<GetSetOpening> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_opening);
        initElements();
        onClickElements();
    }

    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        addBtn = findViewById(R.id.addBtn);

        noData = findViewById(R.id.noData);
        progressBar=findViewById(R.id.progressBar);
        recyclerProject=findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewMargin decoration=new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(decoration);
        // On first launch this load is followed by a second one in onResume, which runs after
        // onCreate.
        fetchDataFromServer();

    }

    private void fetchDataFromServer() {
        // A new adapter is built on every load instead of notifying the old one, so each load
        // shows exactly the list getData returned.
        adapter=new AdapterShowOpening(this,getData());
        recyclerProject.setAdapter(adapter);
    }

    /**
     * Sets the visibility of the views from the size of the returned list. An empty list shows
     * noData and hides the list, and any other size shows the list and hides noData. In both cases
     * the progress bar ends hidden.
     */
    private ArrayList<GetSetOpening> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        itemList.clear();
        // itemList is replaced by the list the controller returns, so clear() only empties the
        // previous list object.
        itemList = controller.getAllOpeing();
         if (itemList.size()<1) {
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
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
        // The two checks are separate, but a view matches at most one button, so at most one
        // action runs per click.
        if(view==backBtn){
            onBackPressed();
        }
        if(view==addBtn){
            // There is no result to wait for here; onResume reloads the list when the user comes
            // back.
            startActivity(new Intent(this,ActivityOpening.class));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPumpContextWrapper, so views inflated by this activity
        // go through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchDataFromServer();
    }
}
