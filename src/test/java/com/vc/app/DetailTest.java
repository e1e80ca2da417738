/*
 * Robolectric tests that follow a user from the home card to the film page, its stills viewer,
 * sharing and buying a hall ticket. The static helpers build on each other: openFilm taps the
 * first home card, openShown also waits for the entry move to end, and openHalls presses play from
 * there. Each test can therefore start at the screen it needs. Balances are checked through the
 * drawer text, the stored CNum and the server's ticket list.
 */
package com.vc.app;

import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.vc.app.filmDetail.DatuMain;
import com.vc.app.filmDetail.DetailMain;
import com.vc.app.filmPlay.IjkPlayerActivity;
import com.vc.app.filmPlay.IjkPlayerActivity3;
import com.vc.app.filmPlay.PipeiMain;
import com.vc.app.roomChoose.roomMain;
import com.vc.app.userLogReg.loginMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends Host {

    /** Opens the first of today's films from the home card, as a user does. */
    static DetailMain openFilm(MainActivity home) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        HomeTest.tap(HomeTest.card(pager, 0));
        return next(home, DetailMain.class);
    }

    /**
     * Waits for the text container to be visible and the play button to reach full scale, which is
     * the end state of the entry transition. Later clicks then land on settled views.
     */
    static DetailMain openShown(MainActivity home) {
        DetailMain detail = openFilm(home);
        View text = detail.findViewById(R.id.scrolling_container);
        idleUntil("the transition's end", () -> text.getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.play_btn).getScaleX() == 1);
        return detail;
    }

    @Test
    public void filmPageShowsTagsTextAndStillsAndBackReversesTheTransition() {
        MainActivity home = HomeTest.openHome();
        // With the choreographer paused, animation frames advance only through frames(), so the
        // transition's starting values can be read.
        ShadowChoreographer.setPaused(true);
        DetailMain detail = openFilm(home);
        View poster = detail.findViewById(R.id.movie_poster);
        frames(2);
        // move sets scaleX to the card's width divided by the poster's width, so 0.625 means the
        // card is five eighths as wide. A translationX of 60 is the card's left minus the
        // poster's.
        assertEquals("the poster starts at the card's scale", 0.625f, poster.getScaleX(), 0.001f);
        assertEquals("and at its left", 60f, poster.getTranslationX(), 0.5f);
        ShadowChoreographer.setPaused(false);
        View text = detail.findViewById(R.id.scrolling_container);
        idleUntil("the transition's end", () -> text.getVisibility() == View.VISIBLE && poster.getScaleX() == 1);
        assertTrue(detail.getSupportActionBar().isShowing());
        assertTrue(texts(detail).containsAll(java.util.Arrays.asList("科幻", "冒险", "宇航员在失联的飞船上独自寻找回家的路。")));
        ViewGroup stills = detail.findViewById(R.id.trailers);
        // The first film has three stills. Tapping the second opens DatuMain with that still's URL
        // in the deimsin extra, and tapping the image closes it.
        assertEquals(3, stills.getChildCount());
        stills.getChildAt(1).findViewById(R.id.video_thumb).performClick();
        DatuMain big = next(detail, DatuMain.class);
        assertEquals("http://203.0.113.10/vc/still/1-2.jpg", big.getIntent().getStringExtra("deimsin"));
        big.findViewById(R.id.datu_img).performClick();
        assertTrue(big.isFinishing());
        ShadowChoreographer.setPaused(true);
        // Back starts the reverse move from scale 1 toward the card's scale, so after three paused
        // frames the scale is below 1.
        detail.onBackPressed();
        frames(3);
        assertTrue("the poster moves back", poster.getScaleX() < 1);
        ShadowChoreographer.setPaused(false);
        idleUntil("the screen to close", detail::isFinishing);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each call advances the paused main looper by 20 ms, about one animation frame.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Opens the share board from the toolbar menu. The assertion pins item 2 to WEIXIN before
     * clicking it.
     */
    static void share(DetailMain detail) {
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WEIXIN", board.getListView().getAdapter().getItem(2));
        shadowOf(board).clickOnItem(2);
    }

    @Test
    public void firstShareOfTheDayGivesTwentyCAndUpdatesTheDrawer() throws Exception {
        // Coin flow: login at 0, the home bonus brings 5, the first share adds 20 for 25, a second
        // share that day is refused and leaves 25, and check-in adds 10 for 35.
        Set<Thread> before = threads();
        login("13600000001", 0);
        MainActivity home = HomeTest.openHome();
        idleUntil("the bonus", () -> HomeTest.drawerText(home, R.id.textView5).equals("5"));
        DetailMain detail = openShown(home);
        share(detail);
        idleUntil("the reward", () -> HomeTest.drawerText(home, R.id.textView5).equals("25"));
        assertEquals("分享成功，获得20C币奖励！", ShadowToast.getTextOfLatestToast());
        share(detail);
        assertEquals("每日只能获取一次分享奖励哦", ShadowToast.getTextOfLatestToast());
        assertEquals("25", detail.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("CNum", ""));
        ((NavigationView) home.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.button).performClick();
        idleUntil("the check-in", () -> HomeTest.drawerText(home, R.id.textView5).equals("35"));
        assertEquals("35", detail.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("CNum", ""));
        // Clearing LastShareTime makes the next share count as the first of the day again, so
        // failRequests can test the server-error toast on the reward call.
        detail.getSharedPreferences("LastShareTime", Context.MODE_PRIVATE).edit().clear().commit();
        failRequests();
        share(detail);
        idleUntil("the failure", () -> "服务器请求异常，稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        idleUntilThreadsEnd(before);
    }

    @Test
    public void cancelledShareSaysSo() {
        DetailMain detail = openShown(HomeTest.openHome());
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idleUntil("the toast", () -> "您取消了分享".equals(ShadowToast.getTextOfLatestToast()));
    }

    static roomMain openHalls(MainActivity home) {
        DetailMain detail = openShown(home);
        detail.findViewById(R.id.play_btn).performClick();
        return next(detail, roomMain.class);
    }

    @Test
    public void buyingANormalTicketTakesFiveCKeepsTheTicketAndOpensTheHall() throws Exception {
        // Starting from 0 plus the bonus of 5, the 5 C normal ticket leaves exactly 0, and the
        // ticket list then holds one price of 5.
        String id = login("13600000002", 0);
        MainActivity home = HomeTest.openHome();
        idleUntil("the bonus", () -> HomeTest.drawerText(home, R.id.textView5).equals("5"));
        roomMain halls = openHalls(home);
        assertTrue(texts(halls).contains("星河旅人"));
        halls.findViewById(R.id.hall_normal).performClick();
        idleUntil("the hall", () -> shadowOf(halls).peekNextStartedActivity() != null);
        IjkPlayerActivity hall = next(halls, IjkPlayerActivity.class);
        assertEquals("1", hall.getIntent().getStringExtra("id"));
        assertEquals("http://203.0.113.10/vc/video/1.mp4", hall.getIntent().getStringExtra("url"));
        assertEquals("0", HomeTest.drawerText(home, R.id.textView5));
        assertTrue(post("getTicket.php", "userid=" + id + "&beginNum=0").contains("\"price\":[\"5\"]"));
    }

    @Test
    public void eachHallTakesItsPriceAndTooFewCAreRefused() throws Exception {
        // 20 plus the bonus gives 25. The couple hall's 10 leaves 15, the VIP hall's 15 leaves 0,
        // and the normal hall's 5 is refused; a null target marks that expected refusal.
        String id = login("13600000003", 20);
        MainActivity home = HomeTest.openHome();
        idleUntil("the bonus", () -> HomeTest.drawerText(home, R.id.textView5).equals("25"));
        roomMain halls = openHalls(home);
        int[] buttons = {R.id.hall_couple, R.id.hall_vip, R.id.hall_normal};
        Class<?>[] targets = {PipeiMain.class, IjkPlayerActivity3.class, null};
        for (int i = 0; i < buttons.length; i++) {
            halls.findViewById(buttons[i]).performClick();
            if (targets[i] == null) {
                idleUntil("the refusal", () -> "C币不足，客官先去签到或分享赚C币吧".equals(ShadowToast.getTextOfLatestToast()));
            } else {
                idleUntil("the hall", () -> shadowOf(halls).peekNextStartedActivity() != null);
                assertEquals(targets[i].getName(), shadowOf(halls).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // After the refusal no further screen has been started, and the stored balance is 0.
        assertEquals(null, shadowOf(halls).getNextStartedActivity());
        assertEquals("0", halls.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getString("CNum", ""));
        String kept = post("getTicket.php", "userid=" + id + "&beginNum=0");
        // The VIP ticket was bought after the couple ticket, so the list returns the later
        // purchase first: 15, then 10.
        assertTrue(kept, kept.contains("\"price\":[\"15\",\"10\"]"));
    }

    @Test
    public void loggedOutBuyerIsSentToLogin() {
        // No login took place, so UserId is missing and the VIP button opens loginMain instead of
        // charging.
        roomMain halls = openHalls(HomeTest.openHome());
        halls.findViewById(R.id.hall_vip).performClick();
        next(halls, loginMain.class);
    }
}
