// Stand-in for Umeng share's web page: the share board shows its title; the page itself is the
// platforms' part.
package com.umeng.socialize.media;

public class UMWeb {
    public String title;

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
