/*
 * Checks how EventNotifyCenter dispatches events. A CallbackHandler registered under one event
 * class gets only the notifications sent under that class, and only for a method annotated with
 * the message number whose parameters fit the arguments. notifyEvent delivers at once,
 * notifyEventUiThread waits for the main looper, and remove stops all later delivery.
 */
package com.welvavan.framework.base.notification;

import com.welvavan.controller.OrderEvents;
import com.welvavan.module.ModuleEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventNotifyCenterTest {
    /**
     * Each delivery appends one line holding the message number and its arguments, so the list's
     * order is the order of delivery.
     */
    private final List<String> heard = new ArrayList<>();

    private final CallbackHandler handler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 779)
        public void onLoginExpire(boolean success, Object info, long uid, String token) {
            heard.add("779 " + success + " " + info + " " + uid + " " + token);
        }

        @EventNotifyCenter.MessageHandler(message = 533)
        public void onResource(boolean flag, String result) {
            heard.add("533 " + flag + " " + result);
        }
    };

    @Test
    public void eventsReachTheMethodsOfTheirNumberClassAndArgumentsUntilRemoved() {
        EventNotifyCenter.add(ModuleEvents.class, handler);
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 779, false, null, 10001, "t");
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 533, false, null);
        // This call is not delivered. It differs from the previous call only by a null first
        // argument, which the boolean parameter of the 533 handler cannot take.
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 533, null, "page");
        EventNotifyCenter.notifyEvent(OrderEvents.class, 533, true, "page");
        // This call is queued on the main looper, so the size check that follows still sees 2
        // until idleMainLooper runs it.
        EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 533, true, "later");
        assertEquals(2, heard.size());
        ShadowLooper.idleMainLooper();
        // After remove, the next 533 call reaches no handler, which the final size of three
        // confirms.
        EventNotifyCenter.remove(handler);
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 533, true, "gone");

        assertEquals("779 false null 10001 t", heard.get(0));
        assertEquals("533 false null", heard.get(1));
        assertEquals("533 true later", heard.get(2));
        assertEquals(3, heard.size());
    }
}
