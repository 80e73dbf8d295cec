/*
 * Checks the EventBus singleton, which delivers each event to the listeners registered for its
 * exact class. An event of another class reaches nobody. A post from a worker thread is queued and
 * runs on the main looper's thread only when that looper is idled. Once a listener is unregistered
 * it hears nothing more.
 */
package com.privirio.wink.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.base.event.ListRefreshEvent;
import app.base.event.SelectionChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void deliversByEventClassOnTheMainThreadUntilUnregistered() throws Exception {
        final List<Thread> deliveredOn = new ArrayList<>();
        EventListener<ListRefreshEvent> listener = new EventListener<ListRefreshEvent>() {
            @Override
            public void onEvent(ListRefreshEvent event) {
                deliveredOn.add(Thread.currentThread());
            }
        };
        EventBus bus = EventBus.getInstance();
        bus.register(ListRefreshEvent.class, listener);
        // SelectionChangedEvent is a different class, so the ListRefreshEvent listener must not be
        // called.
        bus.post(new SelectionChangedEvent());
        assertEquals(0, deliveredOn.size());

        Thread worker = new Thread(() -> bus.post(new ListRefreshEvent()));
        worker.start();
        worker.join();
        // The worker has finished posting, but nothing has run yet, so delivery waits on the main
        // looper rather than running on the posting thread.
        assertEquals(0, deliveredOn.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, deliveredOn.size());
        // The listener ran on the main looper's thread, not on the worker.
        assertEquals(Looper.getMainLooper().getThread(), deliveredOn.get(0));

        bus.unregister(ListRefreshEvent.class, listener);
        bus.post(new ListRefreshEvent());
        // The count stays at 1 after unregister. A post made on the test's own main thread would
        // otherwise have added a call.
        assertEquals(1, deliveredOn.size());
    }
}
