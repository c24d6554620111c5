/*
 * Collects brand, category, model, godown and a barcode, then returns them with a quantity of "1"
 * to the calling activity as a RESULT_OK intent. The spinners cascade: choosing a brand reloads
 * categories through getCategory, choosing a category reloads models through getModel, and
 * choosing a model looks up its brand and category in DBController and overwrites those selection
 * fields directly. Static position fields outlive the activity, and the model and godown positions
 * are applied when the spinners are built again, so the next visit starts on the last model and
 * godown. The barcode is typed or filled from ActivityScanner, which is launched only once the
 * camera permission has been granted. onClick validates the fields in order and reports the first
 * missing one with a toast.
 */
package com.tordaria.hdorder.Ui.Purchase;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddProduct extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the scanner's reply.
     */
    private int TAG_SCANNER = 1002;

    private KProgressHUD hud;
    ImageButton backBtn;
    LinearLayout scanBtn;
    EditText scanVal;
    TextView addBtn;
    DBController controller = new DBController(this);

    SearchableSpinner spinnerBrand, spinnerCategory, spinnerModel, spinnerGodown;

    ArrayList<GetSetSpinnerData> brandList = new ArrayList<GetSetSpinnerData>();
    ArrayList<GetSetSpinnerData> categoryList = new ArrayList<GetSetSpinnerData>();
    ArrayList<GetSetSpinnerData> modelList = new ArrayList<GetSetSpinnerData>();
    /**
     * Kept as the unfiltered model list because modelList is replaced by a category-filtered list
     * in getModel; positions stored in xModel are indexes into this list, not into the shown one.
     */
    ArrayList<GetSetSpinnerData> finalModelList = new ArrayList<GetSetSpinnerData>();
    ArrayList<GetSetSpinnerData> godownList = new ArrayList<GetSetSpinnerData>();

    String sBrand = "", sBrandName = "";
    String sCategory = "", sCategoryName = "";
    String sModel = "", sModelName = "";
    String sScanVal = "";
    String sQty = "";
    String sGodown = "", sGodownName = "";

    /**
     * Static fields belong to the class, so they keep their values across new instances of this
     * screen in the same process; only xModel and xGodown are read back when the spinners are
     * built.
     */
    public static int xModel = 0;
    public static int xBrand = 0;
    public static int xCategory = 0;
    public static int xGodown = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        initElements();
        onClickElements();
    }

    private void initElements() {

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        scanBtn = findViewById(R.id.scanBtn);
        scanVal = findViewById(R.id.scanVal);

        addBtn = findViewById(R.id.addBtn);

        spinnerBrand = findViewById(R.id.spinnerBrand);
        spinnerCategory = findViewById(R.id.spinnerCategory);
        spinnerModel = findViewById(R.id.spinnerModel);
        spinnerGodown = findViewById(R.id.spinnerGodown);

        populateSpinner();

    }

    private void populateSpinner() {

        //Brand spinner.......

        brandList = controller.getAllBrand();
        spinnerBrand.setTitle("Select Brand");
        ArrayAdapter<GetSetSpinnerData> brandAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, brandList);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(brandAdapter);
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData brand = (GetSetSpinnerData) adapterView.getSelectedItem();
                // The placeholder entry with an empty serial does not clear an earlier brand or
                // reload categories, but its position is still recorded below.
                if (!brand.getSl().equals("")) {

                    sBrand = brand.getSl();
                    sBrandName = brand.getName();

                    getCategory(brand.getSl());
                }

                // Recorded on every selection, including the placeholder position.
                xBrand = spinnerBrand.getSelectedItemPosition();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        if (brandList.size() == 2) {
            spinnerBrand.setSelection(1);
        }

        //Category spinner.......

        spinnerCategory.setTitle("Select Category");

        categoryList.add(new GetSetSpinnerData("","Select Category"));

        ArrayAdapter<GetSetSpinnerData> categoryAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                GetSetSpinnerData category = (GetSetSpinnerData) adapterView.getSelectedItem();

                if(!category.getSl().equals("")){

                    sCategory = category.getSl();
                    sCategoryName = category.getName();

                    // Reloading models here also clears sModel, so a model from the previous
                    // category cannot be submitted.
                    getModel(category.getSl());

                }

                xCategory = spinnerCategory.getSelectedItemPosition();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        if (categoryList.size() == 2) {
            spinnerCategory.setSelection(1);
        }

        //Model spinner.......

        modelList = controller.getAllModel();
        // Fetched separately from modelList, which later calls to getModel replace with a filtered
        // list.
        finalModelList = controller.getAllModel();

        spinnerModel.setTitle("Select Model");
        ArrayAdapter<GetSetSpinnerData> modelAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, modelList);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(modelAdapter);
        // Restores the model position saved by an earlier instance; it indexes the full list that
        // the adapter holds at this point.
        spinnerModel.setSelection(xModel);
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData model = (GetSetSpinnerData) adapterView.getSelectedItem();
                // Picking a model resets brand and category from the database lookups, so the
                // values sent back follow the model even if the brand and category spinners show
                // something else.
                if (!model.getSl().equals("")) {
                    sModel = model.getSl();
                    sModelName = model.getName();
                    sBrand = controller.getBrandSlFromModel(sModel);
                    sBrandName = controller.getBrandNameFromBrandSl(sBrand);
                    sCategory = controller.getCategorySlFromModel(sModel);
                    sCategoryName = controller.getCategoryNameFromCategorySl(sCategory);

                }

                // Remember the position in the full model list, not the filtered one
                for(int i2 = 0;i2 < finalModelList.size();i2++){
                    // There is no break, so if several entries share a serial the last index wins;
                    // if none matches, xModel keeps its previous value.
                    if(finalModelList.get(i2).getSl().equals(sModel)){
                        xModel = i2;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Godown spinner.......


        godownList = controller.getAllGodown();
        spinnerGodown.setTitle("Select Godown");
        ArrayAdapter<GetSetSpinnerData> godownAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, godownList);
        godownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGodown.setAdapter(godownAdapter);
        // Restores the last godown position in the same way as the model spinner above.
        spinnerGodown.setSelection(xGodown);
        spinnerGodown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData godown = (GetSetSpinnerData) adapterView.getSelectedItem();
                // The placeholder leaves the earlier godown in place, but its position is still
                // stored in xGodown below.
                if (!godown.getSl().equals("")) {
                    sGodown = godown.getSl();
                    sGodownName = godown.getName();
                }

                xGodown = spinnerGodown.getSelectedItemPosition();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Rebuilds the brand and category spinners from the lists DBController returns for the model's
     * brand and category serials. Its listeners only record the selection and do not call
     * getCategory or getModel, so picking in them does not reset the chosen model.
     */
    private void setBrandAndCategory(String modelSl) {

        String brandSl = controller.getBrandSlFromModel(modelSl);

        brandList.clear();

        brandList = controller.getBrandFromModel(brandSl);

        spinnerBrand.setTitle("Select Brand");
        ArrayAdapter<GetSetSpinnerData> brandAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, brandList);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(brandAdapter);
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData brand = (GetSetSpinnerData) adapterView.getSelectedItem();
                if (!brand.getSl().equals("")) {

                    sBrand = brand.getSl();
                    sBrandName = brand.getName();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // With exactly two entries the second is selected automatically, which sets sBrand through
        // the listener above.
        if (brandList.size() == 2) {
            spinnerBrand.setSelection(1);
        }

        String categorySl = controller.getCategorySlFromModel(modelSl);

        categoryList.clear();

        categoryList = controller.getCategoryFromModel(categorySl);

        spinnerCategory.setTitle("Select Category");

        ArrayAdapter<GetSetSpinnerData> categoryAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                GetSetSpinnerData category = (GetSetSpinnerData) adapterView.getSelectedItem();
                if(!category.getSl().equals("")){

                    sCategory = category.getSl();
                    sCategoryName = category.getName();

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Same automatic choice for the category list built from the model's category.
        if(categoryList.size() == 2){
            spinnerCategory.setSelection(1);
        }

    }

    /**
     * Clears the model selection together with the list, so validation fails until a model of the
     * new category is picked; xModel is left as it was.
     */
    private void getModel(String sl) {
        modelList.clear();
        sModel = "";
        sModelName = "";

        // A new adapter follows because the old one still holds the list object that this line
        // replaces.
        modelList = controller.getModelAgainstCategory(sl);

        ArrayAdapter<GetSetSpinnerData> modelAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, modelList);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(modelAdapter);
    }

    /**
     * Clears the category selection, so validation fails until a category of the new brand is
     * chosen; the model spinner keeps its list until a category is picked.
     */
    private void getCategory(String sl) {
        categoryList.clear();
        sCategory = "";
        sCategoryName = "";

        categoryList = controller.getCategoryAgainstBrand(sl);

        ArrayAdapter<GetSetSpinnerData> categoryAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if(view == backBtn){
            onBackPressed();
        }

        if(view == scanBtn) {
            if(checkPermissions()){
                // If a permission is still missing, checkPermissions asks for it and returns
                // false, and the user has to tap scan again once it is granted.
                startActivityForResult(new Intent(this, ActivityScanner.class), TAG_SCANNER);
            }
        }

        if(view == addBtn){

            sScanVal = scanVal.getText().toString().trim();
            // Every product added from this screen carries a quantity of "1".
            sQty = "1";

            if(sBrand.equals("") || sBrandName.equals("")){
                Toast.makeText(this, "Please select brand", Toast.LENGTH_LONG).show();
            }else if(sCategory.equals("") || sCategoryName.equals("")){
                Toast.makeText(this, "Please select category", Toast.LENGTH_LONG).show();
            }else if(sModel.equals("") || sModelName.equals("")){
                Toast.makeText(this, "Please select model", Toast.LENGTH_LONG).show();
            }else if(sGodown.equals("") || sGodownName.equals("")){
                Toast.makeText(this, "Please select godown", Toast.LENGTH_LONG).show();
            }else if(sScanVal.equals("") || sScanVal.equals(null)
                    || sScanVal.equals("null") || sScanVal == null){
                Toast.makeText(this, "Please scan product barcode", Toast.LENGTH_LONG).show();
            }else{

                // The extras go back to the caller under these keys; setResult followed by finish
                // delivers them to the caller's onActivityResult.
                Intent i = new Intent();
                i.putExtra("brand", sBrand);
                i.putExtra("brandName", sBrandName);
                i.putExtra("category", sCategory);
                i.putExtra("categoryName", sCategoryName);
                i.putExtra("model", sModel);
                i.putExtra("modelName", sModelName);
                i.putExtra("godown", sGodown);
                i.putExtra("godownName", sGodownName);
                i.putExtra("scanval", sScanVal);
                i.putExtra("quantity", sQty);

                setResult(RESULT_OK, i);
                finish();

            }

        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /*Requesting multiple runtime permissions at once......*/

    final int MULTIPLE_PERMISSIONS = 1;
    /**
     * Collects every permission in the array that is not yet granted, asks for all of them in one
     * call and returns false; it returns true only when nothing is missing. With CAMERA denied,
     * for example, the request is for that single permission and the result is false.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(),p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Although declared after checkPermissions, this field is set when the instance is
     * constructed, so it holds CAMERA before any click can reach that method.
     */
    String[] permissions = new String[]{ Manifest.permission.CAMERA };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // Only the first result is checked, which covers the single camera permission in
                // the list. On denial the request is issued again, unless the user chose not to
                // be asked again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    String permission_denied = "";
                    for (String per : permissions) {
                        permission_denied += "\n" + per;
                    }
                    // Asks again only while the system would still show a rationale; otherwise
                    // nothing further happens and the scan button keeps asking on each tap.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        checkPermissions();
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful scanner result with data is used; the barcode goes into the editable
        // field, so the user can still correct it before adding.
        if (requestCode == TAG_SCANNER) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String scan_result = data.getStringExtra("result");

                    scanVal.setText(scan_result);
                }
            }
        }

    }

}
