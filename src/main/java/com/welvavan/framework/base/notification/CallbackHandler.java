/*
 * Base for event receivers that EventNotifyCenter scans by reflection; as a Handler it is always
 * bound to the main looper, whichever thread creates it.
 */
package com.welvavan.framework.base.notification;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives events from {@link EventNotifyCenter}: a subclass declares public methods annotated with
 * {@link EventNotifyCenter.MessageHandler}, whose parameters match the arguments of the event.
 */
public class CallbackHandler extends Handler {
    public CallbackHandler() {
        super(Looper.getMainLooper());
    }
}
