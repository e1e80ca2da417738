// Stand-in for RongCloud IMLib: the content of a chat message.
package io.rong.imlib.model;

/**
 * Declares nothing, unlike IMLib's MessageContent, whose subclasses must encode themselves to
 * bytes.
 */
public abstract class MessageContent {
}
