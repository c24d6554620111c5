/*
 * Keeps the app's local SQLite store: one user profile row, lookup lists loaded from JSON arrays,
 * and documents with their lines (purchases, openings, stock transfers, bills). Sync methods write
 * each array in one transaction with INSERT OR REPLACE; readers copy SELECT * rows into GetSet
 * objects by column position, so they rely on the column order set in onCreate. Headers reach
 * their lines through a shared value: purchase tsl in product_store.purchase_sl, opening tsl in
 * opening_products.opening_sl, and blno for transfers and bills. The save and getLast pairs let a
 * caller insert a header, read back its assigned tsl, then store lines under it.
 */
package com.tordaria.hdorder.UtilHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.tordaria.hdorder.GetSet.GetSetMenu;
import com.tordaria.hdorder.GetSet.GetSetOpening;
import com.tordaria.hdorder.GetSet.GetSetProduct;
import com.tordaria.hdorder.GetSet.GetSetPurchase;
import com.tordaria.hdorder.GetSet.GetSetSavedBillDetails;
import com.tordaria.hdorder.GetSet.GetSetSavedBills;
import com.tordaria.hdorder.GetSet.GetSetShowProducts;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.GetSet.GetSetTrns;
import com.tordaria.hdorder.GetSet.GetSetTrnsDtls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework runs onCreate when the file is first created, onUpgrade when the stored version is
 * lower than the one given to the constructor, and onOpen each time the file is opened. Every
 * public method gets its handle from getWritableDatabase or getReadableDatabase, which return the
 * same cached SQLiteDatabase while it stays open. The class has no fields, so no method keeps a
 * handle or a cursor between calls.
 */
public class DBController extends SQLiteOpenHelper {

