/*
 * Holds four arrays, version, title, content and downurl, that Gson fills from a JSON reply. The
 * constructor and setters keep the array references they are given, so the caller and this object
 * share the same arrays. Nothing checks that the four arrays have equal lengths, so a reader that
 * indexes them together must ensure this itself.
 */
package com.vc.app.getNetUtil;

public class update {
    private float[] version;

    private String[] title;

    private String[] content;

    private String[] downurl;

    public update(float[] version, String[] title, String[] content, String[] downurl) {
        this.version = version;
        this.title = title;
        this.content = content;
        this.downurl = downurl;
    }

    public float[] getVersion() {
        return version;
    }

    public void setVersion(float[] version) {
        this.version = version;
    }

    public String[] getTitle() {
        return title;
    }

    public void setTitle(String[] title) {
        this.title = title;
    }

    public String[] getContent() {
        return content;
    }

    public void setContent(String[] content) {
        this.content = content;
    }

    public String[] getDownurl() {
        return downurl;
    }

    public void setDownurl(String[] downurl) {
        this.downurl = downurl;
    }
}
