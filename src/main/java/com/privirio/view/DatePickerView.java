/*
 * A vertical text wheel: the selected string is drawn large at the centre, the rest smaller and
 * half-transparent above and below, spaced 2.8 times minTextSize apart. Dragging changes offsetY,
 * and each pass over half a spacing shifts the selection by one item. On release, a Timer task
 * ticks every 10 ms into a Handler that eases offsetY back to zero and then reports the selection.
 * In loop mode the list is rotated so selectedIndex stays put; otherwise selectedIndex moves and
 * stops at the ends.
 */
package com.privirio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.base.log.Logger;
import com.privirio.app.R;

public class DatePickerView extends View{

    private  boolean loop=true;			// 是否无限循环

    private float maxTextSize=80;			// 文字最大size
    private float minTextSize=40;			// 文字最小size
    private Paint centerPaint;			// 中心画笔
    private Paint sidePaint;			// 侧边画笔

    private int viewWidth;				// 本view的宽度
    private int viewHeight;				// 本view的高度

    private float offsetY=0;			// y轴偏移量
    private int selectedIndex;			// 当前选中的下标
    private List<String> data;			// 数据

    private boolean ready=false;		// 数据初始化完成标志
    private boolean canScroll=true;

    private float lastDownY;			// 手按下时的Y坐标
    private Timer timer;
    private ScrollTask scrollTask;		// 滚动棒

    private Context context;

    private String selectText="01";		// 被选中文字内容

    private OnSelectListener selectListener;
    private View targetView ; 				// 来自此View的滚动

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Bound to the looper of the thread that builds the view, so ticks from the Timer thread run
     * here, where invalidate is allowed. Each tick moves offsetY 10 px toward zero; for example,
     * 35 becomes 25, 15, 5, then snaps to 0, stops the task and notifies.
     */
    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (Math.abs(offsetY)<10)
            {


                offsetY=0;
                // The null check makes the snap notify only once, even if a queued tick arrives
                // after the task was cancelled.
                if (scrollTask!=null)
                {
                    scrollTask.cancel();
                    scrollTask=null;
                    notifySelected();
                }
            }
            else
                offsetY=offsetY-offsetY/Math.abs(offsetY)*10;

            invalidate();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // With canScroll off the event is refused here, so onTouchEvent never sees it.
        return canScroll && super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // 滚动重绘
                offsetY+=event.getY()-lastDownY;
                // With the default minTextSize of 40, the spacing is 112 and the threshold 56. For
                // example, offsetY 60 selects the previous item and becomes -52, so the drawing
                // does not jump.
                if (offsetY>minTextSize*2.8f/2)
                {
                    // At the first item without looping, the offset keeps growing but the
                    // selection stays; the settle animation pulls it back on release.
                    if (!loop&&selectedIndex==0)
                    {
                        lastDownY=event.getY();
                        invalidate();
                        break;
                    }
                    if (!loop)
                        selectedIndex--;
                    rotateBackward();
                    offsetY-=minTextSize*2.8f;
                }
                else if (offsetY<-minTextSize*2.8f/2)
                {
                    // At the last index the offset is left to grow and the selection stays.
                    if (selectedIndex==data.size()-1)
                    {
                        lastDownY=event.getY();
                        invalidate();
                        break;
                    }
                    if (!loop)
                        selectedIndex++;
                    rotateForward();
                    offsetY+=minTextSize*2.8f;
                }

