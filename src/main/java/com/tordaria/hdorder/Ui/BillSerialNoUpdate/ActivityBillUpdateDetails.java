/*
 * Shows the product rows saved locally for the one bill whose number arrives in the "bilno" intent
 * extra, and lets a scanned code be stored as one product's barcode. getData reads that bill's
 * rows from DBController and sets which of the progress bar, empty panel or list is visible, and
 * fetchDataFromServer wraps the rows in a new adapter. That reload runs at creation, on each
 * resume and on a reload click. At start the camera permission is requested. When the scanner
 * returns with request code 1010, the static xfinalProductSl and xfinalBillNo fields select the
 * product and bill to update.
 */
package com.tordaria.hdorder.Ui.BillSerialNoUpdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Adapter.AdapterSavedBillDetails;
import com.tordaria.hdorder.GetSet.GetSetSavedBillDetails;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ActivityBillUpdateDetails extends AppCompatActivity implements View.OnClickListener{
    /**
     * Request code sent with the permission request; onRequestPermissionsResult handles only this
     * code.
     */
    final int MULTIPLE_PERMISSIONS = 1;
    String[] permissions = new String[]{
            android.Manifest.permission.CAMERA
    };
    DBController controller = new DBController(this);
    ImageButton backBtn;
    public static FrameLayout noData;
    ArrayList<GetSetSavedBillDetails> itemList = new ArrayList<>();
    TextView title;
    String bilno;
    ProgressBar progressBar;
    TextView reloadBtn;
    public static RecyclerView recyclerProject;
    AdapterSavedBillDetails adapter;
    /**
     * Target bill and product for the next scan result; they are static so they can be set from
     * outside this instance, and an empty string means no target is chosen.
     */
    public static String xfinalBillNo = "";
    public static String xfinalProductSl = "";
    /**
     * Request code that onActivityResult matches to recognise a scanner result.
     */
    public static int TAG_SCANNER = 1010;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_details_update);

        // If the extras bundle is missing, getExtras() returns null and the call throws; the catch
        // only logs, so bilno stays null and the title and query receive null.
        try {
            bilno = getIntent().getExtras().getString("bilno");
        } catch (Exception e){
            Log.d("Error","Error in getting activity values");
        }


        initElements();
        onClickElements();
        checkPermissions();
    }



    private void initElements(){
        backBtn= findViewById(R.id.backBtn);
        noData= findViewById(R.id.noData);
        title= findViewById(R.id.title);
        progressBar= findViewById(R.id.progressBar);
        reloadBtn= findViewById(R.id.reloadBtn);

        recyclerProject= findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewMargin decoration = new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(decoration);
        // The rows load here, before the title is set; onResume loads them again right after
        // creation, so a first start reads the database twice.
        fetchDataFromServer();
        title.setText(bilno);
    }

    private void fetchDataFromServer(){
        adapter = new AdapterSavedBillDetails(this, getData());
        recyclerProject.setAdapter(adapter);
    }

    private ArrayList<GetSetSavedBillDetails> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        itemList.clear();
        // The field is pointed at the list the controller returns, so the earlier clear() only
        // empties the old list object.
        itemList = controller.getAllBillsDetails(bilno);

        // For example, a bill with zero saved rows shows the noData panel and hides the list; any
        // row count of one or more shows the list.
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
        reloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Both checks compare view identity, so a click from any other view does nothing.
        if(v == backBtn){
            onBackPressed();
        }


        if (v == reloadBtn) {
            fetchDataFromServer();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made while another screen was in front.
        fetchDataFromServer();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with ViewPump before the activity uses it, so view inflation
        // goes through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Only permissions not yet granted are collected, so the dialog asks for nothing already
        // held.
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The request code MULTIPLE_PERMISSIONS (1) is the one matched by its case in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            // False means a request is now pending and its answer comes later through
            // onRequestPermissionsResult.
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {

                // Only the first grant result is checked, which covers the single camera
                // permission in the array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permissions granted.

                } else { // permissions is denied the loop will begin.
                    String per = "";
                    for (String permis : permissions) {
                        per += "\n" + permis;
                    }
                    // permissions list of don't granted permission
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        //check for request code
        if (requestCode == TAG_SCANNER) {
            //check for result code
            if (resultCode == RESULT_OK && intent != null)
            {

                String scanResult = intent.getStringExtra("result");

                // If either target is empty, a toast is shown and nothing is written to the
                // database.
                if(xfinalProductSl.equals("")||xfinalBillNo.equals("")){
                    Toast.makeText(ActivityBillUpdateDetails.this, "Something Wrong! Please Try Again", Toast.LENGTH_LONG).show();
                } else {
                    // The scanned value becomes the product's barcode; the product row and then
                    // its bill are set to change status "1", and the list reloads to show the new
                    // value.
                    controller.updateBillProductBarcode(xfinalProductSl,scanResult);
                    controller.updateBillDetailsProductChangeStat(xfinalProductSl,"1");
                    controller.updateBillListChangeStat(xfinalBillNo,"1");
                    fetchDataFromServer();

                }

            }
        }
    }

}
