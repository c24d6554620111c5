/*
 * Holds one row of nine String values: Voucher_No, Date, Ledger_Name, Payment_Method,
 * Reference_No, Remark, Debit, Credit and balance. Each value has a getter and setter, and nothing
 * is computed or checked.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetDueDetails {


    private String Voucher_No;
    private String Date;
    private String Ledger_Name;
    private String Payment_Method;
    private String Reference_No;
    private String Remark;
    /**
     * Debit, Credit and balance are independent text values; balance is stored as set and is never
     * derived from Debit and Credit here.
     */
    private String Debit;
    private String Credit;
    private String balance;



    public String getVoucher_No() {
        return Voucher_No;
    }

    /**
     * Setters take a parameter named value and assign it as given, null included.
     */
    public void setVoucher_No(String value) {
        this.Voucher_No = value;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        this.Date = value;
    }

    public String getLedger_Name() {
        return Ledger_Name;
    }

    public void setLedger_Name(String value) {
        this.Ledger_Name = value;
    }

    public String getPayment_Method() {
        return Payment_Method;
    }

    public void setPayment_Method(String value) {
        this.Payment_Method = value;
    }

    public String getReference_No() {
        return Reference_No;
    }

    public void setReference_No(String value) {
        this.Reference_No = value;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String value) {
        this.Remark = value;
    }

    public String getDebit() {
        return Debit;
    }

    public void setDebit(String value) {
        this.Debit = value;
    }

    public String getCredit() {
        return Credit;
    }

    public void setCredit(String value) {
        this.Credit = value;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Unlike the other setters, this parameter shares the field's name, so the this prefix is what
     * makes the assignment reach the field.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }
}
