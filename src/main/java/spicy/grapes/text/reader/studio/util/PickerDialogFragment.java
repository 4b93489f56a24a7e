/*
 * Shows a single-choice list as an AlertDialog and reports the result to the hosting activity. The
 * setters fill title, items and selectedIndex, onCreateDialog builds the dialog from them, and the
 * two inner listeners forward a row tap or the Cancel button to PickerDialogListener.
 */
package spicy.grapes.text.reader.studio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

/**
 * The hosting activity must implement PickerDialogListener. Title, items and selectedIndex are
 * read from fields that the setters fill before the dialog is created, and are saved with the
 * fragment's state so that a recreated dialog shows them again.
 */
public class PickerDialogFragment extends DialogFragment {
	/**
	 * Both methods get selectedIndex as their first argument, so a host can use it to tell which
	 * picker answered.
	 */
	public interface PickerDialogListener {
		public void onItemPicked(int which, int index);

		public void onCancelled(int which);
	}

	Activity activity;
	int selectedIndex;
	String[] items;
	String title;
	PickerDialogListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.i("DIALOG", "created");
		this.activity = getActivity();
		// Values restored from state replace whatever the setters stored before recreation.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			items = savedInstanceState.getStringArray("items");
			selectedIndex = savedInstanceState.getInt("selectedIndex");
		}
		// A host that does not implement the interface fails here with a message naming the
		// activity.
		try {
			this.listener = (PickerDialogListener) activity;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title)
					.setItems(items, new ItemClickListener())
					.setCancelable(true)
					.setNegativeButton("Cancel", new NegativeClickListener());
			return builder.create();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement PickerDialogListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putStringArray("items", items);
		outState.putInt("selectedIndex", selectedIndex);
	}

	/**
	 * Only this button reports onCancelled; a back press or outside touch cancels through
	 * setCancelable without calling the listener.
	 */
	class NegativeClickListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			listener.onCancelled(selectedIndex);
			dialog.dismiss();

		}

	}

	class ItemClickListener implements
			android.content.DialogInterface.OnClickListener {

		/**
		 * which is the tapped row's position in items.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			listener.onItemPicked(selectedIndex, which);

		}

	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}
}
