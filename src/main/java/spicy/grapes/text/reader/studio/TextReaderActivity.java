/*
 * Main screen of a text-to-speech reader. An EditText holds the text, a SpeechController reads it
 * aloud or exports it to a WAV file, and UrlTextFetcher turns a URL typed or shared into page
 * text. Speech and fetch callbacks hand their screen work to small Runnables through
 * runOnUiThread. Text and caret go to SharedPreferences in onPause and are loaded again by
 * restoreSession in every onResume, so anything opened on return must be saved or opened after
 * that. Going back and opening text or PDF files first try an interstitial ad, and pendingAction
 * names the navigation to run when it closes.
 */
package spicy.grapes.text.reader.studio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import spicy.grapes.text.reader.studio.open.PdfFileActivity;
import spicy.grapes.text.reader.studio.open.TextFileActivity;
import spicy.grapes.text.reader.studio.util.PickerDialogFragment;
import spicy.grapes.text.reader.studio.util.SpeechController;
import spicy.grapes.text.reader.studio.util.UrlTextFetcher;

public class TextReaderActivity extends AppCompatActivity implements PickerDialogFragment.PickerDialogListener, SpeechController.SpeechCallback, UrlTextFetcher.TextListener {



    private Toolbar toolbar;
    InterstitialAd interstitialAd;

    private EditText textBox;
    /**
     * This is the reading position in the text box. onProgress and onChunkDone update it while
     * speaking, refreshText puts the selection back there, startListening reads it from the
     * selection, and saveSession persists it.
     */
    public int caretPosition = 0;
    private String sessionTitle;
    private PickerDialogFragment pickerDialog;

    private boolean keyboardShown = false;

    /**
     * Numbers the labels built by sessionLabel. onCreate loads it from preferences and newSession
     * increments it.
     */
    private int sessionCounter = 0;

    /**
     * Holds plain text received through ACTION_SEND. onResume passes it to openUrl, while onPause
     * and onTextLoaded clear it so it is opened only once.
     */
    public String sharedText  = "";

    private FloatingActionButton fab;

    private SpeechController speechEngine;
    /**
     * Set by onReady. Until then startOrPauseListener ignores taps.
     */
    public boolean ttsReady = false;

    private Menu optionsMenu;
    private String voiceName;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ProgressBar spinner;

    private UrlTextFetcher webPageLoader;

    private AudioManager audioManager = null;

    /**
     * WAV files are exported to this folder, which is also the folder openFolder shows. The path
     * is fixed when the class loads.
     */
    private static final String audioFolder = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/Text Reader By Voice/";

    /**
     * The last exported WAV. onSaveInstanceState keeps it across recreation so the export picker
     * can still share or open it.
     */
    public File audioFile;
    

    /**
     * Returns the screen to idle. refreshText sets the plain string again, which drops any yellow
     * span left by highlightRange and restores the caret.
     */
    private void resetPlaybackUi() {
        speechEngine.stop();
        refreshText();
        fab.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        spinner.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * An empty name is ignored. Any other name goes to exportAudio, which appends ".wav".
     */
    private void showSaveAudioDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Alert..!!");
        builder.setMessage("Enter Audio File Name");

        final EditText input = new EditText(this);
        builder.setView(input);

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = input.getText().toString();
                if(fileName.length() != 0) exportAudio(fileName);
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }



    /**
     * Same flow as the audio dialog, but the name goes to saveTextFile, and saveTextToFile appends
     * ".txt".
     */
    private void showSaveTextDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Alert..!!");
        builder.setMessage("Enter Text File Name");

