// Stand-in for CheckVersionLib: what the update dialog offers (the app's dialog shows no title).
package com.allenliu.versionchecklib.v2.builder;

public class UIData {
    private String content;
    private String downloadUrl;

    public static UIData create() {
        return new UIData();
    }

    /**
     * The title is dropped, and there is no getTitle, unlike CheckVersionLib's UIData.
     */
    public UIData setTitle(String title) {
        return this;
    }

    public UIData setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
