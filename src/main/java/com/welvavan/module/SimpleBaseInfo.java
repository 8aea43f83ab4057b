/*
 * Parsed from every reply's JSON; subclasses add their payload, and callers test isSucc before
 * trusting that payload.
 */
package com.welvavan.module;

/** The head of every server reply: status 1 means done; otherwise code and msg say why not. */
public class SimpleBaseInfo {
    public int status;
    public int code;
    public String msg;
    /** 202: the server asks to keep the editor open (with the text) after the request. */
    public int keepEditor;

    public boolean isSucc() {
        return status == 1;
    }
}
