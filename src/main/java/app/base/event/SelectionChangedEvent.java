package app.base.event;

/**
 * Posted on the EventBus when the selection in the downloads list changes.
 */
public class SelectionChangedEvent {
}
