/*
 * Draws its own track and thumb in onDraw from isChecked(), while CompoundButton keeps the checked
 * state and toggles it on click. The listener is saved here as well, so setCheckedNoEvent can
 * detach it and reattach it around a silent change.
 */
package com.privirio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb on the left (off) or right (on); a tap
 * toggles it. setCheckedNoEvent changes the state without telling the listener.
 */
public class SwitchButton extends CompoundButton {

    private static final int TRACK_ON = 0xFFFE2C55;
    private static final int TRACK_OFF = 0xFFBDBDC2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Copy of the listener given to super, put back after setCheckedNoEvent.
     */
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so that a tap reaches CompoundButton's click handling, which toggles the
        // state.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 x 28 dp, for example 96 x 56 px at density 2, used unless the
        // parent's spec fixes or limits it.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(isChecked() ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb's centre sits one radius in from the chosen end, so its circle of radius 3h/8
        // keeps an h/8 margin inside the track.
        float cx = isChecked() ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - h / 8, paint);
    }
}
