/*
 * Updates a ContactAdapter's selection when a row checkbox is tapped, reading the contact from the
 * checkbox tag, then hands the whole selection to the dialog's onSelectionChanged hook.
 */
package spicy.grapes.text.reader.studio.util;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements android.view.View.OnClickListener {
	final ContactAdapter adapter;
	private final Contact contact;

	CheckBoxClickListener(ContactAdapter adapter, Contact contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public final void onClick(View view) {
		CheckBox checkbox = (CheckBox) view;
		Contact contact = (Contact) checkbox.getTag();
		if (checkbox.isChecked()) {
			adapter.selected.add(contact);
		} else {
			// Removes every entry with the same id; i-- makes the next pass recheck the index the
			// list just shifted into.
			for (int i = 0; i < adapter.selected.size(); i++)
				if (((Contact) adapter.selected.get(i)).getId() == contact
						.getId())
					adapter.selected.remove(i--);

		}
		adapter.dialog.onSelectionChanged(adapter.selected);
	}
}
