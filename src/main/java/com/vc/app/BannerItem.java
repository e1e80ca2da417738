/*
 * Holds one image URL, set once at construction and read back unchanged.
 */
package com.vc.app;

public class BannerItem {
    private String imageUrl;
    public BannerItem(String imageUrl){
        this.imageUrl=imageUrl;
    }
    public String getImageUrl(){
        return imageUrl;
    }
}
