/*
 * Drives the app's opening flow under Robolectric. The first test checks that the splash screen
 * starts the start screen between 2.9 and 3 seconds and then finishes, and that the start screen's
 * two buttons open the reader and the SMS screen. The second test checks that a splash left with
 * back starts nothing later.
 */
package spicy.grapes.text.reader.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensStartWhoseButtonsOpenReaderAndSms() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The main looper is advanced by hand, so the delayed start fires only when the test
        // idles. Stopping at 2900 ms and then adding 100 ms pins the start between those two
        // times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Start screen built from the very intent the splash sent.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        start.findViewById(R.id.open_reader).performClick();
        assertEquals(TextReaderActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this check sees only this
        // click's intent and not the reader's.
        start.findViewById(R.id.open_sms).performClick();
        assertEquals(SendSms.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashLeftWithBackOpensNothingLater() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Fifteen seconds is well past the three-second start, so a delayed start that was not
        // cancelled would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
