/*
 * Draws an ImageView clipped to a circle. onSizeChanged rebuilds the circular path for the new
 * size, and onDraw clips the canvas to that path around the normal image drawing.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle, used for the turning album picture of the audio player.
 */
public class ShapedImageView extends ImageView {
    private final Path mClipPath = new Path();

    public ShapedImageView(Context context) {
        this(context, null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // The radius is half the shorter side, so a 200×100 view gets a circle of radius 50
        // centred at (100, 50).
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the clip from affecting anything drawn later on the same canvas.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
