/*
 * Shows five fixed playback speeds (0.75x, 1x, 1.25x, 1.5x, 2x), highlights the one that matches
 * the current speed, and reports a tap to a listener before closing. The constructor inflates the
 * layout, binds the five text views and registers this class as their click handler. Both
 * setCurrentSpeed and onClick store mSpeed and then repaint the highlight through
 * changeTextSelect. A listener must be set first, because taps are ignored without one.
 */
package tv.danmaku.ijk.media.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.R;

public class PlaySpeedDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Starts at 1.0, so the 1x option is highlighted until setCurrentSpeed or a tap changes it.
     */
    private float mSpeed = 1.0f;
    private TextView mText_075, mText_100, mText_125, mText_150, mText_200;
    private IPlaySpeedChangeListener mListener;

    public PlaySpeedDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
        init();
        hideNavBar(this);
    }

    /**
     * Every option is reset to black first so only one stays highlighted. mSpeed is then matched
     * by exact float equality, so a value outside the five, such as 0.8f, leaves all options
     * black.
     */
    private void changeTextSelect() {
        mText_075.setTextColor(mContext.getResources().getColor(R.color.color_black));
        mText_100.setTextColor(mContext.getResources().getColor(R.color.color_black));
        mText_125.setTextColor(mContext.getResources().getColor(R.color.color_black));
        mText_150.setTextColor(mContext.getResources().getColor(R.color.color_black));
        mText_200.setTextColor(mContext.getResources().getColor(R.color.color_black));

        TextView tv = null;
        if (mSpeed == 0.75f) {
            tv = mText_075;
        } else if (mSpeed == 1.0f) {
            tv = mText_100;
        } else if (mSpeed == 1.25f) {
            tv = mText_125;
        } else if (mSpeed == 1.5f) {
            tv = mText_150;
        } else if (mSpeed == 2f) {
            tv = mText_200;
        }

        if (tv != null) {
            tv.setTextColor(mContext.getResources().getColor(R.color.color_FF3E97E4));
        }
    }

    // Immersive sticky mode with the navigation bar hidden
    protected static final int FULLSCREEN_FLAGS = 4098;

    /**
     * Applies FULLSCREEN_FLAGS to the dialog's decor view only on KitKat and later; on older
     * versions the system UI is left unchanged.
     */
    private void hideNavBar(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }
    }


    private void init() {
        setCanceledOnTouchOutside(true);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_play_speed, null);
        // Views are looked up on the inflated root directly, so binding and the first highlight
        // can happen before setContentView.
        initViews(rootView);
        setContentView(rootView);
    }

    private void initViews(View rootView) {
        mText_075 = rootView.findViewById(R.id.tv_speed_075x);
        mText_100 = rootView.findViewById(R.id.tv_speed_100x);
        mText_125 = rootView.findViewById(R.id.tv_speed_125x);
        mText_150 = rootView.findViewById(R.id.tv_speed_150x);
        mText_200 = rootView.findViewById(R.id.tv_speed_200x);
        changeTextSelect();


        mText_075.setOnClickListener(this);
        mText_100.setOnClickListener(this);
        mText_125.setOnClickListener(this);
        mText_150.setOnClickListener(this);
        mText_200.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener the tap is dropped entirely: mSpeed, the highlight and the open
        // dialog all stay as they were.
        if (mListener == null) {
            return;
        }

        if (id == R.id.tv_speed_075x) {
            mSpeed = 0.75f;

        } else if (id == R.id.tv_speed_100x) {
            mSpeed = 1.0f;

        } else if (id == R.id.tv_speed_125x) {
            mSpeed = 1.25f;

        } else if (id == R.id.tv_speed_150x) {
            mSpeed = 1.5f;

        } else if (id == R.id.tv_speed_200x) {
            mSpeed = 2.0f;
        }

        // The highlight is repainted before notifying and closing, so a reshown instance already
        // marks the chosen speed.
        changeTextSelect();
        mListener.changeSpeed(mSpeed);
        dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flags are reapplied whenever focus returns, so the navigation bar stays hidden after
        // another window has taken focus.
        if (hasFocus) {
            hideNavBar(this);
        }
    }

    /**
     * Accepts any float, but only the five listed values get a highlight.
     */
    public void setCurrentSpeed(float speed) {
        mSpeed = speed;
        changeTextSelect();
    }

    public void setSpeedChangeListener(IPlaySpeedChangeListener listener) {
        this.mListener = listener;
    }

    public interface IPlaySpeedChangeListener {
        void changeSpeed(float speed);
    }
}
