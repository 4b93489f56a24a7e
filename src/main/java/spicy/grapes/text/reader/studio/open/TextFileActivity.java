/*
 * Scans external storage for ".txt" files on a background task, shows them by file name in a
 * ListView, and returns a tapped file's full text to the calling activity under the "result"
 * extra. The scan appends to the files list created in onCreate, and that same list backs the
 * adapter, so a tapped position indexes directly into it. The chosen file is read inline in the
 * click handler on the UI thread. A native ad is requested separately and is inflated only when it
 * loads.
 */
package spicy.grapes.text.reader.studio.open;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import spicy.grapes.text.reader.studio.R;

public class TextFileActivity extends AppCompatActivity {

    Context activity;
    /**
     * Holds the text of the last file read; the result intent reads this field.
     */
    String text;
    String path;
    ListView listView;
    private Toolbar toolbar;
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adView;
    private List<String> files;



    /**
     * Raw AsyncTask: the scan result crosses threads as Object and is cast back to a list in
     * onPostExecute.
     */
    private class TextFileLoadTask extends AsyncTask {
        private Context context;
        private ProgressDialog progressDialog;

        /**
         * Recurses into subdirectories and appends each ".txt" match, by absolute path, to the
         * shared files list; directories whose listFiles is null are skipped. The suffix match is
         * case-sensitive, so "NOTES.TXT" is left out.
         */
        public List<String> findTextFiles(File file) {
            File[] fileNames = file.listFiles();

            if (fileNames != null) {
                for (int i = 0; i < fileNames.length; ++i) {
                    if (fileNames[i].isDirectory()) {
                        this.findTextFiles(fileNames[i]);
                    } else if (fileNames[i].getName().endsWith(".txt")) {
                        files.add(fileNames[i].getAbsolutePath());
                    }
                }
            }

            return files;
        }

        public TextFileLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage("Loading Files......");
            this.progressDialog.show();
        }

        protected List<String> scanStorage(Void... voids) {
            // findTextFiles returns the very list it filled, so files keeps referring to the list
            // the adapter shows.
            files = this.findTextFiles(Environment.getExternalStorageDirectory());
            return files;
        }

        protected void showResults(List<String> result) {
            super.onPostExecute(result);
            // With no matches, only the dialog is dismissed and the list is left without an
            // adapter, so it shows nothing.
            if (result.size() == 0) {
                this.progressDialog.dismiss();
            } else {
                listView.setAdapter(new FileListAdapter(this.context, result));
                this.progressDialog.dismiss();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because loadTextFiles passes a Void[], which the raw varargs execute
            // hands over as the array itself.
            return scanStorage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.showResults((List) result);
        }
    }

    private void loadTextFiles() {
        new TextFileLoadTask(this).execute(new Void[0]);
    }
    private void loadNativeAd() {
        this.nativeAd = new NativeAd(this, getResources().getString(R.string.FB_Native));
        this.nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Only called after a successful load. onError is empty, so a failed request
                // leaves the container as it was.
                adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // Inflated with attachToRoot false so the container supplies layout params, then
                // added explicitly on the next line.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adContainer, false);
                adContainer.addView(adView);

                ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                adTitle.setText(nativeAd.getAdTitle());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adCallToAction.setText(nativeAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                nativeAdMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // The container is registered, but only the title and the call-to-action button
                // are passed as clickable views.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);

                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }
            @Override
            public void onAdClicked(Ad ad) {

            }
            @Override
            public void onLoggingImpression(Ad ad) {

            }
            @Override
            public void onError(Ad ad, AdError adError) {
            }

        });
        nativeAd.loadAd();
    }


    protected void setupToolbar() {
        this.toolbar.setTitle("Text File");
        this.toolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_text_file);
        this.activity = this;

        // Created before the scan starts, because findTextFiles adds to this list rather than
        // making its own.
        this.files = new ArrayList<String>();

        loadNativeAd();
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbarMain);
        // Guarded because setupToolbar dereferences the toolbar, which may be absent from the
        // layout.
        if(toolbar != null) {
            this.setupToolbar();
        }

        this.listView = (ListView) findViewById(R.id.gridviewimage);
        this.loadTextFiles();
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                                      @Override
                                      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                          // Positions line up because the adapter was built from
                                          // this same files list.
                                          path = files.get(i);

                                          // path is already absolute from the scan, so this
                                          // resolves to the same file.
                                          File newFile = new File(new File(path).getAbsolutePath());
                                          if (newFile.exists()) {
                                              StringBuilder text = new StringBuilder();

                                              // Try-with-resources closes the reader whether the
                                              // loop ends normally or throws.
                                              try (BufferedReader br = new BufferedReader(new FileReader(newFile))) {
                                                  String line;

                                                  // readLine strips each line ending and one '\n' is
                                                  // appended back, so "a\r\nb" becomes "a\nb\n". The
                                                  // result gets a trailing newline even if the file
                                                  // had none.
                                                  while ((line = br.readLine()) != null) {
                                                      text.append(line);
                                                      text.append('\n');
                                                  }
                                              }
                                              catch (IOException e) {
                                                  // A failed read returns RESULT_CANCELED, so no
                                                  // partial text is opened.
                                                  finish();
                                                  return;
                                              }
                                              // Copied into the field because the StringBuilder is
                                              // scoped to this block and is out of scope by the
                                              // time the intent is built.
                                              TextFileActivity.this.text=text.toString();
                                          } else {
                                              // A file removed since the scan returns
                                              // RESULT_CANCELED too.
                                              finish();
                                              return;
                                          }

                                          Intent returnIntent = new Intent();
                                          // Here text is the String field, just read.
                                          returnIntent.putExtra("result",text);
                                          // Only reached after a successful read of an existing
                                          // file.
                                          setResult(Activity.RESULT_OK, returnIntent);
                                          finish();

                                      }
                                  });
    }
}
