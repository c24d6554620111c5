/*
 * Shows the products of one stock transfer, identified by the "bilno" extra, in a list read from
 * the local database through DBController and bound with AdapterTransferDetails. The list is
 * rebuilt on resume and when the reload view is tapped. A scan returned under TAG_SCANNER is
 * applied to the product and bill held in the static finalProductSl and finalBillNo, and both
 * records are flagged as changed before the list is rebuilt. Camera permission is requested when
 * the screen is created.
 */
package com.tordaria.hdorder.Ui.StockTransfer;

import android.Manifest;
import android.app.Activity;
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

import com.tordaria.hdorder.Adapter.AdapterTransferDetails;
import com.tordaria.hdorder.GetSet.GetSetTrnsDtls;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ActivityStockTransferDetails extends AppCompatActivity implements View.OnClickListener{

    TextView title,reloadBtn;
    ImageButton backBtn,addBtn;
    /**
     * Public and static, so other classes can reach the list and its empty-state view without a
     * reference to this activity.
     */
    public static RecyclerView recyclerProject;
    public static FrameLayout noData;
    ProgressBar progressBar;
    /**
     * Request code that onActivityResult matches to recognise a returned scan.
     */
    public static int TAG_SCANNER=1010;

    // Activity Params
    String bilno;

    /**
     * Shared static targets for the next scan result. An empty string means none is set, and the
     * scan result is then rejected.
     */
    public static String finalBillNo = "";
    public static String finalProductSl = "";

    final int MULTIPLE_PERMISSIONS = 1;
    String[] permissions = {Manifest.permission.CAMERA};

    // params
    AdapterTransferDetails adapter;
    DBController controller = new DBController(this);
    ArrayList<GetSetTrnsDtls> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transfer_details);

        // get activity params
        try {
            // If the extras are missing, the exception is only logged and bilno stays null, so the
            // title and the database query both receive null.
            bilno = getIntent().getExtras().getString("bilno");
        }catch (Exception e){
            Log.d("Error", "Error in getting activity values");
        }

        // init all elements
        initElements();
        // init all onclick listeners for elements
        onClickElements();
        // check camera permission
        checkPermissions();
    }

    private void initElements(){
        backBtn = findViewById(R.id.backBtn);
        addBtn = findViewById(R.id.addBtn);
        noData = findViewById(R.id.noData);
        title = findViewById(R.id.title);
        progressBar = findViewById(R.id.progressBar);
        reloadBtn = findViewById(R.id.reloadBtn);
        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());        //to add item separator to each itme of recycler view
        RecyclerViewMargin decoration = new RecyclerViewMargin(0 , 1);
        recyclerProject.addItemDecoration(decoration);

        // Load transfer products from the local database
        fetchDataFromServer();

        // set Bill Number to title
        title.setText(bilno);

    }


    /**
     * Builds a new adapter on every call instead of updating the old one, so each reload replaces
     * the whole list binding.
     */
    private void fetchDataFromServer(){
        adapter = new AdapterTransferDetails(ActivityStockTransferDetails.this, getData());
        recyclerProject.setAdapter(adapter);
    }

    /**
     * Runs the query synchronously on the calling thread. The visibility branches leave exactly
     * one of the list or noData visible, with noData shown when the query returns no rows.
     */
    private ArrayList<GetSetTrnsDtls> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        itemList.clear();

        itemList = controller.getProductsAgainsttransfer(bilno);

        if (itemList.size() < 1) {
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

    private void onClickElements(){
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // These are two separate checks rather than else-if. Each view matches at most one of
        // them, so only one action runs per tap.
        if(view == backBtn){
            onBackPressed();
        }if (view == reloadBtn){
            fetchDataFromServer();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        fetchDataFromServer();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that layout inflation for this screen passes through the
        // ViewPump interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // Camera Permission
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Collects only the permissions that are not yet granted. If all are granted, no request
        // is made and the method returns true.
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The request uses MULTIPLE_PERMISSIONS, and the answer arrives in
            // onRequestPermissionsResult under that code.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // Only the first result is checked, which covers the whole request while the
                // permissions array holds just CAMERA. An empty result array, as after a cancelled
                // request, falls into the else branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permissions granted.
                } else {
                    String perStr = "";
                    for (String per : permissions) {
                        perStr += "\n" + per;
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == TAG_SCANNER){
            if(resultCode == Activity.RESULT_OK){
                if (data!=null){
                    String result = data.getStringExtra("result");
                    // Writes the order of updates to the database: the barcode is stored on the
                    // product first, then the product and its bill are each marked with change
                    // state "1", and only then is the list reloaded so it shows the new values. A
                    // null intent or a cancelled result changes nothing.
                    if (!finalProductSl.equals("") && !finalBillNo.equals("")){
                        controller.updateTransferProductBarcode(finalProductSl, result);
                        controller.updateTransferProductChangeStat(finalProductSl, "1");
                        controller.updateTransferChangeStat(finalBillNo, "1");
                        fetchDataFromServer();
                    }else {
                        Toast.makeText(this, "Something Wrong! Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

}
