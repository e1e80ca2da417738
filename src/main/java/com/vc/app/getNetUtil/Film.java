/*
 * Holds a list of films as parallel arrays. Entry p of every array describes the same film, and
 * type and deim hold a list of strings per film; xiuMain reads all of them by index.
 */
package com.vc.app.getNetUtil;

public class Film {

    private String[] id;

    private String[] image;

    private String[] title;

    private String[] oneword;

    private String[] desr;

    private String[] url;

    private String[][] type;

    private String[][] deim;

    public String[] getId() {
        return id;
    }

    public String[] getImage() {
        return image;
    }

    public String[] getTitle() {
        return title;
    }

    public String[] getOneword() {
        return oneword;
    }

    public String[] getDesr() {
        return desr;
    }

    public String[] getUrl() {
        return url;
    }

    public String[][] getType() {
        return type;
    }

    public String[][] getDeim() {
        return deim;
    }
}
