/*
 * Robolectric tests for SettingsActivity, opened through the reader's export menu item as a user
 * would open it. The rate test seeds the app's shared preferences and checks that the spinner
 * shows the stored rate. It then picks another rate and expects it saved on pause; a rate that
 * isn't offered falls back to the "1" row. The voice-data test checks the install intent sent to
 * the engine's package, and that the screen stays open when nothing can handle that intent.
 */
package spicy.grapes.text.reader.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("spicygrapeuser-preferences", Context.MODE_PRIVATE);
    }

    /** Opens Settings the way the reader's settings menu item does. */
    private static ActivityController<SettingsActivity> openFromReader() {
        TextReaderActivity reader = Robolectric.buildActivity(TextReaderActivity.class).setup().get();
        shadowOf(reader).clickMenuItem(R.id.export);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
    }

    @Test
    public void spinnerShowsTheStoredRateAndStoresThePickedOne() {
        // commit writes synchronously, so the value is in place before the activity reads it.
        prefs().edit().putFloat("SPICY_PREFERENCES_KEY_RATE", 0.8f).commit();
        ActivityController<SettingsActivity> settings = openFromReader();
        Spinner rates = settings.get().findViewById(R.id.spinner2);
        assertEquals("0.8", rates.getSelectedItem().toString());
        rates.setSelection(1);
        Host.idle();
        settings.pause();
        // Spinner row 1 is expected to stand for rate 1.5; the value is stored only once the
        // screen pauses.
        assertEquals(1.5f, prefs().getFloat("SPICY_PREFERENCES_KEY_RATE", 0f), 0f);

        prefs().edit().putFloat("SPICY_PREFERENCES_KEY_RATE", 1.25f).commit();
        // 1.25 is not one of the spinner's rows, so the selection is expected to fall back to "1".
        Spinner fallback = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.spinner2);
        assertEquals("1", fallback.getSelectedItem().toString());
    }

    @Test
    public void voiceDataRowAsksTheEngineToInstallItsData() {
        SettingsActivity settings = openFromReader().get();
        settings.findViewById(R.id.lang_down).performClick();
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", install.getAction());
        assertEquals("com.google.android.tts", install.getPackage());

        // With activity checking on, Robolectric throws if no activity matches an intent; the tap
        // is then expected to be handled without closing the screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.lang_down).performClick();
        assertFalse(settings.isFinishing());
    }
}
