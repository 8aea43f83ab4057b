/*
 * Formats a message, optionally appends a Throwable's stack trace, and writes it to the Android
 * log at the chosen level; all six level methods share one helper.
 */
package com.welvavan.logger;

import android.util.Log;

/**
 * Log levels v, d, i, w, e and a (assert); the message is a format with optional arguments, and a
 * Throwable given as the last argument is logged with its stack trace.
 */
public class Logger {
    private Logger() {
    }

    public static void v(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    public static void a(String tag, String format, Object... args) {
        log(Log.ASSERT, tag, format, args);
    }

    public static String getStackTraceString(Throwable error) {
        return Log.getStackTraceString(error);
    }

    private static void log(int level, String tag, String format, Object... args) {
        // String.valueOf turns a null format into the text null instead of failing.
        String msg = String.valueOf(format);
        if (args != null && args.length > 0) {
            try {
                // A Throwable meant for the trace is passed to String.format too, which ignores
                // surplus arguments, so request to %s failed given a url and an exception formats
                // only the url.
                msg = String.format(msg, args);
            } catch (RuntimeException ignored) {
                // a message that is not a format is logged as it is
            }
            // The trace is added even when formatting failed, in which case it follows the raw
            // message.
            Object last = args[args.length - 1];
            if (last instanceof Throwable) {
                msg = msg + '\n' + Log.getStackTraceString((Throwable) last);
            }
        }
        Log.println(level, tag, msg);
    }
}
