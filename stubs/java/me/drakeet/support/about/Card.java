// Stand-in for about-page's Card item.
package me.drakeet.support.about;

public class Card {
    public final String content;

    public Card(String content) {
        this.content = content;
    }
}
