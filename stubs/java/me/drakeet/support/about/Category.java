// Stand-in for about-page's Category item.
package me.drakeet.support.about;

public class Category {
    public final String title;

    public Category(String title) {
        this.title = title;
    }
}