    public DBController(Context context) {
        // Opens or creates hdorder_new.db at schema version 4 with the default cursor factory.
        // Raising this number makes the next open run onUpgrade, which discards every table. A
        // file whose stored version is above 4 reaches SQLiteOpenHelper's default onDowngrade,
        // which throws.
        super(context, "hdorder_new.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates 19 tables. The readers fetch rows with SELECT * and read columns by index, so
        // the column order written here is part of their contract: adding or moving a column
        // shifts every getString(n) for that table. IF NOT EXISTS lets onUpgrade call this after
        // its drops and leaves any table already present untouched. The personal table has no key
        // at all; the profile methods find their row by sl=1.
        db.execSQL("CREATE TABLE IF NOT EXISTS personal ( sl             DOUBLE, username       TEXT, name           TEXT, mob            TEXT, email          TEXT, pass           TEXT, devid          TEXT, imei           TEXT, lvl            TEXT, stat           TEXT, ext1           TEXT, ext2           TEXT, ext3           TEXT)");
        // tsl is an INTEGER PRIMARY KEY and so the rowid, and sl is UNIQUE as well; an INSERT OR
        // REPLACE that clashes on either column deletes the old row before inserting. Readers use
        // index 1 (spn) as the shown name and index 3 (sl) as the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS supp_details ( tsl            INTEGER PRIMARY KEY UNIQUE, spn            TEXT, nm             TEXT, sl             TEXT UNIQUE, addr           TEXT, mob1           TEXT, mob2           TEXT, email          TEXT, stat           TEXT, gstin          TEXT, pan            TEXT, ext1           TEXT, ext2           TEXT, ext3           TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS supp_gst_details ( tsl             INTEGER PRIMARY KEY UNIQUE, gstin          TEXT, addr           TEXT, sl             TEXT UNIQUE, spn            TEXT, ext1           TEXT, ext2           TEXT, ext3           TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS brand_details ( tsl             INTEGER PRIMARY KEY UNIQUE, cnm            TEXT, sl             TEXT UNIQUE, ext1           TEXT, ext2           TEXT, ext3           TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cat_details ( tsl             INTEGER PRIMARY KEY UNIQUE, nm             TEXT, sl             TEXT UNIQUE, cat            TEXT, ext1           TEXT, ext2           TEXT, ext3           TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS mdl_details ( tsl             INTEGER PRIMARY KEY UNIQUE, pnm            TEXT, sl             TEXT UNIQUE, cat            TEXT, scat           TEXT, ext1           TEXT, ext2           TEXT, ext3           TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS brnch_details ( tsl             INTEGER PRIMARY KEY UNIQUE, bnm            TEXT, als            TEXT, addr           TEXT, bcnt           TEXT, sl             TEXT UNIQUE, ext1           TEXT, ext2           TEXT, ext3           TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS gd_details ( tsl             INTEGER PRIMARY KEY UNIQUE, bnm            TEXT, gnm            TEXT, addr           TEXT, sl             TEXT UNIQUE, ext1           TEXT, ext2           TEXT, ext3           TEXT)");
        // m_details has no UNIQUE on sl, so the only key a sync can clash on is the position-based
        // tsl, and two menu entries with equal sl can both be stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS m_details ( tsl             INTEGER PRIMARY KEY UNIQUE, menu            TEXT, sl              TEXT, stat            TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS purchase_store ( tsl             INTEGER PRIMARY KEY UNIQUE, supplier        TEXT, gstin           TEXT, branch          TEXT, invoice         TEXT, date            TEXT, upstat          TEXT, stat            TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        // product_store, opening_products and temp_purchase_store share this column order
        // (opening_products names its second column opening_sl), which is why their three readers
        // map the same indices 0 to 12 onto product objects.
        db.execSQL("CREATE TABLE IF NOT EXISTS product_store ( tsl             INTEGER PRIMARY KEY UNIQUE, purchase_sl     TEXT, brand           TEXT, brandName       TEXT, category        TEXT, categoryName    TEXT, model           TEXT, modelName       TEXT, godown          TEXT, godownName      TEXT, scanval         TEXT, qty             TEXT, stat            TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cust_details ( tsl             INTEGER PRIMARY KEY UNIQUE, sl              TEXT UNIQUE, nm              TEXT, addr            TEXT, cont            TEXT, gstin           TEXT, sale_per        TEXT, stat            TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS opening ( tsl             INTEGER PRIMARY KEY UNIQUE, remark          TEXT, date            TEXT, upstat          TEXT, stat            TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS opening_products ( tsl             INTEGER PRIMARY KEY UNIQUE, opening_sl      TEXT, brand           TEXT, brandName       TEXT, category        TEXT, categoryName    TEXT, model           TEXT, modelName       TEXT, godown          TEXT, godownName      TEXT, scanval         TEXT, qty             TEXT, stat            TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        // trns and trnsdtl keep the sl and blno taken from the JSON as plain TEXT with no UNIQUE,
        // so updates and deletes keyed on sl or blno touch every matching row. change_stat and
        // up_stat are local flags that sync writes as "0".
        db.execSQL("CREATE TABLE IF NOT EXISTS trns ( tsl             INTEGER PRIMARY KEY UNIQUE, sl              TEXT, blno            TEXT, fbcd            TEXT, fbcd_nm         TEXT, tbcd            TEXT, tbcd_nm         TEXT, dt              TEXT, stat            TEXT, change_stat     TEXT, up_stat         TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS trnsdtl ( tsl             INTEGER PRIMARY KEY UNIQUE, sl              TEXT, blno            TEXT, prsl            TEXT, prnm            TEXT, betno           TEXT, qty             TEXT, remk            TEXT, stat            TEXT, change_stat     TEXT, up_stat         TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        // bill and billdtl use the text sl as primary key instead of a rowid tsl, so a later sync
        // with the same sl replaces that row rather than the row sitting at the same array
        // position.
        db.execSQL("CREATE TABLE IF NOT EXISTS bill ( sl              TEXT PRIMARY KEY UNIQUE, blno            TEXT, cust_nm         TEXT, payam           TEXT, pdts            TEXT, branch_nm       TEXT, stat            TEXT, change_stat     TEXT, up_stat         TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS billdtl ( sl              TEXT PRIMARY KEY UNIQUE, blno            TEXT, branch_nm       TEXT, cat_nm          TEXT, scat_nm         TEXT, prsl            TEXT, product_nm      TEXT, betno           TEXT, pcs             TEXT, total           TEXT, stat            TEXT, change_stat     TEXT, up_stat         TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS temp_purchase_store ( tsl             INTEGER PRIMARY KEY UNIQUE, purchase_sl     TEXT, brand           TEXT, brandName       TEXT, category        TEXT, categoryName    TEXT, model           TEXT, modelName       TEXT, godown          TEXT, godownName      TEXT, scanval         TEXT, qty             TEXT, stat            TEXT, ext1            TEXT, ext2            TEXT, ext3            TEXT)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The helper keeps one use of the handle for itself, so each method's close() only ends
        // its own use and the handle stays open while methods on Volley's thread (getParams) and
        // on the main thread overlap.
        db.acquireReference();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all 19 tables whatever the old and new version numbers are, then rebuilds them
        // empty; rows held only on the device, such as saved purchases and openings, do not
        // survive a version change.
        db.execSQL("DROP TABLE IF EXISTS personal");
        db.execSQL("DROP TABLE IF EXISTS supp_details");
        db.execSQL("DROP TABLE IF EXISTS supp_gst_details");
        db.execSQL("DROP TABLE IF EXISTS brand_details");
        db.execSQL("DROP TABLE IF EXISTS cat_details");
        db.execSQL("DROP TABLE IF EXISTS mdl_details");
        db.execSQL("DROP TABLE IF EXISTS brnch_details");
        db.execSQL("DROP TABLE IF EXISTS gd_details");
        db.execSQL("DROP TABLE IF EXISTS m_details");
        db.execSQL("DROP TABLE IF EXISTS purchase_store");
        db.execSQL("DROP TABLE IF EXISTS product_store");
        db.execSQL("DROP TABLE IF EXISTS cust_details");
        db.execSQL("DROP TABLE IF EXISTS opening");
        db.execSQL("DROP TABLE IF EXISTS opening_products");
        db.execSQL("DROP TABLE IF EXISTS trns");
        db.execSQL("DROP TABLE IF EXISTS trnsdtl");
        db.execSQL("DROP TABLE IF EXISTS bill");
        db.execSQL("DROP TABLE IF EXISTS billdtl");
        db.execSQL("DROP TABLE IF EXISTS temp_purchase_store");
        // SQLiteOpenHelper runs this method inside its own transaction and records the new version
        // only after it returns, so a failure in any drop or create rolls the whole upgrade back
        // and the old version stays.
        onCreate(db);
    }

    /**
     * Adds the profile row with sl fixed at 1, the value every getPerson method and updatePersonal
     * look up. Because personal has no key, a second call adds a second sl=1 row rather than
     * replacing the first; updatePersonal is the way to change an existing one.
     */
    public void insertPersonal(String userNm, String nm, String mob, String email, String pass, String devId, String imei, String lvl, String stat) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The integer 1 lands in a DOUBLE column, which has REAL affinity; the sl=1 filters
        // elsewhere still match because SQLite compares numbers by value.
        values.put("sl", 1);
        values.put("username", userNm);
        values.put("name", nm);
        values.put("mob", mob);
        values.put("email", email);
        values.put("pass", pass);
        values.put("stat", stat);
        values.put("devid", devId);
        values.put("imei", imei);
        values.put("lvl", lvl);

        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written, and
        // that result is discarded here.
        db.insert("personal", null, values);
        // Ends this call's use of the handle; the helper keeps it open (see onOpen).
        db.close(); // Closing database connection
    }

    /**
     * Overwrites every column of each personal row with sl=1, including sl itself with the same 1.
     * When no such row exists nothing changes and no row is created, so the first save of a
     * profile goes through insertPersonal.
     */
    public void updatePersonal(String userNm, String nm, String mob, String email, String pass, String devId, String imei, String lvl, String stat) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sl", 1);
        values.put("username", userNm);
        values.put("name", nm);
        values.put("mob", mob);
        values.put("email", email);
        values.put("pass", pass);
        values.put("stat", stat);
        values.put("devid", devId);
        values.put("imei", imei);
        values.put("lvl", lvl);

        db.update("personal", values, "sl=1", null);
        db.close(); // Closing database connection
    }

    /**
     * Stores a new password on the profile row, so the home screen's check against the server's
     * password still matches after a change.
     */
    public void updatePersonPass(String pass) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pass", pass);
        db.update("personal", values, "sl=1", null);
        db.close();
    }

    /**
     * Returns whether any personal row has sl equal to the given number; for example "1" becomes
     * the query sl=1 and finds the profile row. Integer.parseInt also accepts a leading sign, so
     * "-1" passes and yields sl=-1, which finds nothing, while text such as "1a" throws
     * NumberFormatException to the caller before the database is opened.
     */
    public boolean isPersonExists(String sl) {
        // rejects non-numeric input before it is concatenated into the query
        Integer.parseInt(sl);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select sl from personal where sl=" + sl, null);
        // A count of zero means no matching row; two or more matching rows still report true.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return false;
        }
        cursor.close();
        db.close();
        return true;
    }

