/*
 * Robolectric tests for the app's list screens: tickets, topics, a topic's films, the random film
 * screen and the about page. Each test reaches a screen in one of two ways: through the home
 * drawer with fromDrawer, or by building the activity directly with the extras it reads. It then
 * polls with idleUntil until a list's child count or the latest toast matches. Seed data goes in
 * through Host's login and post before the screen is opened, so those calls must come first. Tests
 * that take a threads() snapshot at the start end by passing it to idleUntilThreadsEnd.
 */
package com.vc.app;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vc.app.aboutUs.aboutMain;
import com.vc.app.filmDetail.DetailMain;
import com.vc.app.myTicket.TicketMain;
import com.vc.app.randXiu.xiuMain;
import com.vc.app.zhuanTi.zhuanTiMain;
import com.vc.app.zhuanTi.ziZhuanMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ListsTest extends Host {

    /**
     * Opens home and fires the drawer menu item with the given id. It then returns whatever next
     * reports for home, typed as the requested activity class.
     */
    static <T extends android.app.Activity> T fromDrawer(int item, Class<T> type) {
        MainActivity home = HomeTest.openHome();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        return next(home, type);
    }

    static void scrollToEnd(ScrollView scroll) {
        // 100000 is just a large offset: ScrollView clamps scrollTo to its content, so this lands
        // on the bottom whatever the list's length.
        scroll.scrollTo(0, 100000);
        // The scroll alone raises no touch event, so a bare ACTION_UP at (0,0) is dispatched as
        // well; any touch listener on the scroll view sees the end of a gesture.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static String text(View item, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the row has no such id.
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void ticketsShowFiveAtATimeNewestFirstWithTheirHall() throws Exception {
        Set<Thread> before = threads();
        String id = login("13700000001", 0);
        // Prices cycle 5, 10, 15, and the list shows the newest ticket first. So row 0 is film5
        // (15), row 1 is film4 (10) and row 2 is film3 (5), which gives the hall names checked
        // below: 15 is VIP厅, 10 is 情侣厅 and 5 is 普通厅.
        String[] prices = {"5", "10", "15", "5", "10", "15"};
        for (int i = 0; i < prices.length; i++) {
            post("postTicket.php", "userid=" + id + "&image=http://203.0.113.10/vc/poster/1.jpg&title=film" + i + "&price=" + prices[i]);
        }
        TicketMain tickets = fromDrawer(R.id.item1, TicketMain.class);
        LinearLayout list = tickets.findViewById(R.id.ticket_lay);
        // Only the first page of five rows shows before any scroll, although six tickets exist.
        idleUntil("the tickets", () -> list.getChildCount() == 5);
        assertEquals("film5", text(list.getChildAt(0), R.id.film_tit));
        assertEquals("VIP厅", text(list.getChildAt(0), R.id.type_tit));
        assertEquals("情侣厅", text(list.getChildAt(1), R.id.type_tit));
        assertEquals("普通厅", text(list.getChildAt(2), R.id.type_tit));
        assertEquals("售价：15", text(list.getChildAt(0), R.id.price_tit));
        ScrollView scroll = tickets.findViewById(R.id.sv_ticket);
        scrollToEnd(scroll);
        // Scrolling to the end adds the sixth and oldest ticket, film0, at index 5.
        idleUntil("the last ticket", () -> list.getChildCount() == 6);
        assertEquals("film0", text(list.getChildAt(5), R.id.film_tit));
        scrollToEnd(scroll);
        // A further scroll with nothing left gives this toast instead of more rows.
        idleUntil("the end", () -> "客官，就这么多啦".equals(ShadowToast.getTextOfLatestToast()));
        idleUntilThreadsEnd(before);
    }

    @Test
    public void errorStatusesOfferARetry() throws Exception {
        Set<Thread> before = threads();
        login("13700000003", 0);
        failRequests();
        // The same intent goes to every screen; it carries the title and filmArr extras so
        // ziZhuanMain has a topic to load.
        Intent topic = new Intent().putExtra("title", "温情家庭夜").putExtra("filmArr", "2,9,12");
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(TicketMain.class, zhuanTiMain.class, ziZhuanMain.class)) {
            Robolectric.buildActivity(screen, topic).setup();
            // The error dialog is checked right after each screen's setup, one screen at a time.
            HomeTest.dialogShowing("服务器请求异常");
        }
        idleUntilThreadsEnd(before);
    }

    @Test
    public void noTicketsShowsTheTip() throws Exception {
        // This phone has posted no tickets, so the list stays empty and the tip must become
        // visible.
        login("13700000002", 0);
        TicketMain tickets = Robolectric.buildActivity(TicketMain.class).setup().get();
        View tip = tickets.findViewById(R.id.ticketTip);
        idleUntil("the tip", () -> tip.getVisibility() == View.VISIBLE);
    }

    @Test
    public void topicsPageByFiveAndOpenTheirFilms() {
        Set<Thread> before = threads();
        zhuanTiMain topics = fromDrawer(R.id.item2, zhuanTiMain.class);
        LinearLayout list = topics.findViewById(R.id.zhuanti_lay);
        // Seven topics in all: five on the first page and two after one scroll (5 + 2 = 7), then
        // the end toast on the next scroll.
        idleUntil("the topics", () -> list.getChildCount() == 5);
        ScrollView scroll = topics.findViewById(R.id.sv_zhuanti);
        scrollToEnd(scroll);
        idleUntil("the next page", () -> list.getChildCount() == 7);
        scrollToEnd(scroll);
        idleUntil("the end", () -> "客官，就这么多啦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("远方与荒野", text(list.getChildAt(6), R.id.title_tag));
        // Clicking the seventh topic's album opens ziZhuanMain with that topic's film ids as the
        // comma-separated filmArr extra.
        list.getChildAt(6).findViewById(R.id.zhuanti_album).performClick();
        ziZhuanMain films = next(topics, ziZhuanMain.class);
        assertEquals("7,11,12", films.getIntent().getStringExtra("filmArr"));
        idleUntilThreadsEnd(before);
    }

    @Test
    public void topicFilmsListTheTopicsFilmsAndOpenOne() {
        Set<Thread> before = threads();
        Intent intent = new Intent().putExtra("title", "温情家庭夜").putExtra("filmArr", "2,9,12");
        ziZhuanMain films = Robolectric.buildActivity(ziZhuanMain.class, intent).setup().get();
        LinearLayout list = films.findViewById(R.id.ziZhuan_lay);
        // filmArr names three ids, so exactly three rows appear, in the order 2, 9, 12.
        idleUntil("the films", () -> list.getChildCount() == 3);
        assertEquals("笑料百出", text(list.getChildAt(1), R.id.movie_desc));
        list.getChildAt(1).findViewById(R.id.movie_album).performClick();
        DetailMain detail = next(films, DetailMain.class);
        // Row 1 is film 9, so its id reaches the detail screen as the string "9".
        assertEquals("9", detail.getIntent().getStringExtra("id"));
        idleUntilThreadsEnd(before);
    }

    @Test
    public void randomFilmsListEveryFilmAndOpenOne() {
        xiuMain xiu = fromDrawer(R.id.item3, xiuMain.class);
        LinearLayout list = xiu.findViewById(R.id.ziZhuan_lay);
        // All twelve films show at once, with no paging.
        idleUntil("the films", () -> list.getChildCount() == 12);
        String title = text(list.getChildAt(0), R.id.movie_desc);
        list.getChildAt(0).findViewById(R.id.movie_album).performClick();
        DetailMain detail = next(xiu, DetailMain.class);
        assertEquals(title, detail.getIntent().getStringExtra("title"));
        // Besides the clicked row's title, the detail intent carries a deim array of three
        // strings.
        assertEquals(3, detail.getIntent().getStringArrayExtra("deim").length);
    }

    @Test
    public void aboutShowsHeaderSectionsAndLicences() {
        aboutMain about = fromDrawer(R.id.item4, aboutMain.class);
        List<String> texts = texts(about);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("关于喂C", "v1.1", "About", "Developer", "Thanks")));
        assertTrue(texts.contains(about.getString(R.string.card_content)));
        assertTrue(texts.contains("张三\n爱做产品的程序猿\nhttp://www.developer.example"));
        assertTrue(texts.contains("CheckVersionLib - AlexLiuSheng\nApache Software License 2.0\nhttps://github.com/AlexLiuSheng/CheckVersionLib"));
        // The count is 2 + 3 for the header pair and the three section titles checked above, then
        // 1 card text and 1 developer entry. The last 11 are the remaining entries, among them the
        // licence line. Adjust the sum when an entry is added.
        assertEquals(2 + 3 + 1 + 1 + 11, texts.size());
    }
}
