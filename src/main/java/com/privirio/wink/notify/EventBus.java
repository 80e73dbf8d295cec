/*
 * Listeners are kept in a list per exact event class, created on the first register. post passes
 * the event to the main thread, or runs the listeners at once when it is already there. deliver
 * then walks the list for the event's runtime class.
 */
package com.privirio.wink.notify;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide bus keyed by event class. post may be called from any thread; listeners get the
 * event on the main thread.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final Map<Class<?>, List<EventListener<?>>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void register(Class<T> type, EventListener<? super T> listener) {
        List<EventListener<?>> list = listeners.get(type);
        if (list == null) {
            // Copy-on-write, so deliver can iterate outside the lock while other threads register
            // or unregister.
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        // Duplicates are ignored, so a listener registered twice is still called once per event.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized <T> void unregister(Class<T> type, EventListener<? super T> listener) {
        List<EventListener<?>> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(final Object event) {
        // Already on the main thread: the listeners run before post returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object event) {
        List<EventListener<?>> list;
        synchronized (this) {
            // The lookup uses the exact runtime class, so listeners registered for a superclass
            // are not called for subclass events.
            list = listeners.get(event.getClass());
        }
        if (list == null) {
            return;
        }
        for (EventListener<?> listener : list) {
            ((EventListener<Object>) listener).onEvent(event);
        }
    }
}
