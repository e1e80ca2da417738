// Stand-in for RongCloud IMLib: a message in a conversation.
package io.rong.imlib.model;

/**
 * Carries only its content, unlike IMLib's Message, which also holds sender, target, ids and
 * times.
 */
public class Message {
    private final MessageContent content;

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }
}
