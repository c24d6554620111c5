package com.tordaria.hdorder.GetSet;

/**
 * One spinner entry: the id sent to the server (sl) and the text shown (name).
 * Spinners show an entry by its toString(), which is the name. The "Select" placeholders have sl "".
 */
public class GetSetSpinnerData {
    private String sl, name;

    public GetSetSpinnerData() {
    }

    public GetSetSpinnerData(String sl, String name) {
        this.sl = sl;
        this.name = name;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
