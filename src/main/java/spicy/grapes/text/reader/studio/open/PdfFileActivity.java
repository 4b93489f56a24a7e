/*
 * A background task walks external storage recursively and collects PDF paths into the activity's
 * files list. That same list then backs the ListView through FileListAdapter, so a tapped row's
 * position indexes straight into it. files must exist before the scan starts, because the
 * recursive search appends to it rather than building its own list. A native ad is requested on
 * its own and is inflated into the ad container only if it loads. The tap handler stores the
 * chosen path in pdfPath before starting the extraction task that reads it.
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
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import spicy.grapes.text.reader.studio.R;

/**
 * Lists every PDF found under external storage. Tapping one extracts its text with iText in the
 * background, returns it to the caller under the "pdf_result" extra, and finishes.
 */
public class PdfFileActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private List<String> files;
    ListView fileListView;
    /**
     * Set on the UI thread just before the extraction task starts; the task then reads it on its
     * worker thread.
     */
    String pdfPath;
    /**
     * Stays null until an extraction succeeds, and a failed extraction leaves it unchanged.
     */
    String extractedText;
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adView;


    /**
     * Raw AsyncTask: parameters and result travel as Object and are cast back in doInBackground
     * and onPostExecute.
     */
    private class PdfFileLoadTask extends AsyncTask {
        private Context context;
        private ProgressDialog progressDialog;

        /**
         * Recurses into each subdirectory and appends matches to the shared files list. The
         * recursive calls' return value is ignored because they all fill that same list. listFiles
         * returns null for unreadable directories, which are then skipped.
         */
        public List<String> findPdfFiles(File file) {
            File[] fileNames = file.listFiles();

            if (fileNames != null) {
                for (int i = 0; i < fileNames.length; ++i) {
                    if (fileNames[i].isDirectory()) {
                        this.findPdfFiles(fileNames[i]);
                    } else if (fileNames[i].getName().endsWith(".pdf")) {
                        files.add(fileNames[i].getAbsolutePath());
                    }
                }
            }

            return files;
        }

        public PdfFileLoadTask(Context context) {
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
            // The search returns the same list it filled, so this assignment keeps files pointing
            // at the list the adapter will show.
            files = this.findPdfFiles(Environment.getExternalStorageDirectory());
            return files;
        }

        /**
         * Called from onPostExecute on the UI thread, so it may touch the list view and dismiss
         * the progress dialog.
         */
        protected void showResults(List<String> result) {
            super.onPostExecute(result);
            if (result.size() == 0) {
                this.progressDialog.dismiss();
            } else {
                fileListView.setAdapter(new FileListAdapter(this.context, result));
                this.progressDialog.dismiss();
            }
            fileListView.setAdapter(new FileListAdapter(this.context, result));
            this.progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because loadPdfFiles passes a Void[], which the raw varargs
            // execute forwards as the array itself rather than wrapping it.
            return scanStorage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.showResults((List) result);
        }
    }


    private void loadPdfFiles() {
        new PdfFileActivity.PdfFileLoadTask(this).execute(new Void[0]);
    }
    private void loadNativeAd() {
        this.nativeAd = new NativeAd(this, getResources().getString(R.string.FB_Native));
        this.nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Runs only after a successful load. onError does nothing, so a failed request
                // leaves the ad container empty.
                adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // Inflated with attachToRoot false and then added explicitly, so the container
                // supplies the layout params without the view being attached twice.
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

                // The whole container is registered, but only the title and the call-to-action
                // button are passed as clickable views.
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
        this.toolbar.setTitle("PDF File");
        this.toolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_text_file);
        loadNativeAd();
        this.files = new ArrayList<String>();
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbarMain);
        // The toolbar is optional in the layout, and setupToolbar dereferences it, so setup runs
        // only when the view was found.
        if(toolbar != null) {
            this.setupToolbar();
        }

        this.fileListView = (ListView) findViewById(R.id.gridviewimage);
        this.loadPdfFiles();
        this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions match because the adapter was built from this same files list.
                pdfPath = files.get(i);

                // The text is extracted in the background and handed back on the UI thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        PdfReader read = null;
                        try {
                            // Creating PDF Reader object and providing input PDF
                            // file path as parameter to it
                            String extractedPdfData="";
                            // Opening the reader can throw for a missing or malformed file; that
                            // lands in the catch below and yields false.
                            read = new PdfReader(pdfPath);

                            // Creating an integer variable for total number of pages
                            int pageNums = read.getNumberOfPages();
                            // Extract the text of every page
                            for(int page = 0; page < pageNums; page++) {
                                // iText numbers pages from 1, hence page+1. Each page's text is
                                // trimmed and ended with one newline, so a 3-page file gives three
                                // newline-terminated blocks for pages 1, 2 and 3.
                                extractedPdfData = extractedPdfData + PdfTextExtractor.getTextFromPage(read,page+1).trim()+'\n';
                            }
                            // Print text from PDF file to console
                            System.out.println(extractedPdfData);
                            // Only reached once every page has been extracted; this is the value
                            // onPostExecute sends back.
                            extractedText=extractedPdfData;
                        }
                        catch(Exception ex)
                        {
                            // A file that cannot be read returns RESULT_CANCELED, so the reader
                            // keeps its text.
                            System.out.println(ex);
                            return false;
                        }
                        finally {
                            // Runs on both success and failure, closing the reader whenever the
                            // constructor managed to open it.
                            if (read != null) read.close();
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean extracted) {
                        // Runs on the UI thread. The extra is attached even on failure, when it
                        // holds whatever extractedText last held, possibly null.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("pdf_result",extractedText);
                        setResult(extracted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent);
                        finish();
                    }
                }.execute();

            }
        });
    }
}
