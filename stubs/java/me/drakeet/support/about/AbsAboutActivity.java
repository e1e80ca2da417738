// Stand-in for about-page's AbsAboutActivity: a header (logo, name, slogan) that the subclass fills,
// then the items that it adds, shown in order: a Category as a heading, a Card as text, a
// Contributor with avatar, name, description and link, a License with name, author, licence and link.
package me.drakeet.support.about;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import me.drakeet.multitype.Items;

public abstract class AbsAboutActivity extends AppCompatActivity {
    private LinearLayout list;

    protected abstract void onCreateHeader(@NonNull ImageView logo, @NonNull TextView name, @NonNull TextView slogan);

    protected abstract void onItemsCreated(@NonNull Items items);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the page out as plain views in a ScrollView, unlike about-page, which puts the
        // header in a collapsing toolbar over a RecyclerView of item binders.
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(32, 32, 32, 32);
        scroll.addView(list);
        setContentView(scroll);
        ImageView logo = new ImageView(this);
        list.addView(logo);
        TextView name = add(20, true, "");
        TextView slogan = add(14, false, "");
        name.setGravity(Gravity.CENTER);
        slogan.setGravity(Gravity.CENTER);
        onCreateHeader(logo, name, slogan);
        Items items = new Items();
        onItemsCreated(items);
        for (Object item : items) {
            if (item instanceof Category) {
                add(18, true, ((Category) item).title);
            } else if (item instanceof Card) {
                add(14, false, ((Card) item).content);
            } else if (item instanceof Contributor) {
                Contributor c = (Contributor) item;
                ImageView avatar = new ImageView(this);
                avatar.setImageResource(c.avatarResId);
                list.addView(avatar);
                // The link is plain text that opens nothing, unlike about-page, which opens a
                // contributor's or licence's link in a browser on a tap.
                add(14, false, c.name + "\n" + c.desc + "\n" + c.url);
            } else if (item instanceof License) {
                License l = (License) item;
                add(14, false, l.name + " - " + l.author + "\n" + l.type + "\n" + l.url);
            }
        }
    }

    private TextView add(float size, boolean bold, String content) {
        TextView view = new TextView(this);
        view.setText(content);
        list.addView(view);
        view.setTextSize(size);
        view.setPadding(0, 12, 0, 12);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }
}
