// Stand-in for RongCloud IMLib: the kinds of conversation; the halls use chat rooms.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        /**
         * Only the chat room kind, unlike IMLib, which also has private, group and other kinds.
         */
        CHATROOM
    }
}
