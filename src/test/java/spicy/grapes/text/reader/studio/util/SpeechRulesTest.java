/*
 * Pins the chunking and offset rules of SpeechController and the URL test of UrlTextFetcher. Each
 * case feeds a fixed string and checks the exact index or result.
 */
package spicy.grapes.text.reader.studio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechRulesTest {

    /**
     * The activity is created but never set up. The other arguments are the fixed values shown.
     */
    private SpeechController controller() {
        return new SpeechController(Robolectric.buildActivity(Activity.class).get(), "", 1f, "", null);
    }

    @Test
    public void chunkEndsAfterTheEarliestSentenceBreakThenFallsBack() {
        SpeechController speech = controller();
        // The '.' is at index 8. The cut comes at 10, after the period and its following space.
        assertEquals(10, speech.findChunkEnd("Hi there. How are you?"));
        assertEquals(9, speech.findChunkEnd("Line one\nLine two. More"));
        // The ':' at index 4 comes before the '.' at 9, so the cut lands at 6, after ": ". Colons
        // count as breaks.
        assertEquals(6, speech.findChunkEnd("Wait: now. Then"));
        assertEquals(5, speech.findChunkEnd("End.[1] more"));
        // A '?' followed by a newline cuts after the newline, at 7.
        assertEquals(7, speech.findChunkEnd("Is it?\nYes"));
        // Commas and brackets count only without a sentence break.
        assertEquals(5, speech.findChunkEnd("one, two (three)"));
        assertEquals(5, speech.findChunkEnd("see (note) here"));
        // With no break at all, the whole length of 11 comes back. Empty text gives 0.
        assertEquals(11, speech.findChunkEnd("plain words"));
        assertEquals(0, speech.findChunkEnd(""));
        // Fifty copies of "word " make 250 chars. Adding "end" makes 253, and the cut at 250 falls
        // right after the last space.
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 250) longText.append("word ");
        // Past maxChunk with no break at all, the cut comes after the last space.
        assertEquals(250, speech.findChunkEnd(longText + "end"));
    }

    @Test
    public void safeSubstringClampsAndSetOffsetStaysInTheText() {
        SpeechController speech = controller();
        // Out-of-range ends are clamped: -1 becomes 0 and 10 becomes 3. A start past the end, or
        // past the length, gives "".
        assertEquals("abc", speech.safeSubstring("abc", -1, 10));
        assertEquals("bc", speech.safeSubstring("abcdef", 1, 3));
        assertEquals("", speech.safeSubstring("abc", 2, 1));
        assertEquals("", speech.safeSubstring("abc", 5, 9));

        speech.setText("0123456789");
        assertTrue(speech.setOffset(9));
        assertEquals(9, speech.offset);
        // An offset of 10 equals the length, so it is refused and the offset goes back to 0.
        assertFalse(speech.setOffset(10));
        assertEquals(0, speech.offset);
    }

    @Test
    public void isUrlTakesAddressesWithoutSpaces() {
        assertTrue(UrlTextFetcher.isUrl("http://127.0.0.1:8080/page"));
        assertTrue(UrlTextFetcher.isUrl("www.example"));
        assertTrue(UrlTextFetcher.isUrl("example.org/news"));
        assertFalse(UrlTextFetcher.isUrl("read example.com"));
        assertFalse(UrlTextFetcher.isUrl("notes.txt"));
    }
}
