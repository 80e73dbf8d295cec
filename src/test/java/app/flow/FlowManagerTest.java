/*
 * Tests how FlowManager.finish delivers results. The stage's onStop hands one Answer to the
 * callback and then counts down a latch. run() waits on that latch, then either cancels the stage
 * through FlowManager or marks the callback cancelled, and only after that idles the main looper.
 * The recorded calls then show whether the delivery reached the callback and on which thread it
 * ran.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A stage's result reaches its callback on the main thread, unless the stage or the callback was
 * cancelled first.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowManagerTest {

    static class Answer implements Stage.Payload {
    }

    static class Ask implements Stage.Params {
    }

    /** Delivers one result from the pool thread, then lets the test go on. */
    static class AnswerStage extends Stage<Ask, Answer> {
        final CountDownLatch delivered = new CountDownLatch(1);

        @Override
        protected void onStart(Ask params) {
        }

        @Override
        protected void onStop(Ask params) {
            getCallback().onResult(new Answer());
            delivered.countDown();
        }
    }

    private List<String> run(String cancel) throws InterruptedException {
        final List<String> calls = new ArrayList<>();
        AnswerStage stage = new AnswerStage();
        Stage.Callback<Answer> callback = new Stage.Callback<Answer>() {
            @Override
            public void onDone() {
                calls.add("done");
            }

            @Override
            public void onResult(Answer result) {
                calls.add("result on " + Thread.currentThread().getName());
            }
        };
        FlowManager.getInstance().finish(stage, new Ask(), callback);
        // The latch opens once onResult has been called, but the recorded call appears only after
        // the main looper is idled. Cancelling in between therefore still comes before the
        // delivery.
        stage.delivered.await(5, TimeUnit.SECONDS);
        if ("stage".equals(cancel)) {
            FlowManager.getInstance().cancel(stage);
        }
        // The flag is set after onResult was called, so any check of it has to happen when the
        // posted result runs.
        callback.cancelled = "callback".equals(cancel);
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void resultArrivesOnTheMainThread() throws InterruptedException {
        // The single entry must name the main looper's thread, not the thread the stage ran on.
        assertEquals("[result on " + Looper.getMainLooper().getThread().getName() + "]", run("none").toString());
    }

    @Test
    public void cancelledStageDeliversNothing() throws InterruptedException {
        assertEquals("[]", run("stage").toString());
    }

    @Test
    public void callbackCancelledByItsCallerGetsNothing() throws InterruptedException {
        assertEquals("[]", run("callback").toString());
    }
}
