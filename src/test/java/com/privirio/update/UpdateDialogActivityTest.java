/*
 * Launches UpdateDialogActivity with a VersionInfo in the "extra_data" extra and checks the two
 * upgrade types. Type 0 shows the prompt text and a close button that finishes the activity. Type
 * 1 hides the close button and must not finish on back.
 */
package com.privirio.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privirio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

    private ActivityController<UpdateDialogActivity> open(int upgradeType) {
        VersionInfo info = new VersionInfo();
        info.versionCode = 2011051957;
        info.upgradeType = upgradeType;
        info.prompt = "Faster downloads";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDialogActivity.class);
        // VersionInfo goes into the intent as a Serializable extra under "extra_data", the key the
        // activity reads.
        intent.putExtra("extra_data", info);
        // setup() runs create, start and resume, so the layout exists when the views are looked
        // up.
        return Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup();
    }

    @Test
    public void optionalUpdateShowsPromptAndClosesOnTheCloseButton() {
        UpdateDialogActivity activity = open(0).get();
        assertEquals("Faster downloads", ((TextView) activity.findViewById(R.id.update_prompt_txt)).getText().toString());
        View close = activity.findViewById(R.id.update_close_button);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // isFinishing becomes true once the close button has called finish().
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateHidesCloseAndIgnoresBack() {
        UpdateDialogActivity activity = open(1).get();
        assertEquals(View.GONE, activity.findViewById(R.id.update_close_button).getVisibility());
        // Back is called directly; with a forced update the activity must not finish, so it stays
        // on screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
