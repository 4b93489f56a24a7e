package spicy.grapes.text.reader.studio;

import android.view.View;
import android.view.Window;

import spicy.grapes.text.reader.studio.util.ContactPickerDialog;

final class ContactClickListener implements View.OnClickListener {

	final SendSms activity;

	ContactClickListener(
					final SendSms activity) {
		this.activity = activity;
	}

	/**
	 * Builds a new picker over SendSms.contactList on each click. The no-title feature must be
	 * requested before show().
	 */
	@Override
	public final void onClick(View v) {
		final ContactPickerDialog contactListAdapter = new ContactListAdapter(this, activity, SendSms.contactList);

		contactListAdapter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contactListAdapter.show();
	}
}
