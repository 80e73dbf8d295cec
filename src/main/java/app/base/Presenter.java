package app.base;

/**
 * The logic behind a view: attached when the view is created, detached when it goes away.
 */
public interface Presenter<V> {
    /**
     * BaseFragment passes itself as the view.
     */
    void attach(V view);

    void detach();
}
