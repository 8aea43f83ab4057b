/*
 * Keeps a static list of (events class, handler) pairs and delivers numbered events to them by
 * reflection. notifyEvent copies the matching handlers under the class lock. Outside the lock, it
 * scans each handler's public methods for a MessageHandler with that number whose parameters
 * accept the arguments, and it invokes every match. notifyEventUiThread only posts that same call
 * to the main thread.
 */
package com.welvavan.framework.base.notification;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.logger.Logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Event bus: handlers register for an events class; an event is a number with arguments, delivered to
 * every handler method annotated with that number whose parameters accept the arguments.
 */
public class EventNotifyCenter {
    private static final String TAG = "EventNotifyCenter";

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        /**
         * The event number a method receives; several methods, in one handler or in many, may
         * share a number, and all of them receive the event.
         */
        int message();
    }

    private static class Registration {
        final Class<?> eventsClass;
        final CallbackHandler handler;

        Registration(Class<?> eventsClass, CallbackHandler handler) {
            this.eventsClass = eventsClass;
            this.handler = handler;
        }
    }

    private static final List<Registration> registrations = new ArrayList<>();
    private static Handler uiHandler;

    /**
     * A pair that is already present is not added again, so repeated registration still gives one
     * delivery per event.
     */
    public static synchronized void add(Class<?> eventsClass, CallbackHandler handler) {
        for (Registration r : registrations) {
            if (r.eventsClass == eventsClass && r.handler == handler) {
                return;
            }
        }
        registrations.add(new Registration(eventsClass, handler));
    }

    /**
     * Removes the handler from every events class; walking from the end keeps the indices of
     * unvisited entries valid while entries are removed.
     */
    public static synchronized void remove(CallbackHandler handler) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).handler == handler) {
                registrations.remove(i);
            }
        }
    }

    /** Delivers the event on the calling thread. */
    public static void notifyEvent(Class<?> eventsClass, int message, Object... args) {
        // Copying under the lock and invoking outside it lets a handler call add or remove during
        // delivery without changing the list being walked.
        List<CallbackHandler> handlers = new ArrayList<>();
        synchronized (EventNotifyCenter.class) {
            for (Registration r : registrations) {
                if (r.eventsClass == eventsClass) {
                    handlers.add(r.handler);
                }
            }
        }
        for (CallbackHandler handler : handlers) {
            // getMethods lists only public methods, inherited ones included, so an annotated
            // method that is not public never receives events.
            for (Method method : handler.getClass().getMethods()) {
                MessageHandler annotation = method.getAnnotation(MessageHandler.class);
                if (annotation != null && annotation.message() == message && accepts(method, args)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(handler, args);
                    } catch (IllegalAccessException e) {
                        Logger.e(TAG, "event %d: %s", message, e);
                    } catch (InvocationTargetException e) {
                        // A handler's unchecked exception reaches the notifier unwrapped, and a
                        // checked one arrives wrapped in RuntimeException; either stops delivery
                        // to the remaining methods and handlers.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
            }
        }
    }

    /** Delivers the event on the main thread. */
    public static void notifyEventUiThread(final Class<?> eventsClass, final int message, final Object... args) {
        synchronized (EventNotifyCenter.class) {
            // Created once, lazily, under the lock; it is bound to the main looper whatever thread
            // calls.
            if (uiHandler == null) {
                uiHandler = new Handler(Looper.getMainLooper());
            }
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyEvent(eventsClass, message, args);
            }
        });
    }

    /**
     * Matches by count and then by type. For example, args (5, "a") fit (int, String) because
     * Integer is an instance of the boxed int. A null argument fits only a parameter that is not
     * primitive.
     */
    private static boolean accepts(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = box(types[i]);
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!type.isInstance(args[i]) && !(types[i].isPrimitive() && widens(args[i], type))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Allows only widening into primitive parameters: Integer, Short or Byte to long, and Integer,
     * Long, Short or Byte to float or double. For example, Short to int is refused, as is Double
     * to float.
     */
    private static boolean widens(Object arg, Class<?> type) {
        if (!(arg instanceof Number) || arg instanceof Double || arg instanceof Float) {
            return false;
        }
        return (type == Long.class && (arg instanceof Integer || arg instanceof Short || arg instanceof Byte))
                || type == Double.class || type == Float.class;
    }

    /**
     * Maps a primitive to its wrapper so isInstance can test boxed arguments; char is the one
     * primitive left for the last return.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
