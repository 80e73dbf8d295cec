/*
 * Rounds the corners of an ImageView by drawing the whole view into an offscreen ARGB bitmap,
 * cutting each corner out, then drawing that bitmap onto the real canvas. The cut uses a DST_OUT
 * paint, which clears the bitmap wherever a corner shape is painted and leaves those pixels
 * transparent. The radius is set from XML or by setRound.
 */
package com.privirio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privirio.app.R;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    private Paint clearPaint;
    private Paint bitmapPaint;

    private int radiusX = 0;
    private int radiusY = 0;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            // Both radii read attribute index 0, so one declared size sets both. Without it they
            // stay 0 and nothing is cut.
            radiusX = array.getDimensionPixelSize(0, radiusX);
            radiusY = array.getDimensionPixelSize(0, radiusY);
            array.recycle();
        }

        initPaints(context);
    }


    private void drawBottomLeft(Canvas canvas) {
        Path path = new Path();
        // Each corner shape runs from the corner along both edges to the tangent points, then back
        // along the quarter arc, so it covers only the area outside the curve. For example, radius
        // 20 at height 100 spans y 80 to 100 and x 0 to 20.
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - radiusY * 2, radiusX * 2,
                getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void drawTopLeft(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        // Sweeping -90 from the top of the oval runs counter-clockwise to its left edge at (0,
        // radiusY), where the path began.
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void drawBottomRight(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        path.arcTo(new RectF(getWidth() - radiusX * 2,
                getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void drawTopRight(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2 + 0), -90, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void initPaints(Context context) {
        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        clearPaint.setAntiAlias(true);
        // DST_OUT keeps the destination only where the source is transparent; the white colour
        // matters only through its full alpha.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        // No transfer mode, so the finished bitmap is composited normally.
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // 绘制边角的xfermode Bitmap
        Bitmap xferBitmap;
        // 创建一个新的Bitmap
        xferBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(xferBitmap);
        super.draw(tmpCanvas);
        // 画边角
        drawTopLeft(tmpCanvas);
        drawBottomLeft(tmpCanvas);
        drawTopRight(tmpCanvas);
        drawBottomRight(tmpCanvas);
        canvas.drawBitmap(xferBitmap, 0, 0, bitmapPaint);
        // A software canvas has copied the pixels by now; a hardware one only records the bitmap,
        // which must then stay alive until it is rendered.
        if (!canvas.isHardwareAccelerated()) xferBitmap.recycle();
    }

    /**
     * 设置圆角
     */
    public void setRound(int radius) {
        // Caps the radius at half the shorter side; e.g. 100x60 with radius 50 becomes 30. Before
        // layout both sizes are 0, and the radius is kept as given.
        if (getWidth() > 0 && getHeight() > 0 && (radius > getWidth()/2 || radius > getHeight()/2)) {
            radius = getWidth()>getHeight()?getHeight()/2:getWidth()/2;
        }
        radiusY = radiusX = radius;
        invalidate();
    }
}
