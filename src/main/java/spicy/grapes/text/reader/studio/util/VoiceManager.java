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


	/**
	 * Orders entries by display name with String.compareTo, which is case-sensitive and goes
	 * character by character.
	 */
	public class VoiceComparator implements Comparator {



		public int compareVoices(VoiceEntry voiceentry,
				VoiceEntry voiceentry1) {
			return voiceentry.getName().compareTo(voiceentry1.getName());
		}

		@Override
		public int compare(Object obj, Object obj1) {
			return compareVoices((VoiceEntry) obj,
					(VoiceEntry) obj1);
		}
	}

	public class VoiceEntry {
		public String describeLocale(Locale locale) {
			String language = locale.getDisplayName();
			return language;
		}

		public String describeVoice(Voice voice2) {

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				return voice2.getLocale().getDisplayName() + "" + "  ["
						+ voice2.getName() + "]";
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

		public VoiceEntry(Locale locale2) {
			this.voice = null;
			this.locale = locale2;
			this.name = describeLocale(locale);
		}

		public VoiceEntry(Voice voice2) {
			this.voice = voice2;
			this.name = describeVoice(voice2);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				this.locale = voice2.getLocale();
			else {
				locale = null;
			}
		}

	}

	private ArrayList<VoiceEntry> voices = new ArrayList<VoiceEntry>();
	private SpeechController ttology;

	public VoiceManager(SpeechController tto) {

		ttology = tto;
		// Uses engine voices where available; otherwise it uses every device locale the engine
		// reports as available. The list is sorted either way.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
				&& ttology.loadVoices() != null)

			for (Voice voice : ttology.loadVoices()) {
				voices.add(new VoiceEntry(voice));
			}
		else
			for (Locale locale : Locale.getAvailableLocales()) {
				if (tto.isLanguageAvailable(locale))
					voices.add(new VoiceEntry(locale));

			}

		Collections.sort(voices, new VoiceComparator());

	}

	/**
	 * Returns the name shown to the user for the given voice.
	 */

	public String getVoiceName(Voice voice2) {
		// Built in the same format as the list, so the result can be passed to findVoice and
		// setLanguage.
		return new VoiceEntry(voice2).getName();
	}

	/**
	 * Returns the name shown to the user for the given locale.
	 */

	public String getLocaleName(Locale locale2) {
		return new VoiceEntry(locale2).getName();
	}

	public VoiceEntry findVoice(String newLanguage) {
		for (VoiceEntry v : voices) {
			// Exact, case-sensitive match on the display name. Returns null when none matches.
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
