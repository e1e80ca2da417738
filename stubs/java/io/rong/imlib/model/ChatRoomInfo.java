// Stand-in for RongCloud IMLib: what getChatRoomInfo tells of a room.
package io.rong.imlib.model;

public class ChatRoomInfo {
    public enum ChatRoomMemberOrder {
        RC_CHAT_ROOM_MEMBER_ASC
    }

    private final int totalMemberCount;

    public ChatRoomInfo(int totalMemberCount) {
        this.totalMemberCount = totalMemberCount;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }
}
