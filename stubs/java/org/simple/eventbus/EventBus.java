// Stand-in for AndroidEventBus's EventBus (tagged events delivered to @Subscriber methods).
package org.simple.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<Object>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        for (Object registered : subscribers) {
            if (registered == subscriber) {
                return;
            }
        }
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == subscriber) {
                subscribers.remove(i);
                return;
            }
        }
    }

    /**
     * Calls, on the posting thread and before returning, every registered object's public
     * method that has @Subscriber with this tag and one parameter accepting the event.
     */
    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<Object>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Method method : subscriber.getClass().getMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation == null || !annotation.tag().equals(tag)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !params[0].isInstance(event)) {
                    continue;
                }
                try {
                    method.invoke(subscriber, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
