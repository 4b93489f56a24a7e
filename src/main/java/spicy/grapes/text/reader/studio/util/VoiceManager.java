/*
 * Wraps each engine Voice (API 21+) or each available Locale in a VoiceEntry with a display name,
 * then sorts the entries by that name. findVoice turns a name back into its entry and
 * getVoiceNames lists the names in sorted order, so a name taken from that list can be handed to
 * SpeechController.setLanguage.
 */
package spicy.grapes.text.reader.studio.util;

import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Builds a sorted list of the available voices (or, on older devices, the
 * available locales) under names that can be shown to the user.
 */
public class VoiceManager {


	public class VoiceComparator implements Comparator {



		/**
		 * Uses case-sensitive String.compareTo, so uppercase letters sort before lowercase ones.
		 */
		public int compareVoices(VoiceEntry first,
				VoiceEntry second) {
			return first.getName().compareTo(second.getName());
		}

		@Override
		public int compare(Object first, Object second) {
			return compareVoices((VoiceEntry) first,
					(VoiceEntry) second);
		}
	}

	public class VoiceEntry {
		public String describeLocale(Locale locale) {
			return locale.getDisplayName();
		}

		public String describeVoice(Voice voice) {

			// Joins the voice's locale display name and its name with two spaces and brackets; the
			// display name follows the device's default locale.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				return voice.getLocale().getDisplayName() + "  ["
						+ voice.getName() + "]";
			else
				return "";

		}

		public String getName() {
			return name;
		}

		public Locale getLocale() {
			return locale;
		}

		public Voice getVoice() {
			return voice;
		}

		private Voice voice = null;
		private String name;
		private Locale locale;

		/**
		 * Locale entries carry no Voice, so SpeechController.setLanguage applies them through
		 * setLanguage.
		 */
		public VoiceEntry(Locale locale) {
			this.voice = null;
			this.locale = locale;
			this.name = describeLocale(locale);
		}

		public VoiceEntry(Voice voice) {
			this.voice = voice;
			this.name = describeVoice(voice);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				this.locale = voice.getLocale();
			else {
				locale = null;
			}
		}

	}

	private ArrayList<VoiceEntry> voices = new ArrayList<VoiceEntry>();
	private SpeechController speechController;

	public VoiceManager(SpeechController speechController) {

		this.speechController = speechController;
		// loadVoices runs twice here, once to test for null and once to iterate; without voices,
		// every JVM locale that the engine supports at country level is listed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
				&& speechController.loadVoices() != null)

			for (Voice voice : speechController.loadVoices()) {
				voices.add(new VoiceEntry(voice));
			}
		else
			for (Locale locale : Locale.getAvailableLocales()) {
				if (speechController.isLanguageAvailable(locale))
					voices.add(new VoiceEntry(locale));

			}

		Collections.sort(voices, new VoiceComparator());

	}

	/**
	 * Returns the name shown to the user for the given voice.
	 */

	public String getVoiceName(Voice voice) {
		// Built the same way as list entries, so the result matches what findVoice compares
		// against.
		return new VoiceEntry(voice).getName();
	}

	/**
	 * Returns the name shown to the user for the given locale.
	 */

	public String getLocaleName(Locale locale) {
		return new VoiceEntry(locale).getName();
	}

	public VoiceEntry findVoice(String newLanguage) {
		for (VoiceEntry v : voices) {
			// Exact match; the first entry in sorted order wins, and null means no match.
			if (v.getName().equals(newLanguage))
				return v;
		}
		return null;
	}

	public String[] getVoiceNames() {
		String[] result = new String[voices.size()];
		int i = 0;
		for(VoiceEntry entry:voices){
			result[i++] = entry.getName();
		}
		return result;

	}

}
