/*
 * Robolectric tests of FullInfoActivity's image auto-slide, opened as if from EventInfoActivity
 * with three images.
 */
package com.galretra.s3k.Activity;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullInfoActivityTest {

    private final Intent event = new Intent(RuntimeEnvironment.getApplication(), FullInfoActivity.class)
            .putExtra("Coming_From", "EventInfoActivity")
            .putExtra("Image", new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png")));

    @Test
    public void theAutoSlideWrapsAfterTheLastImage() {
        FullInfoActivity info = Robolectric.buildActivity(FullInfoActivity.class, event).setup().get();
        // Twelve ticks make four full passes over three pages, so a page counter that never
        // wrapped would exceed no_of_pages.
        for (int tick = 0; tick < 12; tick++) {
            info.new RemindTask().run();
            // Idling the main looper runs any work RemindTask posted there before page is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("asked for page " + (info.page - 1) + " of 3", info.page <= info.no_of_pages);
        }
    }

    @Test
    public void theAutoSlideStopsWithTheScreen() {
        FullInfoActivity info = Robolectric.buildActivity(FullInfoActivity.class, event).setup().destroy().get();
        // After destroy the timer must already be cancelled, and java.util.Timer throws
        // IllegalStateException when a task is scheduled on a cancelled timer.
        assertThrows(IllegalStateException.class, () -> info.timer.schedule(info.new RemindTask(), 60000));
    }
}
