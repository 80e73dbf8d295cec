/*
 * Drives PatternView through synthetic touches on a 300 by 300 layout, which gives a 3 by 3 grid
 * of 100 px cells, and checks what the view reports. Each listener callback is logged as a string
 * in call order, and the cells handed to onPatternComplete are kept so the final pattern can be
 * compared. The first drag checks that a skipped middle cell is filled in, that a cell is never
 * added twice, and that release completes the pattern. A second touch that is cancelled must clear
 * the drawing.
 */
package com.privirio.lock.patternlocker;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternViewTest {

    /**
     * Builds one MotionEvent with the same down and event time and metaState 0, and sends it
     * through dispatchTouchEvent as a real touch would travel. Each event is recycled after
     * dispatch, so the view must not keep a reference to it.
     */
    private static void touch(PatternView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragJoinsTheCellsPassedOverAndCompletesOnRelease() {
        PatternView view = new PatternView(RuntimeEnvironment.getApplication(), null);
        // Without an exact measure and layout the view has zero size, so no touch point could fall
        // in a cell; 300 / 3 gives the 100 px cell width the coordinates below rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        final List<String> calls = new ArrayList<>();
        final List<PatternView.PatternCell> completed = new ArrayList<>();
        view.setOnPatternListener(new PatternView.OnPatternListener() {
            public void onPatternStart() {
                calls.add("start");
            }

            public void onPatternCleared() {
                calls.add("cleared");
            }

            public void onPatternCellAdded(List<PatternView.PatternCell> pattern) {
                calls.add("added " + pattern.size());
            }

            public void onPatternComplete(List<PatternView.PatternCell> pattern) {
                calls.add("complete");
                completed.addAll(pattern);
            }
        });

        // cells are 100 px wide: centres at 50, 150, 250
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        // (100, 100) is the shared corner of four cells, so the hit area around each dot must be
        // smaller than a whole cell for nothing to be added here.
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);   // between the dots: nothing
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);    // jumps over (0,1)
        touch(view, MotionEvent.ACTION_MOVE, 55, 45);     // back over (0,0): already in
        // (150, 250) is column 1, row 2, which is PatternCell.of(2, 1) because of takes the row
        // first; the line from (0,2) to here passes through no other centre, so only one cell is
        // added.
        touch(view, MotionEvent.ACTION_MOVE, 150, 250);
        touch(view, MotionEvent.ACTION_UP, 150, 250);

        // "added 1" comes before "start", so the first cell is reported before the start callback.
        // The jump from (0,0) to (0,2) adds (0,1) as well, which gives four cells in all.
        assertEquals(Arrays.asList("added 1", "start", "added 2", "added 3", "added 4", "complete"), calls);
        assertEquals(Arrays.asList(PatternView.PatternCell.of(0, 0), PatternView.PatternCell.of(0, 1),
                PatternView.PatternCell.of(0, 2), PatternView.PatternCell.of(2, 1)), completed);

        // a drawing cut short is cleared and the listener told
        calls.clear();
        touch(view, MotionEvent.ACTION_DOWN, 250, 250);
        // A cancel after one cell gives "cleared" and no "complete", so an interrupted drawing
        // never reaches onPatternComplete.
        touch(view, MotionEvent.ACTION_CANCEL, 250, 250);
        assertEquals(Arrays.asList("added 1", "start", "cleared"), calls);
    }
}
