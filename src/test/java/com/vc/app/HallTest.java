/*
 * Drives the three player screens, the matching screen and the share callback screen under
 * Robolectric against the server that Host starts. hall and coupleHall build the extras each
 * screen reads. send types into the danmaku box and clicks send. otherMemberSays posts through a
 * second RongIMClient, so a message reaches the screen from outside it. Each test builds its
 * activity, then polls with idleUntil for a toast, a text or a started intent, because results
 * arrive from background work. Tests that take threads() first end with idleUntilThreadsEnd, so
 * request threads are done before stopServer runs.
 */
package com.vc.app;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vc.app.filmDetail.DetailMain;
import com.vc.app.filmPlay.IjkPlayerActivity;
import com.vc.app.filmPlay.IjkPlayerActivity2;
import com.vc.app.filmPlay.IjkPlayerActivity3;
import com.vc.app.filmPlay.PipeiMain;
import com.vc.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HallTest extends Host {

    /** The extras that roomMain passes to a hall. */
    static Intent hall(String id) {
        // The id also picks the poster and video paths, so one call gives matching extras for one
        // film; the title is the same for every id.
        return new Intent().putExtra("id", id).putExtra("title", "星河旅人")
                .putExtra("image", "http://203.0.113.10/vc/poster/" + id + ".jpg")
                .putExtra("url", "http://203.0.113.10/vc/video/" + id + ".mp4");
    }

    /** The extras that PipeiMain passes to the couple hall. */
    static Intent coupleHall(String roomId, String nickname) {
        // Builds on hall("1"), so filmid agrees with id; roomid picks the chat room, and the
        // nickname is the name that prefixes the couple hall's random messages.
        return hall("1").putExtra("filmid", "1").putExtra("roomid", roomId).putExtra("nickname", nickname);
    }

    /**
     * The click runs at once on the test thread, but the outcome shows later as a toast, so
     * callers poll for it after this returns.
     */
    static void send(android.app.Activity player, String text) {
        ((EditText) player.findViewById(R.id.et_danmaku_content)).setText(text);
        player.findViewById(R.id.iv_do_send).performClick();
    }

    /** Another member of the room, in this process, says something. */
    static void otherMemberSays(String room, String text) {
        // Its own instance, not RongIMClient.getInstance(), which is the client
        // sendingToARoomNotJoinedFails quits through to change the screen's membership.
        RongIMClient other = new RongIMClient();
        other.joinChatRoom(room, -1, new Quiet.Operation());
        // The join is issued first because a send to a room not joined fails with NOT_IN_CHATROOM;
        // Quiet turns any error into a test failure.
        other.sendMessage(Conversation.ConversationType.CHATROOM, room, TextMessage.obtain(text), null, null, new Quiet());
    }

    static void moreFilmsOpenDetail(android.app.Activity player, Set<Thread> before) {
        LinearLayout more = player.findViewById(R.id.ll_more);
        // Polls because the strip fills after a request; any other count keeps waiting until
        // idleUntil's 15 second limit fails the test.
        idleUntil("more films", () -> more.getChildCount() == 11);
        more.getChildAt(0).findViewById(R.id.movie_album).performClick();
        // next builds DetailMain from the intent the tap started; the first entry carries film
        // "2", not the film "1" that is playing.
        assertEquals("2", next(player, DetailMain.class).getIntent().getStringExtra("id"));
        idleUntilThreadsEnd(before);
    }

    @Test
    public void normalHallPlaysWithDanmakuChatRoomAndMoreFilms() {
        // Taken before the activity exists, so every request thread the screen starts counts as
        // new in idleUntilThreadsEnd.
        Set<Thread> before = threads();
        IjkPlayerActivity player = Robolectric.buildActivity(IjkPlayerActivity.class, hall("1")).setup().get();
        TextView online = player.findViewById(R.id.onlinenum);
        idleUntil("the online count", () -> online.getText().length() > 0);
        // The label is a fixed prefix plus the number, so stripping the prefix leaves digits such
        // as "51"; any other leftover text throws NumberFormatException.
        int count = Integer.parseInt(online.getText().toString().replace("当前在线人数：", ""));
        assertTrue("the room's members are counted", count >= 51);
        // A random danmaku has the form name:text, with no whitespace on either side of the colon.
        idleUntil("a random danmaku", () -> texts(player).stream().anyMatch(t -> t.matches("\\S+:\\S+")));
        List<String> shown = texts(player);
        // Both the title from the intent and the opening danmaku must be visible.
        assertTrue(shown.toString(), shown.contains("星河旅人") && shown.contains("开场啦"));
        send(player, "好看");
        idleUntil("the send", () -> "成功发送一条弹幕，棒棒哒！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(player).contains("好看"));
        // Room "1" is the hall's id, so this checks that the screen joined the chat room named by
        // the film id.
        otherMemberSays("1", "前方高能预警");
        idleUntil("the room's text", () -> texts(player).contains("前方高能预警"));
        moreFilmsOpenDetail(player, before);
    }

    @Test
    public void sendingToARoomNotJoinedFails() {
        IjkPlayerActivity player = Robolectric.buildActivity(IjkPlayerActivity.class, hall("2")).setup().get();
        // A non-empty online count shows that the join has finished before the test leaves the
        // room behind the screen.
        idleUntil("the join", () -> ((TextView) player.findViewById(R.id.onlinenum)).getText().length() > 0);
        // Quitting through the shared client makes the screen's next send fail.
        RongIMClient.getInstance().quitChatRoom("2", new Quiet.Operation());
        send(player, "还在吗");
        // getTextOfLatestToast gives null until a toast appears; String.valueOf turns that into
        // "null", so startsWith never throws.
        idleUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("错误码：NOT_IN_CHATROOM"));
        // The box is cleared even though the send failed.
        assertEquals("", ((EditText) player.findViewById(R.id.et_danmaku_content)).getText().toString());
    }

    @Test
    public void coupleHallChatsInItsRoomWithRandomMessages() {
        Set<Thread> before = threads();
        // Each couple test uses its own room id: 550001, 550002 or 550003.
        IjkPlayerActivity2 player = Robolectric.buildActivity(IjkPlayerActivity2.class, coupleHall("550001", "小鹿")).setup().get();
        // Random messages are prefixed with the nickname passed in the intent.
        idleUntil("a random message", () -> texts(player).stream().anyMatch(t -> t.startsWith("小鹿:")));
        idleUntil("the join", () -> "加入聊天室成功！".equals(ShadowToast.getTextOfLatestToast()));
        send(player, "你好呀");
        idleUntil("the send", () -> "成功发送一条弹幕，棒棒哒！".equals(ShadowToast.getTextOfLatestToast()));
        // Posted into the couple room from outside, so it must appear as the partner's text.
        otherMemberSays("550001", "一起看吧");
        idleUntil("the partner's text", () -> texts(player).contains("一起看吧"));
        moreFilmsOpenDetail(player, before);
    }

    @Test
    public void coupleHallSendsNoRandomMessagesForVc() {
        // With nickname "vc" the screen must post no random messages.
        IjkPlayerActivity2 player = Robolectric.buildActivity(IjkPlayerActivity2.class, coupleHall("550002", "vc")).setup().get();
        LinearLayout more = player.findViewById(R.id.ll_more);
        // Waiting for the more-films strip gives the screen time to run before the negative check
        // below.
        idleUntil("more films", () -> more.getChildCount() == 11);
        assertFalse(texts(player).stream().anyMatch(t -> t.startsWith("vc:")));
    }

    @Test
    public void vipHallPlaysWithoutChat() {
        Set<Thread> before = threads();
        IjkPlayerActivity3 player = Robolectric.buildActivity(IjkPlayerActivity3.class, hall("1")).setup().get();
        // Checked right after setup with no polling, so these texts must be there without any
        // request.
        assertTrue(texts(player).containsAll(java.util.Arrays.asList("尊贵VIP独享", "星河旅人")));
        moreFilmsOpenDetail(player, before);
    }

    @Test
    public void hallsAndMatchingReportErrorStatuses() throws Exception {
        Set<Thread> before = threads();
        // From here every request gets a 500 status with no body.
        failRequests();
        // extras[i] goes with screens.get(i); the couple hall gets nickname "vc" so no random
        // messages are mixed in.
        Intent[] extras = {hall("1"), coupleHall("550003", "vc"), hall("1"), hall("1")};
        List<Class<? extends android.app.Activity>> screens = java.util.Arrays.asList(
                IjkPlayerActivity.class, IjkPlayerActivity2.class, IjkPlayerActivity3.class, PipeiMain.class);
        for (int i = 0; i < extras.length; i++) {
            // Resets the toasts, so showedToast below sees only the current screen's toasts.
            ShadowToast.reset();
            Robolectric.buildActivity(screens.get(i), extras[i]).setup();
            // showedToast matches any toast since the reset, not only the latest, so a later toast
            // cannot hide the error.
            idleUntil("the error", () -> ShadowToast.showedToast("服务器请求异常，稍后再试"));
        }
        idleUntilThreadsEnd(before);
    }

    @Test
    public void shareCallbackScreenClosesItself() {
        // The screen must finish itself during setup, with no extras and no server call.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    /**
     * Polls with peek, which leaves the intent in place, so getNextStartedActivity below reads the
     * same one. A null roomId skips the room check for matches where the test cannot know the
     * room.
     */
    static void awaitCoupleHall(PipeiMain pipei, String roomId, String nickname) {
        idleUntil("the match", () -> shadowOf(pipei).peekNextStartedActivity() != null);
        Intent started = shadowOf(pipei).getNextStartedActivity();
        assertEquals(IjkPlayerActivity2.class.getName(), started.getComponent().getClassName());
        if (roomId != null) {
            assertEquals(roomId, started.getStringExtra("roomid"));
        }
        assertEquals(nickname, started.getStringExtra("nickname"));
        // By now the title must show the match-success text.
        assertEquals("匹配成功，即将入场...", ((TextView) pipei.findViewById(R.id.pipei_title)).getText().toString());
    }

    /**
     * Polls getPipei.php for film 1 and returns the first room id the server lists. The leading
     * and trailing .* make replaceAll swap the whole reply for the captured digits, so
     * {"roomid":["123456"]} gives "123456". A reply with no room is left unchanged, fails the \d+
     * check, and the loop polls again.
     */
    static String waitingRoom() throws Exception {
        // A one-element array, because the lambda cannot assign to a local.
        String[] found = new String[1];
        idleUntil("a waiting room", () -> {
            try {
                found[0] = post("getPipei.php", "filmid=1").replaceAll(".*\"roomid\":\\[\"(\\d+)\".*", "$1");
            } catch (java.io.IOException e) {
                // BooleanSupplier cannot throw a checked exception, so IOException fails the test
                // instead.
                throw new AssertionError(e);
            }
            return found[0].matches("\\d+");
        });
        return found[0];
    }

    @Test
    public void coupleMatchJoinsAWaitingRoom() throws Exception {
        Set<Thread> before = threads();
        // Puts room 123456 on the server as waiting before the screen starts, so the screen must
        // join it instead of opening its own.
        post("postPipei.php", "filmid=1&headimg=http://203.0.113.10/vc/head/3.png&roomid=123456");
        PipeiMain pipei = Robolectric.buildActivity(PipeiMain.class, hall("1")).setup().get();
        awaitCoupleHall(pipei, "123456", "vc");
        // The server must answer getDelete.php for the joined room with an empty object.
        assertEquals("{}", post("getDelete.php", "roomid=123456"));
        idleUntilThreadsEnd(before);
    }

    @Test
    public void coupleMatchOpensItsOwnRoomAndEntersWhenTaken() throws Exception {
        PipeiMain pipei = Robolectric.buildActivity(PipeiMain.class, hall("1")).setup().get();
        // With nobody waiting, the screen posts its own room, which shows up here.
        String room = waitingRoom();
        // Deleting the room plays the partner taking it; the screen must then enter that room.
        post("deletePipei.php", "roomid=" + room);
        awaitCoupleHall(pipei, room, "vc");
    }

    @Test
    public void coupleMatchWithNobodyComingFindsAPartnerAfterFivePolls() {
        Set<Thread> before = threads();
        PipeiMain pipei = Robolectric.buildActivity(PipeiMain.class, hall("1")).setup().get();
        idleUntil("the match", () -> shadowOf(pipei).peekNextStartedActivity() != null);
        String partner = shadowOf(pipei).peekNextStartedActivity().getStringExtra("nickname");
        // With no real partner, the nickname must come from the rand_name resource array.
        assertTrue(java.util.Arrays.asList(pipei.getResources().getStringArray(R.array.rand_name)).contains(partner));
        // The room id comes from the screen itself, so it is not checked.
        awaitCoupleHall(pipei, null, partner);
        idleUntilThreadsEnd(before);
    }

    @Test
    public void leavingWhilePollingOwnRoomDoesNotCrash() throws Exception {
        Set<Thread> before = threads();
        ActivityController<PipeiMain> controller = Robolectric.buildActivity(PipeiMain.class, hall("1")).setup();
        waitingRoom();
        // First idles the main looper for one second of wall time, so the screen's polling of its
        // own room can start.
        long polling = System.currentTimeMillis() + 1000;
        idleUntil("the polling to start", () -> System.currentTimeMillis() > polling);
        // Then sleeps without idling, so the main looper does not run while background work goes
        // on.
        Thread.sleep(2500);
        // Counts the radar threads alive now, to compare after destroy.
        long sweeping = sweeps();
        // Pausing must close the screen's waiting room on the server, which the next wait checks.
        controller.pause();
        idleUntil("the room to close", () -> {
            try {
                return post("getPipei.php", "filmid=1").equals("{}");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        // Idles four more seconds: the paused screen must start no activity, whatever its polling
        // returns meanwhile.
        long end = System.currentTimeMillis() + 4000;
        idleUntil("a while", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.stop().destroy();
        // After destroy, fewer rotation threads must run than before the pause.
        idleUntil("the radar to stop", () -> sweeps() < sweeping);
        idleUntilThreadsEnd(before);
    }

    /** The radar views' rotation threads that still run. */
    static long sweeps() {
        // Picks threads by class name suffix, so RadarView's inner class is found without
        // referencing it.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("RadarView$RotateThread")).count();
    }

    /** Callbacks that expect nothing. */
    static class Quiet implements io.rong.imlib.IRongCallback.ISendMessageCallback {
        public void onAttached(io.rong.imlib.model.Message message) {
        }

        public void onSuccess(io.rong.imlib.model.Message message) {
        }

        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
            // Any send error fails the test, from whatever thread runs the callback.
            throw new AssertionError(errorCode);
        }

        /**
         * The same rule for join and quit callbacks: success is ignored, and an error fails the
         * test.
         */
        static class Operation extends RongIMClient.OperationCallback {
            public void onSuccess() {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
                throw new AssertionError(errorCode);
            }
        }
    }
}
