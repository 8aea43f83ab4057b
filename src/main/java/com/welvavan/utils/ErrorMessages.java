/*
 * A fixed table from server codes to user-facing texts, filled once in the static block.
 */
package com.welvavan.utils;

import android.util.SparseArray;

/** What the app tells the user for a server's refusal code; other codes keep the server's own text. */
public class ErrorMessages {
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(103, "登录已过期，请重新登录");
        MESSAGES.put(104, "验证码错误，请重新输入");
        MESSAGES.put(105, "你已被禁言，暂时不能发帖");
        MESSAGES.put(106, "内容包含违禁词，请修改后再发");
    }

    private ErrorMessages() {
    }

    /** The text for the code, else detail (null when there is none, e.g. after a network error). */
    public static String getMessage(int code, String detail) {
        String message = MESSAGES.get(code);
        // A code not in the table, for example 200, returns detail unchanged, and detail may be
        // null.
        return message != null ? message : detail;
    }
}
