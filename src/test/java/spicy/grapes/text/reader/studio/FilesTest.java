/*
 * Robolectric tests for the reader's file pickers. Each test writes files under the emulated
 * external storage and taps a button on TextReaderActivity. It then builds the picker activity
 * from the intent the reader started for a result, taps a row, and hands the picker's result back
 * to the reader. openList, tap and handBack must run in that order, because handBack pairs the
 * picker's result with the request that openList left queued on the reader. The checks cover which
 * files are listed and what text ends up in the reader's text box.
 */
package spicy.grapes.text.reader.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import spicy.grapes.text.reader.studio.open.PdfFileActivity;
import spicy.grapes.text.reader.studio.open.TextFileActivity;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Paths are relative to external storage; missing parent folders are created first, so a
     * nested path such as docs/deep/b.txt can be written in one call.
     */
    private static File write(String path, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Taps the reader's button, opens the file screen it asks for, waits for the list. */
    private static Activity openList(TextReaderActivity reader, int button) throws Exception {
        reader.findViewById(button).performClick();
        // peek leaves the request queued, so handBack can still take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(reader).peekNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ListView list = screen.findViewById(R.id.gridviewimage);
        // The adapter may only be set once work comes back to the main looper; waitUntil keeps
        // idling and fails after 400 tries of 25 ms, about ten seconds.
        Host.waitUntil(() -> list.getAdapter() != null);
        return screen;
    }

    private static Set<String> names(ListAdapter adapter) {
        Set<String> names = new HashSet<>();
        // Rows hold absolute paths as strings; only the file names go into the set, so two listed
        // files with the same name would count once.
        for (int i = 0; i < adapter.getCount(); i++) names.add(new File((String) adapter.getItem(i)).getName());
        return names;
    }

    private static void tap(Activity screen, File file) {
        ListView list = screen.findViewById(R.id.gridviewimage);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by absolute path and every match is clicked, with its position also
            // used as the id; a file that isn't listed is simply not tapped.
            if (list.getAdapter().getItem(i).equals(file.getAbsolutePath())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    /** Waits for the screen to close and hands its result back to the reader; returns the result code. */
    private static int handBack(TextReaderActivity reader, Activity screen) throws Exception {
        // The picker and the reader are built separately, so the result code and intent are read
        // from the finished picker's shadow and passed to the reader with receiveResult against
        // its queued request.
        Host.waitUntil(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultCode();
    }

    @Test
    public void opensATextFileFromTheList() throws Exception {
        // Only .txt files are expected in the list, at any depth: a.txt and docs/deep/b.txt are
        // listed, docs/c.md is not.
        write("a.txt", "first line\r\nsecond line");
        File nested = write("docs/deep/b.txt", "nested words");
        write("docs/c.md", "not listed");
        TextReaderActivity reader = Robolectric.buildActivity(TextReaderActivity.class).setup().get();
        Activity screen = openList(reader, R.id.open_text);
        assertTrue(screen instanceof TextFileActivity);
        ListView list = screen.findViewById(R.id.gridviewimage);
        Set<String> expected = new HashSet<>();
        expected.add("a.txt");
        expected.add("b.txt");
        assertEquals(expected, names(list.getAdapter()));

        tap(screen, nested);
        assertEquals(Activity.RESULT_OK, handBack(reader, screen));
        // The loaded text is expected to end with a newline, so the one-line file yields "nested
        // words\n".
        assertEquals("nested words\n", ((EditText) reader.findViewById(R.id.textBox)).getText().toString());
    }

    @Test
    public void opensBothPagesOfAPdfAndSurvivesABrokenOne() throws Exception {
        // A real two-page PDF is built with the com.lowagie writer, one paragraph per page, so
        // that text from both pages can be checked.
        File pdf = new File(Environment.getExternalStorageDirectory(), "books/two.pdf");
        pdf.getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Alpha page"));
        document.newPage();
        document.add(new Paragraph("Beta page"));
        document.close();
        // Plain text under a .pdf name, so the file is listed but cannot be parsed as a PDF.
        File broken = write("broken.pdf", "this is no pdf");

        TextReaderActivity reader = Robolectric.buildActivity(TextReaderActivity.class).setup().get();
        Activity screen = openList(reader, R.id.open_pdf);
        assertTrue(screen instanceof PdfFileActivity);
        tap(screen, pdf);
        // The text is extracted off the UI thread, so the tap returns before the screen closes.
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, handBack(reader, screen));
        assertEquals("Alpha page\nBeta page\n", ((EditText) reader.findViewById(R.id.textBox)).getText().toString());

        screen = openList(reader, R.id.open_pdf);
        tap(screen, broken);
        // A file that cannot be read is expected to cancel the picker and leave the earlier PDF's
        // text in the box unchanged.
        assertEquals(Activity.RESULT_CANCELED, handBack(reader, screen));
        assertEquals("Alpha page\nBeta page\n", ((EditText) reader.findViewById(R.id.textBox)).getText().toString());
    }
}
