/*
 * Base for a two-step unit of work. Params and the callback are set from outside. begin runs
 * onStart and finish runs onStop, each with the params stored at the time of the call. Callback
 * carries a volatile cancelled flag that another thread may set so that later deliveries can be
 * dropped.
 */
package app.flow;

public abstract class Stage<Q extends Stage.Params, P extends Stage.Payload> {

    private Q params;
    private Callback<P> callback;

    void begin() {
        onStart(params);
    }

    protected abstract void onStart(Q params);

    protected abstract void onStop(Q params);

    public Callback<P> getCallback() {
        return callback;
    }

    void finish() {
        onStop(params);
    }

    public void setParams(Q params) {
        this.params = params;
    }

    public void setCallback(Callback<P> callback) {
        this.callback = callback;
    }

    /**
     * the result type a stage delivers through its callback
     */
    public static interface Payload {

    }

    public interface Params {

    }

    public static abstract class Callback<R> {
        public abstract void onDone();

        public abstract void onResult(R result);

        public volatile boolean cancelled; // hold if cancelled
    }
}
