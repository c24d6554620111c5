/*
 * Holds one due-list row as plain strings. The amounts (bill value, pending, overdue) stay text,
 * so any sum or comparison must parse them first. Each setter stores its value unchecked and each
 * getter returns it unchanged; a field that was never set reads as null.
 */
package com.tordaria.hdorder.GetSet;

/**
 * A due-list row from due_list.php. slno and sale_Person are only written.
 */
public class GetSetDueList {
    /**
     * Every field starts null. No setter trims, parses or validates, so the server's text, even
     * empty or non-numeric text, is kept exactly.
     */
    private String slno, date, ref_No, party_Name, brand, sale_Person, bill_Value, pending, overdue;

    public void setSlno(String slno) {
        this.slno = slno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRef_No() {
        return ref_No;
    }

    public void setRef_No(String ref_No) {
        this.ref_No = ref_No;
    }

    public String getParty_Name() {
        return party_Name;
    }

    public void setParty_Name(String party_Name) {
        this.party_Name = party_Name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSale_Person(String sale_Person) {
        this.sale_Person = sale_Person;
    }

    public String getBill_Value() {
        return bill_Value;
    }

    public void setBill_Value(String bill_Value) {
        this.bill_Value = bill_Value;
    }

    public String getPending() {
        return pending;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }

    public String getOverdue() {
        return overdue;
    }

    public void setOverdue(String overdue) {
        this.overdue = overdue;
    }
}
