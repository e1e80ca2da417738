/*
 * Tests the splash countdown, the home pager of today's films, the drawer's bonus, check-in and
 * log out, the error dialogs with retry, and the version check. openHome builds MainActivity and
 * waits until the pager has an adapter and a page. card finds a page by its position, and tap
 * sends a raw touch. drawerText reads the navigation header, where the C balance and the login
 * line sit. Server-side state is set up through login or post before the activity is built.
 */
package com.vc.app;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vc.app.filmDetail.DetailMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vcserver.VcServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends Host {

    static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Waits for both conditions, since the adapter can exist before any page is attached.
        idleUntil("today's films", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return main;
    }

    /**
     * A child's index need not equal its adapter position, so pages are matched by a content
     * description that holds the position as text. Throws if that page is not attached at the
     * moment.
     */
    static View card(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (String.valueOf(position).equals(pager.getChildAt(i).getContentDescription())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + position);
    }

    /**
     * A real down/up pair at (10,10) with zero times, rather than performClick, so the page's own
     * touch handling decides between scrolling and opening.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static String drawerText(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.navigationView);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    @Test
    public void splashCountsDownThenOpensHome() {
        WelcomeMain welcome = Robolectric.buildActivity(WelcomeMain.class).setup().get();
        TextView skip = welcome.findViewById(R.id.start_skip_count_down);
        // Accepts 5 or 4 seconds, as a tick may already have passed when setup returns.
        assertTrue(skip.getText().toString().matches("[45]s 跳过"));
        // The splash finishes by itself once the count reaches 0s, then must start MainActivity.
        idleUntil("the count to end", welcome::isFinishing);
        assertEquals("0s 跳过", skip.getText().toString());
        next(welcome, MainActivity.class);
    }

    @Test
    public void tapOnSkipOpensHomeAtOnce() {
        WelcomeMain welcome = Robolectric.buildActivity(WelcomeMain.class).setup().get();
        welcome.findViewById(R.id.start_skip_count_down).performClick();
        // The skip click finishes the splash synchronously, with no idling.
        assertTrue(welcome.isFinishing());
        next(welcome, MainActivity.class);
    }

    @Test
    public void todaysFilmsFillThePagerAndFollowTheSwipe() {
        MainActivity main = openHome();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("星河旅人", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
        // The caption views follow the current item; item 1 is the second film.
        pager.setCurrentItem(1);
        assertEquals("南城旧事", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
        assertEquals("老街巷里的四季", ((TextView) main.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void tapOnCentredCardOpensFilmAndSideCardScrolls() {
        MainActivity main = openHome();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The first tap on side card 1 only scrolls it to the centre; the second tap on the same
        // card opens its detail.
        tap(card(pager, 1));
        assertEquals(1, pager.getCurrentItem());
        tap(card(pager, 1));
        DetailMain detail = next(main, DetailMain.class);
        assertEquals("南城旧事", detail.getIntent().getStringExtra("title"));
    }

    @Test
    public void firstStartOfTheDayGivesFiveCOnlyOnce() throws Exception {
        // Starting from 0 C, so the first-start bonus leaves exactly 5.
        String id = login("13800000001", 0);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("the bonus", () -> "当日首次登录送你5C币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", drawerText(first.get(), R.id.textView5));
        // The second start the same day must keep 5 C and show no toast.
        first.pause().stop().destroy();
        ShadowToast.reset();
        MainActivity second = openHome();
        assertEquals("5", drawerText(second, R.id.textView5));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Server-side check: paying 5 succeeds with status 1, then paying 1 more fails with status
        // 0, so the balance was exactly 5.
        assertTrue(post("cnumZhifu.php", "userid=" + id + "&updatenum=5").contains("\"status\":1"));
        assertTrue(post("cnumZhifu.php", "userid=" + id + "&updatenum=1").contains("\"status\":0"));
    }

    @Test
    public void checkInGivesTenCOnceADay() throws Exception {
        login("13800000002", 0);
        MainActivity main = openHome();
        // Waits for the first-start bonus first, so check-in takes the balance from 5 to 15.
        idleUntil("the bonus", () -> drawerText(main, R.id.textView5).equals("5"));
        View button = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.button);
        button.performClick();
        idleUntil("the check-in", () -> drawerText(main, R.id.textView5).equals("15"));
        assertEquals("恭喜，签到获得10C币", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到", ((TextView) button).getText().toString());
        // The second click answers at once with a toast, with no request.
        button.performClick();
        assertEquals("今天已经签到过了哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutAsksThenClearsLoginInfo() throws Exception {
        login("13800000003", 0);
        MainActivity main = openHome();
        NavigationView nav = main.findViewById(R.id.navigationView);
        // item5 is the log-out entry; it must ask in a dialog first.
        nav.getMenu().performIdentifierAction(R.id.item5, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog).contains("注销提醒"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the log out", () -> drawerText(main, R.id.textView3).equals("客官还未登录哦"));
        // Confirming empties LoginInfo and hides the check-in button.
        assertTrue(main.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(View.GONE, nav.getHeaderView(0).findViewById(R.id.button).getVisibility());
    }

    /**
     * Only the latest dialog is checked, so an older dialog with the text does not count.
     */
    static Dialog dialogShowing(String text) {
        idleUntil("a dialog with " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void failedRequestOffersARetry() throws Exception {
        // Stopped before the screen starts, so its first request fails.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) dialogShowing("服务器请求异常");
        // A new server on the same port before the retry, so the retried request succeeds and
        // fills six films.
        server = new VcServer(Integer.getInteger("http.proxyPort"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ViewPager pager = main.findViewById(R.id.viewPager);
        idleUntil("today's films", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
    }

    @Test
    public void errorStatusesOfferARetryAndEndTheCheckIn() throws Exception {
        login("13800000004", 0);
        failRequests();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialogShowing("服务器请求异常");
        // Counts dialogs shown so far; the check-in must show at least one more, and every newer
        // one must be closed again.
        int shown = ShadowDialog.getShownDialogs().size();
        ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.button).performClick();
        idleUntil("the check-in to end", () -> ShadowDialog.getShownDialogs().size() > shown
                && ShadowDialog.getShownDialogs().stream().skip(shown).noneMatch(Dialog::isShowing));
        // The check-in ends with the server-error toast.
        assertEquals("服务器请求异常，稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadShowsProgress() {
        openHome();
        // The update offer is found by its release note text.
        Dialog offer = dialogShowing("新增情侣厅弹幕互动，修复已知问题。");
        offer.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        idleUntil("the download", () -> {
            // The progress dialog is whichever dialog is latest; it may not exist yet, hence the
            // null check.
            TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress);
            return progress != null && "下载进度：100%".equals(progress.getText().toString());
        });
    }

    @Test
    public void failedDownloadShowsTheFailedDialog() {
        openHome();
        Dialog offer = dialogShowing("新增情侣厅弹幕互动，修复已知问题。");
        // Stopped after the offer appears, so only the download fails.
        server.stop();
        offer.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        dialogShowing("下载失败，请稍后再试");
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        // Set only for this test and cleared in finally, so later tests run without it.
        System.setProperty("vc.version", "1.1");
        try {
            openHome();
            // Idles about twenty rounds so the version check has time to run, then no shown dialog
            // may carry the update message view.
            for (int i = 0; i < 20; i++) {
                idleUntil("a moment", () -> true);
                Thread.sleep(20);
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertTrue(d.findViewById(R.id.tv_msg) == null);
            }
        } finally {
            System.clearProperty("vc.version");
        }
    }
}
