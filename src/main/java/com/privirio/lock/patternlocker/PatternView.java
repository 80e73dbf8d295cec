/*
 * Draws a 3x3 grid of dots and turns a touch gesture into an ordered list of cells. onTouchEvent
 * passes each touch point, including the batched historical points of a move, to detectAndAddHit.
 * That method marks cells in checked, appends them to pattern and starts their pulse animation.
 * onDraw then strokes a path through the cell centres, ending at the finger while a gesture is in
 * progress. The display mode only picks the colour of the checked dots and of the path.
 */
package com.privirio.lock.patternlocker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 grid of dots that the finger joins into a pattern. The listener hears when a pattern starts,
 * grows by a cell, is completed on release and is cleared; the caller shows the result through
 * the display mode.
 */
public class PatternView extends View {

    private static final int GRID_SIZE = 3;
    // a cell is hit when the finger comes within this share of the cell's width of its centre
    private static final float HIT_FACTOR = 0.35f;
    /**
     * The dot radius is this share of the smaller cell side, so a 300-px cell gives 30-px dots.
     */
    private static final float DOT_FACTOR = 0.1f;
    /**
     * The peak of the pulse a dot plays when it is added: its radius grows to 1.5 times and comes
     * back over 150 ms.
     */
    private static final float ACTIVATED_SCALE = 1.5f;
    private static final long CELL_ANIMATION_DURATION = 150;

    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * One dot of the grid; there is a single instance per row and column.
     */
    public static final class PatternCell {
        /**
         * Built once in the static block, so of() hands out shared instances and cells can be
         * compared by identity.
         */
        private static final PatternCell[][] CELLS = new PatternCell[GRID_SIZE][GRID_SIZE];

        static {
            for (int row = 0; row < GRID_SIZE; row++) {
                for (int column = 0; column < GRID_SIZE; column++) {
                    CELLS[row][column] = new PatternCell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Throws for anything outside 0..2 on either axis instead of returning null.
         */
        public static PatternCell of(int row, int column) {
            if (row < 0 || row >= GRID_SIZE || column < 0 || column >= GRID_SIZE) {
                throw new IllegalArgumentException("no cell at " + row + "," + column);
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternComplete(List<PatternCell> pattern);
    }

    /**
     * Cells in the order they were joined; the capacity is 9 because each cell can be used only
     * once.
     */
    private final ArrayList<PatternCell> pattern = new ArrayList<>(GRID_SIZE * GRID_SIZE);
    /**
     * Mirrors membership in pattern, so a cell can't be added twice, and onDraw uses it to pick
     * each dot's colour.
     */
    private final boolean[][] checked = new boolean[GRID_SIZE][GRID_SIZE];
    /**
     * The current radius multiplier of each dot: 1 at rest, and driven by the add animation.
     */
    private final float[][] dotScales = new float[GRID_SIZE][GRID_SIZE];

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private final int regularColor;
    private final int correctColor;
    private final int wrongColor;

    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first hit until release or cancel; onDraw extends the path to the finger only
     * while it is set.
     */
    private boolean inProgress;
    private float touchX;
    private float touchY;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        regularColor = ContextCompat.getColor(context, R.color.pattern_regular);
        correctColor = ContextCompat.getColor(context, R.color.pattern_correct);
        wrongColor = ContextCompat.getColor(context, R.color.pattern_wrong);

        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        for (float[] row : dotScales) {
            Arrays.fill(row, 1f);
        }
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Removes the drawn pattern and goes back to the Correct mode; the listener is not told.
     */
    public void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : checked) {
            Arrays.fill(row, false);
        }
        // The mode is reset too, so a new attempt does not inherit the Wrong colour.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        // The width of one column inside the padding; a 330-px view with 15 px of padding on each
        // side gives 100 px.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) GRID_SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) GRID_SIZE;
    }

    private float centerX(int column) {
        // The centre of a column; column 2 with left padding 15 and 100-px cells is at 15 + 200 +
        // 50 = 265.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * The unchecked cell whose dot is under (x, y), or null.
     */
    private PatternCell cellAt(float x, float y) {
        // The cell is found by dividing the offset from the padding edge by the cell size. Floor
        // keeps touches left of or above the grid negative, so they fail the range check instead
        // of rounding to 0.
        int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth());
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight());
        if (row < 0 || row >= GRID_SIZE || column < 0 || column >= GRID_SIZE || checked[row][column]) {
            return null;
        }
        // Inside the cell the finger must still be near the dot. With 100-px cells the hit radius
        // is 35 px, so the corners of a cell don't count.
        float hitRadius = Math.min(cellWidth(), cellHeight()) * HIT_FACTOR;
        if (Math.hypot(x - centerX(column), y - centerY(row)) > hitRadius) {
            return null;
        }
        return PatternCell.of(row, column);
    }

    /**
     * Adds the cell under the finger; a cell jumped over on a straight line between the last one
     * and the new one is added first, as the line passes through it.
     */
    private PatternCell detectAndAddHit(float x, float y) {
        PatternCell cell = cellAt(x, y);
        if (cell == null) {
            return null;
        }
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            // When the row and column differences are each 0 or ±2 (both 0 can't happen, as the
            // new cell is unchecked), the move skips exactly one cell on a straight or diagonal
            // line. From (0,0) to (2,2) the middle is (1,1), and from (0,0) to (0,2) it is (0,1).
            // A move such as (0,0) to (1,2) adds nothing in between.
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                int middleRow = last.row + dRow / 2;
                int middleColumn = last.column + dColumn / 2;
                // The middle cell is added only while it is still free, so it never appears twice.
                if (!checked[middleRow][middleColumn]) {
                    addCell(PatternCell.of(middleRow, middleColumn));
                }
            }
        }
        // The middle cell goes in before the new one, so the list follows the order of the line.
        addCell(cell);
        return cell;
    }

