/*
 * Dialog listing the given contacts with checkboxes. onCreate sets the content view, wires the OK
 * button to cancel the dialog, and builds a ContactAdapter over the same contacts list; the
 * adapter reports each tick change through onSelectionChanged.
 */
package spicy.grapes.text.reader.studio.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import spicy.grapes.text.reader.studio.R;

public class ContactPickerDialog extends Dialog {
  
  ArrayList contacts = new ArrayList();
  ListView listView;
  Button okButton;
  Context context;
  private ArrayAdapter adapter;
  String query = "";
  Bitmap photo = null;

  Handler handler = new Handler();

  /**
   * Receives the adapter's own selected list after each tick or untick, so a subclass sees the
   * live list rather than a snapshot.
   */
  protected void onSelectionChanged(ArrayList<Contact> selected) {
    // for client to override
  }

  public ContactPickerDialog(Context context,ArrayList contacts){
    super(context);
    this.context = context;
    this.contacts = contacts;
  }

  @Override protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.listview_layout);
    okButton = (Button)findViewById(R.id.ok);
    okButton.setOnClickListener(new CancelClickListener(this));
    listView = (ListView)findViewById(R.id.listview);
    adapter = new ContactAdapter(this,context,R.layout.list,contacts);
    listView.setAdapter(adapter);
  }
}
