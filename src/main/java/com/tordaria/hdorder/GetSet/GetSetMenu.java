package com.tordaria.hdorder.GetSet;

/**
 * A menu row: its sl picks the screen, its title is shown.
 */
public class GetSetMenu {
    private String sl, title;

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
}
