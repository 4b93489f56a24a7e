/*
 * Shows Contact rows with a name, number, icon and checkbox, and keeps the ticked contacts in
 * selected. getView inflates R.layout.list only when no row is recycled, stores a RowViewHolder as
 * the row tag and attaches one CheckBoxClickListener; later calls reuse the holder's checkbox. The
 * listener edits selected and reports it to the dialog, and getView redraws the ticks from it.
 */
package spicy.grapes.text.reader.studio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import spicy.grapes.text.reader.studio.R;

public final class ContactAdapter extends ArrayAdapter {

  final ContactPickerDialog dialog;

  /**
   * Ticked contacts; contains checks use Contact's default equals, so only the same object counts
   * as selected.
   */
  ArrayList selected;

  private LayoutInflater inflater;

  public ContactAdapter(ContactPickerDialog dialog,Context context,int resource,List list) {
    super(context,resource,list);
    this.dialog = dialog;
    selected = new ArrayList();
    inflater = LayoutInflater.from(context);
  }

  @Override
  public final View getView(int position,View view,ViewGroup parent) {
    Contact contact = (Contact)getItem(position);
    CheckBox checkbox;
    if(view == null) {
      view = inflater.inflate(R.layout.list,null);
      TextView nameView = (TextView)view.findViewById(R.id.name);
      TextView numberView = (TextView)view.findViewById(R.id.number);
      ImageView imageView = (ImageView)view.findViewById(R.id.image);
      checkbox = (CheckBox) view.findViewById(R.id.checkBox1);
      view.setTag(new RowViewHolder(nameView,numberView,imageView,checkbox));
      checkbox.setOnClickListener(new CheckBoxClickListener(this,contact));
    }else {
      RowViewHolder rowviewholder = (RowViewHolder)view.getTag();
      checkbox = rowviewholder.getCheckBox();
    }
    // Retagged on every call, because the click listener reads its contact from this tag and a
    // recycled row may now show a different contact.
    checkbox.setTag(contact);
    // A reused or redrawn checkbox is set from the selection, so a ticked contact stays ticked.
    checkbox.setChecked(selected.contains(contact));
    ((TextView)view.findViewById(R.id.name)).setText(contact.getName());
    ((TextView)view.findViewById(R.id.number)).setText(contact.getNumber());
    ImageView listImage = (ImageView)view.findViewById(R.id.list_image);
    listImage.setImageResource(R.drawable.ic_contact);
    return view;
  }
}
