package com.privirio.wink.notify;

/**
 * Receives the events of one class from the EventBus, on the main thread.
 */
public interface EventListener<T> {
    /**
     * Runs on the main thread, so long work here holds up the UI.
     */
    void onEvent(T event);
}
