package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the app's fragments: inflates getLayoutId into rootView, then bindUI and initData;
 * dispatchVisible runs each time the page shows. getPresenter creates the presenter named by the
 * type argument and attaches it; it is detached when the view goes away.
 */
public abstract class BaseFragment<P extends Presenter> extends Fragment {
    protected View rootView;
    private P presenter;

    public abstract int getLayoutId();

    public void bindUI(View rootView) {
    }

    public void initData(Bundle savedInstanceState) {
    }

    public void dispatchVisible() {
    }

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenter == null) {
            // Reads the type argument of the fragment's direct superclass. When that superclass is
            // not generic, there is no presenter and the call returns null.
            Type type = getClass().getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                return null;
            }
            try {
                // The presenter class needs an accessible no-argument constructor. Any failure to
                // build it is rethrown as IllegalStateException.
                presenter = ((Class<P>) ((ParameterizedType) type).getActualTypeArguments()[0]).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Built and attached once; later calls return the same presenter until the view is
            // destroyed.
            presenter.attach(this);
        }
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the Fragment adds the returned view to container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindUI(rootView);
        initData(savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible();
    }

    @Override
    public void onDestroyView() {
        // Cleared with the view, so getPresenter for a new view builds and attaches a fresh
        // presenter.
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
        super.onDestroyView();
    }
}
