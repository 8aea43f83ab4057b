/*
 * Holds a reply code, a message and the new topic's id.
 */
package com.welvavan.data.topic;

/** The server's answer to a new topic: its id, or why it was held back or refused. */
public class TopicCallbackItem {
    public int code;
    public String msg;
    public long postID;
    /** 202: the server asks to keep the text in the editor. */
    public int keepEditor;
}
