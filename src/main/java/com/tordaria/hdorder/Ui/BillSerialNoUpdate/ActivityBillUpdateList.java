/*
 * Lists every bill saved in the local database and opens ActivityBillSync from either download
 * button. getData reads the bills through DBController.getAllBills and shows the progress bar, the
 * empty panel or the list. fetchDataFromServer then wraps the rows in a new AdapterSavedBillList.
 * The list is rebuilt at creation and again on every resume, so returning from the sync screen
 * redraws it from the database.
 */
package com.tordaria.hdorder.Ui.BillSerialNoUpdate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Adapter.AdapterSavedBillList;
import com.tordaria.hdorder.GetSet.GetSetSavedBills;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ActivityBillUpdateList extends AppCompatActivity implements View.OnClickListener{
    ImageButton backBtn;
    public static FrameLayout noData;
    ArrayList<GetSetSavedBills> itemList = new ArrayList<>();
    DBController controller = new DBController(this);
    ProgressBar progressBar;
    public static RecyclerView recyclerProject;
    AdapterSavedBillList adapter;
    ImageButton downloadBtn;
    private KProgressHUD hud;
    TextView downloadBtn2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_serial_no_add);
        initElements();
        onClickElements();
    }



    private void initElements(){
        // Spinner overlay that the user cannot cancel and that dims the screen behind it by half.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn= findViewById(R.id.backBtn);
        downloadBtn = findViewById(R.id.downloadBtn);
        downloadBtn2= findViewById(R.id.downloadBtn2);
        noData= findViewById(R.id.noData);
        progressBar= findViewById(R.id.progressBar);

        recyclerProject= findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        // Decoration built with the same arguments as on the bill details screen, so both lists
        // share one row spacing.
        RecyclerViewMargin decoration = new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(decoration);
        // First load at creation; onResume loads the list once more right after creation.
        fetchDataFromServer();
    }

    private void fetchDataFromServer(){
        adapter = new AdapterSavedBillList(this, getData());
        recyclerProject.setAdapter(adapter);
    }

    private ArrayList<GetSetSavedBills> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        itemList.clear();
        // The field now refers to the list the controller returned, and the new adapter is given
        // that same list.
        itemList = controller.getAllBills();

        // With no saved bills, only the noData panel is visible; with one or more, only the list
        // is visible.
        if(itemList.size()<1){
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }


        return itemList;
    }


    private void onClickElements() {
        backBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        downloadBtn2.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with ViewPump, so inflation of this screen's views goes
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {

        if(v == backBtn){
            onBackPressed();
        }

        // Both download buttons start the same sync screen; the second is a text view doing the
        // same job.
        if(v == downloadBtn){
            Intent i = new Intent(ActivityBillUpdateList.this,ActivityBillSync.class);
            startActivity(i);
        }
        if(v == downloadBtn2){
            Intent i = new Intent(ActivityBillUpdateList.this,ActivityBillSync.class);
            startActivity(i);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here redraws the list from the database whenever this screen comes back to
        // the front.
        fetchDataFromServer();
    }
    
}
