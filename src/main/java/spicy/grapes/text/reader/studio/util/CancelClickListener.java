/*
 * Click listener that cancels the given contact picker dialog; the dialog's OK button uses it.
 */
package spicy.grapes.text.reader.studio.util;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

  final ContactPickerDialog dialog;

  CancelClickListener(ContactPickerDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.cancel();
  }
}
