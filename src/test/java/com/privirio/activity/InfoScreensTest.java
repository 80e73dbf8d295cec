/*
 * Robolectric checks of three read-only screens: the privacy policy's title, hidden extra icon,
 * section order, rendered text and back button; the notice's text; and the guide. The guide is
 * launched through its static start helper from a plain activity, and is then built from the
 * captured intent. Text shown on screen is gathered by a depth-first walk over the view tree.
 */
package com.privirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.player.R;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Joins the text of every TextView under view, depth first in child order, with a newline
     * after each one. Views that are neither TextView nor ViewGroup add nothing. A TextView's own
     * inside is not walked. For example, a layout holding title "A" and a group containing "B"
     * yields "A\nB\n".
     */
    private static String shownText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void privacyShowsItsSectionsInOrderAsFormattedTextAndBackCloses() {
        Activity activity = Robolectric.buildActivity(PrivacypolicyActivity.class).setup().get();
        assertEquals("Privacy policy", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_vip).getVisibility());
        String content = ((TextView) activity.findViewById(R.id.tv_content)).getText().toString();
        // The content must open with the first section and end with the closing sentence, so
        // nothing is placed before or after the sections.
        assertTrue(content.startsWith("Our commitment"));
        assertTrue(content.indexOf("Third parties") < content.indexOf("Analytics services"));
        assertTrue(content.indexOf("Analytics services") < content.indexOf("Security"));
        assertTrue(content.endsWith("sent to the developer."));
        // A literal bold tag in the shown text would mean the markup was displayed as characters
        // rather than rendered as formatting.
        assertTrue(!content.contains("<b>"));

        // The back icon closes the screen by finishing the activity, with no new screen started.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeShowsItsTitleAndText() {
        Activity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals("Notice", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shownText(activity.getWindow().getDecorView())
                .contains("Only download videos that you made yourself"));
    }

    @Test
    public void guideOpensFromTheCallingScreenAndShowsTheSteps() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // In Robolectric, start only queues the intent on the caller. The next line reads that
        // intent back, and the guide is then built from it, so the guide gets exactly what start
        // sent.
        VideoGuideActivity.start(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(VideoGuideActivity.class.getName(), started.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(VideoGuideActivity.class, started).setup().get();
        String text = shownText(activity.getWindow().getDecorView());
        assertTrue(text.contains("How to download a video"));
        assertTrue(text.contains("2. Tap Copy link."));
    }
}