    private void addCell(PatternCell cell) {
        checked[cell.row][cell.column] = true;
        pattern.add(cell);
        startCellAnimation(cell);
        AccessibilityAnnouncer.announceText(this, getContext().getString(R.string.pattern_cell_added));
        if (listener != null) {
            // The listener gets the live list, so it sees later additions and clears.
            listener.onPatternCellAdded(pattern);
        }
    }

    private void startCellAnimation(final PatternCell cell) {
        // The scale runs 1, then 1.5, then back to 1, and each frame redraws; the last value puts
        // the dot back at rest.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, ACTIVATED_SCALE, 1f);
        animator.setDuration(CELL_ANIMATION_DURATION);
        animator.addUpdateListener(new PatternAnimationListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotScales[cell.row][cell.column] = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from an empty pattern without telling the listener.
                // onPatternCleared is sent only when the earlier gesture was still marked in
                // progress.
                resetPattern();
                if (detectAndAddHit(event.getX(), event.getY()) != null) {
                    inProgress = true;
                    AccessibilityAnnouncer.announceText(this, getContext().getString(R.string.pattern_started));
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                } else if (inProgress) {
                    inProgress = false;
                    notifyCleared();
                }
                // The finger position is kept even on a miss, because it becomes the end of the
                // path once a cell is hit.
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical points go first, so a fast swipe still hits the cells it passed
                // between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A release with no cell ever hit reports nothing. Otherwise the drawn pattern
                // stays on screen until the next touch or clearPattern().
                if (inProgress) {
                    inProgress = false;
                    AccessibilityAnnouncer.announceText(this, getContext().getString(R.string.pattern_detected));
                    if (listener != null) {
                        listener.onPatternComplete(pattern);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture wipes the pattern and tells the listener it was cleared.
                if (inProgress) {
                    inProgress = false;
                    resetPattern();
                    notifyCleared();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }
    }

    /**
     * A finger that comes down between the dots starts the pattern at the first dot it reaches.
     */
    private void moveTo(float x, float y) {
        touchX = x;
        touchY = y;
        // The start is reported only once per gesture, on the first hit while no gesture is in
        // progress.
        if (detectAndAddHit(x, y) != null && !inProgress) {
            inProgress = true;
            AccessibilityAnnouncer.announceText(this, getContext().getString(R.string.pattern_started));
            if (listener != null) {
                listener.onPatternStart();
            }
        }
    }

    private void notifyCleared() {
        AccessibilityAnnouncer.announceText(this, getContext().getString(R.string.pattern_cleared));
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotRadius = Math.min(cellWidth(), cellHeight()) * DOT_FACTOR;
        int activeColor = displayMode == DisplayMode.Wrong ? wrongColor : correctColor;

        if (!pattern.isEmpty()) {
            // rewind keeps the path's storage, and the path is rebuilt from the cell centres on
            // every frame.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                PatternCell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            // While the finger is down the last segment follows it; after release the path ends at
            // the last cell.
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(activeColor);
            // The stroke is 0.6 of the dot radius, so 30-px dots give an 18-px line.
            pathPaint.setStrokeWidth(dotRadius * 0.6f);
            canvas.drawPath(path, pathPaint);
        }

        // The dots are drawn after the path so they sit on top of its line. Checked dots take the
        // mode's colour, and the others the regular colour.
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int column = 0; column < GRID_SIZE; column++) {
                dotPaint.setColor(checked[row][column] ? activeColor : regularColor);
                canvas.drawCircle(centerX(column), centerY(row), dotRadius * dotScales[row][column], dotPaint);
            }
        }
    }
}
