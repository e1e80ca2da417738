/*
 * Holds collections as parallel arrays: one image, title and film list per index.
 */
package com.vc.app.getNetUtil;

public class Zhuanti {

    private String[] image;

    private String[] title;

    private String[] filmArr;

    public String[] getImage() {
        return image;
    }

    public String[] getTitle() {
        return title;
    }

    public String[] getFilmArr() {
        return filmArr;
    }
}
