/*
 * Covers two small views. For ActionDialog, a click on a view with the confirm id must call
 * onConfirm and then onDismiss, in that order. For RoundImageView, a radius set before layout must
 * survive layout. When drawn on a canvas that reports hardware acceleration, the bitmap it hands
 * over must not be recycled.
 */
package com.privirio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.privirio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own resumed
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void actionDialogConfirmReachesItsListenerThenDismisses() {
        final List<String> heard = new ArrayList<>();
        ActionDialog dialog = new ActionDialog(activity, new ActionDialog.DialogListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onDismiss() {
                heard.add("dismiss");
            }
        }) {
        };
        // onClick goes by the clicked view's id, so a bare View carrying the confirm id reaches
        // the confirm branch.
        View confirm = new View(activity);
        confirm.setId(R.id.dialog_confirm_btn);
        dialog.onClick(confirm);
        assertEquals(Arrays.asList("confirm", "dismiss"), heard);
    }

    @Test
    public void roundImageViewKeepsARadiusSetBeforeLayoutAndItsBitmapForAHardwareCanvas() {
        RoundImageView view = new RoundImageView(activity, null);
        view.setRound(20);
        // Layout comes after setRound, and radiusX is read by reflection to show that layout did
        // not reset the radius.
        view.layout(0, 0, 100, 100);
        assertEquals(20, (int) ReflectionHelpers.getField(view, "radiusX"));
        final List<Bitmap> drawn = new ArrayList<>();
        // The canvas claims hardware acceleration and records each drawBitmap call instead of
        // drawing, so the bitmap the view passes can be checked.
        view.draw(new Canvas() {
            @Override
            public boolean isHardwareAccelerated() {
                return true;
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        // The first bitmap drawn must still be usable after draw() returns.
        assertFalse(drawn.get(0).isRecycled());
    }
}
