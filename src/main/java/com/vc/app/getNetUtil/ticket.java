/*
 * Holds tickets as parallel arrays: one image, title and price per index.
 */
package com.vc.app.getNetUtil;

public class ticket {

    private String[] image;

    private String[] title;

    private String[] price;

    public String[] getImage() {
        return image;
    }

    public String[] getTitle() {
        return title;
    }

    public String[] getPrice() {
        return price;
    }
}
