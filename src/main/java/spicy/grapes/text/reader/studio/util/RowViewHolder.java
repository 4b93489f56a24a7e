/*
 * Holds a row's views so ContactAdapter can keep them as the row's tag and reach the checkbox of a
 * recycled row without searching again.
 */
package spicy.grapes.text.reader.studio.util;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {

  public RowViewHolder(TextView nameView,TextView numberView,
      ImageView imageView,CheckBox checkBox) {
    this.checkBox = checkBox;
    this.nameView = nameView;
    this.numberView = numberView;
    this.imageView = imageView;
  }

  private CheckBox checkBox;
  private TextView nameView;
  private TextView numberView;
  private ImageView imageView;

  public final CheckBox getCheckBox() {
    return checkBox;
  }

  public final ImageView getImageView() {
    return imageView;
  }

  public final TextView getNameView() {
    return nameView;
  }

  public final TextView getNumberView() {
    return numberView;
  }

}