    /**
     * Clears only the profile table; lookup lists and documents stay, unlike logout, which empties
     * every table.
     */
    public void delPerson() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from personal");
        db.close();
    }

    /**
     * Returns the pass column of the sl=1 row; getString gives null when that column holds NULL.
     * updatePersonPass changes this value alone, while updatePersonal rewrites it together with
     * the rest of the profile.
     */
    public String getPersonPass() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select pass from personal where sl=1", null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }
    /**
     * Reads the email of the sl=1 profile row in the same way as getPersonPass, as the text that
     * insertPersonal or updatePersonal stored.
     */
    public String getPersonEmail() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select email from personal where sl=1", null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Reads the name column of the profile row, which holds the value passed as nm to
     * insertPersonal or updatePersonal.
     */
    public String getPersonName() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select name from personal where sl=1", null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Reads the username column, the value passed as userNm when the profile was saved.
     * getCustomerAgainstUsername matches a username against cust_details.sale_per.
     */
    public String getPersonUsername() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select username from personal where sl=1", null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Reads the mob column of the profile row; it is stored as TEXT, so leading zeros or a prefix
     * come back exactly as saved.
     */
    public String getPersonMobile() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select mob from personal where sl=1", null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Reads lvl as the text that was stored, for example "1", not as a number, so any comparison
     * with it is a string comparison.
     */
    public String getPersonLvl() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select lvl from personal where sl=1", null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Empties all 19 tables but keeps the schema and version, so the next open does not rerun
     * onCreate. Each DELETE runs on its own with no wrapping transaction, so a failure partway
     * leaves the earlier tables empty and the later ones untouched. The tsl keys have no
     * AUTOINCREMENT, so rowids start again at 1 on the next inserts. The declared SQLException is
     * the unchecked android.database one.
     */
    public void logout() throws SQLException {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from personal");
        db.execSQL("delete from supp_details");
        db.execSQL("delete from supp_gst_details");
        db.execSQL("delete from brand_details");
        db.execSQL("delete from cat_details");
        db.execSQL("delete from mdl_details");
        db.execSQL("delete from brnch_details");
        db.execSQL("delete from gd_details");
        db.execSQL("delete from m_details");
        db.execSQL("delete from purchase_store");
        db.execSQL("delete from product_store");
        db.execSQL("delete from cust_details");
        db.execSQL("delete from opening");
        db.execSQL("delete from opening_products");
        db.execSQL("delete from trns");
        db.execSQL("delete from trnsdtl");
        db.execSQL("delete from bill");
        db.execSQL("delete from billdtl");
        db.execSQL("delete from temp_purchase_store");
        db.close();
    }

    /**
     * Reads devid from the profile row; updateDevId replaces it without touching the other
     * columns.
     */
    public String getPersonDevId() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select devid from personal where sl=1", null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Reads the imei column saved by insertPersonal or updatePersonal; no method here changes imei
     * on its own.
     */
    public String getPersonImei() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select imei from personal where sl=1", null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Returns true whenever the sl=1 profile row exists; the SELECT returns that row even when its
     * devid column is NULL.
     */
    public boolean isDevIdExists() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select devid from personal where sl=1", null);
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return false;
        }
        cursor.close();
        db.close();
        return true;
    }

    /**
     * Sets devid on the sl=1 row only; with no profile row the update changes nothing and inserts
     * nothing.
     */
    public void updateDevId(String devId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("devid", devId);
        db.update("personal", values, "sl=1", null);
        db.close(); // Closing database connection
    }

    /**
     * Loads supplier rows from a JSON array of objects, each needing the keys spn, nm, sl, addr,
     * mob1, mob2, email, stat, gstin and pan. All rows commit together when the loop ends. An
     * empty array commits nothing and leaves earlier rows in place, and an array shorter than the
     * last one only rewrites tsl 1 up to its length, so rows beyond that position remain unless
     * their sl clashes with a new one.
     */
    public void sync_supp_details(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO supp_details(tsl,spn,nm,sl,addr,mob1,mob2,email,stat,gstin,pan) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
            // The statement is compiled once and re-bound for each element, so the SQL is parsed a
            // single time per sync.
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            // getJSONObject throws JSONException when an element is not an object, which takes the
            // same rollback path as a missing key.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Clears the previous element's values so a parameter not bound for this element
                // cannot carry over from the last row.
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                // tsl comes from the element's position, not from the JSON: the third element (i =
                // 2) is written as tsl 3, and the text "3" becomes integer 3 under the INTEGER
                // PRIMARY KEY. A sync therefore overwrites rows by position.
                statement.bindString(1, String.valueOf(index));
                // org.json getString throws JSONException when the key is missing, which ends the
                // loop at that element and keeps none of this array. Numbers come back as text, so
                // 12 is bound as "12".
                statement.bindString(2, jsonObject.getString("spn"));
                statement.bindString(3, jsonObject.getString("nm"));
                // sl is UNIQUE here, so REPLACE also removes an older row holding this sl at a
                // different tsl, which keeps one row per supplier sl.
                statement.bindString(4, jsonObject.getString("sl"));
                statement.bindString(5, jsonObject.getString("addr"));
                statement.bindString(6, jsonObject.getString("mob1"));
                statement.bindString(7, jsonObject.getString("mob2"));
                statement.bindString(8, jsonObject.getString("email"));
                // stat is copied from the JSON here, unlike customers and menu entries, whose stat
                // is written as "0".
                statement.bindString(9, jsonObject.getString("stat"));
                statement.bindString(10, jsonObject.getString("gstin"));
                statement.bindString(11, jsonObject.getString("pan"));

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            // Ends the open transaction unmarked, so it rolls back.
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads supplier GST rows from objects with the keys gstin, addr, sl and spn. The
     * position-based tsl and the single transaction work as in sync_supp_details; spn is the
     * column getGstinAgainstSupplier filters on.
     */
    public void sync_supp_gst_details(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO supp_gst_details(tsl,gstin,addr,sl,spn) VALUES(?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("gstin"));
                statement.bindString(3, jsonObject.getString("addr"));
                statement.bindString(4, jsonObject.getString("sl"));
                statement.bindString(5, jsonObject.getString("spn"));

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            // getWritableDatabase returns the same open instance that began the transaction, so
            // this ends it without setTransactionSuccessful and every row written before the bad
            // element is rolled back.
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads brands from objects with the keys cnm and sl; cnm is later shown as the brand name,
     * and sl is the key the brand readers and getBrandNameFromBrandSl match on.
     */
    public void sync_brand_details(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO brand_details(tsl,cnm,sl) VALUES(?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("cnm"));
                statement.bindString(3, jsonObject.getString("sl"));

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads categories from objects with the keys nm, sl and cat. cat holds the value that
     * getCategoryAgainstBrand compares with its brand argument.
     */
    public void sync_cat_details(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO cat_details(tsl,nm,sl,cat) VALUES(?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("nm"));
                statement.bindString(3, jsonObject.getString("sl"));
                statement.bindString(4, jsonObject.getString("cat"));

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads models from objects with the keys pnm, sl, cat and scat. saveNewModel writes a brand
     * sl into cat and a category sl into scat, and getBrandSlFromModel and getCategorySlFromModel
     * read those two columns back.
     */
    public void sync_mdl_details(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO mdl_details(tsl,pnm,sl,cat,scat) VALUES(?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("pnm"));
                statement.bindString(3, jsonObject.getString("sl"));
                statement.bindString(4, jsonObject.getString("cat"));
                statement.bindString(5, jsonObject.getString("scat"));

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads branches from objects with the keys bnm, als, addr, bcnt and sl; getAllBranch shows
     * bnm and keys on sl, the sixth column.
     */
    public void sync_brnch_details(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO brnch_details(tsl,bnm,als,addr,bcnt,sl) VALUES(?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("bnm"));
                statement.bindString(3, jsonObject.getString("als"));
                statement.bindString(4, jsonObject.getString("addr"));
                statement.bindString(5, jsonObject.getString("bcnt"));
                statement.bindString(6, jsonObject.getString("sl"));

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads godowns from objects with the keys bnm, gnm, addr and sl; the godown spinner shows
     * gnm, not bnm.
     */
    public void sync_gd_details(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO gd_details(tsl,bnm,gnm,addr,sl) VALUES(?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("bnm"));
                statement.bindString(3, jsonObject.getString("gnm"));
                statement.bindString(4, jsonObject.getString("addr"));
                statement.bindString(5, jsonObject.getString("sl"));

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads customers from objects with the keys sl, nm, addr, cont, gstin and sale_per; stat is
     * not read from the JSON.
     */
    public void sync_cust_details(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO cust_details(tsl,sl,nm,addr,cont,gstin,sale_per,stat) VALUES(?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("sl"));
                statement.bindString(3, jsonObject.getString("nm"));
                statement.bindString(4, jsonObject.getString("addr"));
                statement.bindString(5, jsonObject.getString("cont"));
                statement.bindString(6, jsonObject.getString("gstin"));
                statement.bindString(7, jsonObject.getString("sale_per"));
                // Every synced customer gets stat "0", replacing whatever the row previously in
                // that tsl slot held.
                statement.bindString(8, "0");

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads menu entries from objects with the keys menu and sl; isMenuEmpty and getAllMenu read
     * this table.
     */
    public void sync_m_details(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO m_details(tsl,menu,sl,stat) VALUES(?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("menu"));
                statement.bindString(3, jsonObject.getString("sl"));
                // stat is written as "0" for every synced menu row.
                statement.bindString(4, "0");

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads stock-transfer headers from objects with the keys sl, blno, fbcd, fbcd_nm, tbcd,
     * tbcd_nm and dt, with tsl again taken from the element's position.
     */
    public void sync_trns(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO trns(tsl,sl,blno,fbcd,fbcd_nm,tbcd,tbcd_nm,dt,stat,change_stat,up_stat) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("sl"));
                statement.bindString(3, jsonObject.getString("blno"));
                statement.bindString(4, jsonObject.getString("fbcd"));
                statement.bindString(5, jsonObject.getString("fbcd_nm"));
                statement.bindString(6, jsonObject.getString("tbcd"));
                statement.bindString(7, jsonObject.getString("tbcd_nm"));
                statement.bindString(8, jsonObject.getString("dt"));
                // stat, change_stat and up_stat are set to "0" for every synced row, so a change
                // or upload flag set locally on the header in this tsl slot is overwritten by the
                // next sync.
                statement.bindString(9, "0");
                statement.bindString(10, "0");
                statement.bindString(11, "0");

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads transfer lines from objects with the keys sl, blno, prsl, prnm, betno, qty and remk;
     * each line joins its header through blno, which getProductsAgainsttransfer filters on.
     */
    public void sync_trnsdtl(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO trnsdtl(tsl,sl,blno,prsl,prnm,betno,qty,remk,stat,change_stat,up_stat) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                int index = i + 1;
                statement.bindString(1, String.valueOf(index));
                statement.bindString(2, jsonObject.getString("sl"));
                statement.bindString(3, jsonObject.getString("blno"));
                statement.bindString(4, jsonObject.getString("prsl"));
                statement.bindString(5, jsonObject.getString("prnm"));
                statement.bindString(6, jsonObject.getString("betno"));
                statement.bindString(7, jsonObject.getString("qty"));
                statement.bindString(8, jsonObject.getString("remk"));
                // The same three local flags as in sync_trns, reset to "0" on each sync.
                statement.bindString(9, "0");
                statement.bindString(10, "0");
                statement.bindString(11, "0");

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads saved bills from objects with the keys sl, blno, cust_nm, payam, pdts and branch_nm.
     * Unlike the tsl tables, the key comes from the JSON sl, so a bill is replaced only by a later
     * element with the same sl, wherever it sits in the array.
     */
    public void sync_bill(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO bill(sl,blno,cust_nm,payam,pdts,branch_nm,stat,change_stat,up_stat) VALUES(?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                statement.bindString(1, jsonObject.getString("sl"));
                statement.bindString(2, jsonObject.getString("blno"));
                statement.bindString(3, jsonObject.getString("cust_nm"));
                statement.bindString(4, jsonObject.getString("payam"));
                statement.bindString(5, jsonObject.getString("pdts"));
                statement.bindString(6, jsonObject.getString("branch_nm"));
                // Local flags start at "0"; updateBillListChangeStat and updateBillUploadStat
                // change them afterwards, until the same sl is synced again.
                statement.bindString(7, "0");
                statement.bindString(8, "0");
                statement.bindString(9, "0");

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Loads bill lines from objects with the keys sl, blno, branch_nm, cat_nm, scat_nm, prsl,
     * product_nm, betno, pcs and total, each keyed by its own sl as in sync_bill; blno links the
     * line to its bill.
     */
    public void sync_billdtl(JSONArray jsonArray) {
        try {
            // Open the database
            SQLiteDatabase db = this.getWritableDatabase();

            // Create a compiled SQLite statement
            String query = "INSERT OR REPLACE INTO billdtl(sl,blno,branch_nm,cat_nm,scat_nm,prsl,product_nm,betno,pcs,total,stat,change_stat,up_stat) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(query);

            // Begin a transaction
            db.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                statement.clearBindings();

                // Bind parameters to the statement
                statement.bindString(1, jsonObject.getString("sl"));
                statement.bindString(2, jsonObject.getString("blno"));
                statement.bindString(3, jsonObject.getString("branch_nm"));
                statement.bindString(4, jsonObject.getString("cat_nm"));
                statement.bindString(5, jsonObject.getString("scat_nm"));
                statement.bindString(6, jsonObject.getString("prsl"));
                statement.bindString(7, jsonObject.getString("product_nm"));
                statement.bindString(8, jsonObject.getString("betno"));
                statement.bindString(9, jsonObject.getString("pcs"));
                statement.bindString(10, jsonObject.getString("total"));
                // stat, change_stat and up_stat start at "0", matching the flags on bill headers.
                statement.bindString(11, "0");
                statement.bindString(12, "0");
                statement.bindString(13, "0");

                // Execute the statement
                statement.execute();
            }
            // Set transaction as successful
            db.setTransactionSuccessful();
            // End the transaction
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Returns true when m_details holds no rows.
     */
    public boolean isMenuEmpty() {
        SQLiteDatabase db = this.getWritableDatabase();
        // count rows of table
        String countQuery = "SELECT count(*) FROM m_details";
        Cursor cursor = db.rawQuery(countQuery, null);
        // count(*) always yields exactly one row, so moveToFirst succeeds even for an empty table
        // and getInt(0) then reads 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        return count <= 0;
    }

    /**
     * Returns one GetSetMenu per m_details row in the order SQLite returns them; an empty table
     * gives an empty list.
     */
    public ArrayList<GetSetMenu> getAllMenu() {
        ArrayList<GetSetMenu> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM m_details";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetMenu getSetMenu = new GetSetMenu();
                // In m_details index 2 is sl and index 1 is menu, so the title is the menu text.
                getSetMenu.setSl(cursor.getString(2));
                getSetMenu.setTitle(cursor.getString(1));
                list.add(getSetMenu);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Builds supplier spinner data. A "Select" placeholder comes first, so the supplier in cursor
     * row k (counting from 0) lands at list index k + 1.
     */
    public ArrayList<GetSetSpinnerData> getAllSupplier() {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM supp_details";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                // Column 3 is sl and column 1 is spn in supp_details; the name shown is spn.
                getSetSpinnerData.setSl(cursor.getString(3));
                getSetSpinnerData.setName(cursor.getString(1));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Lists GST numbers whose spn equals supp, after a "Select" placeholder. Names are the gstin
     * values and keys are the supp_gst_details sl, which getGstinNumber turns back into a gstin.
     */
    public ArrayList<GetSetSpinnerData> getGstinAgainstSupplier(String supp) {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM supp_gst_details WHERE spn=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{supp});
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(3));
                getSetSpinnerData.setName(cursor.getString(1));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Branch spinner data after a "Select" placeholder: key from column 5 (sl), name from column 1
     * (bnm).
     */
    public ArrayList<GetSetSpinnerData> getAllBranch() {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM brnch_details";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(5));
                getSetSpinnerData.setName(cursor.getString(1));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Brand spinner data with "Select Brand" as placeholder; key sl from column 2, name cnm from
     * column 1.
     */
    public ArrayList<GetSetSpinnerData> getAllBrand() {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select Brand"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM brand_details";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(2));
                getSetSpinnerData.setName(cursor.getString(1));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Godown spinner data after "Select Godown"; column 4 is sl and column 2 is gnm, so the branch
     * name in column 1 is not used.
     */
    public ArrayList<GetSetSpinnerData> getAllGodown() {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select Godown"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM gd_details";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(4));
                getSetSpinnerData.setName(cursor.getString(2));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Categories whose cat column equals the given brand value, after a "Select" placeholder; key
     * from sl, name from nm.
     */
    public ArrayList<GetSetSpinnerData> getCategoryAgainstBrand(String brand) {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM cat_details WHERE cat=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{brand});
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(2));
                getSetSpinnerData.setName(cursor.getString(1));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Every model, unfiltered, after "Select Model"; key from sl and name from pnm.
     */
    public ArrayList<GetSetSpinnerData> getAllModel() {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select Model"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM mdl_details";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(2));
                getSetSpinnerData.setName(cursor.getString(1));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Returns the cat column of the model with this sl, which saveNewModel fills with the brand
     * sl; getBrandNameFromBrandSl can then turn that value into a brand name.
     */
    public String getBrandSlFromModel(String sl) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select cat from mdl_details where sl=?",new String[]{sl});
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Returns the cnm of the brand with this sl. sl is UNIQUE in brand_details, so at most one row
     * can match.
     */
    public String getBrandNameFromBrandSl(String sl) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select cnm from brand_details where sl=?",new String[]{sl});
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * The argument is matched against brand_details.sl, so it takes a brand sl such as the value
     * getBrandSlFromModel returns; the list holds the "Select" placeholder plus at most one brand,
     * since sl is UNIQUE.
     */
    public ArrayList<GetSetSpinnerData> getBrandFromModel(String sl) {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM brand_details WHERE sl=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{sl});
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(2));
                getSetSpinnerData.setName(cursor.getString(1));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Returns scat, the category sl that saveNewModel stored for this model.
     */
    public String getCategorySlFromModel(String sl) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select scat from mdl_details where sl=?",new String[]{sl});
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Returns the nm of the category whose sl matches; cat_details.sl is UNIQUE, so one row at
     * most.
     */
    public String getCategoryNameFromCategorySl(String sl) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select nm from cat_details where sl=?",new String[]{sl});
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Matches the argument against cat_details.sl, giving the "Select" placeholder and at most one
     * category.
     */
    public ArrayList<GetSetSpinnerData> getCategoryFromModel(String sl) {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM cat_details WHERE sl=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{sl});
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(2));
                getSetSpinnerData.setName(cursor.getString(1));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Models whose scat equals the given category sl, after "Select Model"; this is the filter
     * that pairs with the scat value saveNewModel stores.
     */
    public ArrayList<GetSetSpinnerData> getModelAgainstCategory(String cat) {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select Model"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM mdl_details WHERE scat=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{cat});
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(2));
                getSetSpinnerData.setName(cursor.getString(1));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Returns spn for the supplier with this sl, the same value getAllSupplier shows as its name.
     */
    public String getSupplierName(String sl) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select spn from supp_details where sl=?",new String[]{sl});
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Returns bnm for the branch whose sl matches, the name getAllBranch shows.
     */
    public String getBranchName(String sl) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select bnm from brnch_details where sl=?",new String[]{sl});
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Returns the gstin of the supp_gst_details row with this sl, that is the key taken from a
     * getGstinAgainstSupplier entry.
     */
    public String getGstinNumber(String sl) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select gstin from supp_gst_details where sl=?",new String[]{sl});
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Every stored purchase header in rowid order, whatever its upstat or stat, with all eight
     * columns copied as text, including tsl.
     */
    public ArrayList<GetSetPurchase> getAllPurchases() {
        ArrayList<GetSetPurchase> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM purchase_store";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetPurchase getSetPurchase = new GetSetPurchase();
                getSetPurchase.setTsl(cursor.getString(0));
                getSetPurchase.setSupplier(cursor.getString(1));
                getSetPurchase.setGstin(cursor.getString(2));
                getSetPurchase.setBranch(cursor.getString(3));
                getSetPurchase.setInvoice(cursor.getString(4));
                getSetPurchase.setDate(cursor.getString(5));
                getSetPurchase.setUpstat(cursor.getString(6));
                getSetPurchase.setStat(cursor.getString(7));
                list.add(getSetPurchase);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Returns the product lines stored for one purchase tsl. Each gets a display number from 1 in
     * cursor order, separate from its tsl: lines with tsl 7, 9 and 12 show as 1, 2 and 3.
     */
    public ArrayList<GetSetShowProducts> getProductsAgainstPurchse(String purchaseSl) {
        ArrayList<GetSetShowProducts> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM product_store WHERE purchase_sl=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{purchaseSl});
        int rowNumber = 0;
        if (cursor.moveToFirst()) {
            do {
                rowNumber++;
                GetSetShowProducts getSetShowProducts = new GetSetShowProducts();
                getSetShowProducts.setSl(String.valueOf(rowNumber));
                getSetShowProducts.setTsl(cursor.getString(0));
                getSetShowProducts.setPurchase_sl(cursor.getString(1));
                getSetShowProducts.setBrand(cursor.getString(2));
                getSetShowProducts.setBrandName(cursor.getString(3));
                getSetShowProducts.setCategory(cursor.getString(4));
                getSetShowProducts.setCategoryName(cursor.getString(5));
                getSetShowProducts.setModel(cursor.getString(6));
                getSetShowProducts.setModelName(cursor.getString(7));
                getSetShowProducts.setGodown(cursor.getString(8));
                getSetShowProducts.setGodownName(cursor.getString(9));
                getSetShowProducts.setScanval(cursor.getString(10));
                getSetShowProducts.setQty(cursor.getString(11));
                getSetShowProducts.setStat(cursor.getString(12));
                list.add(getSetShowProducts);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Every opening header, columns copied in table order: tsl, remark, date, upstat, stat.
     */
    public ArrayList<GetSetOpening> getAllOpeing() {
        ArrayList<GetSetOpening> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM opening";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetOpening getSetOpening = new GetSetOpening();
                getSetOpening.setTsl(cursor.getString(0));
                getSetOpening.setRemark(cursor.getString(1));
                getSetOpening.setDate(cursor.getString(2));
                getSetOpening.setUpstat(cursor.getString(3));
                getSetOpening.setStat(cursor.getString(4));
                list.add(getSetOpening);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Lines of one opening, numbered from 1 for display in the same way as
     * getProductsAgainstPurchse.
     */
    public ArrayList<GetSetShowProducts> getProductsAgainstopening(String openingSl) {
        ArrayList<GetSetShowProducts> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM opening_products WHERE opening_sl=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{openingSl});
        int rowNumber = 0;
        if (cursor.moveToFirst()) {
            do {
                rowNumber++;
                GetSetShowProducts getSetShowProducts = new GetSetShowProducts();
                getSetShowProducts.setSl(String.valueOf(rowNumber));
                getSetShowProducts.setTsl(cursor.getString(0));
                // Column 1 here is opening_sl; it goes into the purchase_sl field because both
                // tables share one object type and column layout.
                getSetShowProducts.setPurchase_sl(cursor.getString(1));
                getSetShowProducts.setBrand(cursor.getString(2));
                getSetShowProducts.setBrandName(cursor.getString(3));
                getSetShowProducts.setCategory(cursor.getString(4));
                getSetShowProducts.setCategoryName(cursor.getString(5));
                getSetShowProducts.setModel(cursor.getString(6));
                getSetShowProducts.setModelName(cursor.getString(7));
                getSetShowProducts.setGodown(cursor.getString(8));
                getSetShowProducts.setGodownName(cursor.getString(9));
                getSetShowProducts.setScanval(cursor.getString(10));
                getSetShowProducts.setQty(cursor.getString(11));
                getSetShowProducts.setStat(cursor.getString(12));
                list.add(getSetShowProducts);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Customers whose sale_per equals the given username, after a "Select" placeholder; the key is
     * the customer sl (column 1) and the name nm (column 2).
     */
    public ArrayList<GetSetSpinnerData> getCustomerAgainstUsername(String username) {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM cust_details WHERE sale_per=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{username});
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(1));
                getSetSpinnerData.setName(cursor.getString(2));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Every customer regardless of sale_per, with the same placeholder and columns as
     * getCustomerAgainstUsername.
     */
    public ArrayList<GetSetSpinnerData> getAllCustomer() {
        ArrayList<GetSetSpinnerData> list = new ArrayList<>();
        list.add(new GetSetSpinnerData("", "Select"));
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM cust_details";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSpinnerData getSetSpinnerData = new GetSetSpinnerData();
                getSetSpinnerData.setSl(cursor.getString(1));
                getSetSpinnerData.setName(cursor.getString(2));
                list.add(getSetSpinnerData);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Every transfer header, unfiltered and in rowid order, with all eleven columns copied as
     * text.
     */
    public ArrayList<GetSetTrns> getAllTrns() {
        ArrayList<GetSetTrns> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM trns";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetTrns getSetTrns = new GetSetTrns();
                getSetTrns.setTsl(cursor.getString(0));
                getSetTrns.setSl(cursor.getString(1));
                getSetTrns.setBlno(cursor.getString(2));
                getSetTrns.setFbcd(cursor.getString(3));
                getSetTrns.setFbcd_nm(cursor.getString(4));
                getSetTrns.setTbcd(cursor.getString(5));
                getSetTrns.setTbcd_nm(cursor.getString(6));
                getSetTrns.setDt(cursor.getString(7));
                getSetTrns.setStat(cursor.getString(8));
                getSetTrns.setChnage_stat(cursor.getString(9));
                getSetTrns.setUp_stat(cursor.getString(10));

                list.add(getSetTrns);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Transfer lines whose blno matches, in rowid order; unlike the purchase and opening readers,
     * no display number is added.
     */
    public ArrayList<GetSetTrnsDtls> getProductsAgainsttransfer(String blno) {
        ArrayList<GetSetTrnsDtls> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM trnsdtl WHERE blno=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{blno});
        if (cursor.moveToFirst()) {
            do {
                GetSetTrnsDtls getSetTrnsDtls = new GetSetTrnsDtls();
                getSetTrnsDtls.setTsl(cursor.getString(0));
                getSetTrnsDtls.setSl(cursor.getString(1));
                getSetTrnsDtls.setBlno(cursor.getString(2));
                getSetTrnsDtls.setPrsl(cursor.getString(3));
                getSetTrnsDtls.setPrnm(cursor.getString(4));
                getSetTrnsDtls.setBetno(cursor.getString(5));
                getSetTrnsDtls.setQty(cursor.getString(6));
                getSetTrnsDtls.setRemk(cursor.getString(7));
                getSetTrnsDtls.setStat(cursor.getString(8));
                getSetTrnsDtls.setChange_stat(cursor.getString(9));
                getSetTrnsDtls.setUp_stat(cursor.getString(10));

                list.add(getSetTrnsDtls);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Saved bills sorted by cust_nm. ORDER BY uses SQLite's default BINARY collation, so uppercase
     * names sort before lowercase ones: "Zed" comes before "adam".
     */
    public ArrayList<GetSetSavedBills> getAllBills() {
        ArrayList<GetSetSavedBills> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM bill ORDER BY cust_nm ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                GetSetSavedBills getSetSavedBills = new GetSetSavedBills();
                getSetSavedBills.setSl(cursor.getString(0));
                getSetSavedBills.setBlno(cursor.getString(1));
                getSetSavedBills.setCust_nm(cursor.getString(2));
                getSetSavedBills.setPayam(cursor.getString(3));
                getSetSavedBills.setPdts(cursor.getString(4));
                getSetSavedBills.setBranch_nm(cursor.getString(5));
                getSetSavedBills.setStat(cursor.getString(6));
                getSetSavedBills.setChange_stat(cursor.getString(7));
                getSetSavedBills.setUp_stat(cursor.getString(8));

                list.add(getSetSavedBills);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Bill lines for one blno; column 0 is the line's own sl key, which updateBillProductBarcode
     * and updateBillDetailsProductChangeStat match on.
     */
    public ArrayList<GetSetSavedBillDetails> getAllBillsDetails(String blno) {
        ArrayList<GetSetSavedBillDetails> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM billdtl WHERE blno=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{blno});
        if (cursor.moveToFirst()) {
            do {
                GetSetSavedBillDetails getSetSavedBillDetails = new GetSetSavedBillDetails();
                getSetSavedBillDetails.setSl(cursor.getString(0));
                getSetSavedBillDetails.setBlno(cursor.getString(1));
                getSetSavedBillDetails.setBranch_nm(cursor.getString(2));
                getSetSavedBillDetails.setCat_nm(cursor.getString(3));
                getSetSavedBillDetails.setScat_nm(cursor.getString(4));
                getSetSavedBillDetails.setPrsl(cursor.getString(5));
                getSetSavedBillDetails.setProduct_nm(cursor.getString(6));
                getSetSavedBillDetails.setBetno(cursor.getString(7));
                getSetSavedBillDetails.setPcs(cursor.getString(8));
                getSetSavedBillDetails.setTotal(cursor.getString(9));
                getSetSavedBillDetails.setStat(cursor.getString(10));
                getSetSavedBillDetails.setChange_stat(cursor.getString(11));
                getSetSavedBillDetails.setUp_stat(cursor.getString(12));
                list.add(getSetSavedBillDetails);
            } while (cursor.moveToNext());
        }
        return list;
    }

    // get model row count
    public long getModelRowCount() {
        // Uses the readable handle and ends its use afterwards. queryNumEntries counts rows without
        // building a list.
        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "mdl_details");
        db.close();
        return count;
    }

    /**
     * The same count(*) test as isMenuEmpty, run on temp_purchase_store.
     */
    public boolean isTempPurchaseEmpty() {
        SQLiteDatabase db = this.getWritableDatabase();
        // count rows of table
        String countQuery = "SELECT count(*) FROM temp_purchase_store";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        return count <= 0;
    }

    /**
     * Returns the temporary purchase lines with a display number from 1, like the purchase reader,
     * mapping the shared column layout onto GetSetProduct.
     */
    public ArrayList<GetSetProduct> getTemporaryPurchase() {
        ArrayList<GetSetProduct> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM temp_purchase_store";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int rowNumber = 0;
        if (cursor.moveToFirst()) {
            do {
                rowNumber++;
                GetSetProduct getSetProduct = new GetSetProduct();
                getSetProduct.setSl(String.valueOf(rowNumber));
                getSetProduct.setTsl(cursor.getString(0));
                getSetProduct.setPurchase_sl(cursor.getString(1));
                getSetProduct.setBrand(cursor.getString(2));
                getSetProduct.setBrandName(cursor.getString(3));
                getSetProduct.setCategory(cursor.getString(4));
                getSetProduct.setCategoryName(cursor.getString(5));
                getSetProduct.setModel(cursor.getString(6));
                getSetProduct.setModelName(cursor.getString(7));
                getSetProduct.setGodown(cursor.getString(8));
                getSetProduct.setGodownName(cursor.getString(9));
                getSetProduct.setScanVal(cursor.getString(10));
                getSetProduct.setQuantity(cursor.getString(11));
                getSetProduct.setStat(cursor.getString(12));
                list.add(getSetProduct);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Inserts a model with a caller-supplied tsl and sl instead of generated ones. brandSl goes
     * into cat and categorySl into scat, the columns getBrandSlFromModel and
     * getModelAgainstCategory read. If the tsl or sl already exists, insert returns -1 and the
     * table is left as it was.
     */
    public void saveNewModel(String tsl, String modelName, String sl, String brandSl, String categorySl) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tsl", tsl);
        values.put("pnm", modelName);
        values.put("sl", sl);
        values.put("cat", brandSl);
        values.put("scat", categorySl);

        db.insert("mdl_details", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Inserts a purchase header without a tsl, so SQLite assigns the rowid, normally one above the
     * largest existing tsl. Calling getLastPurchaseSl right afterwards gives that number for
     * saving the product lines.
     */
    public void savePurchase(String supplier, String gstin, String branch, String invoice, String date, String upstat, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("supplier", supplier);
        values.put("gstin", gstin);
        values.put("branch", branch);
        values.put("invoice", invoice);
        values.put("date", date);
        values.put("upstat", upstat);
        values.put("stat", stat);
        db.insert("purchase_store", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns the highest tsl in purchase_store. It is the header just saved only when no other
     * insert reaches the table in between. tsl has no AUTOINCREMENT, so deleting the top row lets
     * its number be given out again: with rows 1 to 5, deleting 5 and saving a new purchase gives
     * 5.
     */
    public String getLastPurchaseSl() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM purchase_store ORDER BY tsl DESC LIMIT 1",null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Adds one product line to product_store. getProductsAgainstPurchse and
     * deleteProductsAgainstPurchase compare purchaseSl with a header tsl, so it takes that tsl.
     * The brand, category, model and godown names are stored beside their sl values, so showing
     * the line needs no further lookups.
     */
    public void saveProduct(String purchaseSl, String brand, String brandName, String category, String categoryName, String model, String modelName, String godown, String godownName, String scanval, String qty, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("purchase_sl", purchaseSl);
        values.put("brand", brand);
        values.put("brandName", brandName);
        values.put("category", category);
        values.put("categoryName", categoryName);
        values.put("model", model);
        values.put("modelName", modelName);
        values.put("godown", godown);
        values.put("godownName", godownName);
        values.put("scanval", scanval);
        values.put("qty", qty);
        values.put("stat", stat);

        db.insert("product_store", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Same columns as saveProduct but into temp_purchase_store, which getTemporaryPurchase reads
     * and clearTemporaryPurchaseTable empties.
     */
    public void temporaryPurchaseStore(String purchaseSl, String brand, String brandName, String category, String categoryName, String model, String modelName, String godown, String godownName, String scanval, String qty, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("purchase_sl", purchaseSl);
        values.put("brand", brand);
        values.put("brandName", brandName);
        values.put("category", category);
        values.put("categoryName", categoryName);
        values.put("model", model);
        values.put("modelName", modelName);
        values.put("godown", godown);
        values.put("godownName", godownName);
        values.put("scanval", scanval);
        values.put("qty", qty);
        values.put("stat", stat);
        db.insert("temp_purchase_store", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Highest tsl in temp_purchase_store, under the same rowid rules as getLastPurchaseSl.
     */
    public String getLastTempPurchaseTSL() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM temp_purchase_store ORDER BY tsl DESC LIMIT 1",null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Inserts an opening header with a generated tsl; getLastOpeningSl reads it back so
     * saveOpeningProduct can store lines under it.
     */
    public void saveOpening(String remark, String date, String upstat, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        values.put("date", date);
        values.put("upstat", upstat);
        values.put("stat", stat);
        db.insert("opening", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Highest tsl in opening, the key that opening lines are stored under.
     */
    public String getLastOpeningSl() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM opening ORDER BY tsl DESC LIMIT 1",null);
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        db.close();
        return cursor.getString(0);
    }

    /**
     * Adds one line to opening_products; getProductsAgainstopening and
     * deleteProductsAgainstOpening compare openingSl with an opening tsl.
     */
    public void saveOpeningProduct(String openingSl, String brand, String brandName, String category, String categoryName, String model, String modelName, String godown, String godownName, String scanval, String qty, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("opening_sl", openingSl);
        values.put("brand", brand);
        values.put("brandName", brandName);
        values.put("category", category);
        values.put("categoryName", categoryName);
        values.put("model", model);
        values.put("modelName", modelName);
        values.put("godown", godown);
        values.put("godownName", godownName);
        values.put("scanval", scanval);
        values.put("qty", qty);
        values.put("stat", stat);
        db.insert("opening_products", null, values);
        db.close(); // Closing database connection
    }


    /**
     * Sets upstat on the purchase whose tsl equals sl.
     */
    public void updateUploadStat(String sl, String upstat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("upstat", upstat);
        // The text argument matches the integer tsl because SQLite applies the column's INTEGER
        // affinity to it before comparing, so "3" finds tsl 3.
        db.update("purchase_store", values, "tsl=?", new String[]{sl});
        db.close(); // Closing database connection
    }

    /**
     * Same as updateUploadStat for the opening table. opening and purchase_store name this flag
     * upstat, while trns and bill name it up_stat.
     */
    public void updateOpeningUploadStat(String sl, String upstat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("upstat", upstat);
        db.update("opening", values, "tsl=?", new String[]{sl});
        db.close(); // Closing database connection
    }

    /**
     * Sets betno on every trnsdtl row with this sl; sl is not unique there, so more than one line
     * can change.
     */
    public void updateTransferProductBarcode(String sl, String betno) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("betno", betno);
        db.update("trnsdtl", values, "sl=?", new String[]{sl});
        db.close(); // Closing database connection
    }

    /**
     * Sets betno on the billdtl line whose primary key sl matches, so at most one row changes.
     */
    public void updateBillProductBarcode(String sl, String betno) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("betno", betno);
        db.update("billdtl", values, "sl=?", new String[]{sl});
        db.close(); // Closing database connection
    }

    /**
     * Sets change_stat on the transfer lines with this sl, every one of them if the sl repeats.
     */
    public void updateTransferProductChangeStat(String sl, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("change_stat", stat);
        db.update("trnsdtl", values, "sl=?", new String[]{sl});
        db.close(); // Closing database connection
    }

    /**
     * Sets change_stat on the single bill line with this sl.
     */
    public void updateBillDetailsProductChangeStat(String sl, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("change_stat", stat);
        db.update("billdtl", values, "sl=?", new String[]{sl});
        db.close(); // Closing database connection
    }

    /**
     * Sets change_stat on each transfer header with this blno; updateTransferProductAllChangeStat
     * does the same for its lines.
     */
    public void updateTransferChangeStat(String blno, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("change_stat", stat);
        db.update("trns", values, "blno=?", new String[]{blno});
        db.close(); // Closing database connection
    }

    /**
     * Bill-header counterpart of updateTransferChangeStat, keyed on blno.
     */
    public void updateBillListChangeStat(String blno, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("change_stat", stat);
        db.update("bill", values, "blno=?", new String[]{blno});
        db.close(); // Closing database connection
    }

    /**
     * Sets change_stat on every line of the transfer in one UPDATE, for example all five lines of
     * a blno at once.
     */
    public void updateTransferProductAllChangeStat(String blno, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("change_stat", stat);
        db.update("trnsdtl", values, "blno=?", new String[]{blno});
        db.close(); // Closing database connection
    }

    /**
     * Bill-line counterpart: one UPDATE for every billdtl row of that blno.
     */
    public void updateBillProductAllChangeStat(String blno, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("change_stat", stat);
        db.update("billdtl", values, "blno=?", new String[]{blno});
        db.close(); // Closing database connection
    }

    /**
     * Sets up_stat on trns rows with this blno; the next sync_trns writes "0" again into any row
     * it rewrites.
     */
    public void updateTransferUploadStat(String blno, String upstat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("up_stat", upstat);
        db.update("trns", values, "blno=?", new String[]{blno});
        db.close(); // Closing database connection
    }

    /**
     * Sets up_stat on the bill with this blno; a row whose sl is synced again gets "0" back.
     */
    public void updateBillUploadStat(String blno, String upstat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("up_stat", upstat);
        db.update("bill", values, "blno=?", new String[]{blno});
        db.close(); // Closing database connection
    }

    /**
     * Removes one purchase line by its tsl; the header and the other lines stay.
     */
    public void deletePurchaseProduct(String tsl) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("product_store", "tsl = ?", new String[]{tsl});
        db.close(); // Closing database connection
    }

    /**
     * Deletes the purchase header and then its lines.
     */
    public void deletePurchase(String tsl) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("purchase_store", "tsl = ?", new String[]{tsl});
        db.close(); // Closing database connection
        // Lines are found by purchase_sl equal to the header tsl, and the two deletes run as
        // separate statements with no shared transaction.
        deleteProductsAgainstPurchase(tsl);
    }

    /**
     * Removes every product_store row under that purchase; zero matches is not an error.
     */
    public void deleteProductsAgainstPurchase(String purchaseSl) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("product_store", "purchase_sl=?", new String[]{purchaseSl});
        db.close();
    }

    /**
     * Removes one opening line by its tsl, leaving the opening header in place.
     */
    public void deleteOpeningProduct(String tsl) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("opening_products", "tsl = ?", new String[]{tsl});
        db.close(); // Closing database connection
    }

    /**
     * Deletes the opening header and then its lines.
     */
    public void deleteOpening(String tsl) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("opening", "tsl = ?", new String[]{tsl});
        db.close(); // Closing database connection
        // Lines are found by opening_sl equal to the header tsl; as with purchases, the two
        // deletes are separate statements.
        deleteProductsAgainstOpening(tsl);
    }

    /**
     * Removes every opening_products row under that opening; nothing happens when none match.
     */
    public void deleteProductsAgainstOpening(String openingSl) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("opening_products", "opening_sl=?", new String[]{openingSl});
        db.close();
    }

    /**
     * Deletes every transfer header with this blno, then every line sharing it.
     */
    public void deleteStockTransfer(String blno) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("trns", "blno = ?", new String[]{blno});
        db.close(); // Closing database connection
        deleteProductsAgainstStockTransfer(blno);
    }
    /**
     * Removes all trnsdtl rows with this blno in one statement.
     */
    public void deleteProductsAgainstStockTransfer(String blno) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("trnsdtl", "blno=?", new String[]{blno});
        db.close();
    }

    /**
     * Deletes the bill with this blno, then its lines.
     */
    public void deleteSavedBill(String blno) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("bill", "blno = ?", new String[]{blno});
        db.close(); // Closing database connection
        deleteProductsAgainstSavedBill(blno);
    }
    /**
     * Removes all billdtl rows with this blno in one statement.
     */
    public void deleteProductsAgainstSavedBill(String blno) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("billdtl", "blno=?", new String[]{blno});
        db.close();
    }

    /**
     * Removes one temporary line by tsl; if it held the highest tsl, the next
     * temporaryPurchaseStore can reuse that number.
     */
    public void deleteTemporaryPurchase(String tsl) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("temp_purchase_store", "tsl = ?", new String[]{tsl});
        db.close(); // Closing database connection
    }

    /**
     * Empties temp_purchase_store in one DELETE; the declared SQLException is unchecked and comes
     * from execSQL.
     */
    public void clearTemporaryPurchaseTable() throws SQLException {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from temp_purchase_store");
        db.close();
    }
}
