// Stand-in for RongCloud IMLib's client, over chat rooms held in this process (the chat server
// cannot be had). Joining adds the client to the room, the room's info counts its members, a message
// sent to a joined room reaches the receive listener on behalf of each other member, and sending to a
// room not joined fails. Callbacks come on the main thread, as the real client's do.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Set<RongIMClient>> ROOMS = new HashMap<>();
    private static OnReceiveMessageListener receiveListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public enum ErrorCode {
        NOT_IN_CHATROOM
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /**
     * messageCount is ignored, so no earlier room messages arrive on joining, unlike IMLib, which
     * fetches that many; joining here also needs no init or connect first.
     */
    public void joinChatRoom(String roomId, int messageCount, OperationCallback callback) {
        synchronized (ROOMS) {
            ROOMS.computeIfAbsent(roomId, id -> new LinkedHashSet<>()).add(this);
        }
        main.post(callback::onSuccess);
    }

    /**
     * memberCount and order are ignored and only the total is reported, unlike IMLib, whose
     * ChatRoomInfo also lists up to memberCount members in that order.
     */
    public void getChatRoomInfo(String roomId, int memberCount, ChatRoomInfo.ChatRoomMemberOrder order,
                                ResultCallback<ChatRoomInfo> callback) {
        int members;
        synchronized (ROOMS) {
            members = ROOMS.containsKey(roomId) ? ROOMS.get(roomId).size() : 0;
        }
        main.post(() -> callback.onSuccess(new ChatRoomInfo(members)));
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message message = new Message(content);
        int others;
        synchronized (ROOMS) {
            Set<RongIMClient> members = ROOMS.get(targetId);
            others = members != null && members.contains(this) ? members.size() - 1 : -1;
        }
        main.post(() -> {
            callback.onAttached(message);
            if (others < 0) {
                callback.onError(message, ErrorCode.NOT_IN_CHATROOM);
                return;
            }
            callback.onSuccess(message);
            for (int left = others - 1; left >= 0 && receiveListener != null; left--) {
                receiveListener.onReceived(message, left);
            }
        });
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        synchronized (ROOMS) {
            Set<RongIMClient> members = ROOMS.get(roomId);
            if (members != null) {
                members.remove(this);
            }
        }
        main.post(callback::onSuccess);
    }
}
