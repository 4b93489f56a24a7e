/*
 * Reads a text string aloud through a TextToSpeech engine one chunk at a time, or synthesizes it
 * to a file. The constructor only starts the engine; onInit later sets the rate and chunk limit,
 * builds the VoiceManager, marks the controller ready and applies the language. startSpeaking sets
 * offset and the speaking flag, speakNextChunk cuts a chunk at the break findChunkEnd picks, and
 * onDone advances offset by chunkLength and speaks the next until the text runs out. The exporting
 * flag sends onStart and onDone to the export callbacks instead.
 */
package spicy.grapes.text.reader.studio.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class wraps around the TextToSpeech engine.
 * 
 * It cuts long text in chunks and reports progress, and can resume playing
 * from a given position.
 * 
 * It can also export the text out to file.
 */

public class SpeechController extends UtteranceProgressListener implements
		TextToSpeech.OnInitListener {
	public interface SpeechCallback {

		/*
		 * Called when we've started speaking a specific chunk of the text.
		 */
		public abstract void onProgress(int currentOffset, int length);

		/*
		 * Called when there is no more text left to speak.
		 */
		public abstract void onComplete();

		public abstract void onReady();

		/**
		 * Gets the offset after moving past the finished chunk, which is 0 once the end of the
		 * text is passed.
		 */
		public abstract void onChunkDone(int caretPosition);

		public abstract void onSpeakFailed(int taskId);

		public abstract void onExportComplete();

		public abstract void onSpeakStarted();
	}

	float rate;
	/**
	 * Length of the current chunk before leading punctuation is trimmed, so adding it to offset
	 * also skips the trimmed characters.
	 */
	int chunkLength;

	public final static String TAG = SpeechController.class.getName();

	/**
	 * Static, so it is one flag for every instance in the process.
	 */
	private static boolean speaking = false;

	/**
	 * The index in the text where the current chunk starts.
	 */
	int offset;
	private boolean ready = false;

	private TextToSpeech tts;
	private Set<Locale> locales = null;
	/**
	 * Most characters looked at per chunk; onInit lowers it to the engine's input limit if that is
	 * smaller.
	 */
	private int maxChunk = 200;
	private Set<Voice> voiceSet = null;
	/**
	 * Null until onInit succeeds; setLanguage and getDefaultVoiceName read it.
	 */
	public VoiceManager mVoiceList;
	SpeechCallback callback;
	Activity activity;
	String text;
	String language;
	/**
	 * Routes onStart and onDone to the export callbacks while a file is being written.
	 */
	private boolean exporting = false;

	public SpeechController(Activity activity, String language, float rate,
			String textToRead, SpeechCallback callback) {

		this.activity = activity;
		this.language = language;
		this.rate = rate;
		this.text = textToRead;

		this.callback = callback;
		// setOffset reads text.length(), so text must already be assigned.
		setOffset(0);

		// Engine setup is asynchronous: onInit runs later, and until then ready is false.
		this.tts = new TextToSpeech(this.activity, this,
				"com.google.android.tts");

	}

	/**
	 * Example, text "Hi. Bye." from offset 0: findChunkEnd finds ". " at 2 and returns 4, so "Hi.
	 * " is spoken with chunkLength 4; onDone moves offset to 4, the next call speaks "Bye.", and
	 * the following onDone finds 8 past the end and calls onComplete.
	 */
	private void speakNextChunk() {
		if (speaking) {
			String fromToEnd = substringFrom(text, offset);

			String current = safeSubstring(fromToEnd, 0, maxChunk);

			int endIndex = findChunkEnd(current);

			String chunk = safeSubstring(fromToEnd, 0, endIndex);

			String next = substringFrom(fromToEnd, endIndex);

			chunkLength = chunk.length();
			/*
			 * See that all weird characters are cut off in the beginning, so
			 * that we don't get a weird pause when we play, and mess up our
			 * position tracking at the same time
			 */
			if (chunk.length() > 1) {
				// Drops leading spaces, listed punctuation and newlines but always keeps one
				// character, so ", and" becomes "and".
				while (!(" .,\"'/<>()?;:".indexOf(chunk.charAt(0)) == -1)
						|| chunk.startsWith("\n")) {
					if (chunk.length() > 1)
						chunk = substringFrom(chunk, 1);
					else
						break;
				}
			}
			// For an empty text, chunk and next are both empty and onComplete is called straight
			// away.
			if (chunk.length() > 0) {
				speakChunk(chunk);
				// The offset is advanced in onDone(), which then moves on to
				// the next chunk.
			} else {
				// chunk is empty
				if (next.length() > 0) {
					if (setOffset(offset + chunkLength)) {
						speakNextChunk();
					}
				} else {
					// next is 0 length
					callback.onComplete();
				}
			}
		}

	}

	/**
	 * Exports the loaded text to an audio file.
	 * 
	 * @param path
	 *            The file to write to
	 * @return The same file
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public File exportToFile(File path) {
		String exportText = text;
		// Text longer than the engine's input limit is cut to one below that limit, with a toast.
		if (exportText.length() > TextToSpeech.getMaxSpeechInputLength()) {
			exportText = safeSubstring(exportText, 0,
					TextToSpeech.getMaxSpeechInputLength() - 1);
			Toast.makeText(activity, "Text too long, will export partially.",
					Toast.LENGTH_LONG).show();
		}
		// Set before synthesis starts, so the engine's onStart and onDone see it and call the
		// export callbacks.
		this.exporting = true;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			tts.synthesizeToFile(exportText, null, path, "tts");
			Log.i(TAG, "Got to speak. Version >= 21");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts");
			tts.synthesizeToFile(exportText, params, path.getPath());
			Log.i(TAG, "Got to speak. Version < 21");
		}
		// Returned right away; the file is finished when onExportComplete is called.
		return path;
	}

	public String substringFrom(String in, int start) {
		return safeSubstring(in, start, in.length());
	}

	/**
	 * Clamps instead of throwing: safeSubstring("abc", 1, 10) gives "bc", safeSubstring("abc", -2,
	 * 2) gives "ab", and start >= end or start > length gives "".
	 */
	public String safeSubstring(String in, int start, int end) {
		if (start < end)
		{
			if (start > in.length())
				return "";
			start = Math.max(0, start);
			end = Math.min(in.length(), end);

			return in.substring(start, end);
		} else
			return "";

	}

	public void shutdown() {
		stop();
		tts.shutdown();
	}

	public void setSpeechRate(float f) {
		// Kept so onInit applies it to a newly created engine.
		this.rate = f;
		if (tts != null)
			tts.setSpeechRate(f);
	}

	/**
	 * A position at or past the end resets offset to 0, so playback starts from the beginning;
	 * with length 10, position 15 starts at 0.
	 */
	public void startSpeaking(int position) {
		this.exporting = false;
		Log.i(TAG, "Got to startSpeaking(int ...)");
		setOffset(position);
		speaking = true;

		if (tts != null) {
			speakNextChunk();
		} else {
			Log.i(TAG, "Sorry, mTts is null...");
		}
	}

	public void setText(String s) {
		this.text = s;
		setOffset(0);
	}

	/**
	 * Any exception from the engine call counts as unavailable.
	 */
	public boolean isLanguageAvailable(Locale locale) {
		boolean result;
		try {
			// Accepts LANG_COUNTRY_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE only. A
			// language-only match (LANG_AVAILABLE, 0) counts as unavailable.
			result = tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE;
		} catch (Exception e) {
			Log.d(TAG, "Exception: " + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Stops speaking completely.
	 * 
	 * @return The index of where you stopped in the text, and that can be used
	 *         for resuming.
	 */
	public int stop() {
		// Cleared first so that neither speakNextChunk nor a later onDone queues another chunk.
		speaking = false;
		if (tts != null) {
			if (tts.isSpeaking())
				tts.stop();
		}

		// offset is the start of the chunk that was playing, so resuming from it repeats that
		// chunk from its beginning.
		return offset;
	}

	/**
	 * Returns null below API 21 or when loadVoices has not filled voiceSet; matching uses
	 * Locale.equals, so en_GB does not match en.
	 */
	public Set<Voice> getVoicesForLocale(Locale locale) {
		Set<Voice> returned = new HashSet<Voice>();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			if (voiceSet != null) {
				for (Voice v : voiceSet) {
					Log.d(TAG, "Voice " + v.getLocale());
					if (v.getLocale().equals(locale)) {
						returned.add(v);
						Log.d(TAG, "Found voice: " + v.getName());
					}
				}
			} else
				returned = null;
		} else {
			returned = null;
		}
		return returned;
	}

	public void setLanguage(String newLanguage) {
		// An empty name is ignored. Before onInit the name is only stored and a toast shown;
		// onInit applies it again.
		if (!newLanguage.equals("")) {

			this.language = newLanguage;
			if (ready && mVoiceList != null) {

				// newLanguage must be a display name as VoiceManager builds it, since findVoice
				// compares names exactly.
				VoiceManager.VoiceEntry voiceEntry = mVoiceList.findVoice(newLanguage);
				if (voiceEntry == null)
					Toast.makeText(activity, "Language was not available",
							Toast.LENGTH_LONG).show();
				else {
					// A voice entry is applied with setVoice on API 21+; a locale entry, or any
					// entry below 21, goes through setLanguage.
					if (voiceEntry.getVoice() != null
							&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
						tts.setVoice(voiceEntry.getVoice());
					else {
						tts.setLanguage(voiceEntry.getLocale());
						Log.v(TAG, voiceEntry.getLocale().toString());
					}
				}
			} else {
				Toast.makeText(activity, "Getting ready...", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * 
	 * @param newOffset
	 *            The index of the letter that it will start speaking from
	 * @return Whether the offset lies within the text; if not, it is reset to 0
	 */
	public boolean setOffset(int newOffset) {
		// With a text of length 10, setOffset(9) returns true, while setOffset(10) returns false
		// and sets offset to 0.
		if (newOffset < text.length()) {
			offset = newOffset;
			return true;
		} else {
			offset = 0;
			return false;
		}

	}

	/**
	 * 
	 * @return The index of the char at which the string will be cut
	 */
	int findChunkEnd(String current) {

		int min = current.length() + 1;
		int endOfSentence = current.indexOf("\n");
		if (endOfSentence > -1) {
			// The + 1 and + 2 adjustments keep the break characters inside the chunk.
			if (endOfSentence < min)
				min = endOfSentence + 1;
		}
		endOfSentence = current.indexOf(". ");
		if (endOfSentence > -1) {
			if (endOfSentence < min)
				min = endOfSentence + 2;
		}
		endOfSentence = current.indexOf("! ");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf("? ");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf(": ");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf(".\n");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf("!\n");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf("?\n");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf(":\n");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf(".[");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf("![");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf("?[");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}
		endOfSentence = current.indexOf(":[");
		if (endOfSentence > -1) {
			if (endOfSentence < min) {
				min = endOfSentence + 2;
			}
		}

		// Clause breaks are used only when no sentence break was found.
		if (min > current.length()) {
			endOfSentence = current.indexOf(", ");
			if (endOfSentence > -1) {
				if (endOfSentence < min)
					min = endOfSentence + 2;

			}
			endOfSentence = current.indexOf("(");
			if (endOfSentence > -1) {
				if (endOfSentence < min)
					min = endOfSentence + 1;

			}
			endOfSentence = current.indexOf(")");
			if (endOfSentence > -1) {
				if (endOfSentence < min)
					min = endOfSentence + 1;

			}
			endOfSentence = current.indexOf("[");
			if (endOfSentence > -1) {
				if (endOfSentence < min)
					min = endOfSentence + 1;

			}
			endOfSentence = current.indexOf("]");
			if (endOfSentence > -1) {
				if (endOfSentence < min)
					min = endOfSentence + 1;

			}
			if (min > current.length()) {
				// speakNextChunk passes at most maxChunk characters, so this branch takes the
				// whole window.
				if (current.length() <= maxChunk) {
					min = current.length();
				} else {
					endOfSentence = current.lastIndexOf(" ");
					if (endOfSentence > -1) {
						if (endOfSentence < min) {
							min = endOfSentence + 1;
						}
					}
					if (min > current.length())
						min = current.length();
				}
			}
		}

		return min;
	}

	public void setEngine(int position) {
		// position indexes the array from getEngineNames. The old engine is released first, and
		// the new engine calls onInit again.
		shutdown();
		tts = new TextToSpeech(activity, this, this.getEngineNames()[position]);
	}

	public boolean isSpeaking() {
		return speaking;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void speakChunk(String chunk) {
		if (chunk.length() > TextToSpeech.getMaxSpeechInputLength()) {
			chunk = safeSubstring(chunk, 0, TextToSpeech.getMaxSpeechInputLength() - 1);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Bundle params = new Bundle();
			params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
			// QUEUE_FLUSH drops anything queued, so only one chunk is pending and the next is
			// started from onDone.
			tts.speak(chunk, TextToSpeech.QUEUE_FLUSH, params, "tts");
			Log.i(TAG, "Got to speak. Version > 19");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();

			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
			tts.speak(chunk, TextToSpeech.QUEUE_FLUSH, params);
			Log.i(TAG, "Got to speak. Version < 19");

		}
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Refreshes voiceSet on each call; it stays null below API 21 or if the engine throws.
	 */
	public Set<Voice> loadVoices() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				voiceSet = tts.getVoices();
			} catch (Exception e) {
				Log.d(TAG, "Exception:" + e.getMessage());
				voiceSet = null;

			}
		} else
			voiceSet = null;
		return voiceSet;
	}

	/**
	 * Tries the engine's default voice, then the first named UK voice, then US, and returns "" if
	 * none; the voice branch needs onInit to have built mVoiceList.
	 */
	public String getDefaultVoiceName() {
		String voice = "";
		if (tts != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
					&& voiceSet != null) {
				Voice def = tts.getDefaultVoice();
				if (def != null) {
					return mVoiceList.getVoiceName(def);
				}

				Log.d(TAG, "Really? Default voice is null??? Come on Android!");

				for (Voice foundVoice : getVoicesForLocale(Locale.UK)) {
					if (foundVoice != null) {
						Log.i(TAG, "Found voice " + foundVoice.toString());
						if (foundVoice.getName() != null) {
							Log.i(TAG, "Found voice name: " + foundVoice.getName());
							voice = mVoiceList.getVoiceName(foundVoice);
							return voice;
						}
					}
				}
				for (Voice foundVoice : getVoicesForLocale(Locale.US)) {
					if (foundVoice != null && foundVoice.getName() != null) {
						voice = mVoiceList.getVoiceName(foundVoice);
						return voice;
					}
				}
			}
			voice = "";
		} else {
			if (isLanguageAvailable(Locale.UK))
				voice = mVoiceList.getLocaleName(Locale.UK);
			else
				voice = mVoiceList.getLocaleName(Locale.US);
		}
		return voice;
	}

	public String[] getEngineNames() {
		List<TextToSpeech.EngineInfo> engines = tts.getEngines();
		String[] out = new String[engines.size()];
		int i = 0;
		for (TextToSpeech.EngineInfo info : engines) {
			out[i++] = info.name;
		}
		return out;
	}

	@Override
	public void onDone(String utteranceId) {
		Log.d(TAG, "Successfuly finished speaking or writing to file.");
		if (exporting) {
			callback.onExportComplete();
			exporting = false;
		} else {
			boolean nextPossible = false;
			if (speaking)
				nextPossible = setOffset(offset + chunkLength);

			callback.onChunkDone(offset);

			if (speaking && nextPossible) {

				speakNextChunk();
			} else {
				callback.onComplete();
			}
		}
	}

	@Override
	public void onError(String utteranceId) {
		Log.i(TAG, "Error in TTS");
		callback.onSpeakFailed(0);

	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void onInit(int status) {
		if (status != TextToSpeech.ERROR) {
			Log.i(TAG, "Init TTS alright.");
			tts.setSpeechRate(rate);
			maxChunk = Math.min(maxChunk, TextToSpeech.getMaxSpeechInputLength());
			// Without this registration onStart, onDone and onError would not be called.
			tts.setOnUtteranceProgressListener(this);
			// VoiceManager queries voices through this controller, so the engine must be
			// initialised first.
			mVoiceList = new VoiceManager(this);

			// Set only here, so on failure ready stays false and onReady is never called. The
			// stored language needs ready and the voice list to be applied.
			ready = true;
			setLanguage(language);
			callback.onReady();
		} else
			Log.i(TAG, "Init TTS FAILED:-1");
	}

	@Override
	public void onStart(String utteranceId) {
		Log.d(TAG, "Started speaking or writing to file.");
		if (exporting)
			callback.onSpeakStarted();
		else {
			// The caller can mark text from offset to offset + chunkLength as being read.
			callback.onProgress(offset, chunkLength);
		}

	}
}
