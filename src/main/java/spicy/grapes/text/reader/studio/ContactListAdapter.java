/*
 * Keeps a SendSms screen in step with a ContactPickerDialog. On every selection change it stores
 * the chosen list in the activity and rewrites the contactName field as a comma-separated string.
 */
package spicy.grapes.text.reader.studio;

import android.content.Context;

import java.util.ArrayList;

import spicy.grapes.text.reader.studio.util.Contact;
import spicy.grapes.text.reader.studio.util.ContactPickerDialog;

final class ContactListAdapter extends ContactPickerDialog
{

	final ContactClickListener clickHandler;

	ContactListAdapter( final ContactClickListener clickHandler, final Context context, final ArrayList<Contact> contacts )
	{
		super(context, contacts );

		this.clickHandler = clickHandler;
	}

	@Override
	protected final void onSelectionChanged( final ArrayList<Contact> selection )
	{
		clickHandler.activity.selectedContacts = selection;
		// The field is cleared first, so each call rebuilds the text from the whole selection. The
		// first entry is written alone and later ones follow a comma.
		clickHandler.activity.contactName.setText("");
		for(int i=0;i<selection.size();i++){
			Contact contact = selection.get(i);
			// A contact with an empty name is shown by its number. A named entry followed by a
			// nameless one with number 555 gives "Name,555".
			if(contact.getName().equals(""))
			{
				String hasVal = clickHandler.activity.contactName.getText().toString();
				if(hasVal.equals("")){
					clickHandler.activity.contactName.setText(contact.getNumber());
				}else{
					clickHandler.activity.contactName.setText(hasVal+","+contact.getNumber());
				}
			}else
			{
				String hasVal = clickHandler.activity.contactName.getText().toString();
				if(hasVal.equals("")){
					clickHandler.activity.contactName.setText(contact.getName());
				}else{
					clickHandler.activity.contactName.setText(hasVal+","+contact.getName());
				}
			}
		}
	}
}
