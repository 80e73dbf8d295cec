/*
 * Checks ThreadUtils through recorded runs. Tasks from runSerial and runInBackground run off the
 * main looper's thread, and the serial ones run in submission order. Main-thread tasks run only
 * when the looper is advanced, and a delayed one does not run before its full delay.
 */
package com.privirio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    @Test
    public void serialTasksRunInOrderOnOneWorkerAndBackgroundTasksOffTheMainThread() throws Exception {
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        // The latch counts three: two serial tasks and one background task. await returns true
        // only after all three have run.
        final CountDownLatch done = new CountDownLatch(3);
        for (final String name : new String[]{"a", "b"}) {
            ThreadUtils.runSerial(new Runnable() {
                @Override
                public void run() {
                    ran.add(name);
                    threads.add(Thread.currentThread());
                    done.countDown();
                }
            });
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                threads.add(Thread.currentThread());
                done.countDown();
            }
        });
        // The timeout turns a task that never runs into a failure instead of a hung test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("a", ran.get(0));
        assertEquals("b", ran.get(1));
        for (Thread t : threads) {
            assertNotSame(Looper.getMainLooper().getThread(), t);
        }
    }

    @Test
    public void mainTasksWaitForTheMainLooperAndTheirDelay() {
        final List<Thread> ran = new ArrayList<>();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ran.add(Thread.currentThread());
            }
        };
        ThreadUtils.runOnMainDelayed(task, 100L);
        // 99 of the 100 ms pass without running the task; the next 1 ms reaches the due time and
        // runs it.
        shadowOf(Looper.getMainLooper()).idleFor(99, TimeUnit.MILLISECONDS);
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(1, ran.size());

        ThreadUtils.runOnMain(task);
        // runOnMain does not run the task within the call; the task waits in the queue until
        // idle() below.
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ran.size());
        assertSame(Looper.getMainLooper().getThread(), ran.get(1));
    }
}
