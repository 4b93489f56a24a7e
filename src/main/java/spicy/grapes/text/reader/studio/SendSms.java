/*
 * Runs the screen that sends one SMS text to one or more recipients. The recipient field offers
 * contact suggestions, and the message body can take typed or spoken text. onCreate wires the
 * views, reads device contacts into the static contactList on the main thread, and starts
 * ContactLoader. ContactLoader fills contactEntries in the background and only then attaches the
 * suggestion adapter. The send button calls sendSms once per recipient. Ads are set up first, and
 * the back key shows the interstitial, whose close handler finishes the activity. contactName and
 * messageBody are static, so they always point at the views of the most recently created instance.
 */
package spicy.grapes.text.reader.studio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import spicy.grapes.text.reader.studio.util.Contact;
import spicy.grapes.text.reader.studio.util.SendSmsComparator;
import spicy.grapes.text.reader.studio.util.TextHolder;

public class SendSms extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to pick out the speech recognizer's result.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 1234;
    private static final String LOG_TAG = "AutocompleteContacts";
    private static int smsMaxLength = 160;
    /**
     * Public and static, so it holds the recipient field of the last onCreate; the row-click
     * handler writes the picked contact into it.
     */
    public static MultiAutoCompleteTextView contactName;
    /**
     * Holds Contact objects from loadDeviceContacts, one per contact that has a number, sorted by
     * SendSmsComparator; onCreate replaces it with a new list each time.
     */
    public static ArrayList contactList;
    public static boolean voiceEnabled = false;
    static EditText messageBody;
    Button sendButton;
    Button callListButton, clearButton, deleteButton, micButton, keyboardButton;

    BaseInputConnection inputConnection;
    TelephonyManager telephonyManager;
    /**
     * Pick which field gets the recognized speech; if both are true, the body wins because
     * onActivityResult checks it first.
     */
    boolean speakingToContacts = false;
    boolean speakingToBody = false;
    /**
     * Recipient text as it stood after the last picked suggestion; the next pick is appended to
     * it, so earlier picks survive while the typed fragment is dropped.
     */
    String previousContactsText = "";
    ProgressDialog loadingDialog;
    InterstitialAd interstitialAd;
    String lastMessage;
    private SimpleAdapter contactAdapter;
    /**
     * One Name/Phone map per phone number, so a contact with two numbers gives two rows; this list
     * backs the suggestion adapter.
     */
    private ArrayList<Map<String, String>> contactEntries;
    private ArrayList<Map<String, String>> contactRows;
    private Toolbar toolbar;
    /**
     * When non-empty, the send button sends to these contacts' numbers instead of parsing the
     * recipient field.
     */
    public ArrayList selectedContacts;

    /**
     * Adds a banner to banner_container and starts loading the interstitial; the interstitial's
     * onAdClosed finishes the activity, which onBackPressed relies on.
     */
    private void setupAds() {
        AdView adView = new AdView(this, getResources().getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_intrestial));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                finish();
            }

        });


        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Reads every contact, and for each one that has a number, reads its phone rows and keeps only
     * the first. This runs on the main thread from onCreate and appends to contactList, so
     * onCreate must create the list first.
     */
    private void loadDeviceContacts() {
        try {

            ContentResolver cr = getContentResolver();
            Cursor cur = cr
                    .query(ContactsContract.Contacts.CONTENT_URI, null, null,
                            null, null);
            if (cur.getCount() > 0) {
                Log.i(LOG_TAG, "Reading   contacts........");
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER comes back as a string, so it is parsed; contacts with zero
                    // skip the phone query.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // The contact id is bound to the placeholder, so the query returns only
                        // that contact's phone rows.
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        int phoneNumbers = 0;
                        while (pCur.moveToNext()) {
                            // Only the first number of each contact is kept
                            if (phoneNumbers == 0) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                Contact con = new Contact();
                                con.setId(Long.parseLong(id));
                                con.setName(name);
                                con.setNumber(phoneNo);

                                SendSms.contactList.add(con);
                                phoneNumbers++;
                            }

                        }
                        pCur.close();
                        // The whole list is re-sorted after each contact with a number, so it is
                        // in comparator order when the pass ends.
                        Collections.sort(SendSms.contactList, new SendSmsComparator(this));

                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            // Any exception starts a second full pass that adds without sorting. Entries added
            // before the exception are dropped first, so no contact is listed twice.
            Log.i(LOG_TAG, "Exception : " + e);
            SendSms.contactList.clear();
            ContentResolver cr = getContentResolver();
            Cursor cur = cr
                    .query(ContactsContract.Contacts.CONTENT_URI, null, null,
                            null, null);
            if (cur.getCount() > 0) {
                Log.i(LOG_TAG, "Reading   contacts........");
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        int phoneNumbers = 0;
                        while (pCur.moveToNext()) {
                            if (phoneNumbers == 0) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                Contact con = new Contact();
                                con.setId(Long.parseLong(id));
                                con.setName(name);
                                con.setNumber(phoneNo);

                                SendSms.contactList.add(con);
                                phoneNumbers++;
                            }

                        }
                        pCur.close();
                    }
                }
            }
            cur.close();
        }
    }

    /**
     * The message goes in as many parts as its length needs. No sent or delivery intents are
     * passed, so the success toast only means sendMultipartTextMessage did not throw. Only on that
     * path is the body copied to lastMessage and TextHolder.text and both fields cleared.
     */
    void sendSms(String contactNames, String message) {


        try {

            android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
            // divideMessage splits the text into SMS-sized parts; for example, a 200-character
            // plain-text message becomes two parts. contactNames here is a single destination
            // number.
            smsManager.sendMultipartTextMessage(contactNames, null, smsManager.divideMessage(message), null, null);
            Toast.makeText(getApplicationContext(), "Message Sent Successfully", Toast.LENGTH_LONG).show();

            lastMessage = messageBody.getText().toString();
            TextHolder.text = lastMessage;
            messageBody.setText("");
            contactName.setText("");
            previousContactsText = "";
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Message not sent ",
                    Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Hides the soft keyboard of whichever window holds the given view; flag 0 forces no extra
     * hide conditions.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rebuilds contactEntries from scratch. Unlike loadDeviceContacts it keeps every number of a
     * contact, not just the first. It is called from ContactLoader's background thread.
     */
    public void loadPhoneNumbers() {
        contactEntries.clear();
        Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (phones.moveToNext()) {

            String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
            if (Integer.parseInt(phones.getString(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                Cursor phones2 = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                while (phones2.moveToNext()) {
                    String phoneNumber = phones2.getString(phones2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Map<String, String> namePhoneType = new HashMap<String, String>();
                    namePhoneType.put("Name", name);
                    namePhoneType.put("Phone", phoneNumber);
                    contactEntries.add(namePhoneType);
                }
                phones2.close();
            }
        }
        // phones is not closed here; startManagingCursor hands its lifetime to the activity.
        startManagingCursor(phones);
    }

    protected void setupToolbar() {
        toolbar.setTitle("Send SMS");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
    }

    /**
     * Launches the system recognizer with free-form language; the text comes back in
     * onActivityResult under REQ_CODE_SPEECH_INPUT.
     */
    protected void startVoiceInput() {
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String promptSpeak = "Speak your message...";
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptSpeak);
        startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
    }

       @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only the top recognition result, index 0, is used. It is appended to the body after a
        // space, or to the recipients with no separator, and the cursor is then moved to the end.
        // A cancelled recognition leaves both fields unchanged.
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK) {
                    if (speakingToBody) {
                        messageBody.setText(messageBody.getText().toString() + " " + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
                        messageBody.setSelection(messageBody.getText().length());
                    } else if (speakingToContacts) {
                        contactName.setText(contactName.getText().toString() + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
                        contactName.requestFocus();
                        contactName.setSelection(contactName.getText().length());
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // When the ad is shown, the interstitial listener from setupAds calls finish from
        // onAdClosed, so the activity closes after the ad instead of here.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }





    /**
     * Order matters here. contactList must exist before loadDeviceContacts adds to it, and
     * contactEntries must exist before ContactLoader runs. The recipient field must be found
     * before the loader's onPostExecute sets its adapter.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_sms);
        setupAds();
        this.toolbar = ((Toolbar) findViewById(R.id.toolbarMain));
        if (this.toolbar != null) {
            setupToolbar();
        }
        // Assigns the static field through this, so any earlier instance's list is replaced.
        this.contactList = new ArrayList();
        this.selectedContacts = new ArrayList();
        this.contactEntries = new ArrayList();
        this.contactRows = new ArrayList();
        this.callListButton = ((Button) findViewById(R.id.calllist));
        this.clearButton = ((Button) findViewById(R.id.clear));
        this.deleteButton = ((Button) findViewById(R.id.delete));
        this.micButton = ((Button) findViewById(R.id.micmessage));
        this.keyboardButton = ((Button) findViewById(R.id.keyboard));
        this.sendButton = ((Button) findViewById(R.id.send));
        SendSms.contactName = ((MultiAutoCompleteTextView) findViewById(R.id.contact_name));
        // Without a tokenizer the field never filters, so no suggestion would show.
        SendSms.contactName.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        SendSms.messageBody = ((EditText) findViewById(R.id.msg_body));
        SendSms.messageBody.setTextIsSelectable(true);
        SendSms.messageBody.requestFocus();
        // With full editor mode on, key events sent through this connection edit messageBody,
        // which the clear button uses.
        this.inputConnection = new BaseInputConnection(SendSms.messageBody, true);

        this.telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        loadDeviceContacts();
        // Contact suggestions appear only after the loader's onPostExecute sets the adapter; until
        // then the field filters nothing.
        new SendSms.ContactLoader().execute(new Void[0]);

        SendSms.contactName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
                Map<String, String> rowItem = (Map) parent.getItemAtPosition(position);
                // Example: previousContactsText "Ann<555>," with "Bo" typed, then picking Bob 777,
                // gives "Ann<555>,Bob<777>,". The typed "Bo" is discarded because the text is
                // rebuilt from the saved prefix.
                SendSms.contactName.setText(previousContactsText + rowItem.get("Name") + "<" + rowItem.get("Phone") + ">" + ",");
                previousContactsText = SendSms.contactName.getText().toString();
                SendSms.contactName.setSelection(SendSms.contactName.getText().length());
            }
        });
        this.callListButton.setOnClickListener(new ContactClickListener(this));

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String contactNames = SendSms.contactName.getText().toString();
                String message = messageBody.getText().toString();

                // Both fields must be non-empty. With selectedContacts filled, each contact's
                // number gets its own send and the field text is ignored. Otherwise each
                // comma-separated entry gets its own send, a picked Name<Phone> entry to the
                // number between the brackets.
                if (!contactNames.equals("") && !message.equals("")) {
                    if (selectedContacts.size() != 0) {
                        for (int i = 0; i < selectedContacts.size(); i++) {
                            sendSms(((Contact) selectedContacts.get(i)).getNumber(), message);
                        }
                    } else {
                        for (String entry : contactNames.split(",")) {
                            // Example: "Ann<555>,Bob<777>," splits into two entries, since split
                            // drops the trailing empty string. "Ann<555>" becomes "555" through
                            // the regex. A plain " 999 " does not match, so trim alone leaves
                            // "999".
                            sendSms(entry.replaceAll(".*<(.*)>", "$1").trim(), message);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "please enter contact and message body ", Toast.LENGTH_LONG).show();

                }
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends a single DEL key-down, which removes one character before the cursor in
                // messageBody.
                SendSms.this.inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empties the whole body, unlike the clear button's one-character delete.
                SendSms.messageBody.setText("");
            }
        });
        this.keyboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SendSms.messageBody.requestFocus();
                InputMethodManager imm = (InputMethodManager) SendSms.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The body takes focus first so that the keyboard opens on it.
                imm.showSoftInput(SendSms.messageBody, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        this.micButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SendSms.this.startVoiceInput();
                // The flags are read only when the result returns, so setting them after the
                // launch still routes the text to the body.
                SendSms.this.speakingToBody = true;
                SendSms.this.speakingToContacts = false;
            }
        });

    }

    /**
     * Shows a non-cancelable spinner while loadPhoneNumbers runs in the background, then binds
     * contactEntries to the recipient field on the main thread.
     */
    class ContactLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            SendSms.this.loadingDialog = new ProgressDialog(SendSms.this);
            SendSms.this.loadingDialog.setTitle("PleaseWait:");
            SendSms.this.loadingDialog.setMessage("Applicatin is loading...");
            SendSms.this.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            SendSms.this.loadingDialog.setCancelable(false);
            SendSms.this.loadingDialog.show();
        }

        protected Void doInBackground(Void... arg0) {
            SendSms.this.loadPhoneNumbers();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            SendSms.this.loadingDialog.dismiss();
            // "Name" and "Phone" fill ccontName and ccontNo in each suggestion row, matched by
            // order.
            SendSms.this.contactAdapter = new SimpleAdapter(SendSms.this.getApplicationContext(), SendSms.this.contactEntries, R.layout.getcustomlist, new String[]{"Name", "Phone"}, new int[]{R.id.ccontName, R.id.ccontNo});
            SendSms.contactName.setAdapter(SendSms.this.contactAdapter);
        }
    }
}