                lastDownY=event.getY();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                startScroll();
                break;
        }

        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // Cancelling a running settle lets a new touch take over the wheel from where it is.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastDownY = event.getY();
    }

    private void startScroll() {
        // A tap without movement leaves nothing to animate.
        if (Math.abs(offsetY)<0.0001)
        {
            offsetY=0;
            return;
        }

        if (scrollTask!=null)
        {
            scrollTask.cancel();
            scrollTask=null;
        }
        scrollTask=new ScrollTask(handler);
        // First tick at once, then every 10 ms on the timer thread.
        timer.schedule(scrollTask, 0, 10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight=getMeasuredHeight();
        viewWidth=getMeasuredWidth();

        // onDraw draws nothing until this first measure has set the size.
        ready=true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (ready)
        {
            drawCenter(canvas);
        }
    }

    private void drawCenter(Canvas canvas)
    {
        centerPaint.setTextSize(maxTextSize);
        // The baseline subtracts the midpoint of the font's top and bottom, so the text is
        // vertically centred on centerY.
        float centerY=(float) (viewHeight/2.0+offsetY);
        Paint.FontMetricsInt fmi=centerPaint.getFontMetricsInt();
        float baseline=(float) (centerY-(fmi.bottom/2.0+fmi.top/2.0));
        // data must hold at least one item before the first draw, since this reads
        // data.get(selectedIndex).
        canvas.drawText(data.get(selectedIndex), (float) (viewWidth/2.0), baseline, centerPaint);

        Rect clip = canvas.getClipBounds();
        Logger.d("DatePickerView","rect top is x %d , left is %d ",clip.top,clip.left);

        Logger.d("DatePickerView","y is %f, baseline is %f ", centerY, baseline);
        // 画上方data
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        // 画下方data
        for (int i = 1; (selectedIndex + i) < data.size(); i++) {
            drawItem(canvas, i, 1);
        }

    }

    private void drawItem(Canvas canvas, int i, int position) {
        // position is -1 or 1, so this equals position*2.8*minTextSize*i + offsetY. For example,
        // i=2 below, with offsetY -10 and minTextSize 40, gives 214 px under the centre.
        float d = position * (2.8f * minTextSize * i + offsetY * position);

        sidePaint.setTextSize(minTextSize);
        Paint.FontMetricsInt fmi = sidePaint.getFontMetricsInt();
        sidePaint.setAlpha(127);
        float y = (float) (viewHeight / 2.0 + d);
        float baseline = (float) (y
                - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(data.get(selectedIndex + position * i),
                (float) (viewWidth / 2.0), baseline, sidePaint);
    }

    private void init()
    {
        timer = new Timer();
        data=new ArrayList<String>();

        centerPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context,R.color.textColorPrimaryDark));

        sidePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        sidePaint.setStyle(Paint.Style.FILL);
        sidePaint.setTextAlign(Paint.Align.CENTER);
        sidePaint.setColor(ContextCompat.getColor(context,R.color.textColorPrimaryDark));
    }

    // 向前滚动
    private void rotateForward()
    {
        if (!loop)
            return;
        // Moves the head to the tail, so with selectedIndex fixed the next item reaches the
        // centre.
        String first=data.get(0);
        data.remove(0);
        data.add(first);
    }

    // 向后滚动
    private void rotateBackward()
    {
        if (!loop)
            return;
        // Moves the tail to the head, bringing the previous item to the centre.
        String last=data.get(data.size()-1);
        data.remove(data.size()-1);
        data.add(0,last);
    }

    class ScrollTask extends TimerTask
    {
        Handler handler;
        public ScrollTask(Handler handler)
        {
            this.handler=handler;
        }
        @Override
        public void run()
        {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface OnSelectListener
    {
        void onSelected(View source,String data);
    }

    // 通知被选中了
    private void notifySelected()
    {
        // The callback needs both a listener and a source view; selectText is updated either way.
        if (selectListener!=null&&targetView!=null)
            selectListener.onSelected(targetView, data.get(selectedIndex));
        selectText=data.get(selectedIndex);
    }

    // 设置被选中监听
    public void setOnSelectListener(View view,OnSelectListener listener)
    {
        this.selectListener=listener;
        this.targetView=view;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public void setIsLoop(boolean isLoop)
    {
        this.loop=isLoop;
    }

    public String getSelectText() {
        return selectText;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setData(List<String> data) {
        Logger.d("data is: %s",data.toString());
        this.data = data;
        // For example, 12 items start with index 3 selected.
        selectedIndex = data.size() / 4;
        invalidate();
    }

    public void setSelected(int selected)
    {
        selectedIndex=selected;
        if (loop)
        {
            // Rotates so the chosen item sits at size/2, leaving room on both sides. For example,
            // with 12 items, selecting 9 gives distance -3: three forward rotations, then index 6
            // holds the same string.
            int distance=data.size()/2-selectedIndex;
            if (distance<0)
                for (int i=0;i<-distance;i++)
                {
                    rotateForward();
                    selectedIndex--;
                }
            else if (distance>0)
                for (int i=0;i<distance;i++)
                {
                    rotateBackward();
                    selectedIndex++;
                }
        }
        selectText=data.get(selectedIndex);
        invalidate();
    }

    public void setSelected(String mSelectItem) {
        // Picks the first equal item; with no match the selection is unchanged.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(mSelectItem))
            {
                setSelected(i);
                break;
            }
        }
    }
}
