/*
 * Runs work off or on the main thread through static entry points. A bounded thread pool takes
 * parallel background tasks. A single lazily started background HandlerThread runs tasks one at a
 * time in post order. The main looper's Handler takes UI work, optionally delayed. All of them
 * share the one INSTANCE created when the class loads.
 */
package com.privirio.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    private static final ThreadUtils INSTANCE = new ThreadUtils();
    private ThreadPoolExecutor executor = createExecutor();
    private AtomicInteger threadCount = new AtomicInteger();

    public volatile Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile HandlerThread statisticThread;
    public volatile Handler statisticHandler;

    private ThreadUtils() {

    }

    private ThreadPoolExecutor createExecutor() {
        // Five core threads, up to twelve in all, idle extras ending after 30 seconds, and a queue
        // of only two. Tasks fill the five core threads first, then the queue, and only a full
        // queue makes extra threads. So at most 12 running plus 2 waiting fit, and a fifteenth
        // concurrent task is rejected.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 12, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(2), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                String threadName = "MainThreadPool" + " - " + threadCount.getAndIncrement();
                return new Thread(r, threadName);
            }
        });
        return executor;
    }

    public static void runInBackground(Runnable runnable) {
        runInBackground(runnable, null);
    }

    public static void runInBackground(Runnable command, RejectedExecutionHandler rejectedHandler) {
        try {
            getInstance().executor.execute(command);
        } catch (RejectedExecutionException e) {
            if (rejectedHandler != null) {
                rejectedHandler.rejectedExecution(command, getInstance().executor);
            }
        }
    }

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    public static void runSerial(final Runnable run) {
        ThreadUtils tu = getInstance();
        // Checked once without the lock and again inside it, so racing callers create the thread
        // only once, and a thread that has died is replaced.
        if (tu.statisticThread == null || tu.statisticHandler == null || !tu.statisticThread.isAlive()) {
            synchronized (ThreadUtils.class) {
                if (tu.statisticThread == null || tu.statisticHandler == null || !tu.statisticThread.isAlive()) {
                    tu.initStatisticThread();
                }
            }
        }
        tu.statisticHandler.post(run);
    }

    public static void runOnMain(final Runnable r) {
        getInstance().mainHandler.post(r);
    }

    public static void runOnMainDelayed(final Runnable r, long delay) {
        getInstance().mainHandler.postDelayed(r, delay);
    }

    private void initStatisticThread() {
        statisticThread = new HandlerThread("statisticHandler", Process.THREAD_PRIORITY_BACKGROUND);
        statisticThread.start();
        // getLooper waits until the started thread has its looper, so the handler is bound to a
        // running queue.
        statisticHandler = new Handler(statisticThread.getLooper());
    }

    public static abstract class ActivityTask<T> implements Runnable {
        public T target;

        public ActivityTask(T target) {
            this.target = target;
        }
    }
}
