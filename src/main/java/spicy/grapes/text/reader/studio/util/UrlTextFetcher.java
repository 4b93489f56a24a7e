/*
 * Downloads a web page off the main thread and hands the text of its headings and paragraphs to a
 * listener. loadText starts a new PageTextTask; its doInBackground fetches and parses the page
 * with Jsoup, and onPostExecute passes the joined text to the TextListener given at construction.
 * isUrl is a separate static check.
 */
package spicy.grapes.text.reader.studio.util;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class UrlTextFetcher {
    public static final String logTag = SpeechController.class.getName();

    TextListener listener;

    public UrlTextFetcher(TextListener listener) {
        this.listener = listener;
    }

    // Loose heuristic: no spaces and either a valid URL or a common domain fragment.
    public static boolean isUrl(String string) {
        return !string.contains(" ") && (URLUtil.isValidUrl(string) || string.startsWith("www.") || string.contains(".com") ||
                string.contains(".co") || string.contains(".org") || string.contains(".gov") || string.contains(".info") ||
                string.contains(".edu") || string.contains(".ac")
        );
    }

    public void loadText(String url) {
        // An AsyncTask can run only once, so each call creates a fresh task, and results arrive
        // later through the listener.
        new PageTextTask().execute(new String[]{url});
    }

    public class PageTextTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

        }

        // Collects the text of all headings and paragraphs of the page, one per line.
        protected String fetchText(String... url) {
            String all_text = "";
            try {
                String selector = "h1,h2,h3,h4,h5,h6,h7,h8,h9,p";
                // Only the first argument is fetched.
                Iterator iterator = Jsoup.connect(url[0]).get().select(selector).iterator();

                while (iterator.hasNext()) {
                    all_text += ((Element) iterator.next()).text() + "\n";
                }
            } catch (Exception ex) {
                // After any failure the exception is logged and whatever text was gathered,
                // possibly empty, is still returned and delivered.
                Log.i(logTag, "url=" + url[0] + "; Error=" + ex.getMessage());
            }
            return all_text;
        }

        protected void deliver(String text) {
            // Called from onPostExecute, so the listener runs on the main thread.
            listener.onTextLoaded(text);
        }

        protected void reportProgress(Integer... progress) {

        }

        @Override
        protected Object doInBackground(Object[] url) {
            // The cast holds because loadText always passes a String array.
            return fetchText((String[]) url);
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            reportProgress((Integer[]) progress);
        }

        @Override
        protected void onPostExecute(Object all_text) {
            deliver((String) all_text);
        }
    }

    public interface TextListener {
        void onTextLoaded(String text);
    }
}
