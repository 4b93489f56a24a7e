package spicy.grapes.text.reader.studio;

import android.content.Context;

import java.util.ArrayList;

import spicy.grapes.text.reader.studio.util.Contact;
import spicy.grapes.text.reader.studio.util.ContactPickerDialog;

/**
 * Picker for SMS recipients that mirrors each selection into the activity's contactName field.
 */
final class ContactListAdapter extends ContactPickerDialog
{

	final ContactClickListener clickHandler;

	ContactListAdapter( final ContactClickListener _instance, final Context _context, final ArrayList<Contact> _data )
	{
		super(_context, _data );

		clickHandler = _instance;
	}

	/**
	 * Rebuilds the field as a comma-joined list, using the number when a contact has an empty
	 * name. A named and an unnamed contact give "name,number".
	 */
	@Override
	protected final void onSelectionChanged( final ArrayList<Contact> _selection )
	{
		clickHandler.activity.selectedContacts = _selection;
		clickHandler.activity.contactName.setText("");
		for(int i=0;i<_selection.size();i++){
			Contact contact = _selection.get(i);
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
