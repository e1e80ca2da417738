// Stand-in for about-page's License item.
package me.drakeet.support.about;

public class License {
    public final String name;
    public final String author;
    public final String type;
    public final String url;

    public License(String name, String author, String type, String url) {
        this.name = name;
        this.author = author;
        this.type = type;
        this.url = url;
    }
}
