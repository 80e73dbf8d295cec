package app.flow;

import com.privirio.common.ThreadUtils;

public class FlowManager {

    private static FlowManager instance;

    /**
     * Lazy creation without locking, so it holds only while called from one thread.
     */
    public static FlowManager getInstance() {
        if (instance == null) {
            instance = new FlowManager();
        }

        return instance;
    }

    /**
     * put it to the background thread
     */
    public <T extends Stage.Params, R extends Stage.Payload> void begin(final Stage<T, R> stage) {
        // Runs onStart on a background thread; params and callback are not set here, so onStart
        // sees whatever was set before, or null.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                stage.begin();
            }
        });
    }

    public <T extends Stage.Params, R extends Stage.Payload> void finish(final Stage<T, R> stage,
                                                             final T t,
                                                             final Stage.Callback<R> callback) {
        // set the params for the stage
        stage.setParams(t);
        /**
         * the final callback object, it delivers the results on the main thread unless it was
         * cancelled
         */
        stage.setCallback(new SafeCallback<R>(callback));
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                stage.finish();
            }
        });
    }

    /**
     * Marks the stage's callback cancelled, so results it delivers later are dropped.
     */
    public <T extends Stage.Params, R extends Stage.Payload> void cancel(final Stage<T, R> stage) {
        Stage.Callback<R> callback = stage.getCallback();
        if (callback != null) {
            callback.cancelled = true;
        }
    }

    /**
     * Hops each delivery to the main thread and checks cancelled there, on itself and on the
     * delegate, so a cancel set before the posted job runs drops it; a null delegate is ignored.
     */
    private static final class SafeCallback<V extends Stage.Payload> extends Stage.Callback<V>{

        private final Stage.Callback<V> delegate;

        public SafeCallback(Stage.Callback<V> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDone() {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the posted job rather than before posting, so a late cancel
                    // still takes effect.
                    if (cancelled || delegate != null && delegate.cancelled) {
                        return;
                    }
                    if (delegate != null) {
                        delegate.onDone();
                    }
                }
            });
        }

        @Override
        public void onResult(final V v) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (cancelled || delegate != null && delegate.cancelled) {
                        return;
                    }
                    if (delegate != null) {
                        delegate.onResult(v);
                    }
                }
            });
        }
    }
}
