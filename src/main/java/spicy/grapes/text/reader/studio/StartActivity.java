/*
 * Start screen with two buttons, each starting its own activity with an explicit intent that
 * carries no extras: open_reader opens TextReaderActivity and open_sms opens SendSms. Nothing
 * calls finish, so this screen stays beneath whichever one is opened.
 */
package spicy.grapes.text.reader.studio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Start screen opened by the splash. Its buttons open the text reader and the SMS composer.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, or they return null and setting
        // the listeners throws.
        setContentView(R.layout.activity_start);

        findViewById(R.id.open_reader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, TextReaderActivity.class));
            }
        });

        findViewById(R.id.open_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, SendSms.class));
            }
        });
    }
}
