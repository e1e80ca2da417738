// Stand-in for RongCloud IMLib: a message in a conversation.
package io.rong.imlib.model;

public class Message {
    private final String targetId;
    private final MessageContent content;

    public Message(String targetId, MessageContent content) {
        this.targetId = targetId;
        this.content = content;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }
}
