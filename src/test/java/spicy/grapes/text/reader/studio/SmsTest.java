/*
 * Robolectric tests for SendSms, opened from StartActivity's button, with contacts added to a
 * contacts provider registered on the host. registerHostServices runs before each test: it
 * installs that provider, registers an SMS service proxy and clears the last recorded send. Tests
 * type or pick recipients, send, and read back what SmsManager's shadow recorded as the last
 * multipart send. Other tests cover the contact picker dialog, a speech result and the editing
 * buttons.
 */
package spicy.grapes.text.reader.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognizerIntent;
import android.telephony.SmsManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.android.internal.telephony.ISms;
import com.android.providers.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    private SendSms sms;
    private MultiAutoCompleteTextView to;
    private EditText body;

    /** Adds a contact to the host's provider; a null id lets the provider pick the next one. */
    private static void addContact(Long id, String name, String number) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        // A null id is stored as a null value so the provider assigns one; a given id, such as
        // 3_000_000_000, is used as it stands.
        contact.put(ContactsContract.Contacts._ID, id);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // The new contact's id is parsed from the returned Uri, so the phone row links to that
        // exact contact.
        long added = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
        // A null number leaves the contact with no phone row, as for Cid.
        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, added);
            phone.put(Phone.NUMBER, number);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Phone.CONTENT_URI, phone);
        }
    }

    @Before
    public void registerHostServices() {
        // The app's contact queries go to this provider, registered under the contacts authority.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The host's SMS service, which Robolectric lacks; divideMessage asks it for the subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new Object() {
            // The proxy forwards asBinder and getPreferredSmsSubscription to this object by name;
            // subscription 1 is reported.
            public IBinder asBinder() {
                return new Binder();
            }

            public int getPreferredSmsSubscription() {
                return 1;
            }
        }));
        // The shadow keeps the last send across tests; clearing it lets assertNull see that
        // nothing was sent.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /** Opens SendSms from StartActivity's button, with these contacts added to the host's. */
    private void openSms(String... contacts) throws Exception {
        // Arguments come in name, number pairs; an odd count would read past the end of the array.
        for (int i = 0; i < contacts.length; i += 2) addContact(null, contacts[i], contacts[i + 1]);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.open_sms).performClick();
        // The window is given focus after setup, as happens when the screen comes to the front on
        // a device.
        sms = Robolectric.buildActivity(SendSms.class, shadowOf(start).getNextStartedActivity()).setup()
                .windowFocusChanged(true).get();
        to = sms.findViewById(R.id.contact_name);
        body = sms.findViewById(R.id.msg_body);
        // The recipient suggestions adapter may only be set once contacts have loaded on the main
        // looper.
        Host.waitUntil(() -> to.getAdapter() != null);
    }

    private static ShadowSmsManager.TextMultipartParams lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    private static String lastText() {
        // Parts are joined so that a split message can be compared with the whole body.
        return String.join("", lastSent().getParts());
    }

    /** Types the start of a name and picks the one suggestion left, as a user's tap does. */
    private void pickSuggestion(String typed) throws Exception {
        ListAdapter suggestions = to.getAdapter();
        to.requestFocus();
        to.getText().append(typed);
        // Waits until filtering on the typed text leaves exactly one suggestion.
        Host.waitUntil(() -> suggestions.getCount() == 1);
        // Robolectric keeps the window's visibility GONE, so the list is shown as the host would.
        to.showDropDown();
        Host.idle();
        to.setListSelection(0);
        Host.idle();
        // Selecting row 0 and completing stands for a user's tap on the suggestion.
        to.performCompletion();
    }

    @Test
    public void sendsTheBodyToTheTypedNumberAndAsksForEmptyFields() throws Exception {
        openSms();
        sms.findViewById(R.id.send).performClick();
        // With empty fields, this toast is expected and nothing is sent.
        assertEquals("please enter contact and message body ", ShadowToast.getTextOfLatestToast());
        assertNull(lastSent());

        to.setText("5550100");
        body.setText("On my way");
        sms.findViewById(R.id.send).performClick();
        assertEquals("5550100", lastSent().getDestinationAddress());
        assertEquals("On my way", lastText());
        // Both fields are expected to be cleared after a send.
        assertEquals("", to.getText().toString());
        assertEquals("", body.getText().toString());

        // Forty "word"s joined by spaces make 40×4+39 = 199 characters, more than one
        // 160-character SMS, so two parts are expected, and together they must equal the body.
        String longBody = String.join(" ", Collections.nCopies(40, "word"));
        to.setText("5550100");
        body.setText(longBody);
        sms.findViewById(R.id.send).performClick();
        assertEquals(2, lastSent().getParts().size());
        assertEquals(longBody, lastText());
    }

    @Test
    public void suggestsContactsWithNumbersAndAppendsThePick() throws Exception {
        // Cid has no number, so only Ann and Bob are suggested.
        openSms("Ann", "555", "Bob", "777", "Cid", null);
        assertEquals(2, to.getAdapter().getCount());
        pickSuggestion("B");
        // A pick is expected to append "Name<number>,", and a send then goes to the number between
        // the angle brackets.
        assertEquals("Bob<777>,", to.getText().toString());
        body.setText("Hello");
        sms.findViewById(R.id.send).performClick();
        assertEquals("777", lastSent().getDestinationAddress());
        assertEquals("", to.getText().toString());
        pickSuggestion("A");
        assertEquals("Ann<555>,", to.getText().toString());
    }

    @Test
    public void pickerTicksFillTheFieldAndSendGoesToEachTicked() throws Exception {
        // The contact with an empty name is listed by its number, and Cid, with no number, is left
        // out, leaving three rows.
        openSms("Ann", "555", "", "999", "Bob", "777", "Cid", null);
        sms.findViewById(R.id.calllist).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        ArrayList<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            boxes.add((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox1));
        }
        for (CheckBox box : boxes) box.performClick();
        // Ticked rows are joined with commas, using the name, or the number when the name is
        // empty.
        assertEquals("Ann,999,Bob", to.getText().toString());
        // A row scrolled away and back is drawn anew and still shows its tick.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox1)).isChecked());
        // Unticking Ann is expected to remove only her entry from the field.
        boxes.get(0).performClick();
        assertEquals("999,Bob", to.getText().toString());

        body.setText("Meeting at noon");
        sms.findViewById(R.id.send).performClick();
        // Two recipients give two toasts, one per send; the last recorded send went to Bob's 777.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Meeting at noon", lastText());
        assertEquals("777", lastSent().getDestinationAddress());
    }

    @Test
    public void aContactIdBeyondIntIsListedOnce() throws Exception {
        addContact(null, "Ann", "555");
        // The id 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647); the picker is still
        // expected to list Zed exactly once, next to Ann.
        addContact(3_000_000_000L, "Zed", "888");
        openSms();
        sms.findViewById(R.id.calllist).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void voiceResultIsAppendedToTheBody() throws Exception {
        openSms();
        body.setText("Hello");
        sms.findViewById(R.id.micmessage).performClick();
        Intent asked = shadowOf(sms).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("see you soon", "sea you soon")));
        // Only the first recognizer result is expected to be appended, after a space.
        shadowOf(sms).receiveResult(asked, Activity.RESULT_OK, heard);
        assertEquals("Hello see you soon", body.getText().toString());
    }

    @Test
    public void clearDeletesOneCharacterDeleteEmptiesTheBodyKeyboardShows() throws Exception {
        openSms();
        body.setText("Hi there");
        body.setSelection(body.length());
        // clear is expected to delete the one character before the caret, so "Hi there" becomes
        // "Hi ther"; delete then empties the whole body.
        sms.findViewById(R.id.clear).performClick();
        Host.idle();
        assertEquals("Hi ther", body.getText().toString());
        sms.findViewById(R.id.delete).performClick();
        assertEquals("", body.getText().toString());
        sms.findViewById(R.id.keyboard).performClick();
        // The keyboard button is expected to show the soft input.
        assertTrue(shadowOf((InputMethodManager) sms.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }
}
