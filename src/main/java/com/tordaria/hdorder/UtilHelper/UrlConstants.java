/*
 * Defines the server endpoint addresses as string constants, each built by appending a script name
 * to one shared private root. Every field except URL_CUSTOMER_STATEMENT_PDF is a static final
 * concatenation of ROOT_URL and a literal. That makes them compile-time constants that the Java
 * compiler inlines into callers, so classes using them must be recompiled after the root changes.
 * The class holds no methods or mutable state.
 */
package com.tordaria.hdorder.UtilHelper;

public class UrlConstants {
    /**
     * Private base that every derived endpoint starts from. It ends with a slash, so the script
     * names appended below carry none.
     */
    private static final String ROOT_URL = "https://orders.example/app/";

    /**
     * Each constant is ROOT_URL followed directly by a fixed script name, for example the root
     * plus verify.php here.
     */
    public static final String URL_LOGIN = ROOT_URL + "verify.php";
    public static final String URL_TARGET = ROOT_URL + "target.php";
    public static final String URL_CHECK_SERVER = ROOT_URL + "chk_server.php";
    public static final String URL_SYNC = ROOT_URL + "sync.php";
    public static final String URL_VISIT_SUBMIT = ROOT_URL + "visit.php";
    public static final String URL_VISIT_CUSTOMER_LIST = ROOT_URL + "customer_list.php";
    public static final String URL_PLACE_ORDER_TEMP_ITEM_LIST = ROOT_URL + "temp_order_list.php";
    public static final String URL_PLACE_ORDER_TEMP_ADD_ITEM = ROOT_URL + "temp_order.php";
    public static final String URL_PLACE_ORDER_TEMP_DELETE_ITEM = ROOT_URL + "temp_order_del.php";
    public static final String URL_SUBMIT_PLACE_ORDER = ROOT_URL + "order.php";
    public static final String URL_CHECK_USER_VALIDITY = ROOT_URL + "user_details.php";
    /**
     * These two scripts differ only by one letter (branchs.php versus branch.php), so an edit to
     * either name can silently point at the other script.
     */
    public static final String URL_SUBMIT_BRANCH_LOCATION = ROOT_URL + "branchs.php";
    public static final String URL_BRANCH_LIST = ROOT_URL + "branch.php";
    public static final String URL_DUE_LIST = ROOT_URL + "due_list.php";
    public static final String URL_DUE_DETAILS = ROOT_URL + "due_details.php";
    public static final String URL_RATE_CHART_LIST = ROOT_URL + "rate_chart.php";
    public static final String URL_ADD_NEW_MODEL = ROOT_URL + "products.php";
    public static final String URL_VIEW_BILL_TO_PDF = ROOT_URL + "bill_new_gst.php";
    public static final String URL_CHECK_CUSTOMER_ORDER_LIMIT = ROOT_URL + "cust_limit.php";
    public static final String URL_CANCEL_ORDER = ROOT_URL + "order_del.php";
    public static final String URL_PAYMENT_MODE_LIST = ROOT_URL + "payment_mode.php";
    public static final String URL_DISCOUNT_LEDGER_LIST = ROOT_URL + "dis_ladgr_list.php";
    public static final String URL_LEDGER_LIST = ROOT_URL + "ladgr_list.php";
    public static final String URL_UPDATE_DEVICE_TOKEN = ROOT_URL + "dev_id_update.php";
    public static final String URL_SALESPERSON_LIST = ROOT_URL + "saleperson_list.php";
    public static final String URL_SALESMAN_TASK_LIST = ROOT_URL + "tssk_list.php";
    public static final String URL_SALESMAN_UPDATE_TASK = ROOT_URL + "update_task.php";
    /**
     * Constant names do not map one to one onto script names. This one resolves to
     * recv_bill_list.php, while URL_BILLS further down resolves to bill_list.php.
     */
    public static final String URL_BILL_LIST = ROOT_URL + "recv_bill_list.php";
    public static final String URL_CANCEL_PAYMENT = ROOT_URL + "payment_cancel.php";
    public static final String URL_ADD_BILL_TEMP = ROOT_URL + "recv_temp_add.php";
    public static final String URL_BILL_TEMP_DELETE = ROOT_URL + "recv_del.php";
    public static final String URL_BILL_SUBMIT = ROOT_URL + "recvs.php";
    public static final String URL_CUSTOMER_LOCATION_UPDATE = ROOT_URL + "customer_update.php";
    public static final String URL_BILL_SERIAL_UPDATE = ROOT_URL + "billings.php";
    public static final String URL_MY_ORDER_LIST = ROOT_URL + "order_list.php";
    public static final String URL_MY_ORDER_DETAILS = ROOT_URL + "order_details.php";
    public static final String URL_BILL_TEMP_LIST = ROOT_URL + "recv_temp.php";
    public static final String URL_PAYMENT_HISTORY_LIST = ROOT_URL + "recv_list.php";
    public static final String URL_PAYMENT_HISTORY_DETAILS = ROOT_URL + "recv_details.php";
    public static final String URL_TRANSFER_SYNC = ROOT_URL + "transfer_sync.php";
    public static final String URL_DASHBOARD_MENU = ROOT_URL + "home.php";
    public static final String URL_BILLS = ROOT_URL + "bill_list.php";
    public static final String URL_CHANGE_PASSWORD = ROOT_URL + "change_pass.php";
    public static final String URL_BILLS_DETAILS = ROOT_URL + "bill_dtl.php";
    public static final String URL_TRANSFER_UPLOAD = ROOT_URL + "transfers.php";
    public static final String URL_UPLOAD_PURCHASE = ROOT_URL + "purchase.php";
    public static final String URL_UPLOAD_OPENING = ROOT_URL + "openings.php";
    public static final String URL_GODOWN_STOCK = ROOT_URL + "godown_stock.php";
    public static final String URL_SYNC_BILL_LIST_DETAILS = ROOT_URL + "billing_sync.php";
    public static final String URL_FETCH_TOTAL_DUE = ROOT_URL + "total_due.php";
    public static final String URL_VIEW_STOCK = ROOT_URL + "stock_view.php";
    public static final String URL_ATTENDANCE_REPORT = ROOT_URL + "m_att_liat.php";
    /**
     * att_in.php and att_ins.php on the next line differ by one letter, so these two constants are
     * easy to swap by mistake.
     */
    public static final String URL_CHECK_ATTENDANCE = ROOT_URL + "att_in.php";
    public static final String URL_ATTENDANCE_CHECK_IN = ROOT_URL + "att_ins.php";
    public static final String URL_ATTENDANCE_CHECK_OUT = ROOT_URL + "att_outs.php";
    public static final String URL_ATTENDANCE_LUNCH_IN_OUT = ROOT_URL + "l_in_out.php";
    public static final String URL_CUSTOMER_STATEMENT = ROOT_URL + "custenq_pdf.php";
    /**
     * Unlike every other constant, this is a full literal under a different path, not built from
     * ROOT_URL, so editing the root leaves it unchanged.
     */
    public static final String URL_CUSTOMER_STATEMENT_PDF = "https://orders.example/demo/custenq.php";

}