        final EditText input = new EditText(this);
        builder.setView(input);

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = input.getText().toString();
                if(fileName.length() != 0) saveTextFile(fileName);
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Loads the banner and a new interstitial. The file-open buttons call this again after each
     * tap, so interstitialAd is replaced by a new ad that is still loading, ready for the next
     * tap.
     */
    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Create an ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_intrestial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
            }

            // Runs the navigation stored in pendingAction when the ad closes. The three
            // values are exclusive, so at most one branch runs.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if(pendingAction.equalsIgnoreCase("back")){
                    closeActivity();
                }else if(pendingAction.equalsIgnoreCase("textfile")){
                    openTextFile();
                }
                if(pendingAction.equalsIgnoreCase("pdffile")){
                    openPdfFile();
                }
            }
        });
        AdRequest adReq = new AdRequest.Builder().build();
        interstitialAd.loadAd(adReq);

    }

    /**
     * Without an interstitial object, or when no ad is loaded, the pending navigation runs at
     * once. Otherwise the ad is shown and navigation is left to the listener set in setupAds.
     */
    private void showAdThenNavigate(){
        if(interstitialAd == null){
            if(pendingAction.equalsIgnoreCase("back")){
                closeActivity();
            }else if(pendingAction.equalsIgnoreCase("textfile")){
                openTextFile();
            }
            if(pendingAction.equalsIgnoreCase("pdffile")){
                openPdfFile();
            }
        }else{
            // isLoaded is false while the ad is still loading or after a failed load. In that case
            // the navigation runs straight away rather than waiting.
            if(interstitialAd.isLoaded()){
                interstitialAd.show();
            }else{
                if(pendingAction.equalsIgnoreCase("back")){
                    closeActivity();
                }else if(pendingAction.equalsIgnoreCase("textfile")){
                    openTextFile();
                }
                if(pendingAction.equalsIgnoreCase("pdffile")){
                    openPdfFile();
                }
            }
        }
    }

    /**
     * Request code 8 is matched in onActivityResult, which reads the text from the "pdf_result"
     * extra.
     */
    private void openPdfFile(){
        Intent intent = new Intent(this, PdfFileActivity.class);
        TextReaderActivity.this.startActivityForResult(intent, 8);
    }
    /**
     * Request code 7 is matched in onActivityResult, which reads the text from the "result" extra.
     */
    private void openTextFile(){
        Intent intent = new Intent(this, TextFileActivity.class);
        TextReaderActivity.this.startActivityForResult(intent, 7);
    }
    private void saveTextFile(String fileName){
        this.saveTextToFile(fileName,textBox.getText().toString());
    }
    
    /**
     * Speech starts at the selection start. With the caret at 10 in a 100-character text, reading
     * begins at index 10. The screen stays on until resetPlaybackUi clears the flag.
     */
    private void startListening() {
        caretPosition = textBox.getSelectionStart();
        speechEngine.setText(textBox.getText().toString());
        speechEngine.startSpeaking(caretPosition);
        fab.setImageResource(R.drawable.ic_pause_white_24dp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hasAudioVolume();
    }

    /**
     * True unless the music stream volume is 0.
     */
    private Boolean hasAudioVolume(){
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
            return false;
        else
            return true;
    }



    /**
     * The dialog ids match the numbers passed to setSelectedIndex in showLanguagePicker (1),
     * HideProgressRunnable (3) and showEnginePicker (4). index is the row the user chose.
     */
    @Override
    public void onItemPicked(int dialogId, int index) {
        switch (dialogId) {
            case 1:
                // index points into the same voice-name array the language picker listed.
                setVoice(speechEngine.mVoiceList.getVoiceNames()[index]);
                break;
            case 3:
                // Rows follow the array built in HideProgressRunnable: 0 Share, 1 Open, 2 Show
                // Folder.
                switch (index){
                    case 0:
                        shareAudioFile(Uri.fromFile(audioFile));
                        break;
                    case 1:
                        openAudioFile(Uri.fromFile(audioFile));
                        break;
                    case 2:
                        openFolder(Uri.fromFile(new File(audioFolder)));
                        break;
                }
                break;
            case 4:
                selectEngine(index);
                break;
            default:
                break;
        }
    }



    /**
     * The file opens only if some app resolves the audio/wav intent. Otherwise nothing happens.
     */
    public void openAudioFile(Uri path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "audio/wav");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * An empty name opens the language picker instead. Any other name is applied to the engine,
     * kept in voiceName and saved. The menu title shows only the first word, so "English United
     * States" shows "English".
     */
    public void setVoice(String locale) {
        if (locale.equals("")) {
            showLanguagePicker();
        } else {
            speechEngine.setLanguage(locale);
            voiceName = locale;
            prefsEditor.putString("SPICY_PREFERENCES_KEY_VOICE_NAME", locale).commit();
            if(optionsMenu != null) optionsMenu.findItem(R.id.language).setTitle(locale.split(" ")[0]);
            Log.d("LOG_TAG - MAIN", locale);
            Log.d("LOG_TAG - MAIN", prefs.getString("SPICY_PREFERENCES_KEY_VOICE_NAME", ""));
        }
    }


    /**
     * Uses an empty session name, so sessionTitle becomes empty.
     */
    public void openContent(String content, int caretPosition) {
        String sessionName = "";
        loadSession(sessionName, content, caretPosition);
    }

    /**
     * Writes name.txt in a subfolder of the export folder, replacing earlier content. A failed
     * mkdirs is only logged, and the IOException that follows is printed with no message to the
     * user.
     */
    public void saveTextToFile(String fileName,String strToWrite) {
        try {
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Reader By Voice/Save Text File/");
            boolean success = true;
            if (!root.exists()) {
                success = root.mkdirs();
            }
            if (!success) {
                Log.e("ALERT", "could not create the directories");
            }

            final File myFile = new File(root, fileName+".txt");

            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(myFile);
            try {
                fOut.write(strToWrite.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Stops reading before the text is swapped. The part of sessionName before the first comma
     * becomes sessionTitle, so "Log-3" stays "Log-3". moveCaret resets positions past the end to
     * 0.
     */
    public void loadSession(String sessionName, String content, int caretPosition) {
        resetPlaybackUi();
        String shortContent = sessionName.split(",")[0];
        textBox.setText(content);
        moveCaret(caretPosition);
        sessionTitle = shortContent;
    }

    /**
     * endPos arrives as a length, not an end index, because HighlightRunnable adds it to
     * currentPos. The highlight runs through runOnUiThread because it changes the text box.
     */
    @Override
    public void onProgress(int currentPos, int endPos) {
        caretPosition = currentPos;
        runOnUiThread(new HighlightRunnable(currentPos, endPos));
    }

    public void shareAudioFile(Uri audioUri) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, audioUri);
        share.setType("audio/wav");
        startActivity(Intent.createChooser(share, "Share audio file"));
    }

    /**
     * Without write permission only the settings prompt appears, and the user must start the
     * export again. With permission, voice, rate and text are set as for reading and the folder is
     * made if missing. mkdirs returns false when the folder already exists. Speech then goes to
     * name.wav.
     */
    public void exportAudio(String audioFileName) {
        int hasWritePermission = ContextCompat.checkSelfPermission(TextReaderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasWritePermission != PackageManager.PERMISSION_GRANTED){
            showPermissionDialog();
        }else{
            speechEngine.setLanguage(voiceName);
            float rate = prefs.getFloat("SPICY_PREFERENCES_KEY_RATE", 1f);
            speechEngine.setSpeechRate(rate);
            speechEngine.setText(textBox.getText().toString());

            String recordedAudioName = audioFileName + ".wav";

            File exportDir = new File(audioFolder);
            Boolean ifDirExists = exportDir.mkdirs();
            Log.d("LOG_TAG - MAIN", "directory " + exportDir + " is created : " + ifDirExists);
            audioFile = new File(exportDir.getPath() + File.separator + recordedAudioName);
            speechEngine.exportToFile(audioFile);
        }
    }

    /**
     * Cancelling the language picker when no voice was ever saved falls back to the engine
     * default. Every other dialog id, and a cancel with a voice already saved, does nothing.
     */
    @Override
    public void onCancelled(int dialogId) {
        switch (dialogId) {
            case 1:
                if (prefs.getString("SPICY_PREFERENCES_KEY_VOICE_NAME", "").equals("")) {
                    runOnUiThread(new SelectDefaultVoiceRunnable());
                    break;
                } else {
                    break;
                }
            default:
                return;
        }
    }


    /**
     * Rebuilds the text as a SpannableString with one yellow span from currentPos to endPos - 1,
     * and puts the caret at endPos - 1. For 5 and 10, indices 5 to 8 are colored and the caret
     * sits at 9. Setting the text again drops the previous span.
     */
    public void highlightRange(int currentPos, int endPos) {
        Spannable wordToSpan = new SpannableString(textBox.getText().toString());
        wordToSpan.setSpan(
                new BackgroundColorSpan(Color.YELLOW),
                currentPos,
                endPos - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBox.setText(wordToSpan, TextView.BufferType.SPANNABLE);
        textBox.requestFocus();
        Selection.setSelection(textBox.getText(), endPos - 1);
    }

    /**
     * Asks for an app that handles the resource/folder type and shows a toast when none resolves.
     */
    public void openFolder(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "resource/folder");
        if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "Oops, it appears there is no file-explorer app installed on your device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null becomes empty text. The counter rises on every call, so a stored counter of 2 gives the
     * label "Log-3". The caret starts at 0.
     */
    public void newSession(String contents) {
        sessionCounter++;
        if (contents == null) {
            contents = "";
        }
        loadSession(sessionLabel(sessionCounter), contents, 0);
        Log.i("LOG_TAG - MAIN", "opened new session");
    }

    public void selectEngine(int engineNumber) {
        speechEngine.setEngine(engineNumber);
    }

    /**
     * The raw string is first shown as a new session. Only when isUrl accepts it is the page
     * fetched, and onTextLoaded later opens the page text as another session.
     */
    public void openUrl(String url) {
        newSession(url);
        if (UrlTextFetcher.isUrl(url)) {
            url = withHttpPrefix(url);
            webPageLoader.loadText(url);
            Toast.makeText(this, "Please wait, we're loading the web-page... \n" + url, Toast.LENGTH_SHORT).show();
        }
    }

    public String withHttpPrefix(String url) {
        if (url.startsWith("http")) {
            return url;
        } else {
            return "http://" + url;
        }
    }

    /**
     * A position at or past the text length resets the caret to 0 and returns false. In a
     * 5-character text, 4 is kept but 5 gives 0.
     */
    public boolean moveCaret(int position) {
        boolean validMove;
        if (position < textBox.getText().toString().length()) {
            caretPosition = position;
            validMove = true;
        } else {
            caretPosition = 0;
            validMove = false;
        }
        textBox.requestFocus();
        Selection.setSelection(textBox.getText(), caretPosition);
        return validMove;
    }

    public String sessionLabel(int count) {
        return "Log-" + count;
    }

    /**
     * Text of one character or less counts as a failed fetch, and only a toast appears. sharedText
     * is cleared first so onResume does not fetch the same share again.
     */
    @Override
    public void onTextLoaded(String text) {
        sharedText = "";
        if(text.length() > 1) {
            newSession(text);
        }else{
            Toast.makeText(this, "Please check the address.\nIt seems like the page" +
                    " redirected or was not compatible.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A failed speak task returns the screen to idle on the UI thread.
     */
    @Override
    public void onSpeakFailed(int taskId) {
        runOnUiThread(new StopUiRunnable());
    }

    /**
     * Keeps caretPosition at the last finished chunk. After a stop, refreshText puts the selection
     * there, so the next start resumes from that point.
     */
    @Override
    public void onChunkDone(int caretPosition) {
        this.caretPosition = caretPosition;
    }


    /**
     * Sends the whole text as plain text directly, without a chooser.
     */
    public void shareText() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,textBox.getText().toString() );
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textBox.getWindowToken(), 0);
        keyboardShown = false;
    }

    /**
     * Does nothing until the engine is ready, because the voice list comes from it.
     */
    public void showLanguagePicker() {
        if (speechEngine.isReady()) {
            pickerDialog = new PickerDialogFragment();
            pickerDialog.setSelectedIndex(1);
            pickerDialog.setTitle("Select Language & Voice");
            pickerDialog.setItems(speechEngine.mVoiceList.getVoiceNames());
            pickerDialog.show(getSupportFragmentManager(), "languagePickerDialog");
        }
    }

    /**
     * Like the language picker, this needs a ready engine, which supplies the engine names.
     */
    public void showEnginePicker() {
        if (speechEngine.isReady()) {
            pickerDialog = new PickerDialogFragment();
            pickerDialog.setSelectedIndex(4);
            pickerDialog.setTitle("Select TTS Engine");
            pickerDialog.setItems(speechEngine.getEngineNames());
            pickerDialog.show(getSupportFragmentManager(), "enginePickerDialog");
        }
    }



    /**
     * Runs on every resume, so the text on screen is replaced by the last saved text and caret. A
     * saved voice goes through setVoice. When none is saved, ReadyRunnable or the picker chooses
     * one later.
     */
    public void restoreSession() {
        String sessionContents = prefs.getString("SPICY_PREFERENCES_KEY_LAST_SESSION_CONTENT", "");
        String sessionName = prefs.getString("SPICY_PREFERENCES_KEY_LAST_SESSION_NAME", "");
        int caretPosition = prefs.getInt("Spicy_caret-position", 0);
        voiceName = prefs.getString("SPICY_PREFERENCES_KEY_VOICE_NAME", "");
        float rate = prefs.getFloat("SPICY_PREFERENCES_KEY_RATE", 1f);
        openContent(sessionContents, caretPosition);
        if (!voiceName.equals("")) {
            setVoice(voiceName);
        }
        speechEngine.setSpeechRate(rate);
    }

    /**
     * The result is saved at once because onResume calls restoreSession next, which would
     * otherwise load the older saved text over it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode==7){
            if (resultCode == RESULT_OK){
                String fileString = intent.getStringExtra("result");
                openContent(fileString,0);
                saveSession();
            }
        }else if(requestCode==8){
            if (resultCode == RESULT_OK){
                String fileString = intent.getStringExtra("pdf_result");
                openContent(fileString,0);
                saveSession();
            }
        }else if(requestCode==9){
            if (resultCode == RESULT_OK){
                String fileString = intent.getStringExtra("result_save");
                openContent(fileString,0);
                saveSession();
            }
        }
    }



    /**
     * Holds "back", "textfile" or "pdffile". It is set just before showAdThenNavigate and read
     * again in onAdClosed when the ad is dismissed.
     */
    String pendingAction = "back";
    @Override
    public void onBackPressed() {
        // No super call: it would finish at once. closeActivity finishes, after the ad if one
        // shows.
        pendingAction = "back";
        showAdThenNavigate();
    }

    /**
     * Builds the views, preferences, speech engine and URL fetcher, keeps any shared plain text,
     * and asks for storage permission. The play button stays hidden until onReady shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_reader);

        setupAds();


        textBox = (EditText) findViewById(R.id.textBox);
        toolbar = (Toolbar) findViewById(R.id.toolbarMain);

        if (toolbar != null) {
            setupToolbar();
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextReaderActivity.this.startOrPauseListener(v);
            }
        });

        openTextButton = (ImageView) findViewById(R.id.open_text);
        openPdfButton = (ImageView) findViewById(R.id.open_pdf);
        saveTextButton = (ImageView) findViewById(R.id.save_text);
        saveAudioButton = (ImageView) findViewById(R.id.save_pdf);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        spinner = (ProgressBar) findViewById(R.id.spinner);

        prefs = getApplicationContext().getSharedPreferences("spicygrapeuser-preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        sessionCounter = prefs.getInt("SPICY_PREFERENCES_KEY_SESSION_COUNTER", 0);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain-text shares are kept, and onResume later opens them through openUrl.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText == null) {
                    sharedText = "";
                }
            }
        }

        fab.hide();
        speechEngine = new SpeechController(this, "", 1.0f, "", this);
        webPageLoader = new UrlTextFetcher(this);

        int hasWritePermission = ContextCompat.checkSelfPermission(TextReaderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasWritePermission != PackageManager.PERMISSION_GRANTED){
            // Request code 1 is the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(TextReaderActivity.this,new String[] {  Manifest.permission.WRITE_EXTERNAL_STORAGE },1);
        }

        openTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Animation animationPush = AnimationUtils.loadAnimation(TextReaderActivity.this, R.anim.viewpush);
                view.startAnimation(animationPush);

                // showAdThenNavigate runs before setupAds. The ad shown now keeps the listener it
                // was built with, while a fresh interstitial starts loading for the next tap.
                pendingAction = "textfile";
                showAdThenNavigate();

                setupAds();

            }
        });

        openPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Animation animationPush = AnimationUtils.loadAnimation(TextReaderActivity.this, R.anim.viewpush);
                view.startAnimation(animationPush);

                // Same order as the text button, with onAdClosed or the direct path opening the
                // PDF screen.
                pendingAction = "pdffile";
                showAdThenNavigate();

                setupAds();

            }
        });

        saveTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Animation animationPush = AnimationUtils.loadAnimation(TextReaderActivity.this, R.anim.viewpush);
                view.startAnimation(animationPush);

               showSaveTextDialog();
            }
        });

        saveAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Animation animationPush = AnimationUtils.loadAnimation(TextReaderActivity.this, R.anim.viewpush);
                view.startAnimation(animationPush);

                showSaveAudioDialog();

            }
        });

    }
    ImageView openPdfButton;
    ImageView openTextButton;
    ImageView saveAudioButton;
    ImageView saveTextButton;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;
        // Shows only the first word of voiceName, as setVoice does for later changes.
        optionsMenu.findItem(R.id.language).setTitle(voiceName.split(" ")[0]);
        return true;

    }

    @Override
    public void onDestroy() {
        // The speech engine is shut down before the superclass tears the activity down.
        speechEngine.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu choice stops reading first, including choices that do not match a case.
        resetPlaybackUi();
        switch (item.getItemId()) {
            case R.id.menu_new:

                newSession(null);
                break;
            case R.id.export:

                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.language:

                showLanguagePicker();
                break;
            case R.id.send_text:

                shareText();
                break;
            case R.id.change_engine:

                showEnginePicker();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops reading and saves text and caret, so restoreSession in onResume brings them back.
        // Clearing sharedText keeps a share from being opened again.
        super.onPause();
        sharedText = "";
        resetPlaybackUi();
        saveSession();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Whether granted or not, nothing more happens here. exportAudio checks the permission
            // again on every export.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            default:
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The export picker restored with the screen acts on this file.
        audioFile = (File) savedInstanceState.getSerializable("audio-file");
    }

    @Override
    public void onResume() {
        super.onResume();
        // restoreSession runs first, so shared text opened after it replaces the saved session on
        // screen.
        restoreSession();
        if(sharedText.length() != 0){
            Log.i("LOG_TAG - MAIN","Shared text just came in");
            openUrl(sharedText);
        }
        // resumed is only ever set to false here.
        resumed =  false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("state-app-has-never-been-loaded", false);
        outState.putSerializable("audio-file", audioFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * commit writes synchronously, so the values are stored before a later restoreSession reads
     * them.
     */
    public void saveSession() {
        prefsEditor.putBoolean("Spicy_was-last-activity-main", true);
        prefsEditor.putString("SPICY_PREFERENCES_KEY_LAST_SESSION_CONTENT", textBox.getText().toString());
        prefsEditor.putInt("Spicy_caret-position", caretPosition);
        prefsEditor.commit();
    }
    public boolean resumed;

    @Override
    public void onReady() {
        // The flag is set before the UI work is posted. The Runnable shows the play button and
        // picks the engine default voice when none is saved.
        ttsReady = true;
        runOnUiThread(new ReadyRunnable());
    }

    @Override
    public void onComplete() {
        Log.i("LOG_TAG - MAIN", "ENDDDD!!!");
        runOnUiThread(new ResetUiRunnable());
    }

    /**
     * Shows the spinner on the UI thread when a speak task starts. onExportComplete hides it
     * again.
     */
    @Override
    public void onSpeakStarted() {
        Log.i("LOG_TAG - MAIN", "StartedD FILE EXPORT");
        runOnUiThread(new ShowProgressRunnable());
    }

    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        keyboardShown = true;
    }

    /**
     * Toggles reading and does nothing until ttsReady. When the box holds a URL, the page is
     * fetched instead of read.
     */
    public void startOrPauseListener(View v) {
        hideKeyboard();
        spinner.setVisibility(View.GONE);
        // Voice and rate are applied again on every tap, so a rate changed in settings takes
        // effect on the next start.
        speechEngine.setLanguage(voiceName);
        speechEngine.setSpeechRate(prefs.getFloat("SPICY_PREFERENCES_KEY_RATE", 1f));
        if (ttsReady) {
            if (speechEngine.isSpeaking()) {
                resetPlaybackUi();
            } else {
                String mainTextString = textBox.getText().toString();
                if (UrlTextFetcher.isUrl(mainTextString)) {
                    openUrl(mainTextString);
                } else {
                    startListening();
                }
            }
        }
    }

    /**
     * When an export ends, the spinner hides and the picker for the saved file opens on the UI
     * thread.
     */
    @Override
    public void onExportComplete() {
        Log.i("LOG_TAG - MAIN", "FINISHED FILE EXPORT - ENDDDD!!!");
        runOnUiThread(new HideProgressRunnable());
    }

    public void showPermissionDialog(){
        // The prompt appears only when shouldShowRequestPermissionRationale is false, which
        // includes a permanent denial. When it is true, nothing is shown.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(TextReaderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(TextReaderActivity.this);
            builder.setMessage("Please grant permissions first. We can't generate audio files without it. \n" +
                    "Go to app's settings page, click Permissions and check allow. \n" +
                    "Please note: \n" +
                    "After granting permission, you will have to click the export button again in order to generate the audio file.\n")
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {

                            dialog.cancel();
                        }
                    });
            final android.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Setting the plain string again removes every span, and the selection goes back to
     * caretPosition.
     */
    public void refreshText(){
        textBox.setText(textBox.getText().toString());
        textBox.requestFocus();
        Selection.setSelection(textBox.getText(), caretPosition);
    }

    class HideProgressRunnable implements Runnable {
        @Override
        public void run() {
            spinner.setVisibility(View.GONE);
            // Offers share, open and show-folder of audioFile, handled as dialog id 3.
            pickerDialog = new PickerDialogFragment();
            pickerDialog.setSelectedIndex(3);
            pickerDialog.setTitle("Audio File Saved");
            pickerDialog.setItems(new String[]{"Share", "Open", "Show Folder"});
            pickerDialog.show(getSupportFragmentManager(), "exportPickerDialog");
        }
    }

    /**
     * Carries a start and a length from onProgress, and highlights from start to start plus
     * length.
     */
    class HighlightRunnable implements Runnable {
        final int currentPos;
        final int endPos;

        HighlightRunnable(int currentPos, int endPos) {
            this.currentPos = currentPos;
            this.endPos = endPos;
        }

        @Override
        public void run() {
            highlightRange(currentPos, currentPos + endPos);
        }
    }

    class ReadyRunnable implements Runnable {
        @Override
        public void run() {
            fab.show();
            if (prefs.getString("SPICY_PREFERENCES_KEY_VOICE_NAME", "").equals("")) {
                setVoice(speechEngine.getDefaultVoiceName());
            }
        }
    }

    class ResetUiRunnable implements Runnable {
        @Override
        public void run() {
            resetPlaybackUi();
        }
    }

    /**
     * Posted by onCancelled when the language picker is dismissed with no voice ever saved.
     */
    class SelectDefaultVoiceRunnable implements Runnable {
        @Override
        public void run() {
            setVoice(speechEngine.getDefaultVoiceName());
        }
    }

    class ShowProgressRunnable implements Runnable {
        @Override
        public void run() {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted by onSpeakFailed. It does the same reset as ResetUiRunnable.
     */
    class StopUiRunnable implements Runnable {
        @Override
        public void run() {
            resetPlaybackUi();
        }
    }



    protected void setupToolbar() {
        toolbar.setTitle("Text Reader");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
    }

    /**
     * The back navigation, run directly or after the interstitial closes.
     */
    protected void closeActivity() {
        finish();
    }
}
