/*
 * Collects a customer, a branch and a date range for a customer statement and passes them to
 * ActivityCustomerStatementPDF. onCreate seeds the range strings with the first of the current
 * month and today. initElements then binds the views and fills both searchable spinners from
 * DBController, and onClickElements sends every click to the single onClick. Spinner listeners and
 * date-picker callbacks write the chosen values into the String fields, and the show button reads
 * those fields, so these fields are the only state the handlers share. The launch is blocked only
 * when the customer or branch id is still empty.
 */
package com.tordaria.hdorder.Ui.CustomerStatement;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityCustomerStatement extends AppCompatActivity implements View.OnClickListener {

    /**
     * Scratch values for the date dialogs, refilled from the current time on each fdt or tdt
     * click, so a dialog always opens on today rather than on the date already chosen.
     */
    private int mYear, mMonth, mDay;
    ImageButton backBtn;
    SearchableSpinner spinnerCustomer, spinnerBranch;
    EditText fdt, tdt;
    TextView showBtn;
    private KProgressHUD hud;
    DBController controller = new DBController(this);
    ArrayList<GetSetSpinnerData> customerList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> branchList = new ArrayList<>();
    /**
     * Current selections; the empty string means nothing has been chosen yet, and it is what the
     * show button tests. Dates are kept in d-M-yyyy form without zero padding, the same form the
     * pickers write.
     */
    String sCustomer = "", sCustomerName = "", sBranch = "", sFdt = "", sTdt = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_statement);

        // The 1 is not a pattern letter, so SimpleDateFormat copies it literally. On day 15 of
        // month 3 the range starts at 1-3-yyyy and ends at 15-3-yyyy, the first of the current
        // month through today.
        sFdt = new SimpleDateFormat("1-M-yyyy", Locale.getDefault()).format(new Date());
        sTdt = new SimpleDateFormat("d-M-yyyy", Locale.getDefault()).format(new Date());

        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(ActivityCustomerStatement.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        spinnerCustomer = findViewById(R.id.spinnerCustomer);
        spinnerBranch = findViewById(R.id.spinnerBranch);
        fdt = findViewById(R.id.fdt);
        tdt = findViewById(R.id.tdt);
        // The edit texts show the same strings that are later sent, so the field text and the
        // extras agree until a picker changes both.
        fdt.setText(sFdt);
        tdt.setText(sTdt);
        showBtn = findViewById(R.id.showBtn);
        // Runs after findViewById, so the spinner fields are non-null when adapters are attached.
        populateSpinner();
    }

    private void populateSpinner() {
        //Customer Spinner
        customerList = controller.getAllCustomer();
        spinnerCustomer.setTitle("Select Customer");
        ArrayAdapter<GetSetSpinnerData> adapter = new ArrayAdapter<GetSetSpinnerData>(ActivityCustomerStatement.this, android.R.layout.simple_spinner_item, customerList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCustomer.setAdapter(adapter);
        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData item = (GetSetSpinnerData) parent.getSelectedItem();
                // getSl supplies the id sent as cid, and getName the name sent as customerName;
                // both are overwritten together on every selection.
                sCustomer = item.getSl();
                sCustomerName = item.getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Branch Spinner
        branchList = controller.getAllBranch();
        spinnerBranch.setTitle("Select Branch");

        ArrayAdapter<GetSetSpinnerData> branchAdapter = new ArrayAdapter<GetSetSpinnerData>(ActivityCustomerStatement.this, android.R.layout.simple_spinner_item, branchList);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(branchAdapter);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData item = (GetSetSpinnerData) parent.getSelectedItem();
                // Only the branch id is kept; it is sent as the bcd extra.
                sBranch = item.getSl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        fdt.setOnClickListener(this);
        tdt.setOnClickListener(this);
        showBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs rather than else-ifs, which works because a view matches at
        // most one of the four fields.
        if (view == backBtn) {
            onBackPressed();
        }
        if (view == fdt) {
            // Get Current Date
            final Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // DatePicker months are zero-based, so 1 is added: picking the fifth
                            // of March arrives as month 2 and is stored as 5-3-yyyy.
                            fdt.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            sFdt = (dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (view == tdt) {
            // Get Current Date
            final Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // Same zero-based month conversion as the start date, written to both
                            // the field and sTdt so the two stay equal.
                            tdt.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            sTdt = (dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (view == showBtn) {
            // Customer is checked before branch, so with neither chosen only the customer message
            // appears.
            if (sCustomer.equals("")) {
                Toast.makeText(this, "Please select customer", Toast.LENGTH_LONG).show();
            } else if (sBranch.equals("")) {
                Toast.makeText(this, "Please select branch", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, ActivityCustomerStatementPDF.class);
                // These five extra keys are the contract with ActivityCustomerStatementPDF; the
                // dates go as d-M-yyyy strings, not as Date objects.
                intent.putExtra("cid", sCustomer);
                intent.putExtra("fdt", sFdt);
                intent.putExtra("tdt", sTdt);
                intent.putExtra("bcd", sBranch);
                intent.putExtra("customerName", sCustomerName);
                startActivity(intent);

            }

        }


    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity; it
        // has to happen here, before onCreate inflates any layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


}
