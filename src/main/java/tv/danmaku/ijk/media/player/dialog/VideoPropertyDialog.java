/*
 * Displays a read-only sheet of a video's name, path, size, format, resolution and duration,
 * closed by a confirm button or a touch outside. The constructor inflates the layout and binds the
 * six text views, so setData can be called at any time after construction. It shows the strings
 * exactly as passed, with no formatting. It hides the navigation bar on creation and again each
 * time the window regains focus.
 */
package tv.danmaku.ijk.media.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.R;

public class VideoPropertyDialog extends Dialog {
    private Context mContext;

    private TextView mTextName;
    private TextView mTextLocation;
    private TextView mTextSize;
    private TextView mTextFormat;
    private TextView mTextResolution;
    private TextView mTextLength;

    public VideoPropertyDialog(Context context) {
        super(context, R.style.DialogTheme);

        this.mContext = context;
        init();
        hideNavBar(this);
    }

    // Immersive sticky mode with the navigation bar hidden
    protected static final int FULLSCREEN_FLAGS = 4098;

    private void hideNavBar(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }
    }


    private void init() {
        setCanceledOnTouchOutside(true);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_video_property, null);
        // Views are bound from the inflated root before it becomes the content view, which works
        // because the lookups don't go through the dialog's window.
        initViews(rootView);
        setContentView(rootView);
    }

    private void initViews(View rootView) {
        mTextName = rootView.findViewById(R.id.tv_video_name);
        mTextLocation = rootView.findViewById(R.id.tv_video_path);
        mTextSize = rootView.findViewById(R.id.tv_video_size);
        mTextFormat = rootView.findViewById(R.id.tv_video_format);
        mTextResolution = rootView.findViewById(R.id.tv_video_resolution);
        mTextLength = rootView.findViewById(R.id.tv_video_duration);

        // The confirm button only closes the dialog and reports nothing back to the caller.
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Reapplied on each focus gain so the bar stays hidden once the dialog is back in
            // front.
            hideNavBar(this);
        }
    }

    /**
     * The arguments map in order to the name, path, size, format, resolution and duration rows, so
     * callers must format values such as size and duration beforehand.
     */
    public void setData(String name, String path, String size, String format, String resolution, String duration) {
        mTextName.setText(name);
        mTextLocation.setText(path);
        mTextSize.setText(size);
        mTextFormat.setText(format);
        mTextResolution.setText(resolution);
        mTextLength.setText(duration);
    }
}
