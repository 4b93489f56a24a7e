/*
 * Robolectric tests of TextReaderActivity. They cover speaking with highlighting, fetching a web
 * page, shared text, saving text and exporting audio, menu items, state carried into a new
 * instance, and the back button with an interstitial. openReady builds the reader from
 * StartActivity's button unless an intent is given, registers one UK voice and calls the shadow
 * engine's init listener with SUCCESS itself. The fields controller, reader, box and engine are
 * set there and then used by each test. Dialogs are answered through Robolectric's latest-dialog
 * shadows. Host.idle or single looper tasks step the main thread, so state can be checked between
 * steps.
 */
package spicy.grapes.text.reader.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spicy.grapes.text.reader.studio.Host.idle;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Kept so a test can recreate the activity, as a rotation would.
     */
    private ActivityController<TextReaderActivity> controller;
    private TextReaderActivity reader;
    private EditText box;
    private TextToSpeech engine;

    /**
     * Voices added to the shadow engine before openReady are the ones the reader can list.
     */
    private static void addVoice(String name, Locale locale) {
        ShadowTextToSpeech.addVoice(new Voice(name, locale, Voice.QUALITY_NORMAL,
                Voice.LATENCY_NORMAL, false, new HashSet<String>()));
    }

    /** Opens the reader from StartActivity's button, or by the intent given, then plays the engine's ready. */
    private void openReady(Intent intent) {
        addVoice("en-gb-x-one", Locale.UK);
        if (intent == null) {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            start.findViewById(R.id.open_reader).performClick();
            intent = shadowOf(start).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(TextReaderActivity.class, intent).setup();
        reader = controller.get();
        box = reader.findViewById(R.id.textBox);
        // The play button is expected to stay hidden until the engine reports that it is ready.
        assertNotEquals(View.VISIBLE, reader.findViewById(R.id.fab).getVisibility());
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test fires the engine's init callback itself; idle then runs whatever the reader
        // posts in response.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
    }

    /**
     * Depth-first search that returns the first EditText met, or null if the tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a name into the latest name dialog and taps YES. */
    private static void answerNameDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int fabIcon(FloatingActionButton fab) {
        // The icon's resource id is read from the drawable's shadow; this is how the tests tell
        // the play icon from the pause icon.
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readsSentencesInOrderHighlightingEachAndStopsOnSecondTap() {
        openReady(null);
        FloatingActionButton fab = reader.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        box.setText("Hello there. How are you?");
        box.setSelection(0);
        fab.performClick();
        assertEquals(R.drawable.ic_pause_white_24dp, fabIcon(fab));
        // Exactly one main-looper task is run, so the first sentence's highlight can be seen
        // before the rest is spoken.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Spanned text = box.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        // End 12 covers "Hello there." without its trailing space, although the spoken chunk on
        // the next check keeps that space.
        assertEquals(12, text.getSpanEnd(spans[0]));
        idle();
        assertEquals(Arrays.asList("Hello there. ", "How are you?"), shadowOf(engine).getSpokenTextList());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, fabIcon(fab));

        fab.performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        fab.performClick();
        idle();
        // The second tap starts reading again, one task lets one more chunk be spoken, and the
        // third tap stops it; the list grows from 2 to 3.
        assertEquals(3, shadowOf(engine).getSpokenTextList().size());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, fabIcon(fab));
    }

    @Test
    public void fetchesWebPageTextAsNewSession() throws Exception {
        // Binding port 0 lets the system pick a free port. /page serves a heading, a div and a
        // paragraph; any other path serves only a div.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = (exchange.getRequestURI().getPath().equals("/page")
                    ? "<html><body><h1>Big News</h1><div>menu</div><p>First paragraph.</p></body></html>"
                    : "<html><body><div>nothing to read</div></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            openReady(null);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            box.setText(base + "/page");
            reader.findViewById(R.id.fab).performClick();
            // An address in the box is expected to be fetched instead of spoken. The h1 and p text
            // land one per line, and the div's "menu" is left out.
            Host.waitUntil(() -> box.getText().toString().equals("Big News\nFirst paragraph.\n"));

            box.setText(base + "/empty");
            reader.findViewById(R.id.fab).performClick();
            // A page with no heading or paragraph text is expected to give a toast that starts
            // with "Please check the address.".
            Host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Please check the address."));
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running for later
            // tests.
            server.stop(0);
        }
    }

    @Test
    public void sharedTextOpensInTheBox() {
        // A plain-text ACTION_SEND intent, the kind another app's share sends.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Words shared in from another app");
        openReady(share);
        assertEquals("Words shared in from another app", box.getText().toString());
    }

    @Test
    public void savesTextUnderTheGivenNameAndNothingForAnEmptyName() throws Exception {
        openReady(null);
        box.setText("Keep these words.");
        File folder = new File(Environment.getExternalStorageDirectory(), "Text Reader By Voice/Save Text File");
        reader.findViewById(R.id.save_text).performClick();
        // An empty name is expected to save nothing; not even the save folder is created.
        answerNameDialog("");
        assertFalse(folder.exists());
        reader.findViewById(R.id.save_text).performClick();
        answerNameDialog("notes");
        assertEquals("Keep these words.", new String(Files.readAllBytes(new File(folder, "notes.txt").toPath())));
    }

    @Test
    public void exportsAudioOnlyWithPermissionThenOffersToShareIt() {
        openReady(null);
        box.setText("Say this out loud.");
        reader.findViewById(R.id.save_pdf).performClick();
        answerNameDialog("speech");
        // Without WRITE_EXTERNAL_STORAGE, a dialog is expected to show and no wav file is written.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // audioFolder is a private static field, read by reflection so the check looks in the same
        // folder the reader writes to.
        File wav = new File((String) ReflectionHelpers.getStaticField(TextReaderActivity.class, "audioFolder"), "speech.wav");
        assertFalse(wav.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow engine is told to report SUCCESS for synthesizeToFile, so the export can
        // complete once permission is granted.
        shadowOf(engine).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        reader.findViewById(R.id.save_pdf).performClick();
        answerNameDialog("speech");
        assertTrue(wav.exists());
        assertEquals(View.GONE, reader.findViewById(R.id.spinner).getVisibility());
        // After a successful export, the spinner is expected to be gone and a picker with three
        // options shown.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        // A rotation recreates the screen and the picker; the restored one still shares the file.
        controller.recreate();
        reader = controller.get();
        AlertDialog picker = (AlertDialog) ((DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag("exportPickerDialog")).getDialog();
        assertEquals(3, picker.getListView().getCount());
        // The first option is expected to start a chooser wrapping a share intent whose stream is
        // the wav file's Uri.
        shadowOf(picker).clickOnItem(0);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(wav), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuItemsRunTheirActions() {
        // Together with the UK voice from openReady, this gives the language list its two rows.
        addVoice("fr-fr-x-two", Locale.FRANCE);
        openReady(null);
        box.setText("Some text to share.");
        shadowOf(reader).clickMenuItem(R.id.send_text);
        Intent sent = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Some text to share.", sent.getStringExtra(Intent.EXTRA_TEXT));

        // menu_new is expected to empty the box.
        shadowOf(reader).clickMenuItem(R.id.menu_new);
        assertEquals("", box.getText().toString());

        // The export menu item is expected to open SettingsActivity.
        shadowOf(reader).clickMenuItem(R.id.export);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        shadowOf(reader).clickMenuItem(R.id.language);
        idle();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, languages.getListView().getCount());
        // Row 1 is the French voice; its label contains the voice name and is kept whole for the
        // preference check below.
        String french = (String) languages.getListView().getItemAtPosition(1);
        assertTrue(french.contains("fr-fr-x-two"));
        shadowOf(languages).clickOnItem(1);
        assertEquals("fr-fr-x-two", shadowOf(engine).getCurrentVoice().getName());
        assertEquals(french, reader.getSharedPreferences("spicygrapeuser-preferences", Context.MODE_PRIVATE)
                .getString("SPICY_PREFERENCES_KEY_VOICE_NAME", ""));
        // The toolbar's language item is expected to show only the label's first word.
        assertEquals(french.split(" ")[0], ((android.support.v7.widget.Toolbar) reader.findViewById(R.id.toolbarMain))
                .getMenu().findItem(R.id.language).getTitle().toString());

        // A fake TTS service is registered so the engine picker has one row. Picking it is
        // expected to shut down the old engine and create a new one that asks for that package.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "org.example.tts";
        info.serviceInfo.name = "org.example.tts.Engine";
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
        shadowOf(reader).clickMenuItem(R.id.change_engine);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TextToSpeech picked = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(engine, picked);
        assertTrue(shadowOf(engine).isShutdown());
        // mRequestedEngine is a private TextToSpeech field, read by reflection.
        assertEquals("org.example.tts", ReflectionHelpers.getField(picked, "mRequestedEngine"));

        // The kept voice is applied as soon as the next screen's engine is ready.
        Robolectric.buildActivity(TextReaderActivity.class).setup();
        TextToSpeech next = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(next).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("fr-fr-x-two", shadowOf(next).getCurrentVoice().getName());
    }

    @Test
    public void sessionTextCaretAndSettingsRateSurviveANewActivity() {
        // Spinner position 3 is picked in Settings before the reader opens; later the engine's
        // params are expected to hold 80, since TextToSpeech keeps the rate times 100, so the rate
        // is 0.8.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.spinner2)).setSelection(3);
        idle();
        // The picked rate is expected to be stored when the settings screen pauses.
        settings.onPause();

        openReady(null);
        box.setText("First part. Second part.");
        box.setSelection(0);
        reader.findViewById(R.id.fab).performClick();
        // Single tasks are run until two chunks have been spoken, without idling past the point of
        // interest.
        while (shadowOf(engine).getSpokenTextList().size() < 2) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Pausing is expected to store the box text and caret for the next instance.
        reader.onPause();

        ActivityController<TextReaderActivity> next = Robolectric.buildActivity(TextReaderActivity.class).setup();
        EditText nextBox = next.get().findViewById(R.id.textBox);
        assertEquals("First part. Second part.", nextBox.getText().toString());
        // 12 is the index just past "First part. ", where the second sentence starts.
        assertEquals(12, nextBox.getSelectionStart());
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void backClosesAtOnceWithNoInterstitialAndAfterOneThatIsLoaded() {
        openReady(null);
        reader.onBackPressed();
        assertTrue(reader.isFinishing());

        openReady(null);
        // The listener the reader set on its own interstitial is saved before that interstitial is
        // replaced, so closing the ad can be simulated later.
        AdListener listener = ReflectionHelpers.getField(reader.interstitialAd, "listener");
        boolean[] shown = {false};
        // This subclass always reports loaded and only records that show was called, instead of
        // displaying an ad.
        reader.interstitialAd = new InterstitialAd(reader) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shown[0] = true;
            }
        };
        reader.onBackPressed();
        assertTrue(shown[0]);
        // With a loaded ad, back shows it and leaves the screen open; the screen finishes only
        // when the listener's onAdClosed runs.
        assertFalse(reader.isFinishing());
        listener.onAdClosed();
        assertTrue(reader.isFinishing());
    }
}
