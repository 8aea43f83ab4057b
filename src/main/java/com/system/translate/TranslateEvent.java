/*
 * Carries no data; only its class object is passed, as the kind of event.
 */
package com.system.translate;

/** Events class of the device media loaders (see EventNotifyCenter): 517 the device's videos were loaded. */
public class TranslateEvent {
    private TranslateEvent() {
    }
}
