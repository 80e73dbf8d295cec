package app.base.event;

/**
 * Posted on the EventBus when the lists of downloads change.
 */
public class ListRefreshEvent {
}
