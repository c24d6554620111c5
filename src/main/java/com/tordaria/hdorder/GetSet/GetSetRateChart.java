package com.tordaria.hdorder.GetSet;

/**
 * A rate chart from rate_chart.php's rate_details: sl, title, path, typ and typ_nm.
 * path and typ are only written.
 */
public class GetSetRateChart {
    private String sl, title, path, typ, typ_nm;

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public String getTyp_nm() {
        return typ_nm;
    }

    public void setTyp_nm(String typ_nm) {
        this.typ_nm = typ_nm;
    }
}
