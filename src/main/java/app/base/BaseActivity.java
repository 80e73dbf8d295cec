package app.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the layout from getLayoutId, then bindUI with its root view,
 * then initData.
 */
public abstract class BaseActivity<P> extends AppCompatActivity {

    public abstract int getLayoutId();

    public void bindUI(View rootView) {
    }

    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the root's layout_ attributes are ignored; setContentView
        // then gives it default params.
        View rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        // bindUI runs after setContentView, and initData after bindUI, so initData can use the
        // bound views.
        bindUI(rootView);
        initData(savedInstanceState);
    }
}
