/*
 * Carries one task as strings, filled through its setters and read by AdapterTask: sl names the
 * task in the update request, custnm labels the row and map pin, and lat and lng build the geo
 * URI.
 */
package com.tordaria.hdorder.Ui.DashboardFragments.SalesPerson.GetSet;

/**
 * A salesperson's task from tssk_list.php's Task array: custsl, sl, custnm, lat, lng and stat.
 * custsl is only written.
 */
public class GetSetTasks {
    private String custsl, sl, custnm, lat, lng, stat;

    public void setCustsl(String custsl) {
        this.custsl = custsl;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getCustnm() {
        return custnm;
    }

    public void setCustnm(String custnm) {
        this.custnm = custnm;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getStat() {
        return stat;
    }

    /**
     * AdapterTask sets this to "1" once the server accepts the update, without refetching the
     * task.
     */
    public void setStat(String stat) {
        this.stat = stat;
    }
}
