/*
 * Lets the user choose a speech rate from a spinner and keeps it in shared preferences under
 * SPICY_PREFERENCES_KEY_RATE, with 1 as the default. It also loads a banner, and has a row that
 * opens the speech-data install screen. onCreate and onResume select the saved rate through
 * indexOfRate, and onResume then turns on spinnerReady and attaches the listener. From then on,
 * selections update playbackRate, and onPause writes that value back.
 */
package spicy.grapes.text.reader.studio;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener {


    private Toolbar toolbar;
    RelativeLayout languageRow;
    Spinner rateSpinner;
    private boolean spinnerReady = false;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private float playbackRate;
    /**
     * onItemSelected reads this array at the spinner position, so position 0 gives 2 and position
     * 4 gives 0.5.
     */
    private float[] rateOptions = {2f, 1.5f, 1f, 0.8f, 0.5f};





    private void loadAd() {
        AdView mAdView = (AdView)findViewById(R.id.banner_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Uses exact float equality. For example, 1.5 gives 1, while an unlisted 1.2 falls back to the
     * index of 1, which is 2. The last return is reached only if 1 is missing from the array.
     */
    public int indexOfRate(float rate) {
        for (int i=0; i<rateOptions.length; i++) {
            if (rateOptions[i] == rate) {
                return i;
            }
        }
        for (int i=0; i<rateOptions.length; i++) {
            if (rateOptions[i] == 1f) {
                return i;
            }
        }
        return 2;
    }


    protected void setupToolbar() {
        toolbar.setTitle("Settings");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    }

    @SuppressLint("WrongConstant")
    public void openTtsInstall() {
        // Targets the Google speech engine's data-install screen; if no activity handles it, the
        // exception is swallowed and nothing opens.
        Intent intent = new Intent("android.speech.tts.engine.INSTALL_TTS_DATA");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.google.android.tts");
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        loadAd();

        toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        if(toolbar != null){
            setupToolbar();
        }

        preferences = getApplicationContext().getSharedPreferences("spicygrapeuser-preferences", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        playbackRate = preferences.getFloat("SPICY_PREFERENCES_KEY_RATE", 1f);

        rateSpinner = (Spinner) findViewById(R.id.spinner2);
        languageRow = (RelativeLayout) findViewById(R.id.lang_down);

        ArrayAdapter<CharSequence> rateAdapter = ArrayAdapter.createFromResource(this,R.array.rates, android.R.layout.simple_spinner_item);
        rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rateSpinner.setAdapter(rateAdapter);

        rateSpinner.setSelection(indexOfRate(playbackRate));

        languageRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openTtsInstall();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Selections are ignored until onResume sets the flag.
        if(spinnerReady)
            playbackRate = rateOptions[pos];
    }



    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }



    @Override
    public void onPause() {
        super.onPause();

        // commit writes synchronously on every pause, so the current rate is saved even when it
        // did not change.
        preferencesEditor.putFloat("SPICY_PREFERENCES_KEY_RATE", playbackRate);
        preferencesEditor.commit();

    }

    @Override
    public void onResume() {
        super.onResume();

        playbackRate = preferences.getFloat("SPICY_PREFERENCES_KEY_RATE", 1f);

        rateSpinner.setSelection(indexOfRate(playbackRate));

        spinnerReady = true;
        rateSpinner.setOnItemSelectedListener(this);

    }

}
